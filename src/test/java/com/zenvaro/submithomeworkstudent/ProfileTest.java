package com.zenvaro.submithomeworkstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.UpdateUserNameActivity;
import com.zenvaro.submithomeworkstudent.ui.user.UserInfoActivity;
import com.zenvaro.submithomeworkstudent.view.SelectPicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the profile shown, a new portrait from the album uploaded and shown, the name changed. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends Mine {

	@Test
	public void portraitAndNameAreSavedOnTheServerAndShown() throws Exception {
		MainActivity main = Mine.logIn("13800000001");
		assertTrue(Host.texts(main).contains("李明\n20161001"));
		UserInfoActivity info = Mine.open(main, R.id.user_center_rl_header_name, UserInfoActivity.class);
		assertTrue(Host.texts(info).contains("李明"));

		info.findViewById(R.id.user_complete_rl_header).performClick();
		Intent popIntent = Host.nextIntent();
		SelectPicPopupWindow pop = Robolectric.buildActivity(SelectPicPopupWindow.class, popIntent).setup().get();
		pop.findViewById(R.id.btn_pick_photo).performClick();
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(pop).receiveResult(shadowOf(pop).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image)));
		shadowOf(info).receiveResult(popIntent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
		ImageView portrait = info.findViewById(R.id.user_complete_info_iv_header);
		Host.waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 300);
		assertTrue(Mine.onServer("13800000001", "123456").getJSONObject("data").getString("portrait").contains("/files/u"));

		UpdateUserNameActivity name = Mine.open(info, R.id.user_complete_rl_name, UpdateUserNameActivity.class);
		EditText field = name.findViewById(R.id.update_et_name);
		field.setText("");
		name.findViewById(R.id.update_name_btn_submit).performClick();
		assertEquals(name.getString(R.string.update_user_name_empty), ShadowToast.getTextOfLatestToast());
		field.setText("李小明");
		name.findViewById(R.id.update_name_btn_submit).performClick();
		Host.waitFor(name::isFinishing);
		assertEquals("李小明", Mine.onServer("13800000001", "123456").getJSONObject("data").getString("userName"));
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
		assertTrue(Host.texts(info).contains("李小明"));
	}
}
