/*
 * Walks one homework through the draft box on two screens. The first screen is answered in part,
 * given a photo and closed with save, and the draft's row then reopens a second screen with those
 * answers restored. The row is deleted from its menu and a fresh draft list is empty, yet the
 * second screen stays open. Its answers are then changed and submitted, and the server's copy is
 * read back over the app's own HTTP client.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.SubmitHomeworkActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.WaitSubmitHomeWorkActivity;
import com.zenvaro.submithomeworkstudent.xutils.HttpUtils;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A homework left unsent is kept as a draft, listed, reopened with its answers and swiped away; the reopened
 * homework, an answer changed and its photo replaced, is submitted with the answers on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftTest extends AppBase {

	@Test
	public void keptListedReopenedDeletedAndSubmitted() throws Exception {
		MainActivity main = home();
		SubmitHomeworkActivity submit = SubmitHomeworkTest.openMath(main);
		// Item 1 gets B and D and item 0 gets nothing, so a restored screen can be told apart from
		// an empty one.
		SubmitHomeworkTest.choice(submit, 1, R.id.answer_b).performClick();
		SubmitHomeworkTest.choice(submit, 1, R.id.answer_d).performClick();
		Host.addPicture(submit, submit.findViewById(R.id.add_pic_iv), false, 40, 30);
		Host.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		submit.findViewById(R.id.header_tv_back).performClick();
		// The back tap asks whether to keep the work; the save button keeps it as a draft and
		// closes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
		assertTrue(submit.isFinishing());

		main.findViewById(R.id.draft_homework_iv).performClick();
		WaitSubmitHomeWorkActivity drafts = next(WaitSubmitHomeWorkActivity.class);
		ListView list = drafts.findViewById(R.id.draft_listview);
		Host.waitFor(() -> list.getCount() == 1);
		// populateItems lays out the rows so that their texts and menus can be reached.
		shadowOf(list).populateItems();
		assertTrue(Host.texts(drafts).contains("草稿箱\n《数学同步练习》12页第1题12页第2题13页第5题\n"));
		shadowOf(list).performItemClick(0);
		SubmitHomeworkActivity again = next(SubmitHomeworkActivity.class);
		Host.waitFor(() -> Host.texts(again).contains("13页第5题"));
		assertTrue(SubmitHomeworkTest.choice(again, 1, R.id.answer_b).isSelected() && SubmitHomeworkTest.choice(again, 1, R.id.answer_d).isSelected());
		assertFalse(SubmitHomeworkTest.choice(again, 0, R.id.answer_a).isSelected());

		// Each draft row holds its content at child 0 and its menu at child 1; the menu's first
		// button asks to delete, and ok confirms it.
		ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		menu.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv).performClick();
		assertEquals(0, list.getCount());
		main.findViewById(R.id.draft_homework_iv).performClick();
		WaitSubmitHomeWorkActivity none = next(WaitSubmitHomeWorkActivity.class);
		Host.waitFor(() -> none.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) none.findViewById(R.id.draft_listview)).getCount());

		// A is chosen on item 0 and D is tapped again on item 1, which clears it and leaves B.
		SubmitHomeworkTest.choice(again, 0, R.id.answer_a).performClick();
		SubmitHomeworkTest.choice(again, 1, R.id.answer_d).performClick();
		SubmitHomeworkTest.deletePhoto(again, true); // the screen reloads its list
		// Cleared so that the wait below sees the new upload's toast, not the first one's.
		ShadowToast.reset();
		Host.addPicture(again, again.findViewById(R.id.add_pic_iv), true, 40, 30);
		Host.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(SubmitHomeworkTest.choice(again, 1, R.id.answer_b).isSelected() && !SubmitHomeworkTest.choice(again, 1, R.id.answer_d).isSelected());
		again.findViewById(R.id.header_tv_right).performClick();
		Host.waitFor(again::isFinishing);
		// The stored detail for homework 2001 is fetched with the signed-in token; its objective
		// answers come back in item order.
		JSONArray sent = new JSONObject(EntityUtils.toString(HttpUtils.getInstance().sendHttpGet(
				"http://server/api/student/homework/detail?homeworkId=2001&token=" + MainApplication.token, false).getEntity()))
				.getJSONObject("data").getJSONArray("objective");
		assertEquals("A", sent.getJSONObject(0).getString("answer"));
		assertEquals("B", sent.getJSONObject(1).getString("answer"));
	}
}
