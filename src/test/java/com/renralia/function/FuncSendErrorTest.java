package com.renralia.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.renralia.activity.ViewEnum;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** Error reports: the log of a caught exception and its sending to appli_errorreport_handler. */
@RunWith(RobolectricTestRunner.class)
public class FuncSendErrorTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private File log;

	@Before
	public void setUp() throws Exception {
		Host.started();
		// A new process: the log's place is found again on the first screen.
		Field stackTraceLog = FuncSendError.class.getDeclaredField("stackTraceLog");
		stackTraceLog.setAccessible(true);
		stackTraceLog.set(null, null);
		log = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "_ErrorReport.txt");
		GameServer.requests.clear();
	}

	/** A sound that can't be played on a help button: its exception is logged and reported, and the log removed. */
	@Test
	public void caughtExceptionIsReported() throws Exception {
		context.deleteFile("se_01");
		Host.launch(ViewEnum.HELP.getIntent(context)).findViewById(R.id.buttonFaq).performClick();
		Host.settle();
		JSONObject report = new JSONObject(Host.request("/appli_errorreport_handler.cgi", "startSoundEffect").body());
		assertEquals("java.io.FileNotFoundException", report.getJSONObject("stack_traces").getString("00"));
		assertEquals("U0000001", report.getString("dlap_uid"));
		assertRemoved();
	}

	/** A log left by an earlier run is sent by the next start's first screen, once: the reply's result 1 removes it. */
	@Test
	public void leftLogIsSentOnce() throws Exception {
		Files.write(log.toPath(), "java.lang.IllegalStateException\ncom.renralia.X.y(X.java:1)\n".getBytes());
		Host.launch(ViewEnum.SETTING.getIntent(context));
		JSONObject report = new JSONObject(Host.request("/appli_errorreport_handler.cgi", "X.java:1").body());
		assertEquals("com.renralia.X.y(X.java:1)", report.getJSONObject("stack_traces").getString("01"));
		assertRemoved();
		Host.launch(ViewEnum.HELP.getIntent(context));
		assertEquals(1, GameServer.requests.stream().filter(r -> r.body().contains("X.java:1")).count());
	}

	/** Switched off, nothing is logged or sent. */
	@Test
	public void offSendsNothing() throws Exception {
		FuncSendError.setProvide(context, false);
		FuncSendError.setup(context);
		FuncSendError.writeLog(context, new IllegalStateException());
		assertFalse(log.exists());
		assertTrue(GameServer.requests.isEmpty());
	}

	/** The reply arrives on the sender's thread: wait (10 s at most) until the log has gone. */
	private void assertRemoved() throws InterruptedException {
		for (int i = 0; i < 500 && log.exists(); i++) {
			Thread.sleep(20);
		}
		assertFalse(log.exists());
	}
}
