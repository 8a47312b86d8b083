/*
 * Follows a new homework from the home screen's badge to its corrected detail and on to one answer
 * photo. It moves between screens with Host.next, which builds the next activity the app started,
 * and checks what each screen shows through Host.texts. The badge must read 1 before the tap, so
 * the list has loaded, and it hides once the detail is open. The media player is set to fail on
 * any call made out of its state before the photo screen is built, then given a length for the
 * note's path, so play and stop can be checked through the icon alone.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.ui.MainActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.HomeWorkAnswerPhotoActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.SubmitHomeworkActivity;
import com.zenvaro.submithomeworkstudent.ui.homework.WaitSubmitHomeWorkActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.util.DataSource;

/** The corrected homework 2004, its summary, and an answer photo with the teacher's text and voice, played and stopped. */
@RunWith(RobolectricTestRunner.class)
public class CorrectionTest extends AppBase {

	@Test
	public void summaryDetailAndTheTeachersTextAndVoice() {
		MainActivity main = home();
		TextView newCount = main.findViewById(R.id.new_homework_paopao);
		Host.waitFor(() -> "1".equals(newCount.getText().toString()));
		main.findViewById(R.id.new_homework_iv).performClick();
		WaitSubmitHomeWorkActivity news = next(WaitSubmitHomeWorkActivity.class);
		ListView list = news.findViewById(R.id.homework_list);
		Host.waitFor(() -> Host.texts(list).contains("《数学同步练习》11页1题11页2题11页6题"));
		// Host.row picks the shown row that holds the title, and click passes that row's adapter
		// position, which counts any header rows.
		Host.click(list, Host.row(list, "数学同步练习"));

		SubmitHomeworkActivity detail = next(SubmitHomeworkActivity.class);
		Host.waitFor(() -> Host.texts(detail).contains("订正上周错题"));
		// Host.texts joins each visible non-empty text, one a line in tree order, so these blocks
		// fix the labels, the values and their order.
		assertTrue(Host.texts(detail).contains("已批作业详情\n《数学同步练习》\n正确率：\n50%\n"));
		assertTrue(Host.texts(detail).contains("11页第2题\n我的答案：\nA\n正确答案：\nA\nD\n"));
		Host.waitFor(() -> newCount.getVisibility() == View.GONE);

		ViewGroup subjective = detail.findViewById(R.id.subjectivity_answer_list);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT)); // no call out of the player's state
		subjective.getChildAt(0).findViewById(R.id.check_correct_tv).performClick();
		HomeWorkAnswerPhotoActivity photo = next(HomeWorkAnswerPhotoActivity.class);
		assertTrue(Host.texts(photo).contains("查看批示\n隐藏批示\n第二步计算有误\n3\"\n"));
		View voice = ((ViewGroup) photo.findViewById(R.id.correct_layout)).getChildAt(1);
		// The tag holds the note's path only once the note has been fetched, so the media info is
		// added after this wait, under that same path. MediaInfo(3000, 0) gives a 3000 ms length
		// with no preparation delay.
		Host.waitFor(() -> voice.getTag().toString().endsWith("/easytech/audios/voice.amr"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getTag().toString()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		voice.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // playing: the icon turns
		assertEquals(R.drawable.trumpet_lower_right,
				shadowOf(((ImageView) voice.findViewById(R.id.voice_time_iv)).getDrawable()).getCreatedFromResId());
		voice.performClick(); // a second tap stops it
		assertEquals(R.drawable.trumpet_larger_right,
				shadowOf(((ImageView) voice.findViewById(R.id.voice_time_iv)).getDrawable()).getCreatedFromResId());
	}
}
