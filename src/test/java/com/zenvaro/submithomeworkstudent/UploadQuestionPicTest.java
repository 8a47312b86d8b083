/*
 * Follows homework 2002, whose questions need pictures before it can be answered. The list asks
 * through QuestionPicDialogActivity, then UploadQuestionPicActivity takes one picture per
 * question. For each step the test adds a picture of a given size, taps next and waits for the URL
 * field to change. It then downloads that address and compares the decoded size. After the last
 * step the screen finishes and the homework opens for answering.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.ui.homework.HomeWorkListActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.QuestionPicDialogActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.SubmitHomeworkActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.UploadQuestionPicActivity;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Homework 2002 needs its question pictures, one question a step, before it is answered;
 * each reaches the server whole, in its own proportions.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadQuestionPicTest extends AppBase {

	@Test
	public void questionPicturesOneStepAtATimeThenTheHomework() throws Exception {
		HomeWorkListActivity list = SubmitHomeworkTest.tapSubmit(home(), "英语练习册");
		// The dialog is started for a result, so its intent comes from the result queue and the
		// screen is built by hand; Host.answer then returns its result to the list.
		Intent ask = shadowOf(list).getNextStartedActivityForResult().intent;
		QuestionPicDialogActivity dialog = Robolectric.buildActivity(QuestionPicDialogActivity.class, ask).setup().get();
		dialog.findViewById(R.id.confirm_tv).performClick();
		Host.answer(list, dialog);

		UploadQuestionPicActivity upload = next(UploadQuestionPicActivity.class);
		TextView question = upload.findViewById(R.id.question_num_tv);
		View nextStep = upload.findViewById(R.id.next_question_tv);
		String[] steps = { "20页第1题", "20页第2题", "21页第3题" };
		// The sizes differ in orientation and ratio, 700x500 wide and 400x800 tall, so a rotated
		// or rescaled upload fails the comparison.
		int[][] sizes = { { 700, 500 }, { 400, 800 }, { 1000, 300 } };
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i];
			// Each step first waits for its question label with next hidden, so the screen has
			// moved on before the new picture is added.
			Host.waitFor(() -> step.equals(question.getText().toString()) && nextStep.getVisibility() == View.GONE);
			assertTrue(Host.texts(upload).contains("《英语练习册》"));
			Host.addPicture(upload, upload.findViewById(R.id.add_question_pic_img), false, sizes[i][0], sizes[i][1]);
			Host.waitFor(() -> nextStep.getVisibility() == View.VISIBLE);
			String before = ReflectionHelpers.getField(upload, "URL");
			nextStep.performClick();
			// The reference comparison detects that the field holds a new String, so every step
			// must produce a new address.
			Host.waitFor(() -> ReflectionHelpers.getField(upload, "URL") != before);	// the address the server gave the upload
			Bitmap held = BitmapFactory.decodeStream(HttpUtils.getInstance()
					.sendHttpGet(ReflectionHelpers.getField(upload, "URL"), false).getEntity().getContent());
			// The decoded image must keep the picture's size; in the third round the string
			// 1000x300 must match.
			assertEquals(sizes[i][0] + "x" + sizes[i][1], held.getWidth() + "x" + held.getHeight());
		}
		// After the third step the next button shows the finishing label.
		assertEquals("完成", ((TextView) nextStep).getText().toString());
		Host.waitFor(upload::isFinishing);
		SubmitHomeworkActivity submit = next(SubmitHomeworkActivity.class);
		Host.waitFor(() -> Host.texts(submit).contains("21页第3题"));
		// The answer screen carries homework 2002 as its homeworkId extra.
		assertEquals("2002", submit.getIntent().getStringExtra("homeworkId"));
	}
}
