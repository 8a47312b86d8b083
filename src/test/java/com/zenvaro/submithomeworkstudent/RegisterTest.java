/*
 * Registers a new mobile through the SMS form, completes the profile and joins a class; smsForm
 * from AppBase fills in and submits the register form. The portrait is chosen by answering the
 * picture picker's result with a small JPEG written to the cache directory. The test waits until
 * the stored current user has a portrait before typing the name. On the class list it opens the
 * join screen, searches for class 100003, joins it and passes the result back with Host.answer
 * until the class is listed. Going back then opens the main screen showing the new name.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.zenvaro.submithomeworkstudent.manager.UserManager;
import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.ClassesListActivity;
import com.zenvaro.submithomeworkstudent.ui.user.CompleteUserInfoActivity;
import com.zenvaro.submithomeworkstudent.ui.user.JoinClassActivity;
import com.zenvaro.submithomeworkstudent.ui.user.RegistActivity;
import com.zenvaro.submithomeworkstudent.view.SelectPicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering with the SMS code, completing the profile, then joining a class. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppBase {

	@Test
	public void registerCompleteTheProfileAndJoinAClass() throws Exception {
		RegistActivity regist = Host.open(toLogin(), R.id.header_tv_right, RegistActivity.class);
		smsForm(regist, "13900000005", "pass99", R.id.user_register_ib_submit);

		CompleteUserInfoActivity complete = next(CompleteUserInfoActivity.class);
		complete.findViewById(R.id.user_complete_rl_header).performClick();
		Intent pick = Host.nextIntent();
		assertEquals(SelectPicPopupWindow.class.getName(), pick.getComponent().getClassName());
		File picture = new File(complete.getCacheDir(), "head.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// An 8 by 8 bitmap compressed as JPEG at quality 90 gives a small but valid picture
			// file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result reaches the complete screen as if the picker had returned, with
		// key_upload_pic_path carrying the file's path.
		shadowOf(complete).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("key_upload_pic_path", picture.getPath()));
		UserManager users = UserManager.getInstance(complete);
		// The name is typed only after the local current user has a portrait.
		Host.waitFor(() -> users.queryByisCurrent().getPortrait() != null);
		((EditText) complete.findViewById(R.id.user_complete_info_et_name)).setText("赵新");
		complete.findViewById(R.id.user_complete_ib_confrim).performClick();

		ClassesListActivity classes = next(ClassesListActivity.class);
		JoinClassActivity join = Host.open(classes, R.id.add_btn, JoinClassActivity.class);
		EditText classNum = (EditText) join.findViewById(R.id.class_num_input);
		classNum.setText("100003");
		join.findViewById(R.id.search).performClick();
		Host.waitFor(() -> Host.texts(join).contains("物理"));
		join.findViewById(R.id.join_class).performClick();
		Host.waitFor(join::isFinishing);
		// Robolectric does not deliver activity results by itself, so Host.answer passes the join
		// screen's result back to the class list.
		Host.answer(classes, join);
		Host.waitFor(() -> Host.texts(classes).contains("初二(2)班"));

		classes.findViewById(R.id.header_tv_back).performClick();
		MainActivity main = next(MainActivity.class);
		Host.waitFor(() -> Host.texts(main).contains("赵新"));
	}
}
