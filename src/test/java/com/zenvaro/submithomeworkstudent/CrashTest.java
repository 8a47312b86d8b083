/*
 * Runs the nested App test in a child JVM through JUnitCore, because the app's exit would
 * otherwise end the test's own JVM. The child gets this class path and a temporary folder, passed
 * as the crash.dir property. It sets the app's storage path to that folder, lets a background
 * thread die and sleeps. The parent reads all of the child's merged output, then checks its exit
 * value, the shutdown hook's line and the single log file.
 */
package com.zenvaro.submithomeworkstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An uncaught exception is written to the crash log and the app closes. The app ends its
 * process with System.exit, so the crash happens in a JVM of its own, started with this class path.
 */
public class CrashTest {

	/** Run in the other JVM: the app started, then a thread of it dies of an uncaught exception. */
	@RunWith(RobolectricTestRunner.class)
	public static class App {
		@Test
		public void crash() throws Exception {
			Activity welcome = AppBase.launch();
			MainApplication.getInstance().spUtil.setStoragePath(System.getProperty("crash.dir"));
			Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("finishing: " + welcome.isFinishing())));
			new Thread(() -> {
				throw new IllegalStateException("homework crash");
			}).start();
			Thread.sleep(30000);
			throw new AssertionError("the app did not close");
		}
	}

	@Test
	public void uncaughtExceptionIsLoggedAndTheAppCloses() throws Exception {
		File dir = Files.createTempDirectory("crash").toFile();
		Process app = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false",
				"-Dcrash.dir=" + dir, JUnitCore.class.getName(), App.class.getName()).redirectErrorStream(true).start();
		// readAllBytes returns only when the child closes its output, so the pipe is drained
		// before waitFor and cannot fill up and stall the child.
		String out = new String(app.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(app.waitFor(2, TimeUnit.MINUTES));
		// JUnitCore's main exits with 1 when a test fails, so 0 means the process ended before
		// that AssertionError was thrown.
		assertEquals(out, 0, app.exitValue());
		assertTrue(out, out.contains("finishing: true"));
		File[] logs = new File(dir, "easytech/log").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().startsWith("BUG反馈_"));
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("IllegalStateException: homework crash"));
	}
}
