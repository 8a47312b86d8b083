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
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;
import com.zenvaro.submithomeworkstudent.ui.user.RegistActivity;
import com.zenvaro.submithomeworkstudent.view.SelectPicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: registering with the SMS code, completing the profile, then joining a class. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void server() throws Exception {
		Host.startServer();
	}

	@After
	public void stop() throws Exception {
		Host.server.stop();
	}

	@Test
	public void registerCompleteTheProfileAndJoinAClass() throws Exception {
		LoginActivity login = LoginTest.toLogin();
		login.findViewById(R.id.header_tv_right).performClick();
		RegistActivity regist = next(RegistActivity.class);
		((EditText) regist.findViewById(R.id.user_et_phone)).setText("13900000005");
		regist.findViewById(R.id.user_register_tv_get_code).performClick();
		Host.waitFor(() -> Host.server.verifyCode("13900000005") != null);
		((EditText) regist.findViewById(R.id.user_et_verify_code)).setText(Host.server.verifyCode("13900000005"));
		((EditText) regist.findViewById(R.id.user_et_pwd)).setText("pass99");
		regist.findViewById(R.id.user_register_ib_submit).performClick();

		CompleteUserInfoActivity complete = next(CompleteUserInfoActivity.class);
		complete.findViewById(R.id.user_complete_rl_header).performClick();
		Intent pick = Host.nextIntent();
		assertEquals(SelectPicPopupWindow.class.getName(), pick.getComponent().getClassName());
		File picture = new File(complete.getCacheDir(), "head.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(complete).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("key_upload_pic_path", picture.getPath()));
		UserManager users = UserManager.getInstance(complete);
		Host.waitFor(() -> users.queryByisCurrent().getPortrait() != null);
		((EditText) complete.findViewById(R.id.user_complete_info_et_name)).setText("赵新");
		complete.findViewById(R.id.user_complete_ib_confrim).performClick();

		ClassesListActivity classes = next(ClassesListActivity.class);
		classes.findViewById(R.id.add_btn).performClick();
		Intent joinIntent = Host.nextIntent();
		JoinClassActivity join = Robolectric.buildActivity(JoinClassActivity.class, joinIntent).setup().get();
		EditText classNum = (EditText) join.findViewById(R.id.class_num_input);
		shadowOf(join).setCurrentFocus(classNum);
		classNum.setText("100003");
		join.findViewById(R.id.search).performClick();
		Host.waitFor(() -> Host.texts(join).contains("物理"));
		join.findViewById(R.id.join_class).performClick();
		Host.waitFor(join::isFinishing);
		shadowOf(classes).receiveResult(joinIntent, shadowOf(join).getResultCode(), null);
		Host.waitFor(() -> Host.texts(classes).contains("初二(2)班"));

		classes.findViewById(R.id.header_tv_back).performClick();
		MainActivity main = next(MainActivity.class);
		Host.waitFor(() -> Host.texts(main).contains("赵新"));
	}
}
