/*
 * Walks one homework from the main screen's list to submission. Choices and a photo are required
 * before sending, and a photo uploaded and then deleted is replaced by another. After submission
 * the list and the detail show the sent answers. A second instance of the same homework, opened
 * before submitting, is then refused a photo upload. The static helpers are reused by other tests.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.DeletePhotoActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.HomeWorkListActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.SubmitHomeworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A homework answered with choices and a photo (added, deleted though not shown, added again) and submitted;
 * the same homework, opened twice, takes no photo once sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitHomeworkTest extends AppBase {

	/** Opens the list of homework to do and taps "交作业" on the row of the workbook; returns the list. */
	static HomeWorkListActivity tapSubmit(MainActivity main, String workbook) {
		HomeWorkListActivity list = Host.open(main, R.id.waitsubmit_iv, HomeWorkListActivity.class);
		Host.waitFor(() -> Host.texts(list).contains(workbook));
		// Rows are matched by workbook text through Host.row, so their order in the list does not
		// matter.
		ListView today = list.findViewById(R.id.wait_corrent_list);
		Host.row(today, workbook).findViewById(R.id.item_right_tv).performClick();
		return list;
	}

	/** The ready list's row "交作业" of the math homework 2001 opens it. */
	static SubmitHomeworkActivity openMath(MainActivity main) {
		tapSubmit(main, "数学同步练习");
		SubmitHomeworkActivity submit = next(SubmitHomeworkActivity.class);
		Host.waitFor(() -> Host.texts(submit).contains("13页第5题"));
		return submit;
	}

	static View choice(SubmitHomeworkActivity submit, int question, int letter) {
		ListView choices = submit.findViewById(R.id.correct_choice_answer_list);
		// getChildAt counts only rows currently laid out, so question is the index of a shown row.
		return choices.getChildAt(question).findViewById(letter);
	}

	/**
	 * Taps the photo, deletes it on the screen that opens (the photo shown, or not reached while the server is out of
	 * reach) and hands the result back; the add button shows again.
	 */
	static void deletePhoto(SubmitHomeworkActivity submit, boolean shown) {
		// The previous address is kept so it can be restored once the delete screen has finished
		// loading.
		String server = System.getProperty("homework.server");
		if (!shown) {
			// The address points at a loopback port expected to refuse, so the delete screen is
			// reached without the photo shown.
			System.setProperty("homework.server", "http://127.0.0.1:1");
		}
		submit.findViewById(R.id.answer_pic_iv).performClick();
		DeletePhotoActivity delete = next(DeletePhotoActivity.class);
		Host.waitFor(() -> delete.findViewById(R.id.detail_img_progressBar).getVisibility() == View.GONE);
		// Restored before the delete tap so only the image load used the unreachable address.
		System.setProperty("homework.server", server);
		delete.findViewById(R.id.header_tv_right).performClick();
		Host.waitFor(delete::isFinishing);
		// The result is passed back with Host.answer because the test drives both screens itself.
		Host.answer(submit, delete);
		Host.waitFor(() -> submit.findViewById(R.id.add_pic_iv).getVisibility() == View.VISIBLE);
	}

	@Test
	public void answeredWithChoicesAndAPhotoAndSubmitted() throws Exception {
		MainActivity main = home();
		// twice is opened first and left untouched until the end.
		SubmitHomeworkActivity twice = openMath(main);
		SubmitHomeworkActivity submit = openMath(main);
		View send = submit.findViewById(R.id.header_tv_right);
		send.performClick();
		assertEquals("请给所有题目设置答案", ShadowToast.getTextOfLatestToast());
		choice(submit, 0, R.id.answer_a).performClick();
		choice(submit, 1, R.id.answer_c).performClick();
		// Both C and B are tapped for the second question; the sent detail later lists B and C, so
		// this question keeps several letters.
		choice(submit, 1, R.id.answer_b).performClick();
		// The toast record is reset so the next assertion reads a toast from this send, not the
		// earlier one with the same text.
		ShadowToast.reset();
		send.performClick();
		assertEquals("请给所有题目设置答案", ShadowToast.getTextOfLatestToast()); // the photo is missing

		Host.addPicture(submit, submit.findViewById(R.id.add_pic_iv), false, 40, 30);
		Host.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The first photo is uploaded and then deleted without being shown.
		deletePhoto(submit, false);

		Host.addPicture(submit, submit.findViewById(R.id.add_pic_iv), true, 40, 30);
		Host.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		send.performClick();
		Host.waitFor(submit::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The pending badge drops to 1 once this homework is sent.
		Host.waitFor(() -> "1".equals(((TextView) main.findViewById(R.id.waitsubmit_paopao)).getText().toString()));

		main.findViewById(R.id.all_homework__iv).performClick();
		HomeWorkListActivity all = next(HomeWorkListActivity.class);
		ListView rows = all.findViewById(R.id.wait_corrent_list);
		Host.waitFor(() -> Host.texts(rows).contains("12页第1题"));
		Host.click(rows, Host.row(rows, "12页第1题"));
		SubmitHomeworkActivity sent = next(SubmitHomeworkActivity.class);
		Host.waitFor(() -> Host.texts(sent).contains("我的答案"));
		// The detail lists the letters as B then C even though C was tapped first.
		assertTrue(Host.texts(sent).contains("未批改作业详情") && Host.texts(sent).contains("12页第2题\n我的答案：\nB\nC\n"));

		Host.addPicture(twice, twice.findViewById(R.id.add_pic_iv), true, 40, 30); // on the same homework opened before
		// twice still holds the homework as unsent; its upload is refused and the add button stays
		// visible.
		Host.waitFor(() -> "该作业不能再上传答案".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, twice.findViewById(R.id.add_pic_iv).getVisibility());
	}
}
