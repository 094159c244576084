/*
 * The genre screen for season 1 is launched, its prologue button is tapped, and the started intent
 * opens the Unity reader, whose last message to UnityPlayer must be a Load call on _main with a
 * JSON payload. The test then plays the engine's part by opening the navigation activity with the
 * story's return data and checks where that leads. A second test opens the reader with no story
 * and expects the start screen.
 */
package com.renralia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renralia.activity.implement.ViewStorySelectSeason;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;
import com.renralia.g.hatsu.en.ViewStart;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VLViewUnityActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.started();
	}

	@Test
	public void prologueIsLoadedInUnityWhichHandsBackWhereToGo() throws Exception {
		Activity select = Host.launch(ViewEnum.GENRE.getIntent(context).putExtra("put_extra_season_id", 1));
		Host.tap(select, R.id.buttonPrologue);
		Intent reader = Host.nextStarted();
		assertEquals(VLViewUnityActivity.class.getName(), reader.getComponent().getClassName());

		Activity unity = Host.launch(reader);
		// Each recorded message is read as target object, method and JSON payload at indexes 0, 1
		// and 2; only the last one, sent when the reader launched, is checked.
		String[] sent = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
		assertArrayEquals(new String[] { "_main", "Load" }, new String[] { sent[0], sent[1] });
		JSONObject load = new JSONObject(sent[2]);
		assertEquals("U0000001", load.getString("dlap_uid"));
		// The domain is expected as define.URL_DOMAIN with one trailing slash.
		assertEquals(define.URL_DOMAIN + "/", load.getString("domain"));
		assertEquals(1, load.getInt("gstory_type_id"));
		assertEquals(1, load.getInt("scenario_id"));
		assertEquals("Kai", load.getString("first_name"));
		assertEquals("Reed", load.getString("last_name"));

		// The engine's part: at the end of the story it opens the navigation with what the story returns.
		unity.startActivity(new Intent(unity, VLViewUnityNavigateActivity.class).putExtra("put_extra_unity_data",
				"{\"clear_flag\":\"0\",\"return_view_id\":\"3\",\"next_season_id\":\"1\",\"next_genre_id\":\"2\"}"));
		// Launching the navigation intent makes it start the next screen, which the following
		// nextStarted returns.
		Host.launch(Host.nextStarted());
		Intent characters = Host.nextStarted();
		assertEquals(ViewStorySelectSeason.class.getName(), characters.getComponent().getClassName());
		// Season 1 and genre 2 come from next_season_id and next_genre_id in the data handed back
		// above; return_view_id 3 picks the character screen.
		assertEquals(1, characters.getIntExtra("put_extra_season_id", 0));
		assertEquals(2, characters.getIntExtra("put_extra_genre_id", 0));
	}

	@Test
	public void unityOpenedWithoutAStoryGoesToTheStart() throws Exception {
		// The intent has no extras, so the reader has no story to load.
		Host.launch(new Intent(context, VLViewUnityActivity.class));
		assertEquals(ViewStart.class.getName(), Host.nextStarted().getComponent().getClassName());
	}
}
