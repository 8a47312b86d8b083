/*
 * Acts as the Android host for the tests. It starts the local HomeworkServer, publishes its
 * address in the homework.server property, and runs the main looper while the app waits on network
 * answers. waitFor is the loop the other helpers build on: nextIntent and next use it to catch
 * each activity the app starts, which next then builds from that same intent, and push uses it for
 * a single pass. Results are handed back by hand through answer, and a screen is read as one
 * string by texts.
 */
package com.zenvaro.submithomeworkstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvaro.submithomeworkstudent.view.SelectPicPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.HomeworkServer;

/**
 * The host's part, as Android does it: the server stand-in started and the app pointed at it,
 * the main looper run while answers arrive, each activity the app starts brought up, results handed
 * back, taps and pulls on lists, pictures from the camera or album, and pushed messages.
 */
public final class Host {
	/**
	 * Read relative to the working directory and never written; restartWithCopies writes its
	 * changed copy elsewhere.
	 */
	private static final Path DATA = Paths.get("stubs/server/data.json");
	/**
	 * Shared by every test; restartWithCopies stops it and replaces it.
	 */
	public static HomeworkServer server;

	public static void startServer() throws IOException {
		startServer(DATA);
	}

	private static void startServer(Path data) throws IOException {
		server = HomeworkServer.start(0, data);
		// Set after start, so the address names the port the started server reports.
		System.setProperty("homework.server", "http://127.0.0.1:" + server.port());
	}

	/**
	 * Restarts the server stand-in on the seeded data with ten more copies of the entry at this index
	 * of the list, their ids (under the key) the prefix and 0 to 9; the seeded picture lies beside them.
	 */
	public static void restartWithCopies(String list, int index, String idKey, String idPrefix) throws IOException {
		server.stop();
		JsonObject data = JsonParser.parseString(Files.readString(DATA)).getAsJsonObject();
		JsonArray entries = data.getAsJsonArray(list);
		for (int i = 0; i < 10; i++) {
			// deepCopy keeps each copy from sharing nested objects with the entry, so only the id
			// differs. For example, index 0, key homeworkId and prefix 21 add ids 210 to 219.
			JsonObject copy = entries.get(index).getAsJsonObject().deepCopy();
			copy.addProperty(idKey, idPrefix + i);
			entries.add(copy);
		}
		Path dir = Files.createTempDirectory(Paths.get("target"), "data");
		Files.writeString(dir.resolve("data.json"), data.toString());
		// The picture is copied because the changed data lives in a new folder.
		Files.copy(DATA.resolveSibling("pic.png"), dir.resolve("pic.png"));
		startServer(dir.resolve("data.json"));
	}

	/** Runs the main looper until the condition holds or ten seconds pass. */
	public static void waitFor(BooleanSupplier condition) {
		// The loop idles first, then tests, then checks the clock. A condition that is true after
		// one pass returns at once, and push's always-true condition gives exactly one pass. The
		// 20 ms sleep gives background threads time to post their answers before the next pass.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The intent of the activity that the app started last, once it has started one. */
	public static Intent nextIntent() {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each intent is handed out once;
		// the one-slot array carries it out of the lambda.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Brings up the activity that the app started next, which must be of the given class. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = nextIntent();
		// An intent with no component fails here instead of building the wrong screen.
		assertNotNull(intent.getComponent());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs create through resume and makes the window visible, so the screen returned
		// has been drawn.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the view of the screen and brings up the screen it opens. */
	public static <T extends Activity> T open(Activity screen, int view, Class<T> type) {
		screen.findViewById(view).performClick();
		return next(type);
	}

	/** Hands the result the called screen set back to the screen that called it. */
	public static void answer(Activity caller, Activity called) {
		// receiveResult looks up the caller's request code by the intent it started, so the called
		// screen's own intent is passed.
		shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
	}

	/** The shown row of the list that contains the text. */
	public static View row(ListView list, String text) {
		// Only laid-out rows are searched and the first match wins, so the text should be unique
		// among them.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** The shown row of the list's item at this position (a pull header is position 0). */
	public static View row(ListView list, int position) {
		// getChildAt takes an index among shown rows only, so a position off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the shown row of the list. */
	public static void click(ListView list, View row) {
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** A pull down on the list, as a finger draws it. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// All events share one time; the finger goes down at y 20 and moves to 400 at x 50, a drag
		// of 380 pixels.
		int[] ys = {20, 40, 200, 400};
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int y : ys) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/**
	 * Taps the add button (a moment after any earlier tap), then answers the app's picture picker
	 * through the camera or the album with an image file of the size, and hands its result back.
	 */
	public static void addPicture(Activity activity, View add, boolean camera, int width, int height) throws IOException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		add.performClick();
		// The picker is built from the intent the add tap started for a result, so its result can
		// go back to the screen.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		SelectPicPopupWindow picker = Robolectric.buildActivity(SelectPicPopupWindow.class, pick).setup().get();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		picker.findViewById(camera ? R.id.btn_take_photo : R.id.btn_pick_photo).performClick();
		Intent asked = shadowOf(picker).getNextStartedActivityForResult().intent;
		// For the camera, the file is the one the app named in EXTRA_OUTPUT; for the album, the
		// helper picks a cache file and names it in the result.
		Uri image = camera ? (Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
				: Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png"));
		try (FileOutputStream out = new FileOutputStream(image.getPath())) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A camera result carries no intent, so the app must read the file from its own output
		// address.
		shadowOf(picker).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(image));
		answer(activity, picker);
	}

	/**
	 * The platform's media provider, asked (for an app targeting SDK 22) to scan the file:// output
	 * of a camera intent as the intent leaves; here it gives the file's own address back.
	 */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** JPush's broadcast of a custom message with its code and value, as the manifest's receiver filters it. */
	public static void push(String action, String code, String value) throws JSONException {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// The package name as category and the package set on the intent match the manifest's
		// filter and keep the broadcast inside the app; the extra holds the JSON with push_code
		// and push_value.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).addCategory(app).setPackage(app).putExtra(
				JPushInterface.EXTRA_EXTRA, new JSONObject().put("push_code", code).put("push_value", value).toString()));
		waitFor(() -> true);
	}

	/** The alias that push is registered under, as the JPush stand-in keeps it. */
	public static Object alias() throws ReflectiveOperationException {
		// The field is static, so get is passed null.
		Field alias = JPushInterface.class.getDeclaredField("alias");
		alias.setAccessible(true);
		return alias.get(null);
	}

	/** Every text that the view shows, in order, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A view that is not VISIBLE is skipped with all its children, so hidden parts of a screen
		// add nothing.
		if (view.getVisibility() == View.VISIBLE) {
			// Empty texts add no blank line.
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.append(((TextView) view).getText()).append('\n');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					out.append(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return out.toString();
	}

	public static String texts(Activity activity) {
		// The decor view covers the whole window, header and content alike.
		return texts(activity.getWindow().getDecorView());
	}
}
