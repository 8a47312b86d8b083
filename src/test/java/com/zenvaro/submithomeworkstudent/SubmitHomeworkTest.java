package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.DeletePhotoActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.HomeWorkListActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.SubmitHomeworkActivity;
import com.zenvaro.submithomeworkstudent.view.SelectPicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 10: a homework answered with choices and a photo (added, deleted, added again) and submitted. */
@RunWith(RobolectricTestRunner.class)
public class SubmitHomeworkTest {

	@Before
	public void server() throws Exception {
		Host.startServer();
	}

	@After
	public void stop() throws Exception {
		Host.server.stop();
	}

	/**
	 * Taps the add button (a moment after any earlier tap), then answers the app's picture picker
	 * through the camera or the album with an image file, and hands its result back.
	 */
	static void addPicture(Activity activity, View add, boolean camera) throws IOException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		add.performClick();
		Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
		SelectPicPopupWindow picker = Robolectric.buildActivity(SelectPicPopupWindow.class, open).setup().get();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		picker.findViewById(camera ? R.id.btn_take_photo : R.id.btn_pick_photo).performClick();
		Intent asked = shadowOf(picker).getNextStartedActivityForResult().intent;
		Uri image = camera ? (Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
				: Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png"));
		try (FileOutputStream out = new FileOutputStream(image.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(picker).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(image));
		shadowOf(activity).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * The platform's media provider, asked (for an app targeting SDK 22) to scan the file:// output
	 * of a camera intent as the intent leaves; here it gives the file's own address back.
	 */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** The ready list's row "交作业" of the math homework 2001 opens it. */
	static SubmitHomeworkActivity openMath(MainActivity main) {
		main.findViewById(R.id.waitsubmit_iv).performClick();
		HomeWorkListActivity list = next(HomeWorkListActivity.class);
		Host.waitFor(() -> Host.texts(list).contains("数学同步练习"));
		ListView today = list.findViewById(R.id.wait_corrent_list);
		HomeworkListTest.row(today, "数学同步练习").findViewById(R.id.item_right_tv).performClick();
		SubmitHomeworkActivity submit = next(SubmitHomeworkActivity.class);
		Host.waitFor(() -> Host.texts(submit).contains("13页第5题"));
		return submit;
	}

	static View choice(SubmitHomeworkActivity submit, int question, int letter) {
		ListView choices = submit.findViewById(R.id.correct_choice_answer_list);
		return choices.getChildAt(question).findViewById(letter);
	}

	@Test
	public void answeredWithChoicesAndAPhotoAndSubmitted() throws Exception {
		MainActivity main = HomeworkListTest.home();
		SubmitHomeworkActivity submit = openMath(main);
		View send = submit.findViewById(R.id.header_tv_right);
		send.performClick();
		assertEquals("请给所有题目设置答案", ShadowToast.getTextOfLatestToast());
		choice(submit, 0, R.id.answer_a).performClick();
		choice(submit, 1, R.id.answer_c).performClick();
		choice(submit, 1, R.id.answer_b).performClick();
		ShadowToast.reset();
		send.performClick();
		assertEquals("请给所有题目设置答案", ShadowToast.getTextOfLatestToast()); // the photo is missing

		addPicture(submit, submit.findViewById(R.id.add_pic_iv), false);
		Host.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		submit.findViewById(R.id.answer_pic_iv).performClick();
		DeletePhotoActivity delete = next(DeletePhotoActivity.class);
		Host.waitFor(() -> delete.findViewById(R.id.detail_img_progressBar).getVisibility() == View.GONE);
		delete.findViewById(R.id.header_tv_right).performClick();
		Host.waitFor(delete::isFinishing);
		shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivityForResult().intent, shadowOf(delete).getResultCode(), null);
		Host.waitFor(() -> submit.findViewById(R.id.add_pic_iv).getVisibility() == View.VISIBLE);

		addPicture(submit, submit.findViewById(R.id.add_pic_iv), true);
		Host.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		send.performClick();
		Host.waitFor(submit::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Host.waitFor(() -> "1".equals(((TextView) main.findViewById(R.id.waitsubmit_paopao)).getText().toString()));

		main.findViewById(R.id.all_homework__iv).performClick();
		HomeWorkListActivity all = next(HomeWorkListActivity.class);
		ListView rows = all.findViewById(R.id.wait_corrent_list);
		Host.waitFor(() -> Host.texts(rows).contains("12页第1题"));
		HomeworkListTest.click(rows, HomeworkListTest.row(rows, "12页第1题"));
		SubmitHomeworkActivity sent = next(SubmitHomeworkActivity.class);
		Host.waitFor(() -> Host.texts(sent).contains("我的答案"));
		assertTrue(Host.texts(sent).contains("未批改作业详情") && Host.texts(sent).contains("12页第2题\n我的答案：\nB\nC\n"));
	}
}
