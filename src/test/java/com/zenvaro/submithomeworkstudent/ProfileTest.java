/*
 * Checks the profile screens reached from the mine tab. Host.addPicture hands a 600 by 400 picture
 * to the portrait row; the test waits until the portrait shows a bitmap 600 pixels wide and until
 * onServer reports a portrait under /files/u. The name screen refuses an empty name, then saves a
 * new one and finishes, and resuming the info screen by hand shows the new name. A last visit to
 * the name screen leaves by its back button.
 */
package com.zenvaro.submithomeworkstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.UpdateUserNameActivity;
import com.zenvaro.submithomeworkstudent.ui.user.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The profile shown, a new portrait from the album uploaded and shown, the name changed, the name screen left. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppBase {

	@Test
	public void portraitAndNameAreSavedOnTheServerAndShown() throws Exception {
		MainActivity main = mineTab("13800000001");
		// The name and the student number are shown as two lines of one text.
		assertTrue(Host.texts(main).contains("李明\n20161001"));
		UserInfoActivity info = Host.open(main, R.id.user_center_rl_header_name, UserInfoActivity.class);
		assertTrue(Host.texts(info).contains("李明"));

		Host.addPicture(info, info.findViewById(R.id.user_complete_rl_header), false, 600, 400);
		ImageView portrait = info.findViewById(R.id.user_complete_info_iv_header);
		Host.waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 600);
		assertTrue(onServer("13800000001", "123456").getJSONObject("data").getString("portrait").contains("/files/u"));

		UpdateUserNameActivity name = Host.open(info, R.id.user_complete_rl_name, UpdateUserNameActivity.class);
		EditText field = name.findViewById(R.id.update_et_name);
		field.setText("");
		name.findViewById(R.id.update_name_btn_submit).performClick();
		assertEquals(name.getString(R.string.update_user_name_empty), ShadowToast.getTextOfLatestToast());
		field.setText("李小明");
		name.findViewById(R.id.update_name_btn_submit).performClick();
		Host.waitFor(name::isFinishing);
		assertEquals("李小明", onServer("13800000001", "123456").getJSONObject("data").getString("userName"));
		// Calling onResume directly makes the info screen run its resume code, where the saved
		// name is expected to appear.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
		assertTrue(Host.texts(info).contains("李小明"));

		UpdateUserNameActivity back = Host.open(info, R.id.user_complete_rl_name, UpdateUserNameActivity.class);
		back.findViewById(R.id.header_tv_back).performClick();
		assertTrue(back.isFinishing());
	}
}
