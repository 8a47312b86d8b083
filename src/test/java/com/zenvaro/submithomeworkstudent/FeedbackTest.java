/*
 * Opens feedback from the mine tab and tries three inputs in turn. An empty submit is refused with
 * a toast. A long clipboard text keeps only its first 50 characters and shows a limit toast. A
 * short text, once sent, is shown on the screen and again on a new feedback screen that loads from
 * the server.
 */
package com.zenvaro.submithomeworkstudent;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.user.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An empty feedback refused, a long one cut to 50 characters, a new one sent and listed, and listed again from the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppBase {

	@Test
	public void feedbackIsSentAndListedWhileAnEmptyOneIsRefusedAndALongOneCut() {
		MainActivity main = mineTab("13800000001");
		FeedBackActivity feedback = Host.open(main, R.id.user_center_rl_feed_back, FeedBackActivity.class);
		EditText comment = feedback.findViewById(R.id.comment_et);
		feedback.findViewById(R.id.feed_up_ib_submit).performClick();
		assertEquals("请填写具体的内容.", ShadowToast.getTextOfLatestToast());

		String pasted = "老师您好，这周的数学作业太多了，每天都要写到很晚。".repeat(12);
		((ClipboardManager) feedback.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, pasted));
		// The paste goes through the text context menu, so the field's filters and text watchers
		// see it as they would a user's paste.
		comment.onTextContextMenuItem(android.R.id.paste);
		assertEquals(pasted.substring(0, 50), comment.getText().toString());
		assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());

		comment.setText("作业太多了");
		feedback.findViewById(R.id.feed_up_ib_submit).performClick();
		Host.waitFor(() -> Host.texts(feedback).contains("作业太多了"));

		FeedBackActivity again = Host.open(main, R.id.user_center_rl_feed_back, FeedBackActivity.class);
		Host.waitFor(() -> Host.texts(again).contains("作业太多了"));
	}
}
