/*
 * Drives the homework lists from the home screen's badges and buttons, first on the seeded server
 * data and then on data with ten more copies of one homework. List sizes are checked as adapter
 * counts, each with 2 added for the list's header and footer rows, or as how often a title appears
 * in the screen's text. Paging after a failure switches the homework.server property to a closed
 * port and back, so one footer tap fails and the next one loads.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.HomeWorkListActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.WaitSubmitHomeWorkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The homework tab's counts, the lists for today, this week and all time, the subject filter. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkListTest extends AppBase {

	/**
	 * The split with limit -1 keeps trailing empty pieces, so the count is right even when the
	 * text ends with the part: "a《x》b《x》" splits into 3 pieces, a count of 2. The part is a
	 * regular expression.
	 */
	static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	@Test
	public void countsListsAndTheSubjectFilter() {
		MainActivity main = home();
		Host.waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.waitsubmit_paopao)).getText().toString()));
		assertEquals("1", ((TextView) main.findViewById(R.id.new_homework_paopao)).getText().toString());

		main.findViewById(R.id.waitsubmit_iv).performClick();
		HomeWorkListActivity list = next(HomeWorkListActivity.class);
		// today's, this week's and all the homework to do: both of today's on each of the three pages
		Host.waitFor(() -> count(Host.texts(list), "《英语练习册》") == 3 && count(Host.texts(list), "《数学同步练习》") == 3);

		list.findViewById(R.id.header_tv_right).performClick();
		// With all subjects cleared, confirming is refused with a toast; choosing math then
		// filters English out.
		list.findViewById(R.id.all_layout).performClick();
		list.findViewById(R.id.confirm_tv).performClick();
		assertEquals("请最少选择一个学科!", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.math_layout).performClick();
		list.findViewById(R.id.confirm_tv).performClick();
		Host.waitFor(() -> !Host.texts(list).contains("英语练习册"));
		assertEquals(3, count(Host.texts(list), "《数学同步练习》"));

		ListView today = list.findViewById(R.id.wait_corrent_list);
		Host.click(today, Host.row(today, "数学同步练习"));
		WaitSubmitHomeWorkDetailActivity detail = next(WaitSubmitHomeWorkDetailActivity.class);
		assertTrue(Host.texts(detail).contains("12页第1题\n12页第2题\n"));
		detail.findViewById(R.id.submit_homework_btn).performClick();
		// Only the intent is read here; it carries homework 2001 to the submit screen.
		assertEquals("2001", Host.nextIntent().getStringExtra("homeworkId"));

		main.findViewById(R.id.all_homework__iv).performClick();
		HomeWorkListActivity all = next(HomeWorkListActivity.class);
		ListView rows = all.findViewById(R.id.wait_corrent_list);
		Host.waitFor(() -> rows.getAdapter().getCount() == 5 + 2);
		assertTrue(Host.texts(all).contains("全部作业") && Host.texts(rows).contains("批改结束时间"));
	}

	/** A next page asked while the server is out of reach fails; asked again, it comes. */
	static void nextPageAfterAFailure(ListView rows, int count) {
		// Saved and restored, so that requests after the failed one go to the running server.
		String server = System.getProperty("homework.server");
		System.setProperty("homework.server", "http://127.0.0.1:1");
		rows.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer's progress bar hides once the failed request has ended.
		Host.waitFor(() -> rows.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
		System.setProperty("homework.server", server);
		rows.findViewById(R.id.xlistview_footer_content).performClick();
		Host.waitFor(() -> rows.getAdapter().getCount() == count);
	}

	/**
	 * Ten more of today's homework: the first page is full, so the list loads the next one, also after a failed try;
	 * a pull reloads page one. The daily reminder opens the homework to do over it, whose today's and this week's
	 * pages load more the same way; back on all homework, the subject filter reloads its first page.
	 */
	@Test
	public void aFullPageLoadsMoreAndAPullRefreshes() throws Exception {
		Host.restartWithCopies("homework", 0, "homeworkId", "21");
		MainActivity main = home();
		main.findViewById(R.id.all_homework__iv).performClick();
		HomeWorkListActivity all = next(HomeWorkListActivity.class);
		ListView rows = all.findViewById(R.id.wait_corrent_list);
		// The seeded 5 and the 10 copies make 15: page one shows 10, and the footer tap brings the
		// other 5.
		Host.waitFor(() -> rows.getAdapter().getCount() == 10 + 2);
		rows.findViewById(R.id.xlistview_footer_content).performClick();
		Host.waitFor(() -> rows.getAdapter().getCount() == 15 + 2);

		Host.pull(rows);
		Host.waitFor(() -> rows.getAdapter().getCount() == 10 + 2);
		nextPageAfterAFailure(rows, 15 + 2);

		// This broadcast leads the app to post notification 2015, whose content intent opens the
		// list of homework to do.
		main.sendBroadcast(new Intent("com.zenvaro.submithomeworkstudent.action_submitted_homework").setPackage(main.getPackageName()));
		NotificationManager notices = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.waitFor(() -> shadowOf(notices).getNotification(2015) != null);
		shadowOf(notices).getNotification(2015).contentIntent.send();
		HomeWorkListActivity ready = next(HomeWorkListActivity.class);
		// The pages are reached through their field names. Each has 12 homework, the seeded 2 and
		// the 10 copies, so 10 show on page one and 2 more come with the next page.
		for (String page : new String[] { "currentDayHomeworkFrag", "currentWeekHomeworkFrag" }) {
			ListView list = ((Fragment) ReflectionHelpers.getField(ready, page)).getView().findViewById(R.id.wait_corrent_list);
			Host.waitFor(() -> list.getAdapter().getCount() == 10 + 2);
			nextPageAfterAFailure(list, 12 + 2);
		}
		ready.findViewById(R.id.header_tv_back).performClick();

		// Confirming the filter reloads page one, so the 15 rows loaded before drop back to 10.
		all.findViewById(R.id.header_tv_right).performClick();
		all.findViewById(R.id.confirm_tv).performClick();
		Host.waitFor(() -> rows.getAdapter().getCount() == 10 + 2);
	}
}
