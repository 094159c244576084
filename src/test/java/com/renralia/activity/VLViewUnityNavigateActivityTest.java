/*
 * VLViewUnityNavigateActivity is fed, through the put_extra_unity_data extra, the JSON that a
 * finished story hands back, and the tests check the next screen it starts. return_view_id picks
 * the screen, and next_season_id and the other next_ fields become that screen's extras. A cleared
 * story first asks for a review while the review popup feature is provided. handBack does one
 * launch and reads one started intent, so each call in a test checks a fresh navigation.
 */
package com.renralia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.renralia.activity.implement.ViewSeasonSelectTab;
import com.renralia.activity.implement.ViewStoryIntroductionSeason;
import com.renralia.activity.implement.ViewStorySelectSeason;
import com.renralia.activity.implement.ViewTOPMultiBanner;
import com.renralia.activity.implement.ViewWebChapter;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncReviewPopup;
import com.renralia.g.hatsu.en.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class VLViewUnityNavigateActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.started();
	}

	/** Unity hands back the story's end; returns the screen it leads to. */
	private Intent handBack(String data) throws Exception {
		Host.launch(new Intent(context, VLViewUnityNavigateActivity.class).putExtra("put_extra_unity_data", data));
		// Only the first intent started after the launch is returned; when nothing was started,
		// nextStarted gives null, as the review test below relies on.
		return Host.nextStarted();
	}

	@Test
	public void returnViewIdNamesTheNextScreen() throws Exception {
		// An empty next_season_id still gives season 1 on the TOP intent. clear_flag "0" becomes a
		// false boolean extra, and the default of true makes the check fail if that extra is
		// missing.
		Intent top = handBack("{\"clear_flag\":\"0\",\"return_view_id\":\"1\",\"next_season_id\":\"\"}");
		assertEquals(ViewTOPMultiBanner.class.getName(), top.getComponent().getClassName());
		assertEquals(1, top.getIntExtra("put_extra_season_id", 0));
		assertFalse(top.getBooleanExtra("clear_flag", true));

		// return_view_id 2 leads to the season tab, carrying next_season_id 2 as its season extra.
		Intent seasons = handBack("{\"clear_flag\":\"0\",\"return_view_id\":\"2\",\"next_season_id\":\"2\"}");
		assertEquals(ViewSeasonSelectTab.class.getName(), seasons.getComponent().getClassName());
		assertEquals(2, seasons.getIntExtra("put_extra_season_id", 0));

		Intent characters = handBack("{\"clear_flag\":\"0\",\"return_view_id\":\"3\",\"next_season_id\":\"1\",\"next_genre_id\":\"2\"}");
		assertEquals(ViewStorySelectSeason.class.getName(), characters.getComponent().getClassName());
		assertEquals(2, characters.getIntExtra("put_extra_genre_id", 0));

		// The introduction gets the story's purchase data from the server first.
		Intent intro = handBack("{\"clear_flag\":\"0\",\"return_view_id\":\"4\",\"next_season_id\":\"1\","
				+ "\"next_genre_id\":\"1\",\"next_gstory_type_id\":\"101\",\"free_play_end_flag\":\"1\"}");
		// The request body must carry next_gstory_type_id 101 as the string gstory_id, so the
		// introduction's extras below depend on this server call.
		assertTrue(GameServer.requests.stream().anyMatch(
				r -> r.path().endsWith("/appli_get_story.cgi") && r.body().contains("\"gstory_id\":\"101\"")));
		assertEquals(ViewStoryIntroductionSeason.class.getName(), intro.getComponent().getClassName());
		assertEquals(101, intro.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals("button_buy101.png", intro.getStringExtra("put_extra_buy_button"));
		assertEquals("p101", intro.getStringExtra("put_extra_product_number"));
		assertTrue(intro.getBooleanExtra("put_extra_buy_flag", false));
		assertEquals(1, intro.getIntExtra("put_extra_free_display_flag", 0));
		assertEquals(1, intro.getIntExtra("put_extra_buy_promotion_image_flag", 0));

		Intent chapters = handBack("{\"clear_flag\":\"0\",\"return_view_id\":\"5\",\"next_season_id\":\"1\","
				+ "\"next_gstory_type_id\":\"102\",\"next_free_play_flag\":\"1\"}");
		assertEquals(ViewWebChapter.class.getName(), chapters.getComponent().getClassName());
		assertEquals(102, chapters.getIntExtra("put_extra_gstory_type_id", 0));
		// The chapter list gets story id 102 and the free-play flag 1 given in the data.
		assertEquals(1, chapters.getIntExtra("put_extra_next_free_flag", 0));

		// With no return_view_id at all, the navigation falls back to the TOP.
		Intent noView = handBack("{\"clear_flag\":\"0\"}");
		assertEquals(ViewTOPMultiBanner.class.getName(), noView.getComponent().getClassName());
	}

	/** Data without a clear flag still routes, and a return id with no screen of its own leads to the TOP. */
	@Test
	public void dataWithoutClearFlagOrWithAnUnknownIdStillLeadsOn() throws Exception {
		// With clear_flag missing, routing works as it does with "0": id 2 still reaches the
		// season tab.
		Intent seasons = handBack("{\"return_view_id\":\"2\",\"next_season_id\":\"2\"}");
		assertEquals(ViewSeasonSelectTab.class.getName(), seasons.getComponent().getClassName());

		// Id 9 has no screen of its own, so it leads to the TOP, which still keeps next_season_id
		// 3 as its season extra.
		Intent top = handBack("{\"clear_flag\":\"0\",\"return_view_id\":\"9\",\"next_season_id\":\"3\"}");
		assertEquals(ViewTOPMultiBanner.class.getName(), top.getComponent().getClassName());
		assertEquals(3, top.getIntExtra("put_extra_season_id", 0));
	}

	@Test
	public void clearedStoryAsksForAReviewWhileThatIsOn() throws Exception {
		// Because return id 2 is given, the season tab is the screen expected once the review
		// dialog is answered.
		String cleared = "{\"clear_flag\":\"1\",\"return_view_id\":\"2\",\"next_season_id\":\"1\"}";
		// FuncReviewPopup.isShowPopup also needs the shown count to be under the stored limit;
		// this test sets only the provide switch.
		FuncReviewPopup.setProvide(context, true);
		Host.launch(new Intent(context, VLViewUnityNavigateActivity.class).putExtra("put_extra_unity_data", cleared));
		// No screen starts while the dialog waits, and the count is already 1 before any answer,
		// so showing the dialog is what counts.
		assertNull(Host.nextStarted());
		assertEquals(1, FuncPreferences.loadReviewPopupCount(context));
		((AlertDialog) Host.waitingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		// A positive answer starts two intents in an order the test does not fix. The store intent
		// is an implicit ACTION_VIEW with no component, so a null component tells the two apart.
		Intent first = Host.nextStarted();
		Intent second = Host.nextStarted();
		Intent store = first.getComponent() == null ? first : second;
		Intent next = first.getComponent() == null ? second : first;
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.renralia.g.hatsu.en", store.getDataString());
		assertEquals(ViewSeasonSelectTab.class.getName(), next.getComponent().getClassName());

		// The same cleared data again, this time answered with the negative button.
		Host.launch(new Intent(context, VLViewUnityNavigateActivity.class).putExtra("put_extra_unity_data", cleared));
		((AlertDialog) Host.waitingDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertEquals(ViewSeasonSelectTab.class.getName(), Host.nextStarted().getComponent().getClassName());
		// Null here shows that the negative answer started only the next screen, with no store
		// intent.
		assertNull(Host.nextStarted());
	}
}
