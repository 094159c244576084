package com.renralia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renralia.function.FuncV2Player;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.Player;
import com.renralia.g.hatsu.en.R;
import com.renralia.v2view.MainView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VLViewV2PlayActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.device();
		Player.registered();
		GameServer.requests.clear();
	}

	@After
	public void tearDown() {
		// what ends with the app's process: the drawing thread of a player left open, and the player choice
		MainView.thread = false;
		FuncV2Player.unityUnSupport = false;
	}

	/** The prologue from the first TOP screen, read in the V2 player from its start to its end, and the way back. */
	@Test
	public void readsTheProloguePostsItsEndAndGoesBackToTop() throws Exception {
		FuncV2Player.setProvide(context, true);
		Activity top = Host.launch(ViewEnum.TOP_FIRST.getIntent(context));
		top.findViewById(R.id.buttonPrologueFirst).performClick();
		Host.settle();
		Intent play = Host.nextStarted();
		assertEquals(VLViewV2PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1, play.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(1, play.getIntExtra("put_extra_scenario_id", 0));

		Host.launch(play);
		Player.shows("Spring. The train pulls into a small seaside town.");
		assertEquals(List.of("{\"dlap_uid\":\"U0000001\",\"gstory_type_id\":1,\"set_flag\":0,\"scenario_id\":\"1\",\"choice_answer\":{}}"),
				bodies("appli_user_play_check.cgi"));
		Player.tapUntil("So this is where I'll be living from now on...");
		Player.tapUntil("Hey! You must be Kai!");
		Player.tapUntil("So, where do you want to go first?");
		Player.choose(0);
		Player.tapUntil("A gust of wind sends petals flying across the park.");
		Player.tapUntil("It's beautiful here.");
		Player.tapUntil("That evening, at the boarding house.");
		Player.tapUntil("And so my new life by the sea began.");
		Player.until("the end of the story", () -> {
			Player.tap();
			return Host.hasStarted();
		});

		assertEquals("{\"dlap_uid\":\"U0000001\",\"gstory_type_id\":1,\"set_flag\":1,\"scenario_id\":\"1\",\"choice_answer\":{\"1\":\"1\"}}",
				bodies("appli_user_play_check.cgi").get(1));
		Intent back = Host.nextStarted();
		assertEquals(ViewEnum.TOP.getIntent(context).getComponent(), back.getComponent());
		assertEquals(1, back.getIntExtra("put_extra_season_id", 0));
		assertTrue(Host.launch(back) instanceof com.renralia.activity.implement.ViewTOPMultiBanner);
	}

	private static List<String> bodies(String endpoint) {
		return GameServer.requests.stream().filter(r -> r.path().endsWith(endpoint)).map(GameServer.Request::body)
				.collect(Collectors.toList());
	}
}
