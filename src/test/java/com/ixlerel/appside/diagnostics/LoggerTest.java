/*
 * Checks Logger's level filter, the routing of errors that carry a throwable to the AppsideLogger
 * tag, and how println maps Android priorities. The level is static, so each test that depends on
 * it sets it first.
 */
package com.ixlerel.appside.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Logger passes messages at or above its level to the Android log.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	@Test
	public void onlyMessagesAtOrAboveTheLevelReachTheLog() {
		// With Warning as the floor, both Info messages are dropped, the one from info() and the
		// one from println.
		Logger.setLogLevel(LogLevel.Warning);
		Logger.info("Tag", "hidden %d", 1);
		Logger.println(Log.INFO, "Tag", "hidden %d", 2);
		Logger.println(Log.WARN, "Tag", "shown %d", 3);
		Logger.error("Tag", "shown %d", 4);

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Tag");
		assertEquals(2, logs.size());
		assertEquals(Log.WARN, logs.get(0).type);
		// A message is matched by its ending after ": ", with its %d argument filled in.
		assertTrue(logs.get(0).msg.endsWith(": shown 3"));
		assertEquals(Log.ERROR, logs.get(1).type);
		assertTrue(logs.get(1).msg.endsWith(": shown 4"));
	}

	@Test
	public void errorWithThrowableGoesToTheDefaultTag() {
		Exception failure = new Exception("boom");
		// With a throwable the message goes under AppsideLogger, not the caller's tag, and carries
		// the same Throwable object.
		Logger.error("Tag", "failed", failure);

		assertTrue(ShadowLog.getLogsForTag("Tag").isEmpty());
		ShadowLog.LogItem item = ShadowLog.getLogsForTag("AppsideLogger").get(0);
		assertTrue(item.msg.endsWith(": failed"));
		assertSame(failure, item.throwable);
	}

	@Test
	public void printlnMapsPrioritiesTwoToSixAndOthersToDebug() {
		Logger.setLogLevel(LogLevel.Verbose);
		// 1 and 7 lie outside 2 to 6 and must come out as DEBUG. The text contains "%" but no
		// arguments, so it must be logged as written, not used as a format.
		for (int priority : new int[] {2, 3, 4, 5, 6, 7, 1}) {
			Logger.println(priority, "Tag", "50% off");
		}

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Tag");
		int[] expected = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.DEBUG, Log.DEBUG};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], logs.get(i).type);
			assertTrue(logs.get(i).msg.endsWith(": 50% off"));
		}
	}
}
