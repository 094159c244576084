package com.renralia.v2view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.Player;
import com.renralia.v2api.ApiScriptGameData;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ViewGameTest {

	@Rule
	public final TestRule device = Player.onDevice();

	/**
	 * The second choice of story 1002: its scene, then the sheet its next names (not the sheet's own next), each
	 * opening with its flash although the scene before had one; the choice is posted with the end status.
	 */
	@Test
	public void choiceLeadsToItsSceneAndSheetAndIsPostedWithTheEnd() throws Exception {
		Host.launch(Player.intent(101, 1002));
		Player.shows("The library clock strikes five.");
		Player.tapUntil("Stay a little longer?");
		Player.choose(1);
		Player.shows("The street lights come on one by one.");
		Player.frames(30);
		assertTrue("the flash of the chosen scene ran", ApiScriptGameData.flashCount <= 0);

		Player.tapUntil("Home at last. Same time tomorrow.");
		assertEquals(3, ApiScriptGameData.sptGameTextNo);
		Player.frames(30);
		assertTrue("the flash of the next sheet's first scene ran", ApiScriptGameData.flashCount <= 0);

		Player.until("the end of the story", () -> {
			Player.tap();
			return Host.hasStarted();
		});
		List<String> ends = GameServer.requests.stream().map(GameServer.Request::body).filter(b -> b.contains("\"set_flag\":1"))
				.collect(Collectors.toList());
		assertEquals(List.of("{\"dlap_uid\":\"U0000001\",\"gstory_type_id\":101,\"set_flag\":1,\"scenario_id\":\"1002\",\"choice_answer\":{\"1\":\"2\"}}"),
				ends);
	}
}
