/*
 * Tests the season select reached through ViewEnum.GENRE. Its tabs come from appli_get_season, and
 * the tab chosen decides which buttons show and where they lead. seasonSelect launches a fresh
 * screen for a season id, and shown reads visibility; a choice that is not allowed is spotted by
 * having no click listener. The new badge is checked across relaunched screens. A text reply to
 * the season list leads to the error screen, and the floor plan opens a web page inside the screen
 * that blocks the character button until it is closed.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.renralia.activity.VLViewUnityActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ViewSeasonSelectTabTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.started();
	}

	private Activity seasonSelect(int season) throws Exception {
		// Each call builds a new activity, so anything seen across calls must be kept outside the
		// screen.
		return Host.launch(ViewEnum.GENRE.getIntent(context).putExtra("put_extra_season_id", season));
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void storyButtonOfTopOpensTheSeasonsFromTheServerAndTheirCharacters() throws Exception {
		Activity top = Host.top();
		Host.tap(top, R.id.browser_back);
		Host.tap(top, R.id.button_top_story);
		Intent genre = Host.nextStarted();
		assertEquals(ViewSeasonSelectTab.class.getName(), genre.getComponent().getClassName());

		Activity select = Host.launch(genre);
		// The season list is fetched from the server when the screen opens.
		assertTrue(GameServer.requests.stream().anyMatch(r -> r.path().endsWith("/appli_get_season.cgi")));
		// display_flag: seasons 1, 2 and the substory can be chosen, season 3 cannot.
		assertTrue(select.findViewById(R.id.season2_s1).hasOnClickListeners());
		assertTrue(select.findViewById(R.id.substory_s1).hasOnClickListeners());
		assertFalse(select.findViewById(R.id.season3_s1).hasOnClickListeners());
		// new_flag: only season 2 is new; season 1 has a prologue to read.
		assertTrue(shown(select, R.id.storyChoiceNew02));
		assertFalse(shown(select, R.id.storyChoiceNew01));
		assertTrue(shown(select, R.id.buttonPrologue));

		Host.tap(select, R.id.buttonCharachoice);
		Intent characters = Host.nextStarted();
		assertEquals(ViewStorySelectSeason.class.getName(), characters.getComponent().getClassName());
		// With no other tab tapped, the character choice opens season 1's characters.
		assertEquals(1, characters.getIntExtra("put_extra_season_id", 0));
		Host.tap(Host.launch(characters), R.id.selectChara1);
		assertEquals(ViewStoryIntroductionSeason.class, Host.launch(Host.nextStarted()).getClass());
	}

	@Test
	public void seasonTabsDecideTheButtonsAndWhereTheyLead() throws Exception {
		Activity select = seasonSelect(1);
		// Season 1's prologue starts the Unity player at story type 1, scenario 1.
		Host.tap(select, R.id.buttonPrologue);
		Intent prologue = Host.nextStarted();
		assertEquals(VLViewUnityActivity.class.getName(), prologue.getComponent().getClassName());
		assertEquals(1, prologue.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(1, prologue.getIntExtra("put_extra_scenario_id", 0));

		select = seasonSelect(1);
		// Tapping the season 2 tab switches in place: its tab layout shows and no activity starts.
		Host.tap(select, R.id.season2_s1);
		// Season 2 has no prologue and no floor plan.
		assertTrue(shown(select, R.id.tabLayout_s2));
		assertFalse(shown(select, R.id.buttonPrologue));
		assertFalse(shown(select, R.id.buttonFloorPlan));
		assertNull(Host.nextStarted());

		// The substory reads its newest story and lists its stories instead.
		Host.tap(select, R.id.substory_s2);
		assertTrue(shown(select, R.id.tabLayout_sub));
		assertFalse(shown(select, R.id.buttonPrologue));
		// From the substory tab, the character button opens an introduction for season 4, story
		// type 401, with put_extra_story_intro_back 1.
		Host.tap(select, R.id.buttonCharachoice);
		Intent intro = Host.nextStarted();
		assertEquals(ViewStoryIntroductionExtra.class.getName(), intro.getComponent().getClassName());
		assertEquals(4, intro.getIntExtra("put_extra_season_id", 0));
		assertEquals(401, intro.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(1, intro.getIntExtra("put_extra_story_intro_back", 0));

		select = seasonSelect(4);
		// For season 4 the floor plan button opens the story list, ViewStorySelectExtra, instead
		// of a plot page.
		Host.tap(select, R.id.buttonFloorPlan);
		Intent stories = Host.nextStarted();
		assertEquals(ViewStorySelectExtra.class.getName(), stories.getComponent().getClassName());
		assertEquals(4, stories.getIntExtra("put_extra_season_id", 0));

		select = seasonSelect(4);
		// The album button leads to ViewAlbumExtra for season 4 and to ViewAlbumSeason for season
		// 2.
		Host.tap(select, R.id.buttonAlbum);
		assertEquals(ViewAlbumExtra.class.getName(), Host.nextStarted().getComponent().getClassName());
		select = seasonSelect(2);
		Host.tap(select, R.id.buttonAlbum);
		assertEquals(ViewAlbumSeason.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void newBadgeStaysUntilTheCharactersOfItsSeasonAreOpened() throws Exception {
		// Opening season 1's characters leaves season 2's badge; only opening season 2's own
		// characters clears it, as a freshly launched season 1 screen shows.
		Activity select = seasonSelect(1);
		Host.tap(select, R.id.buttonCharachoice);
		assertTrue(shown(seasonSelect(1), R.id.storyChoiceNew02));

		select = seasonSelect(2);
		assertTrue(shown(select, R.id.storyChoiceNew02));
		Host.tap(select, R.id.buttonCharachoice);
		assertFalse(shown(seasonSelect(1), R.id.storyChoiceNew02));
	}

	/** A season list that is not JSON shows the application error, which leads to the error screen. */
	@Test
	public void seasonListThatIsNotJsonShowsTheError() throws Exception {
		// The reply to appli_get_season becomes plain text; the finally clears the shared replies
		// even when an assert fails.
		GameServer.replies.put("appli_get_season", "Service Unavailable");
		try {
			seasonSelect(1);
			assertTrue(Host.texts(Host.waitingDialog().getWindow().getDecorView()).contains(define.APPLI_ERROR));
			Host.answer(DialogInterface.BUTTON_POSITIVE);
			assertEquals(ViewEnum.ERROR.getIntent(context).getComponent(), Host.nextStarted().getComponent());
		} finally {
			GameServer.replies.clear();
		}
	}

	@Test
	public void floorPlanShowsThePlotPageOfTheSeasonUntilClosed() throws Exception {
		Activity select = seasonSelect(1);
		// Season 1's floor plan loads view_pg.cgi with tf=plot_s1 into a web view added to this
		// screen; while it is open, the character button has no listener.
		Host.tap(select, R.id.buttonFloorPlan);
		WebView page = select.findViewById(R.id.newsWebView);
		assertNotNull(page);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/cgi-bin/appli/view_pg.cgi?tf=plot_s1&dlap_uid=U0000001"));
		assertFalse(select.findViewById(R.id.buttonCharachoice).hasOnClickListeners());

		// Closing removes the web view, gives the character button its listener back and starts
		// nothing.
		Host.tap(select, R.id.buttonClose);
		assertNull(select.findViewById(R.id.newsWebView));
		assertTrue(select.findViewById(R.id.buttonCharachoice).hasOnClickListeners());
		assertNull(Host.nextStarted());
	}
}
