package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.HomeWorkListActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.WaitSubmitHomeWorkDetailActivity;
import com.zenvaro.submithomeworkstudent.ui.user.LoginActivity;
import com.zenvaro.submithomeworkstudent.util.SharePreferenceUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.HomeworkServer;

/** Job 9: the homework tab's counts, the lists for today, this week and all time, the subject filter. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkListTest {

	@Before
	public void server() throws Exception {
		Host.startServer();
	}

	@After
	public void stop() throws Exception {
		Host.server.stop();
	}

	/** A later run (the guide already shown): the launcher, the login unless a user is remembered, the main screen. */
	static MainActivity home() {
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setIsFirst(true);
		StartTest.launch();
		Intent intent = Host.nextIntent();
		if (intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
			return StartTest.logIn(Robolectric.buildActivity(LoginActivity.class, intent).setup().get(), "13800000001", "123456");
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The shown row of the list that contains the text. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Host.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text);
	}

	static void click(ListView list, View row) {
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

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
		list.findViewById(R.id.all_layout).performClick();
		list.findViewById(R.id.confirm_tv).performClick();
		assertEquals("请最少选择一个学科!", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.math_layout).performClick();
		list.findViewById(R.id.confirm_tv).performClick();
		Host.waitFor(() -> !Host.texts(list).contains("英语练习册"));
		assertEquals(3, count(Host.texts(list), "《数学同步练习》"));

		ListView today = list.findViewById(R.id.wait_corrent_list);
		click(today, row(today, "数学同步练习"));
		WaitSubmitHomeWorkDetailActivity detail = next(WaitSubmitHomeWorkDetailActivity.class);
		assertTrue(Host.texts(detail).contains("12页第1题\n12页第2题\n"));
		detail.findViewById(R.id.submit_homework_btn).performClick();
		assertEquals("2001", Host.nextIntent().getStringExtra("homeworkId"));

		main.findViewById(R.id.all_homework__iv).performClick();
		HomeWorkListActivity all = next(HomeWorkListActivity.class);
		ListView rows = all.findViewById(R.id.wait_corrent_list);
		Host.waitFor(() -> rows.getAdapter().getCount() == 5 + 2);
		assertTrue(Host.texts(all).contains("全部作业") && Host.texts(rows).contains("批改结束时间"));
	}

	/** Ten more of today's homework: the first page is full, so the list loads the next one; a pull reloads page one. */
	@Test
	public void aFullPageLoadsMoreAndAPullRefreshes() throws Exception {
		Host.server.stop();
		JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data.json"))).getAsJsonObject();
		JsonArray homework = data.getAsJsonArray("homework");
		for (int i = 0; i < 10; i++) {
			JsonObject copy = homework.get(0).getAsJsonObject().deepCopy();
			copy.addProperty("homeworkId", "21" + i);
			homework.add(copy);
		}
		Path file = Files.createTempFile("data", ".json");
		Files.writeString(file, data.toString());
		Host.server = HomeworkServer.start(0, file);
		System.setProperty("homework.server", "http://127.0.0.1:" + Host.server.port());

		home().findViewById(R.id.all_homework__iv).performClick();
		HomeWorkListActivity all = next(HomeWorkListActivity.class);
		ListView rows = all.findViewById(R.id.wait_corrent_list);
		Host.waitFor(() -> rows.getAdapter().getCount() == 10 + 2);
		rows.findViewById(R.id.xlistview_footer_content).performClick();
		Host.waitFor(() -> rows.getAdapter().getCount() == 15 + 2);

		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		Host.waitFor(() -> rows.getAdapter().getCount() == 10 + 2);
		Files.delete(file);
	}
}
