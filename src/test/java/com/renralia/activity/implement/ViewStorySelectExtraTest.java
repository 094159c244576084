/*
 * Tests the story select of an extra season, launched for season 4. It checks that the screen
 * asked appli_get_story_for_genre.cgi for that season and that the slots fill only as far as the
 * server's stories go. It checks that a story opens ViewStoryIntroductionExtra with back code 1,
 * which the introduction uses to return here. A second launch tests the back button, which goes to
 * the season select tab and keeps the season id.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renralia.activity.ViewEnum;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ViewStorySelectExtraTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void storiesOfTheSubstoryOpenTheirIntroduction() throws Exception {
		Host.started();
		Activity select = Host.launch(ViewEnum.STORY_SELECT.getIntent(context).putExtra("put_extra_season_id", 4));
		assertTrue(GameServer.requests.stream().anyMatch(
				r -> r.path().endsWith("/appli_get_story_for_genre.cgi") && r.body().contains("\"season_id\":\"4\"")));
		// Four stories from the server; the other slots stay empty.
		assertTrue(select.findViewById(R.id.selectStory4).hasOnClickListeners());
		assertFalse(select.findViewById(R.id.selectStory5).isEnabled());
		assertFalse(select.findViewById(R.id.pagerRight).isShown());

		Host.tap(select, R.id.selectStory3);
		Intent intro = Host.nextStarted();
		assertEquals(ViewStoryIntroductionExtra.class.getName(), intro.getComponent().getClassName());
		assertEquals(4, intro.getIntExtra("put_extra_season_id", 0));
		// The third slot holds story 403, so slot position n maps to story 400 + n for this reply.
		assertEquals(403, intro.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(1, intro.getIntExtra("put_extra_story_intro_back", 0));

		// A fresh launch, because the tap above has already sent the first screen on to the
		// introduction.
		select = Host.launch(ViewEnum.STORY_SELECT.getIntent(context).putExtra("put_extra_season_id", 4));
		Host.tap(select, R.id.buttonReturnCharaSelect);
		Intent back = Host.nextStarted();
		assertEquals(ViewSeasonSelectTab.class.getName(), back.getComponent().getClassName());
		assertEquals(4, back.getIntExtra("put_extra_season_id", 0));
	}
}
