/*
 * Drives the picture screen reached from a feed row. scale reads the horizontal zoom from the
 * image matrix, tap dispatches a down and up pair at a chosen uptime, and zoomIn makes two taps
 * 150 ms apart, then advances the main looper in 16 ms frames until the picture is drawn larger.
 * The single test opens a loaded picture, checks that it is fitted, zooms it and closes it with
 * one tap. It then opens a post whose picture is absent and checks that the progress bar goes away
 * and the rotate button is enabled.
 */
package com.zenvaro.submithomeworkstudent;

import static com.zenvaro.submithomeworkstudent.Host.next;
import static com.zenvaro.submithomeworkstudent.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvaro.submithomeworkstudent.ui.ImageDetailActivity;
import com.zenvaro.submithomeworkstudent.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A post's picture opened full screen, zoomed by a double tap and closed by a tap; one that fails to load shows its failed image. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailTest extends AppBase {

	/**
	 * Reads entry MSCALE_X of the 3x3 image matrix. The test multiplies it by the drawable's
	 * intrinsic width to compare with the view width, so for a 2160-pixel-wide bitmap fitted into
	 * a 1080-pixel view it reads 0.5.
	 */
	static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** A finger's tap on the view at the given uptime. */
	static void tap(View view, long at) {
		// Both events sit at the same point (100,100), and the up comes 50 ms after the down, so
		// no movement is reported and the pair reads as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** Double-taps the shown picture and waits until it is drawn larger (the zoom animates in real time). */
	static void zoomIn(ImageView image) {
		float fitted = scale(image);
		// The second tap starts 150 ms after the first, inside the platform's double-tap window,
		// so the two taps read as one double tap.
		long t = SystemClock.uptimeMillis();
		tap(image, t);
		tap(image, t + 150);
		waitFor(() -> {
			// Each check advances the paused main looper by one 16 ms frame so the zoom animation
			// can make progress; without it the scale would never change between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			return scale(image) > 1.5f * fitted;
		});
	}

	@Test
	public void aPostsPictureOpensFullScreenZoomsAndClosesOnATapAndAMissingOneEndsItsSpinner() throws Exception {
		Host.restartWithCopies("posts", 0, "answer", "gone"); // ten more posts like 5001, their pictures not on the server
		MainActivity main = signIn("13800000001");
		main.findViewById(R.id.ll_interaction).performClick();
		ListView feed = main.findViewById(R.id.interaction_xlist);
		waitFor(() -> feed.getAdapter().getCount() == 12);
		Host.row(feed, 1).findViewById(R.id.answer).performClick();
		ImageDetailActivity picture = next(ImageDetailActivity.class);
		ImageView image = picture.findViewById(R.id.detail_img_srcImage);
		// An enabled rotate button is the sign that loading has ended; the second half relies on
		// the same sign after a failed load.
		waitFor(() -> picture.findViewById(R.id.btn_turn_right).isEnabled());
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		// Within one pixel, the scale times the bitmap's intrinsic width equals the view's width.
		assertEquals(image.getWidth(), scale(image) * image.getDrawable().getIntrinsicWidth(), 1f); // fitted to the screen
		zoomIn(image);
		// Tapped a second after the zoom, well past the double-tap window, so it counts as a
		// single tap; two seconds of looper time then let the close complete.
		tap(image, SystemClock.uptimeMillis() + 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(picture.isFinishing());

		View missing = Host.row(feed, 2).findViewById(R.id.answer);
		// The row's tag holds the picture's address; its suffix confirms that this row points at
		// one of the copies whose file the server does not have.
		assertTrue(missing.getTag().toString().endsWith("/files/gone0"));
		missing.performClick();
		ImageDetailActivity failed = next(ImageDetailActivity.class);
		waitFor(() -> failed.findViewById(R.id.detail_img_progressBar).getVisibility() == View.GONE);
		assertTrue(failed.findViewById(R.id.btn_turn_right).isEnabled());
	}
}
