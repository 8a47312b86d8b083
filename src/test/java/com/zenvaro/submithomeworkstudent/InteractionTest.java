/*
 * Runs the class feed end to end against the local server. The first test adds posts to the server
 * so the feed has a second page, loads that page through the list footer, and pulls to refresh
 * back to one page. It then praises row 1 once, comments on it from its detail screen and reports
 * its picture. The second test checks refusals: an empty comment, a report whose type is tapped
 * twice, and two praises sent while the server is stopped, which leave the praise and comment
 * already shown in place. Each new screen is taken with Host.next after the click that starts it.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static com.zenvaro.submithomeworkstudent.Host.pull;
import static com.zenvaro.submithomeworkstudent.Host.row;
import static com.zenvaro.submithomeworkstudent.Host.texts;
import static com.zenvaro.submithomeworkstudent.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.ui.ImageDetailActivity;
import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.ReportActivity;
import com.zenvaro.submithomeworkstudent.ui.ReportSuccessActivity;
import com.zenvaro.submithomeworkstudent.ui.interaction.MessageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The class feed, a praise, a post's detail with a comment, and a report. */
@RunWith(RobolectricTestRunner.class)
public class InteractionTest extends AppBase {

	@Test
	public void feedPagedAndRefreshedPraisedOnceCommentedAndReported() throws Exception {
		Host.restartWithCopies("posts", 1, "answerId", "51"); // ten more posts like 5002: the feed has a second page
		MainActivity main = signIn("13800000001");
		main.findViewById(R.id.ll_interaction).performClick();
		ListView feed = main.findViewById(R.id.interaction_xlist);
		waitFor(() -> feed.getAdapter().getCount() == 12);
		// Tapping the footer asks for the next page, and the row count grows from 12 to 14.
		main.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> feed.getAdapter().getCount() == 14);
		pull(feed);
		// Pulling to refresh reloads from the first page and drops the second page's rows, so the
		// count returns to 12.
		waitFor(() -> feed.getAdapter().getCount() == 12);

		TextView likes = row(feed, 1).findViewById(R.id.btn_like);
		// Row 1 starts with one praise. A successful praise raises it to 2, and a second tap on
		// the same row is refused with a toast.
		assertEquals("1", likes.getText().toString());
		row(feed, 1).findViewById(R.id.like_layout).performClick();
		waitFor(() -> "2".equals(likes.getText().toString()));
		row(feed, 1).findViewById(R.id.like_layout).performClick();
		assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());

		row(feed, 1).findViewById(R.id.comment_layout).performClick();
		MessageDetailActivity detail = next(MessageDetailActivity.class);
		// The detail shows an existing comment and the names of those who praised, joined by " ,
		// ", and the list now includes the student who praised just now.
		waitFor(() -> texts(detail).contains("谢谢老师") && texts(detail).contains("王芳 , 李明"));
		detail.findViewById(R.id.comment_btn_layout).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.comment_et)).setText("我也学会了");
		input.findViewById(R.id.comment_send_tv).performClick();
		waitFor(() -> texts(detail).contains("我也学会了"));
		// The detail screen is finished before the feed's row is used again.
		detail.finish();

		row(feed, 1).findViewById(R.id.answer).performClick();
		ImageDetailActivity picture = next(ImageDetailActivity.class);
		picture.findViewById(R.id.detail_image_btn_report).performClick();
		ReportActivity report = next(ReportActivity.class);
		// ad_layout picks a report type; without a type, submitting is refused, as the second test
		// shows.
		report.findViewById(R.id.ad_layout).performClick();
		report.findViewById(R.id.report_ib_submit).performClick();
		ReportSuccessActivity done = next(ReportSuccessActivity.class);
		assertTrue(texts(done).contains("举报成功"));
	}

	@Test
	public void anEmptyCommentAReportWithoutATypeAndAFailedPraiseChangeNothing() throws Exception {
		MainActivity main = signIn("13800000001");
		main.findViewById(R.id.ll_interaction).performClick();
		ListView feed = main.findViewById(R.id.interaction_xlist);
		// Without the added copies the feed holds 4 rows.
		waitFor(() -> feed.getAdapter().getCount() == 4);
		row(feed, 1).findViewById(R.id.comment_layout).performClick();
		MessageDetailActivity detail = next(MessageDetailActivity.class);
		waitFor(() -> texts(detail).contains("谢谢老师"));
		detail.findViewById(R.id.comment_btn_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comment_send_tv).performClick();
		assertEquals("请先输入评论内容", ShadowToast.getTextOfLatestToast());

		row(feed, 1).findViewById(R.id.answer).performClick();
		next(ImageDetailActivity.class).findViewById(R.id.detail_image_btn_report).performClick();
		ReportActivity report = next(ReportActivity.class);
		report.findViewById(R.id.ad_layout).performClick();
		report.findViewById(R.id.ad_layout).performClick(); // a second tap takes the choice back
		report.findViewById(R.id.report_ib_submit).performClick();
		assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());

		row(feed, 2).findViewById(R.id.comment_layout).performClick(); // 5002: no praise yet, a comment given here
		MessageDetailActivity other = next(MessageDetailActivity.class);
		waitFor(() -> texts(other).contains("错题订正得很认真"));
		other.findViewById(R.id.comment_btn_layout).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.comment_et)).setText("我也学会了");
		input.findViewById(R.id.comment_send_tv).performClick();
		waitFor(() -> texts(other).contains("我也学会了"));
		Host.server.stop(); // the praises below fail
		// The toast count is taken before the two praises; each failed request should add exactly
		// one toast, so the wait is for two more.
		int toasts = ShadowToast.shownToastCount();
		// Both detail screens are still open, so each praise button acts on its own post: 5001
		// here and 5002 on the next line.
		detail.findViewById(R.id.like_btn_layout).performClick();
		other.findViewById(R.id.like_btn_layout).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		Host.startServer(); // up again for the test's end
		assertTrue(detail.findViewById(R.id.likes).isShown()); // 王芳's praise of 5001 stays
		assertEquals("王芳", ((TextView) detail.findViewById(R.id.likes)).getText().toString());
		assertTrue(texts(other).contains("我也学会了")); // and so does the comment of 5002
	}
}
