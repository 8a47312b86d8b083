/*
 * Checks how interaction messages pushed through JPush reach the student. push builds the JSON
 * body for post 5001 and passes it to Host.push with message type 000014. The test pushes a praise
 * and a comment and checks the unread banner and its count on the main screen. It then opens the
 * list of new messages, which hides the banner, opens one message's post, and goes through the
 * feed page's menu to the record, which it clears.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static com.zenvaro.submithomeworkstudent.Host.texts;
import static com.zenvaro.submithomeworkstudent.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.interaction.MessageDetailActivity;
import com.zenvaro.submithomeworkstudent.ui.interaction.MessageRecordActivity;
import com.zenvaro.submithomeworkstudent.ui.interaction.NewMessagesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Interaction messages pushed to the device, listed as new, then kept in the record. */
@RunWith(RobolectricTestRunner.class)
public class InteractionMessagesTest extends AppBase {

	/** An interaction message on post 5001 as the push service delivers it to the app's receiver. */
	static void push(String userName, String action, String content) throws Exception {
		// The praise is pushed with null content; JSONObject.put with a null value removes the
		// key, so that message carries no content field at all.
		JSONObject message = new JSONObject().put("answerId", "5001").put("userName", userName)
				.put("triggerAction", action).put("content", content).put("recommendText", "解题思路清晰，书写工整");
		Host.push(JPushInterface.ACTION_MESSAGE_RECEIVED, "000014", message.toString());
	}

	@Test
	public void pushedMessagesListedAsNewThenKeptInTheRecordUntilCleared() throws Exception {
		MainActivity main = signIn("13800000001");
		main.findViewById(R.id.ll_interaction).performClick();
		push("王芳", "praise", null);
		push("王芳", "comment", "写得真好");
		View newMessages = main.findViewById(R.id.message_layout);
		waitFor(() -> newMessages.getVisibility() == View.VISIBLE);
		// The count is 2, one for each message pushed above.
		assertEquals("2", ((TextView) main.findViewById(R.id.message_count)).getText().toString());

		newMessages.performClick();
		NewMessagesActivity fresh = next(NewMessagesActivity.class);
		ListView list = fresh.findViewById(R.id.message_list);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(fresh).contains("写得真好"));
		// Once the new messages have been listed, the banner on the main screen is expected to
		// disappear.
		waitFor(() -> newMessages.getVisibility() == View.GONE);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("5001", next(MessageDetailActivity.class).getIntent().getStringExtra("answerId"));

		// FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
		// lookup returns the fragment at position 2 of the pager.
		View feed = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":2").getView();
		assertTrue(feed.findViewById(R.id.right).isShown());
		feed.findViewById(R.id.right).performClick();
		// The right button opens a dialog, and its do_btn leads to the message record.
		ShadowDialog.getLatestDialog().findViewById(R.id.do_btn).performClick();
		MessageRecordActivity record = next(MessageRecordActivity.class);
		assertTrue(texts(record).contains("写得真好"));
		record.findViewById(R.id.header_tv_right).performClick();
		// Confirming the clear dialog empties the record and leaves only its empty-list text.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertTrue(texts(record).contains("暂无消息"));
	}
}
