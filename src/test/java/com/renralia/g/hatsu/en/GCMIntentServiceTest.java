package com.renralia.g.hatsu.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renralia.function.FuncPushOpenResult;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.GameServer;

/** A push message delivered by GCM: the notification, opening it, and the rich overlay. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() throws Exception {
		// started() saves user id U0000001, which the open result later carries as dlap_uid.
		Host.started();
		// The push starts the app's process: its open-result state is the one a new process has.
		set("running_flag", "3");
		set("inactive_send_flag", false);
		set("now_send_flag", false);
		// Cleared after started() so that the empty check in the first test counts only requests
		// the push causes.
		GameServer.requests.clear();
	}

	/** The message posts the notification; opening it starts the app, which sends the open result. */
	@Test
	public void openedNotificationSendsTheOpenResult() throws Exception {
		receive(new Intent().putExtra("message", "A new story is out").putExtra("reserve_id", "R42"));
		// The notification id is the app_name resource id, so a later message with the same id
		// replaces the earlier notification.
		Notification notification = shadowOf(notifications).getNotification(R.string.app_name);
		assertNotNull(notification);
		assertEquals("A new story is out", ShadowToast.getTextOfLatestToast());
		// Receiving the message alone sends nothing; the open result goes out once the
		// notification is opened.
		assertTrue(GameServer.requests.isEmpty());

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ViewStart.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("notification", false));
		Host.launch(open);
		assertNull(shadowOf(notifications).getNotification(R.string.app_name));
		// Polls for up to 10 s, since the send can finish after launch returns; the part R42 picks
		// this message's request.
		JSONObject sent = new JSONObject(Host.request("/push_open_result.cgi", "R42").body());
		assertEquals("R42", sent.getString("reserve_id"));
		assertEquals("U0000001", sent.getString("dlap_uid"));
		// The same value that setUp put in running_flag.
		assertEquals("3", sent.getString("open_pattern_id"));
	}

	/** An open result that the server failed to take does not block the next one. */
	@Test
	public void failedOpenResultDoesNotBlockTheNext() throws Exception {
		// Cleared in the finally block so that the failing entry cannot reach the second message
		// or other tests.
		GameServer.failing.add("push_open_result");
		try {
			receive(new Intent().putExtra("message", "A new story is out").putExtra("reserve_id", "R44"));
			Host.launch(shadowOf(shadowOf(notifications).getNotification(R.string.app_name).contentIntent).getSavedIntent());
			assertNotNull(Host.request("/push_open_result.cgi", "R44"));
			Field sending = FuncPushOpenResult.class.getDeclaredField("now_send_flag");
			sending.setAccessible(true);
			// Waits up to 500 × 20 ms = 10 s for the failed send to clear now_send_flag, so the
			// second message starts with no send in progress.
			for (int wait = 0; wait < 500 && sending.getBoolean(null); wait++) {
				Thread.sleep(20);
			}
		} finally {
			GameServer.failing.clear();
		}
		receive(new Intent().putExtra("message", "Another story is out").putExtra("reserve_id", "R45"));
		Host.launch(shadowOf(shadowOf(notifications).getNotification(R.string.app_name).contentIntent).getSavedIntent());
		assertNotNull(Host.request("/push_open_result.cgi", "R45"));
	}

	/** A message with an image and a body also shows the overlay, whose image button opens the app. */
	@Test
	public void richMessageShowsTheOverlay() throws Exception {
		receive(new Intent().putExtra("message", "A new story is out").putExtra("reserve_id", "R43")
				.putExtra("body_message", "Read the first chapter free").putExtra("img_name", "chara01.png"));
		assertNotNull(shadowOf(notifications).getNotification(R.string.app_name));
		// The overlay is a window added through the window manager, not an activity view; it is
		// the last one added.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
		View overlay = views.get(views.size() - 1);
		assertEquals("A new story is out", ((TextView) overlay.findViewById(R.id.header_text)).getText().toString());
		assertEquals("Read the first chapter free", ((TextView) overlay.findViewById(R.id.body_text)).getText().toString());

		overlay.findViewById(R.id.start_button).performClick();
		// settle returns once an activity start is pending, so nextStarted then yields ViewStart's
		// intent.
		Host.settle();
		Intent open = Host.nextStarted();
		assertEquals(ViewStart.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("notification", false));
	}

	/** GCM hands the message to the app's receiver. */
	private void receive(Intent message) {
		// The RECEIVE action, with the package as its category, routes the intent to the app's GCM
		// receiver.
		context.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName()));
		Host.settle();
	}

	private static void set(String field, Object value) throws Exception {
		Field f = FuncPushOpenResult.class.getDeclaredField(field);
		f.setAccessible(true);
		// The target is null because the field is static.
		f.set(null, value);
	}
}
