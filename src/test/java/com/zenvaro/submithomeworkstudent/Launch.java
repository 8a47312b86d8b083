/*
 * Walks through the app's screens the way a user's launch does. It builds the launcher activity
 * from the package manager's launch intent, idles the main looper while watching for the next
 * started intent, and repeats with that intent until a screen starts nothing within three seconds.
 * For each screen it prints the class name and the texts shown.
 */
package com.zenvaro.submithomeworkstudent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program as its users do, with Robolectric as the host: the server stand-in, then the
 * launcher activity of AndroidManifest.xml, then each screen that the app opens, printing what each
 * shows. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends AppBase {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			// The component is a class in this app, so it is loaded by name and cast to an
			// activity type; that unchecked cast is why the method suppresses the warning.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(type, intent).setup().get();
			intent = null;
			// Polls every 20 ms for up to three seconds of wall time, idling the main looper each
			// round so posted work can run and start the next activity. When nothing starts,
			// intent stays null and the outer loop ends after this screen is printed.
			for (long end = System.currentTimeMillis() + 3000; intent == null && System.currentTimeMillis() < end;) {
				shadowOf(app.getMainLooper()).idle();
				intent = shadowOf(app).getNextStartedActivity();
				Thread.sleep(20);
			}
			System.out.println("== " + type.getSimpleName() + "\n" + Host.texts(screen));
		}
	}
}
