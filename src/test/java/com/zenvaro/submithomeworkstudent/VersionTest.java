package com.zenvaro.submithomeworkstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zenvaro.submithomeworkstudent.ui.ForceUpdateActivity;
import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.VersionUpdateActivity;
import com.zenvaro.submithomeworkstudent.ui.user.AboutActivity;
import com.zenvaro.submithomeworkstudent.ui.user.ClassesListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About shows the version; a newer one is offered, optionally or as a forced update. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest extends AppBase {

	private static void downloads(Activity offer) {
		offer.findViewById(R.id.yes_update_btn).performClick();
		Intent download = Host.nextIntent();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("/files/app.apk"));
	}

	@Test
	public void optionalUpdateIsOfferedFromAboutAndAtStartWhereItCanBePutOff() {
		MainActivity main = mineTab("13800000001");
		Host.server.setLatestVersion(2, false);
		AboutActivity about = Host.open(main, R.id.user_center_rl_about, AboutActivity.class);
		// Polls instead of asserting at once, because the hint appears only after the version
		// check has answered.
		Host.waitFor(() -> Host.texts(about).contains("Android版V1.0\n发现最新版本"));
		about.findViewById(R.id.version_update_hint_tv).performClick();
		VersionUpdateActivity offer = Host.next(VersionUpdateActivity.class);
		assertTrue(Host.texts(offer).contains("2.0"));
		downloads(offer);

		Activity welcome = launch();
		VersionUpdateActivity atStart = Host.next(VersionUpdateActivity.class);
		// Putting an optional update off must finish the offer and let the start go on to
		// MainActivity.
		atStart.findViewById(R.id.no_update_btn).performClick();
		assertTrue(atStart.isFinishing());
		Host.answer(welcome, atStart);
		Host.next(MainActivity.class);
	}

	@Test
	public void forcedUpdateStopsARunningSessionAndTheStart() {
		MainActivity main = mineTab("13800000001");
		Host.server.setLatestVersion(2, true);
		Host.open(main, R.id.user_center_rl_class, ClassesListActivity.class);
		ForceUpdateActivity force = Host.next(ForceUpdateActivity.class);
		assertTrue(Host.texts(force).contains("请更新到新版本2.0"));
		downloads(force);

		// At start the forced case still shows the version offer first, then ForceUpdateActivity.
		launch();
		Host.next(VersionUpdateActivity.class);
		Host.next(ForceUpdateActivity.class);
	}
}
