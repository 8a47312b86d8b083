package com.zenvaro.submithomeworkstudent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 20: an empty feedback refused, a new one sent and listed, and listed again from the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppBase {

	@Test
	public void feedbackIsSentAndListedWhileAnEmptyOneIsRefused() {
		MainActivity main = mineTab("13800000001");
		FeedBackActivity feedback = Host.open(main, R.id.user_center_rl_feed_back, FeedBackActivity.class);
		EditText comment = feedback.findViewById(R.id.comment_et);
		shadowOf(feedback).setCurrentFocus(comment);
		feedback.findViewById(R.id.feed_up_ib_submit).performClick();
		assertEquals("请填写具体的内容.", ShadowToast.getTextOfLatestToast());

		comment.setText("作业太多了");
		feedback.findViewById(R.id.feed_up_ib_submit).performClick();
		Host.waitFor(() -> Host.texts(feedback).contains("作业太多了"));

		FeedBackActivity again = Host.open(main, R.id.user_center_rl_feed_back, FeedBackActivity.class);
		Host.waitFor(() -> Host.texts(again).contains("作业太多了"));
	}
}
