package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.ui.homework.HomeWorkListActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.QuestionPicDialogActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.SubmitHomeworkActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.UploadQuestionPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12: homework 2002 needs its question pictures, one question a step, before it is answered. */
@RunWith(RobolectricTestRunner.class)
public class UploadQuestionPicTest extends AppBase {

	@Test
	public void questionPicturesOneStepAtATimeThenTheHomework() throws Exception {
		HomeWorkListActivity list = SubmitHomeworkTest.tapSubmit(home(), "英语练习册");
		Intent ask = shadowOf(list).getNextStartedActivityForResult().intent;
		QuestionPicDialogActivity dialog = Robolectric.buildActivity(QuestionPicDialogActivity.class, ask).setup().get();
		dialog.findViewById(R.id.confirm_tv).performClick();
		Host.answer(list, dialog);

		UploadQuestionPicActivity upload = next(UploadQuestionPicActivity.class);
		TextView question = upload.findViewById(R.id.question_num_tv);
		View nextStep = upload.findViewById(R.id.next_question_tv);
		for (String step : new String[] { "20页第1题", "20页第2题", "21页第3题" }) {
			Host.waitFor(() -> step.equals(question.getText().toString()) && nextStep.getVisibility() == View.GONE);
			assertTrue(Host.texts(upload).contains("《英语练习册》"));
			Host.addPicture(upload, upload.findViewById(R.id.add_question_pic_img), false, 40, 30);
			Host.waitFor(() -> nextStep.getVisibility() == View.VISIBLE);
			nextStep.performClick();
		}
		assertEquals("完成", ((TextView) nextStep).getText().toString());
		Host.waitFor(upload::isFinishing);
		SubmitHomeworkActivity submit = next(SubmitHomeworkActivity.class);
		Host.waitFor(() -> Host.texts(submit).contains("21页第3题"));
		assertEquals("2002", submit.getIntent().getStringExtra("homeworkId"));
	}
}
