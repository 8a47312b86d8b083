/*
 * Opens every activity of the app in one test, each from the intent its caller would send or from
 * a captured next intent, and collects every problem in faults instead of stopping at the first.
 * open builds and resumes a screen, and settle waits for its HTTP work by watching the HttpUtils
 * executor. check then records the screen in opened, looks for null view fields and for clickable
 * views that show nothing, and walks any ViewPager tabs and their fragments. At the end the
 * manifest's activity list is compared with opened, and the number of distinct fragment classes is
 * asserted.
 */
package com.zenvaro.submithomeworkstudent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaro.submithomeworkstudent.ui.*;
import com.zenvaro.submithomeworkstudent.ui.errorhomework.*;
import com.zenvaro.submithomeworkstudent.ui.homework.*;
import com.zenvaro.submithomeworkstudent.ui.interaction.*;
import com.zenvaro.submithomeworkstudent.ui.user.*;
import com.zenvaro.submithomeworkstudent.bean.VersonBean;
import com.zenvaro.submithomeworkstudent.view.DeleteErrorHomeworkPop;
import com.zenvaro.submithomeworkstudent.view.SelectPicPopupWindow;
import com.zenvaro.submithomeworkstudent.wxapi.WXEntryActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every activity of the manifest and every fragment opens from the intent its caller sends, reaches the
 * resumed state, finds the views its code keeps (no missing resource, no null or mistyped view) and shows
 * something on each view that answers clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppBase {
	/** View fields that the code sets only on a later tap (a picked photo, a played voice), or never. */
	private static final Set<String> LATER = Set.of("selAddimg", "selectImg", "loadingImg", "answerLaout", "ansWerLayout",
			"voice_progress", "lastImageView", "pb", "zan_comment_line");
	/**
	 * Image address passed as the IMAGE_URL extra to the photo screens.
	 */
	private static final String PIC = "http://127.0.0.1/files/pic.png";
	/**
	 * Problem lines from every screen; the test asserts at the end that the joined list is empty,
	 * so all faults are reported together.
	 */
	private final List<String> faults = new ArrayList<>();
	/**
	 * Fully qualified fragment class names; the set keeps one entry per class, so a tab met on
	 * several screens or openings counts once.
	 */
	private final Set<String> fragments = new TreeSet<>();
	/**
	 * Class names of activities that reached check, matched at the end against the names the
	 * manifest declares.
	 */
	private final Set<String> opened = new HashSet<>();

	@Test
	public void everyScreenOpensWithItsViews() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the package manager, so the welcome screen opens the way
		// the system starts the app.
		open(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		open(GuideViewActivity.class, new Intent());
		open(LoginActivity.class, new Intent().putExtra("clear_psw", true));
		open(RegistActivity.class, new Intent());
		open(GetBackPwdActivity.class, new Intent());
		open(BundInfoActivity.class, new Intent().putExtra("from_qq", true));
		Activity login = open(LoginActivity.class, new Intent());
		// Empties the queue of started activities left by the screens above, so the intent read
		// after the WeChat tap is the one that tap sent.
		drain();
		login.findViewById(R.id.login_ib_weixin).performClick();
		open(WXEntryActivity.class, Host.nextIntent());
		drain();
		// The screens after this login are opened with a user logged in; check is called directly
		// because logIn hands back the main screen instead of going through open.
		check(logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "123456"));
		open(MainActivity.class, new Intent().putExtra("FRAG_WHICH", 1));
		open(CompleteUserInfoActivity.class, new Intent().putExtra("from_login", true));
		open(UpdateUserInfoActivity.class, new Intent());
		open(UserInfoActivity.class, new Intent());
		open(UpdateUserNameActivity.class, new Intent());
		open(ClassesListActivity.class, new Intent().putExtra("from_register", false));
		open(ClassDetailActivity.class, new Intent().putExtra("classNum", "100001"));
		open(JoinClassActivity.class, new Intent());
		open(AlertSettingActivity.class, new Intent());
		open(UpdatePwdActivity.class, new Intent());
		open(SetThirdPartyActivity.class, new Intent());
		open(FeedBackActivity.class, new Intent());
		open(AboutActivity.class, new Intent());
		VersonBean version = new VersonBean();
		version.setVersionName("2.0");
		version.setApkUrl("app.apk");
		open(VersionUpdateActivity.class, new Intent().putExtra("bean", version));
		open(ForceUpdateActivity.class, new Intent().putExtra("message", "请更新"));
		open(SelectPicPopupWindow.class, new Intent().putExtra("key_photo_index", true));
		open(DeleteErrorHomeworkPop.class, new Intent().putExtra("key_photo_index", true));

		open(HomeWorkListActivity.class, new Intent().putExtra("type", 3));
		open(HomeWorkListActivity.class, new Intent().putExtra("FRAG_WHICH", 2));
		// Kept so a list row can be clicked below to get the detail intent.
		Activity list = open(HomeWorkListActivity.class, new Intent().putExtra("type", 1));
		open(WaitSubmitHomeWorkActivity.class, new Intent().putExtra("type", 2));
		open(WaitSubmitHomeWorkActivity.class, new Intent().putExtra("type", 4));
		// click returns the intent the row tap started, so the detail screen gets exactly the
		// extras the list sends.
		open(WaitSubmitHomeWorkDetailActivity.class, click(list, 1));
		open(QuestionPicDialogActivity.class, new Intent().putExtra("homeworkId", "2002").putExtra("workBook", "英语练习册"));
		open(UploadQuestionPicActivity.class, new Intent().putExtra("homeworkId", "2002").putExtra("workBook", "英语练习册"));
		open(SubmitHomeworkActivity.class, new Intent().putExtra("homeworkId", "2001").putExtra("homeworkType", "ready"));
		open(DeletePhotoActivity.class, new Intent().putExtra("IMAGE_URL", PIC)
				.putExtra("homeworkId", "2001").putExtra("questionId", "3003").putExtra("type", 1));
		// Homework 2004 opened as finished and newly corrected; its check-correct button then
		// produces the intent for the answer-photo screen.
		Activity corrected = open(SubmitHomeworkActivity.class, new Intent().putExtra("homeworkId", "2004")
				.putExtra("homeworkType", "finished").putExtra("isNewCorrect", true));
		drain();
		corrected.findViewById(R.id.check_correct_tv).performClick();
		open(HomeWorkAnswerPhotoActivity.class, Host.nextIntent());
		// No screen of the app starts the next three or PreviewPhotoActivity: they get the extras they read.
		Field detailBean = SubmitHomeworkActivity.class.getDeclaredField("homeWorkDetailBean");
		detailBean.setAccessible(true);
		open(HomeWorkCorrectAbstractActivity.class, new Intent()
				.putExtra("homeworkDetailBean", (java.io.Serializable) detailBean.get(corrected)).putExtra("questionId", "3033"));
		// The wrong-questions list for subject 2 is opened and its row 1 tapped; that one
		// resulting intent feeds the three screens below.
		Intent wrong = click(open(ErrorHomeWorkListActivity.class, new Intent().putExtra("subject", 2)), 1);
		open(ReviewActivity.class, wrong);
		open(HomeWorkCorrectDetailActivity.class, wrong);
		open(ErrorQuestionPhotoActivity.class, wrong);

		open(MessageDetailActivity.class, new Intent().putExtra("answerId", "5001"));
		open(ImageDetailActivity.class, new Intent().putExtra("IMAGE_URL", PIC)
				.putExtra("from_interaction", true).putExtra("answerId", "5001"));
		open(PreviewPhotoActivity.class, new Intent().putExtra("IMAGE_URL", PIC));
		open(ReportActivity.class, new Intent().putExtra("answerId", "5001"));
		open(ReportSuccessActivity.class, new Intent());
		open(NewMessagesActivity.class, new Intent());
		open(MessageRecordActivity.class, new Intent());
		open(TokenInvalidateActivity.class, new Intent().putExtra("message", "登录已失效"));
		// Every activity the manifest declares must have passed check at least once; each one left
		// out becomes a fault.
		for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (!opened.contains(a.name)) {
				faults.add(a.name + ": not opened");
			}
		}
		// Comparing with an empty string makes a failure message show every fault line at once.
		assertEquals("", String.join("\n", faults));
		assertEquals(11, fragments.size()); // MainActivity's four tabs, HomeWorkListActivity's three, ReviewActivity's four
	}

	/** Builds the screen from its intent, lets its server answers arrive, then checks it and each tab it hosts. */
	private Activity open(Class<? extends Activity> type, Intent intent) {
		// The label carries the extras so two openings of one class can be told apart in faults.
		String name = type.getSimpleName() + " " + intent.getExtras();
		try {
			// setup runs create, start and resume in one call; get returns the instance.
			Activity screen = Robolectric.buildActivity(type, intent).setup().get();
			// The lifecycle registry is asked for the stage, so a screen that left the resumed
			// stage during setup, for instance by finishing, is reported even without an
			// exception.
			if (ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen) != Stage.RESUMED) {
				faults.add(name + ": not resumed");
			}
			// settle comes before check so views filled from server answers are in place when they
			// are inspected.
			settle();
			check(screen);
			return screen;
		} catch (Throwable e) {
			e.printStackTrace();
			faults.add(name + ": " + e);
			return null;
		}
	}

	private void check(Activity screen) {
		String name = screen.getClass().getSimpleName();
		// The full class name is recorded because ActivityInfo.name, compared at the end, is fully
		// qualified.
		opened.add(screen.getClass().getName());
		// Only fields declared on the concrete class are checked, not those of its superclasses.
		nullViews(name, screen, screen.getClass());
		blanks(name, screen.getWindow().getDecorView());
		// find returns the first ViewPager of a depth-first walk, so a screen with several pagers
		// has only that one walked.
		ViewPager pager = find(screen.getWindow().getDecorView(), ViewPager.class);
		// Fragments are read from the support fragment manager, so the tab walk applies only to
		// FragmentActivity screens.
		if (pager != null && screen instanceof FragmentActivity) {
			for (int i = 0; i < pager.getAdapter().getCount(); i++) {
				// Switching without smooth scroll and settling after each switch lets a tab load
				// before its views are inspected.
				pager.setCurrentItem(i, false);
				settle();
				blanks(name + " tab " + i, screen.getWindow().getDecorView());
			}
			// After every tab was visited, each fragment the manager holds must be resumed with a
			// view and is checked for null view fields.
			for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
				if (!f.isResumed() || f.getView() == null) {
					faults.add(name + "/" + f.getClass().getSimpleName() + ": not resumed with a view");
				}
				nullViews(name + "/" + f.getClass().getSimpleName(), f, f.getClass());
				fragments.add(f.getClass().getName());
			}
		}
	}

	/** The view fields of the screen's own class that are still null. */
	private void nullViews(String name, Object target, Class<?> type) {
		// getDeclaredFields includes private fields; setAccessible below allows reading them.
		for (Field field : type.getDeclaredFields()) {
			// Static fields and names in LATER are skipped; any other field typed View or a
			// subclass must be non-null after setup and settling.
			if (View.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers()) && !LATER.contains(field.getName())) {
				field.setAccessible(true);
				try {
					if (field.get(target) == null) {
						faults.add(name + ": null view " + field.getName());
					}
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	/** A shown view that answers clicks must have a size and show a text, a picture or a background. */
	private void blanks(String name, View v) {
		// A view that is not VISIBLE is skipped together with its whole subtree, so children of a
		// hidden group are never reported.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Groups always count as showing something. A leaf counts if it has a background,
		// non-empty text, any compound drawable or an image drawable.
		boolean shows = v instanceof ViewGroup || v.getBackground() != null
				|| v instanceof TextView && (((TextView) v).getText().length() > 0
						|| Arrays.stream(((TextView) v).getCompoundDrawables()).anyMatch(d -> d != null))
				|| v instanceof ImageView && ((ImageView) v).getDrawable() != null;
		// Only clickable views are judged, and zero width or height fails even when there is
		// content: a button with text but width 0 is reported.
		if (v.hasOnClickListeners() && (v.getWidth() == 0 || v.getHeight() == 0 || !shows)) {
			// The view is named by its resource entry, so the lookup needs an id defined in
			// resources.
			faults.add(name + ": shows nothing at " + v.getResources().getResourceEntryName(v.getId()));
		}
		// The loop condition tests for ViewGroup each round, so a leaf runs zero iterations.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			blanks(name, ((ViewGroup) v).getChildAt(i));
		}
	}

	/**
	 * Depth-first search: it returns the view itself if it matches, otherwise the first match
	 * among the children in order, or null.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks a row of the screen's (or its shown tab's) list and returns the intent the app starts. */
	private static Intent click(Activity screen, int position) {
		// Earlier started intents are discarded first so nextIntent returns the one this click
		// starts.
		drain();
		View root = screen.getWindow().getDecorView();
		// Waits until the adapter holds more than position rows, since rows arrive from the
		// server; position 1 needs at least two rows.
		Host.waitFor(() -> find(root, ListView.class).getAdapter().getCount() > position);
		// The item listener gets a null view and id 0, so only the position carries meaning.
		find(root, ListView.class).performItemClick(null, position, 0);
		return Host.nextIntent();
	}

	private static void drain() {
		// getNextStartedActivity removes each intent as it returns it, so the empty loop ends once
		// the queue is empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Runs the main looper until no request has been running or waiting for three turns of it. */
	private static void settle() {
		// The pool is read by reflection from the static EXECUTOR field of HttpUtils; a missing
		// class or field fails the test as an AssertionError.
		ThreadPoolExecutor pool;
		try {
			Field executor = Class.forName("com.zenvaro.submithomeworkstudent.xutils.HttpUtils").getDeclaredField("EXECUTOR");
			executor.setAccessible(true);
			pool = (ThreadPoolExecutor) executor.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// quiet counts consecutive idle checks; a running or queued request resets it to 0.
		int quiet = 0;
		// At most 250 rounds of about 20 ms each, roughly five seconds plus looper work, after
		// which it returns even if requests still run. Three idle rounds in a row end it after
		// about 60 ms at the earliest.
		for (int i = 0; i < 250 && quiet < 3; i++) {
			// The main looper is idled first so callbacks from finished requests run, and any
			// requests they queue are seen by the check that follows.
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
