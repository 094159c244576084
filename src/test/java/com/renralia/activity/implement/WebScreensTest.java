/*
 * Drives the app's web screens under Robolectric, opening each through its ViewEnum intent or the
 * button that leads to it, then checking the URL its WebView loads and the intent a followed link
 * starts. Host launches activities, follows links inside a WebView and hands back the started
 * intents one at a time, in the order they were started, so a second nextStarted returning null
 * proves only one screen was started. A tap or link only records the next intent, so a test that
 * walks several screens launches each recorded intent itself. GameServer keeps the requests the
 * screens send, and setUp calls Host.started before every test.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.renralia.activity.VLViewUnityActivity;
import com.renralia.activity.VLViewUnityNavigateActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncTranslationReview;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.GameServer;

/** Help, FAQ and the web screens: the URL each loads and the links of the server's pages. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	/**
	 * The Robolectric application, used both to build the ViewEnum intents and to read and write
	 * preferences, so a value saved in one step is seen by the screens launched later in the same
	 * test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.started();
	}

	/** Help's buttons and FAQ's lead to the pages, whose links lead back. */
	@Test
	public void helpAndFaqLeadToTheirPages() throws Exception {
		// tap opens a fresh screen for each check, so these four lines each start from their own
		// HELP or FAQ activity and don't depend on one another.
		assertEquals(ViewWebExplainPlaying.class.getName(), tap(ViewEnum.HELP, R.id.buttonExplainPlaying).getComponent().getClassName());
		assertEquals(ViewWebInquire.class.getName(), tap(ViewEnum.HELP, R.id.buttonInq).getComponent().getClassName());
		assertEquals(ViewTOPMultiBanner.class.getName(), tap(ViewEnum.HELP, R.id.buttonReturnHelp).getComponent().getClassName());
		assertEquals(ViewHelp.class.getName(), tap(ViewEnum.FAQ, R.id.buttonReturnFaq).getComponent().getClassName());
		// Walks HELP to FAQ to the inquire page by launching, at each step, the intent the
		// previous click recorded.
		Activity help = Host.launch(ViewEnum.HELP.getIntent(context));
		help.findViewById(R.id.buttonFaq).performClick();
		Activity faq = Host.launch(Host.nextStarted());
		faq.findViewById(R.id.buttonInquire).performClick();
		WebView other = web(Host.launch(Host.nextStarted()));
		// The inquire button's page carries tf=question_2 and the user id, unlike the
		// EXPLAIN_PLAYING page in eachScreenLoadsItsUrl, which carries tf=question_1 and no user
		// id.
		assertEquals(Host.SERVER + "/cgi-bin/inquire/view_question.cgi?tf=question_2&dlap_uid=U0000001",
				shadowOf(other).getLastLoadedUrl());
		// view_id=14 from this page leads back to ViewHelp, the same target linkOf finds for
		// view_id=14 on OTHER_FAQ.
		Host.follow(other, Host.SERVER + "/cgi-bin/inquire/view_question.cgi?view_id=14&se_id=2");
		assertEquals(ViewHelp.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/** Each web screen, opened as its callers open it, loads the URL define builds for it. */
	@Test
	public void eachScreenLoadsItsUrl() throws Exception {
		// assertLoads clears the request log before each launch and asserts that no other screen
		// was started, so each line checks only the URL the page loads.
		assertLoads(Host.SERVER + "/cgi-bin/inquire/view_question.cgi?tf=question_1", ViewEnum.EXPLAIN_PLAYING.getIntent(context));
		// INQUIRE is the one screen here whose page is on a host other than Host.SERVER.
		assertLoads("http://support.prod.example/hatsu_en/v3/ggl/cgi-bin/view_inquire.cgi?dlap_uid=U0000001",
				ViewEnum.INQUIRE.getIntent(context));
		// PERSONAL_INFO is given put_extra_personal_info_back; mail_setting is one of the two
		// values privacyPageReturnsToItsMailScreen also uses.
		assertLoads(Host.SERVER + "/cgi-bin/inquire/view_question.cgi?tf=mailregist_privacy",
				ViewEnum.PERSONAL_INFO.getIntent(context).putExtra("put_extra_personal_info_back", "mail_setting"));
		assertLoads(Host.SERVER + "/cgi-bin/appli/view_invite.cgi?dlap_uid=U0000001", ViewEnum.INVITATION.getIntent(context));
		assertLoads(Host.SERVER + "/cgi-bin/appli/view_continue.cgi?dlap_uid=U0000001", ViewEnum.CONTINUE.getIntent(context));
		// season_id=1 and gstory_id=101 come from the extras chapter() puts on the intent.
		assertLoads(Host.SERVER + "/cgi-bin/appli/view_chapter.cgi?dlap_uid=U0000001&season_id=1&gstory_id=101", chapter());
		assertLoads(Host.SERVER + "/cgi-bin/appli/view_maintenance.cgi", ViewEnum.MAINTENANCE.getIntent(context));
		// FULL_VIEW loads exactly the URL passed in put_extra_full_view_url.
		assertLoads(Host.SERVER + "/cgi-bin/appli/view_pg.cgi?tf=news01&full_view=ON", ViewEnum.FULL_VIEW.getIntent(context)
				.putExtra("put_extra_full_view_url", Host.SERVER + "/cgi-bin/appli/view_pg.cgi?tf=news01&full_view=ON"));
		// The scenario extra 1001 comes out as scenario_id=1001, after the user id.
		assertLoads(Host.SERVER + "/cgi-bin/appli/view_quality_review.cgi?dlap_uid=U0000001&scenario_id=1001",
				ViewEnum.TRANSLATIONREVIEW.getIntent(context).putExtra("put_extra_scenario_id", 1001));
	}

	/** The links every web screen handles: view_id to settings, help or the TOP, se_id sounds, others loaded in place. */
	@Test
	public void commonLinks() throws Exception {
		// Counts MediaPlayer creations through Robolectric's create listener; the AtomicInteger
		// lets the lambda change the count, and a sound effect shows up as one more player.
		AtomicInteger players = new AtomicInteger();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
		WebView page = web(Host.launch(ViewEnum.EXPLAIN_PLAYING.getIntent(context)));
		String question = Host.SERVER + "/cgi-bin/inquire/view_question.cgi?tf=question_3";
		// Reading the count after the launch leaves out any player the screen created while
		// opening.
		int before = players.get();
		// A plain page link is loaded in the same WebView, starts no screen and creates no player.
		Host.follow(page, question);
		assertEquals(question, shadowOf(page).getLastLoadedUrl());
		assertEquals(before, players.get());
		// Adding se_id=1 to the same link creates exactly one player and still starts no screen.
		Host.follow(page, question + "&se_id=1");
		assertEquals(before + 1, players.get());
		assertNull(Host.nextStarted());

		// linkOf opens each screen fresh and asserts it finishes, so each line checks both the
		// target and that the web screen closes.
		assertEquals(ViewSetting.class.getName(), linkOf(ViewEnum.MAINTENANCE, "view_id=12"));
		assertEquals(ViewHelp.class.getName(), linkOf(ViewEnum.OTHER_FAQ, "view_id=14"));
		assertEquals(ViewTOPMultiBanner.class.getName(), linkOf(ViewEnum.INQUIRE, "view_id=1"));
		// view_id=13 opens the TOP from this screen, while the same view_id on the privacy page
		// returns to a mail screen.
		assertEquals(ViewTOPMultiBanner.class.getName(), linkOf(ViewEnum.EXPLAIN_PLAYING, "view_id=13"));
	}

	/** The privacy page goes back to the mail screen it came from, with the story to read. */
	@Test
	public void privacyPageReturnsToItsMailScreen() throws Exception {
		// With the mail_preread back value, story type 101 and scenario 1001 given to the privacy
		// page are passed on to the preread mail screen.
		WebView page = web(Host.launch(ViewEnum.PERSONAL_INFO.getIntent(context).putExtra("put_extra_personal_info_back", "mail_preread")
				.putExtra("put_extra_gstory_type_id", 101).putExtra("put_extra_scenario_id", 1001)));
		Host.follow(page, Host.SERVER + "/cgi-bin/inquire/view_question.cgi?view_id=13");
		Intent back = Host.nextStarted();
		assertEquals(ViewMailResistPrereadEn.class.getName(), back.getComponent().getClassName());
		assertEquals(101, back.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(1001, back.getIntExtra("put_extra_scenario_id", 0));

		// With mail_setting the same view_id=13 link goes to ViewMailResistEn; no story extras are
		// given here and none are checked.
		page = web(Host.launch(ViewEnum.PERSONAL_INFO.getIntent(context).putExtra("put_extra_personal_info_back", "mail_setting")));
		Host.follow(page, Host.SERVER + "/cgi-bin/inquire/view_question.cgi?view_id=13");
		assertEquals(ViewMailResistEn.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/** Invitation and full-view pages: a still link asks to save it, a market link opens the store. */
	@Test
	public void invitationAndFullViewOfferStillsAndTheStore() throws Exception {
		// The same steps run on both screens; FULL_VIEW again needs its URL extra to open.
		for (Intent intent : new Intent[] { ViewEnum.INVITATION.getIntent(context), ViewEnum.FULL_VIEW.getIntent(context)
				.putExtra("put_extra_full_view_url", Host.SERVER + "/cgi-bin/appli/view_pg.cgi?tf=news01&full_view=ON") }) {
			WebView page = web(Host.launch(intent));
			// Following Host.STILL opens a dialog whose texts include define.IMG_SAVE_TITLE; it is
			// dismissed before the next link is followed.
			Host.follow(page, Host.STILL);
			assertTrue(Host.texts(Host.waitingDialog().getWindow().getDecorView()).contains(define.IMG_SAVE_TITLE.toString()));
			Host.waitingDialog().dismiss();
			// The market: link becomes an ACTION_VIEW intent for the store's https details page of
			// the same package id.
			Host.follow(page, "market://details?id=com.renralia.g.hatsu.en");
			Intent store = Host.nextStarted();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.g.hatsu.en"), store.getData());
		}
	}

	/** The chapter page starts a chapter (through the mail screen while no address is saved) or goes back to the characters. */
	@Test
	public void chapterLinks() throws Exception {
		// view_id=7 with scenario_id and gstory_id asks to read a chapter; the same link is
		// followed twice, before and after a mail address is saved.
		String read = Host.SERVER + "/cgi-bin/appli/view_chapter.cgi?view_id=7&scenario_id=1001&gstory_id=101&se_id=1";
		Host.follow(web(Host.launch(chapter())), read);
		// With no mail address saved, reading goes through ViewMailResistPrereadEn, and story type
		// 101 is saved as the current one.
		Intent mail = Host.nextStarted();
		assertEquals(ViewMailResistPrereadEn.class.getName(), mail.getComponent().getClassName());
		assertEquals(1001, mail.getIntExtra("put_extra_scenario_id", 0));
		assertEquals(101, FuncPreferences.loadNowGStoryTypeId(context));

		// Once a mail address is stored, the same link opens the player directly with both ids.
		ApiPreferences.saveMailAddress(context, "kai@example.com");
		Host.follow(web(Host.launch(chapter())), read);
		Intent play = Host.nextStarted();
		assertEquals(VLViewUnityActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(101, play.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(1001, play.getIntExtra("put_extra_scenario_id", 0));

		// view_id=3 with genre_id=1 opens the season list; the link carries no season_id, and the
		// 1 asserted below matches the season extra chapter() sets.
		Host.follow(web(Host.launch(chapter())), Host.SERVER + "/cgi-bin/appli/view_chapter.cgi?view_id=3&genre_id=1&se_id=2");
		Intent characters = Host.nextStarted();
		assertEquals(ViewStorySelectSeason.class.getName(), characters.getComponent().getClassName());
		assertEquals(1, characters.getIntExtra("put_extra_genre_id", 0));
		assertEquals(1, characters.getIntExtra("put_extra_season_id", 0));
	}

	/** Opened with a free chapter to come, the chapter page shows its notice once loaded and takes no link until it is closed. */
	@Test
	public void chapterFreeNoticeHoldsTheLinks() throws Exception {
		Activity chapter = Host.launch(chapter().putExtra("put_extra_next_free_flag", 1));
		WebView page = web(chapter);
		// The WebViewClient's onPageFinished is called by hand with the last loaded URL, and only
		// then is the notice's OK button shown.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertTrue(chapter.findViewById(R.id.buttonOk).isShown());
		String characters = Host.SERVER + "/cgi-bin/appli/view_chapter.cgi?view_id=3&genre_id=1&se_id=2";
		// While the notice is showing, the characters link starts nothing.
		Host.follow(page, characters);
		assertNull(Host.nextStarted());
		// Closing the notice hides its button and lets the same link through.
		chapter.findViewById(R.id.buttonOk).performClick();
		assertFalse(chapter.findViewById(R.id.buttonOk).isShown());
		Host.follow(page, characters);
		assertEquals(ViewStorySelectSeason.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/** The continue page resumes a story, opens a story's introduction with the server's purchase data, or goes to the TOP. */
	@Test
	public void continueLinks() throws Exception {
		String page = Host.SERVER + "/cgi-bin/appli/view_continue.cgi?";
		// Unlike the chapter page, view_id=7 here opens the player although no mail address has
		// been saved.
		Host.follow(web(Host.launch(ViewEnum.CONTINUE.getIntent(context))), page + "view_id=7&scenario_id=1001&gstory_id=101&se_id=1");
		Intent play = Host.nextStarted();
		assertEquals(VLViewUnityActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(1001, play.getIntExtra("put_extra_scenario_id", 0));

		// view_id=4 opens the introduction; the buy button and product number asserted below are
		// not in the link, which is why the test names them the server's purchase data.
		Host.follow(web(Host.launch(ViewEnum.CONTINUE.getIntent(context))),
				page + "view_id=4&gstory_id=101&free_play_end_flag=0&genre_id=1&season_id=1&se_id=1");
		Intent intro = Host.nextStarted();
		assertEquals(ViewStoryIntroductionSeason.class.getName(), intro.getComponent().getClassName());
		assertEquals(101, intro.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals("button_buy101.png", intro.getStringExtra("put_extra_buy_button"));
		assertEquals("p101", intro.getStringExtra("put_extra_product_number"));

		Host.follow(web(Host.launch(ViewEnum.CONTINUE.getIntent(context))), page + "view_id=1&se_id=2");
		assertEquals(ViewTOPMultiBanner.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/**
	 * The review the player's end opens: its pages load in place, close=ON goes back to the chapters once, and
	 * completed=ON marks the review done.
	 */
	@Test
	public void translationReviewPagesAndClose() throws Exception {
		// Saves 101 as the current story type, the id whose review state is read at the end of
		// each round.
		FuncPreferences.saveNowGStoryTypeId(context, 101);
		String review = Host.SERVER + "/cgi-bin/appli/view_quality_review.cgi?";
		// Two rounds: close=ON alone leaves the review to be shown again, while
		// completed=ON&close=ON marks it done for story type 101.
		for (String close : new String[] { "close=ON", "completed=ON&close=ON" }) {
			// The navigate activity gets unity data with clear_flag 1 and next_gstory_type_id 102;
			// the intent it starts is the review page, launched on the next line.
			Host.launch(new Intent(context, VLViewUnityNavigateActivity.class).putExtra("put_extra_unity_data",
					"{\"clear_flag\":\"1\",\"scenario_id\":\"1001\",\"next_season_id\":\"1\",\"next_gstory_type_id\":\"102\","
							+ "\"next_free_play_flag\":\"0\",\"return_view_id\":\"5\"}"));
			WebView page = web(Host.launch(Host.nextStarted()));
			Host.follow(page, review + "page=2");
			assertEquals(review + "page=2", shadowOf(page).getLastLoadedUrl());
			Host.follow(page, review + close);
			// Closing opens ViewWebChapter for the next story type, 102, and the null that follows
			// shows no second screen is started.
			Intent chapter = Host.nextStarted();
			assertEquals(ViewWebChapter.class.getName(), chapter.getComponent().getClassName());
			assertEquals(102, chapter.getIntExtra("put_extra_gstory_type_id", 0));
			assertNull(Host.nextStarted());
			// isShowQualityReview turns false only in the round that sent completed=ON.
			assertEquals(close.startsWith("completed"), !FuncTranslationReview.isShowQualityReview(context, 101));
		}
	}

	/**
	 * Chapter page for season 1 and story type 101, shared by the chapter tests and
	 * eachScreenLoadsItsUrl.
	 */
	private Intent chapter() {
		return ViewEnum.CHAPTER.getIntent(context).putExtra("put_extra_season_id", 1).putExtra("put_extra_gstory_type_id", 101);
	}

	/** The screen a freshly opened screen starts when the button is tapped; the screen closes. */
	private Intent tap(ViewEnum screen, int button) throws Exception {
		Activity activity = Host.launch(screen.getIntent(context));
		activity.findViewById(button).performClick();
		// settle runs the work the click queued before the finishing state and the started intent
		// are read.
		Host.settle();
		assertTrue(activity.isFinishing());
		return Host.nextStarted();
	}

	/** The class of the screen a link with the query opens from a freshly opened web screen. */
	private String linkOf(ViewEnum screen, String query) throws Exception {
		Activity activity = Host.launch(screen.getIntent(context));
		// Every screen is given a link on the same view_pg.cgi path, so the target depends only on
		// the screen and the query.
		Host.follow(web(activity), Host.SERVER + "/cgi-bin/appli/view_pg.cgi?" + query);
		assertTrue(activity.isFinishing());
		return Host.nextStarted().getComponent().getClassName();
	}

	/**
	 * Launches the intent, asserts its web view's last loaded URL equals url and that the launch
	 * started no other screen; the request log is cleared first.
	 */
	private void assertLoads(String url, Intent intent) throws Exception {
		GameServer.requests.clear();
		assertEquals(url, shadowOf(web(Host.launch(intent))).getLastLoadedUrl());
		assertFalse(Host.hasStarted());
	}

	/**
	 * Returns the first of the listed WebView ids found on the activity, so one helper serves
	 * every web screen; an activity with none of them fails the test with an AssertionError.
	 */
	private static WebView web(Activity activity) {
		for (int id : new int[] { R.id.explainPlayingWebView, R.id.otherFaqWebView, R.id.personalInfoWebView, R.id.invitationWebView,
				R.id.continueWebView, R.id.chapterWebView, R.id.maintenanceWebView, R.id.fullWebView, R.id.transferWebView, R.id.webviewurl }) {
			if (activity.findViewById(id) != null) {
				return activity.findViewById(id);
			}
		}
		throw new AssertionError("no web view on " + activity);
	}
}
