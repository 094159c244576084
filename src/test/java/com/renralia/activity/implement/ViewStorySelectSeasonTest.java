/*
 * Tests the character select of season 1, which shows a genre's characters in pages of six slots.
 * characterSelect launches it with only the season, as the season select does. tappable counts a
 * slot as usable only when it is enabled and also has a click listener. The tests cover the first
 * page, paging, genre tabs, reopening on a story's page, and the bought case. In the bought case
 * GameServer.paid sends a tap straight to the chapter list, and paid is reset in finally.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renralia.activity.ViewEnum;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ViewStorySelectSeasonTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.started();
	}

	/** The character select as the season select opens it. */
	private Activity characterSelect() throws Exception {
		return Host.launch(ViewEnum.CHARACTER_SELECT.getIntent(context).putExtra("put_extra_season_id", 1));
	}

	private static boolean tappable(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A slot that is disabled, or that has no listener, counts as not tappable.
		return view.isEnabled() && view.hasOnClickListeners();
	}

	@Test
	public void charactersOfTheSeasonOpenTheirIntroduction() throws Exception {
		Activity select = characterSelect();
		assertTrue(GameServer.requests.stream().anyMatch(
				r -> r.path().endsWith("/appli_get_season_story.cgi") && r.body().contains("\"season_id\":\"1\"")));
		// Genre 1 has seven characters: six on the first page, the sixth not on show (display_flg 0).
		assertTrue(tappable(select, R.id.selectChara1));
		assertTrue(tappable(select, R.id.selectChara5));
		assertFalse(tappable(select, R.id.selectChara6));
		// Seven characters need a second page, so on page one only the right pager shows.
		assertTrue(select.findViewById(R.id.pagerRight).isShown());
		assertFalse(select.findViewById(R.id.pagerLeft).isShown());

		Host.tap(select, R.id.selectChara1);
		Intent intro = Host.nextStarted();
		assertEquals(ViewStoryIntroductionSeason.class.getName(), intro.getComponent().getClassName());
		assertEquals(1, intro.getIntExtra("put_extra_season_id", 0));
		assertEquals(1, intro.getIntExtra("put_extra_genre_id", 0));
		assertEquals(101, intro.getIntExtra("put_extra_gstory_type_id", 0));
		// The intent carries everything the introduction needs: the buy image, buy flag, product,
		// item id, and the free and set-item flags.
		assertEquals("button_buy101.png", intro.getStringExtra("put_extra_buy_button"));
		assertTrue(intro.getBooleanExtra("put_extra_buy_flag", false));
		assertEquals("p101", intro.getStringExtra("put_extra_product_number"));
		assertEquals("101", intro.getStringExtra("put_extra_item_id"));
		assertEquals(1, intro.getIntExtra("put_extra_free_display_flag", 0));
		assertEquals(1, intro.getIntExtra("put_extra_set_item_display_flag", 0));
		// A default of -1 shows the sale flag is really present with the value 0, not just
		// missing.
		assertEquals(0, intro.getIntExtra("put_extra_sale_flag", -1));
	}

	@Test
	public void pagersAndGenreTabsChangeTheCharactersOnShow() throws Exception {
		Activity select = characterSelect();
		Host.tap(select, R.id.pagerRight);
		assertTrue(select.findViewById(R.id.pagerLeft).isShown());
		// Page two holds only the seventh character, so the right pager hides, slot 1 is story 107
		// and slot 2 is empty.
		assertFalse(select.findViewById(R.id.pagerRight).isShown());
		assertTrue(tappable(select, R.id.selectChara1));
		assertFalse(tappable(select, R.id.selectChara2));
		Host.tap(select, R.id.selectChara1);
		assertEquals(107, Host.nextStarted().getIntExtra("put_extra_gstory_type_id", 0));

		select = characterSelect();
		// A new screen, so the genre tab is tested from page one of genre 1.
		Host.tap(select, R.id.selectStoryType2);
		// The cards turn over before the genre's characters can be chosen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// In genre 2 slot 3 is unusable, and slot 2 holds story 202.
		assertFalse(tappable(select, R.id.selectChara3));
		Host.tap(select, R.id.selectChara2);
		Intent intro = Host.nextStarted();
		assertEquals(2, intro.getIntExtra("put_extra_genre_id", 0));
		assertEquals(202, intro.getIntExtra("put_extra_gstory_type_id", 0));
		// Only the first genre's stories come with the set item.
		assertEquals(0, intro.getIntExtra("put_extra_set_item_display_flag", -1));
	}

	/** Back from a story, the page that holds its character is on show. */
	@Test
	public void returningToAStoryShowsThePageOfItsCharacter() throws Exception {
		// Given genre 1 and story 107, the screen opens on page two, so the left pager shows and
		// slot 1 is story 107.
		Activity select = Host.launch(ViewEnum.CHARACTER_SELECT.getIntent(context)
				.putExtra("put_extra_season_id", 1).putExtra("put_extra_genre_id", 1).putExtra("put_extra_gstory_type_id", 107));
		assertTrue(select.findViewById(R.id.pagerLeft).isShown());
		Host.tap(select, R.id.selectChara1);
		assertEquals(107, Host.nextStarted().getIntExtra("put_extra_gstory_type_id", 0));
	}

	@Test
	public void boughtCharacterOpensItsChapters() throws Exception {
		GameServer.paid = true;
		try {
			Activity select = characterSelect();
			// Slot 2 of genre 1 is story 102, which goes straight to its chapters once it is
			// bought.
			Host.tap(select, R.id.selectChara2);
			Intent chapters = Host.nextStarted();
			assertEquals(ViewWebChapter.class.getName(), chapters.getComponent().getClassName());
			assertEquals(1, chapters.getIntExtra("put_extra_season_id", 0));
			assertEquals(102, chapters.getIntExtra("put_extra_gstory_type_id", 0));
		} finally {
			GameServer.paid = false;
		}
	}
}
