/*
 * Tests the first TOP screen's prologue button against a status reply placed in
 * GameServer.replies. The reply gives type 2, id 7 and last_update 5. The test checks that the
 * status request carried the player's uid, that 5 is saved as the update date and that the
 * tutorial flag is set. It also checks that the player is started with story type 2 and scenario
 * 7. The reply map is cleared after each test, so the reply set here does not reach other tests.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ViewTOPFirstTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.device();
	}

	@After
	public void tearDown() {
		GameServer.replies.clear();
	}

	/** The status gives the update date, saved, and the prologue the player opens; tapping it saves the tutorial flag. */
	@Test
	public void prologueOpensThePlayerWithTheServersTypeAndId() throws Exception {
		String uid = Host.afterStart();
		// Replies are keyed by the request name without ".cgi", while Host.request looks requests
		// up with it.
		GameServer.replies.put("appli_get_status2", "{\"type\":\"2\",\"id\":\"7\",\"last_update\":\"5\"}");
		Host.launch(ViewEnum.TOP_FIRST.getIntent(context)).findViewById(R.id.buttonPrologueFirst).performClick();
		// Lets the work queued by the click run before the saved values and the started intent are
		// checked.
		Host.settle();

		assertTrue(Host.request("appli_get_status2.cgi").body().contains(uid));
		assertEquals(5, ApiPreferences.loadUpdateDate(context));
		assertTrue(ApiPreferences.loadTutorialFlg(context));
		Intent player = Host.nextStarted();
		assertEquals(ViewEnum.UNITY.getIntent(context).getComponent(), player.getComponent());
		// The reply's type becomes the story type extra, and its id becomes the scenario id extra.
		assertEquals(2, player.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(7, player.getIntExtra("put_extra_scenario_id", 0));
	}
}
