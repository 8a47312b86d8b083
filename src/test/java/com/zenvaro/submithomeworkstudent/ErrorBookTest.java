/*
 * Works through one account's error book: the math count on its tab, the subject's wrong
 * questions, a question's review screen with its voice note, and the question's photo screen with
 * removal through the delete pop. Host.answer hands each called screen's result to its caller in
 * turn, first pop to question and then question to list. The list then drops the row, and the
 * count falls from 2 to 1, also on the home screen brought up by going back. The second test opens
 * a question, leaves it before the looper runs, opens it again and cancels the removal.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.answer;
import static com.zenvaro.submithomeworkstudent.Host.next;
import static com.zenvaro.submithomeworkstudent.Host.texts;
import static com.zenvaro.submithomeworkstudent.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.errorhomework.ErrorHomeWorkListActivity;
import com.zenvaro.submithomeworkstudent.ui.errorhomework.ErrorQuestionPhotoActivity;
import com.zenvaro.submithomeworkstudent.ui.errorhomework.ReviewActivity;
import com.zenvaro.submithomeworkstudent.util.SharePreferenceUtil;
import com.zenvaro.submithomeworkstudent.view.DeleteErrorHomeworkPop;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.util.DataSource;

/** The error book's counts, a subject's wrong questions, one shown, reviewed and removed. */
@RunWith(RobolectricTestRunner.class)
public class ErrorBookTest extends AppBase {

	@Test
	public void wrongQuestionsCountedListedReviewedAndRemoved() {
		MainActivity main = signIn("13800000001");
		main.findViewById(R.id.ll_error_homework).performClick();
		TextView math = main.findViewById(R.id.math_num_tv);
		waitFor(() -> "当前错题数:2".equals(math.getText().toString()));
		main.findViewById(R.id.math_layout).performClick();

		ErrorHomeWorkListActivity list = next(ErrorHomeWorkListActivity.class);
		ListView rows = list.findViewById(R.id.listView);
		waitFor(() -> texts(rows).contains("11页第6题") && texts(rows).contains("正确答案：AD"));
		// The review screen plays the note from the app's audio cache, so that path is given a
		// 3000 ms length before the screen opens.
		String voice = new SharePreferenceUtil(list).getRadioCachePath() + "voice.amr";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// On child 1 the check icon opens the review screen, while a tap on the row itself opens
		// the photo screen.
		rows.getChildAt(1).findViewById(R.id.check_iv).performClick();
		ReviewActivity review = next(ReviewActivity.class);
		waitFor(() -> texts(review).contains("第二步计算有误") && texts(review).contains("3\""));
		review.findViewById(R.id.voice_tab).performClick();
		review.findViewById(R.id.voice_layout).performClick();
		// 200 ms of playback lets the speaker icon move to its lower frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ImageView speaker = review.findViewById(R.id.voice_progress);
		assertEquals(R.drawable.trumpet_lower, shadowOf(speaker.getDrawable()).getCreatedFromResId());
		// Finished with no result to hand back; the list is used again below.
		review.finish();

		rows.performItemClick(rows.getChildAt(1), 1, 0);
		ErrorQuestionPhotoActivity question = next(ErrorQuestionPhotoActivity.class);
		question.findViewById(R.id.my_answer_tv).performClick();
		waitFor(() -> texts(question).contains("第二步计算有误") && texts(question).contains("3\""));
		View note = ((ViewGroup) question.findViewById(R.id.correct_layout)).getChildAt(1);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT)); // no call out of the player's state
		note.performClick();
		note.performClick(); // a second tap stops the voice note
		// Once stopped, the note's icon is back at its larger frame.
		assertEquals(R.drawable.trumpet_larger_right, shadowOf(((ImageView) note.findViewById(R.id.voice_time_iv)).getDrawable()).getCreatedFromResId());
		waitFor(() -> question.findViewById(R.id.delete_question_tv).isEnabled()); // the answer picture is in
		question.findViewById(R.id.header_tv_right).performClick(); // hides the notes, the picture zooms again
		ImageDetailTest.zoomIn(question.findViewById(R.id.detail_img_srcImage));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past ClickUtil's guard against double taps
		question.findViewById(R.id.delete_question_tv).performClick();
		DeleteErrorHomeworkPop pop = next(DeleteErrorHomeworkPop.class);
		pop.findViewById(R.id.delete_btn).performClick();
		// The pop's delete result reaches the question, which then finishes; its own result is
		// handed to the list next.
		answer(question, pop);
		waitFor(question::isFinishing);
		answer(list, question);
		waitFor(() -> !texts(rows).contains("11页第6题") && texts(rows).contains("11页第2题"));
		waitFor(() -> "当前错题数:1".equals(math.getText().toString())); // the tab beneath has reloaded
		list.onBackPressed();
		MainActivity again = next(MainActivity.class);
		TextView count = again.findViewById(R.id.math_num_tv);
		waitFor(() -> "当前错题数:1".equals(count.getText().toString()));
	}

	@Test
	public void aCancelledRemovalKeepsTheQuestion() {
		MainActivity main = signIn("13800000001");
		main.findViewById(R.id.ll_error_homework).performClick();
		main.findViewById(R.id.math_layout).performClick();
		ErrorHomeWorkListActivity list = next(ErrorHomeWorkListActivity.class);
		ListView rows = list.findViewById(R.id.listView);
		waitFor(() -> texts(rows).contains("11页第6题"));
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		// Built by hand and only resumed, so nothing posted to the main looper has run when the
		// back tap comes; the screen is then torn down at once.
		ActivityController<ErrorQuestionPhotoActivity> left = Robolectric.buildActivity(ErrorQuestionPhotoActivity.class, Host.nextIntent())
				.create().start().postCreate(null).resume(); // no pass of the main looper yet: its voice note has not come
		left.get().findViewById(R.id.header_tv_back).performClick(); // the question left at once, then opened again
		left.pause().stop().destroy();
		// Opened again, the same question must load fully: its delete button enables once the
		// picture is in.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		ErrorQuestionPhotoActivity question = next(ErrorQuestionPhotoActivity.class);
		waitFor(() -> question.findViewById(R.id.delete_question_tv).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		question.findViewById(R.id.delete_question_tv).performClick();
		DeleteErrorHomeworkPop pop = next(DeleteErrorHomeworkPop.class);
		pop.findViewById(R.id.btn_cancel).performClick();
		// The pop's cancel result goes back to the question.
		answer(question, pop);
		// The wait counts wall-clock time while waitFor keeps running the looper, so any answer to
		// a removal would be handled before the check.
		long later = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > later); // time enough for a removal to come back, were one sent
		assertFalse(question.isFinishing());
	}
}
