/*
 * Tests the introduction screen for stories of the extra season, opened with season 4, a story id
 * and a back code. introOf launches the screen with those extras and waits for its web view page,
 * which the button checks need. GameServer.requests records what the screen asked the server.
 * GameServer.paid switches the replies between an unbought and a bought story, and it is reset in
 * finally so a failed assertion cannot leave the bought state set for other tests.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renralia.activity.VLViewUnityActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.api.billing.BillingMain;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ViewStoryIntroductionExtraTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.started();
	}

	/** The introduction as the story select opens it, loaded. */
	private Activity introOf(int gstory, int back) throws Exception {
		// The back code decides the return screen: 1 leads to ViewStorySelectExtra and 2 to
		// ViewAlbumExtra, as backReturnsToTheListItCameFrom checks.
		Activity intro = Host.launch(ViewEnum.STORY_INTRO.getIntent(context).putExtra("put_extra_season_id", 4)
				.putExtra("put_extra_gstory_type_id", gstory).putExtra("put_extra_story_intro_back", back));
		Host.pageLoaded(intro, R.id.storyIntroExtraWebView);
		return intro;
	}

	@Test
	public void unboughtStoryIsBoughtAndBoughtStoryRead() throws Exception {
		Activity intro = introOf(401, 1);
		// The lookup must carry both season 4 and story 401 as strings in the JSON body.
		assertTrue(GameServer.requests.stream().anyMatch(r -> r.path().endsWith("/appli_get_story_for_genre.cgi")
				&& r.body().contains("\"season_id\":\"4\"") && r.body().contains("\"gstory_id\":\"401\"")));
		Host.tap(intro, R.id.buyOrPaidButton);
		Intent billing = Host.nextStarted();
		assertEquals(BillingMain.class.getName(), billing.getComponent().getClassName());
		assertEquals(401, billing.getIntExtra("put_extra_gstory_type_id", 0));
		// The product number is "p" plus the story id, and the item id for this season is
		// "gglhatsuen401". Genre 5 is expected even though the intent gave no genre, so the genre
		// comes from the server's story data.
		assertEquals("p401", billing.getStringExtra("put_extra_product_number"));
		assertEquals("gglhatsuen401", billing.getStringExtra("put_extra_item_id"));
		assertEquals(4, billing.getIntExtra("put_extra_season_id", 0));
		assertEquals(5, billing.getIntExtra("put_extra_genre_id", 0));
		// The back code 1 is passed on to billing along with the rest.
		assertEquals(1, billing.getIntExtra("put_extra_story_intro_back", 0));

		GameServer.paid = true;
		try {
			// A bought story is read, after the mail address is registered.
			intro = introOf(402, 1);
			Host.tap(intro, R.id.buyOrPaidButton);
			Intent mail = Host.nextStarted();
			assertEquals(ViewEnum.MAIL_RESIST_PREREAD.getIntent(context).getComponent(), mail.getComponent());
			assertEquals(4021, mail.getIntExtra("put_extra_scenario_id", 0));

			ApiPreferences.saveMailAddress(context, "kai@example.com");
			// After the address is saved, the same tap goes straight to the story player with
			// story 402 and scenario 4021.
			intro = introOf(402, 1);
			Host.tap(intro, R.id.buyOrPaidButton);
			Intent read = Host.nextStarted();
			assertEquals(VLViewUnityActivity.class.getName(), read.getComponent().getClassName());
			assertEquals(402, read.getIntExtra("put_extra_gstory_type_id", 0));
			assertEquals(4021, read.getIntExtra("put_extra_scenario_id", 0));
		} finally {
			GameServer.paid = false;
		}
	}

	@Test
	public void backReturnsToTheListItCameFrom() throws Exception {
		// Both taps use new introductions that differ only in the back code, 1 and then 2.
		Host.tap(introOf(401, 1), R.id.buttonReturnStoryIntro);
		assertEquals(ViewStorySelectExtra.class.getName(), Host.nextStarted().getComponent().getClassName());
		Host.tap(introOf(401, 2), R.id.buttonReturnStoryIntro);
		assertEquals(ViewAlbumExtra.class.getName(), Host.nextStarted().getComponent().getClassName());
	}
}
