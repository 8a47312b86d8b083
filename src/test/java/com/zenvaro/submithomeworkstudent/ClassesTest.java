/*
 * One end-to-end test over the classes screens. From the mine tab it opens the class list and
 * quits one class through its detail screen and a confirm dialog. It then searches numbers on the
 * join screen, refusing an unknown one and joining another. Each step waits on visible text or
 * view state, because requests finish on background threads.
 */
package com.zenvaro.submithomeworkstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvaro.submithomeworkstudent.ui.user.ClassDetailActivity;
import com.zenvaro.submithomeworkstudent.ui.user.ClassesListActivity;
import com.zenvaro.submithomeworkstudent.ui.user.JoinClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The classes listed, one shown and left, another found by its number and joined. */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest extends AppBase {

	@Test
	public void classIsLeftAndAnotherFoundAndJoinedWhileAnUnknownNumberIsRefused() {
		ClassesListActivity list = Host.open(mineTab("13800000001"), R.id.user_center_rl_class, ClassesListActivity.class);
		ListView rows = list.findViewById(R.id.classes_lists);
		Host.waitFor(() -> Host.texts(list).contains("数学") && Host.texts(list).contains("英语"));

		// Position 1 opens the detail of the class that the checks below expect to vanish from the
		// list.
		rows.performItemClick(null, 1, 0);
		ClassDetailActivity detail = Host.next(ClassDetailActivity.class);
		Host.waitFor(() -> Host.texts(detail).contains("100001\n"));
		detail.findViewById(R.id.quit_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		Host.waitFor(detail::isFinishing);
		// Both activities go to Host.answer before the list is checked again, so the removal is
		// expected only after the detail screen has finished.
		Host.answer(list, detail);
		Host.waitFor(() -> !Host.texts(list).contains("数学") && Host.texts(list).contains("英语"));

		JoinClassActivity join = Host.open(list, R.id.add_btn, JoinClassActivity.class);
		EditText number = join.findViewById(R.id.class_num_input);
		number.setText("999999");
		join.findViewById(R.id.search).performClick();
		// An unknown number must show the hint and keep the result view hidden.
		Host.waitFor(() -> join.findViewById(R.id.hint_text).getVisibility() == View.VISIBLE);
		assertFalse(join.findViewById(R.id.result).isShown());
		number.setText("100003");
		join.findViewById(R.id.search).performClick();
		Host.waitFor(() -> join.findViewById(R.id.join_class).isShown());
		join.findViewById(R.id.join_class).performClick();
		Host.waitFor(join::isFinishing);
		// The join screen must finish with RESULT_OK before the newly joined class is expected in
		// the list.
		assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
		Host.answer(list, join);
		Host.waitFor(() -> Host.texts(list).contains("物理"));
	}
}
