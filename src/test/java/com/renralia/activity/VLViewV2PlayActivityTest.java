/*
 * Drives the V2 story player under Robolectric. One test reads the first scenario from the TOP
 * screen's prologue button to its end and back, checking the play-check posts sent at the start
 * and at the end. The other two open the in-game menu to work its settings, its history and
 * quitting. Screens are chained by clicking a view, letting Host settle, then taking the next
 * started Intent and launching it. Server traffic is read from GameServer.requests through bodies,
 * and tearDown resets the static FuncV2Player.unityUnSupport between tests.
 */
package com.renralia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renralia.function.FuncV2Player;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.Player;
import com.renralia.g.hatsu.en.R;
import com.renralia.script.ScriptPreferences;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2view.MainView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class VLViewV2PlayActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Rule
	public final TestRule device = Player.onDevice();

	@After
	public void tearDown() {
		// the choice of the player ends with the app's process
		FuncV2Player.unityUnSupport = false;
	}

	/** The prologue from the first TOP screen, read in the V2 player from its start to its end, and the way back. */
	@Test
	public void readsTheProloguePostsItsEndAndGoesBackToTop() throws Exception {
		// Turns on the V2 player before the TOP screen is launched; the component check below
		// expects the prologue button to start VLViewV2PlayActivity.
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
		// The opening post has set_flag 0 and an empty choice_answer. List.of compares the whole
		// list, so at this point it must be the only request to that endpoint.
		assertEquals(List.of("{\"dlap_uid\":\"U0000001\",\"gstory_type_id\":1,\"set_flag\":0,\"scenario_id\":\"1\",\"choice_answer\":{}}"),
				bodies("appli_user_play_check.cgi"));
		Player.tapUntil("So this is where I'll be living from now on...");
		Player.tapUntil("Hey! You must be Kai!");
		Player.tapUntil("So, where do you want to go first?");
		// Picks option index 0 of the question; the answer shows up later in the closing post's
		// choice_answer.
		Player.choose(0);
		Player.tapUntil("A gust of wind sends petals flying across the park.");
		Player.tapUntil("It's beautiful here.");
		Player.tapUntil("That evening, at the boarding house.");
		Player.tapUntil("And so my new life by the sea began.");
		// Past the last line there is no text to wait for, so it taps until some activity has been
		// started, which marks the end of the story.
		Player.until("the end of the story", () -> {
			Player.tap();
			return Host.hasStarted();
		});

		// get(1) is the second post to the endpoint: set_flag 1 with the answer chosen above,
		// after the opening one already checked.
		assertEquals("{\"dlap_uid\":\"U0000001\",\"gstory_type_id\":1,\"set_flag\":1,\"scenario_id\":\"1\",\"choice_answer\":{\"1\":\"1\"}}",
				bodies("appli_user_play_check.cgi").get(1));
		Intent back = Host.nextStarted();
		assertEquals(ViewEnum.TOP.getIntent(context).getComponent(), back.getComponent());
		// The way back carries season 1 into the TOP intent, and launching it yields a
		// ViewTOPMultiBanner.
		assertEquals(1, back.getIntExtra("put_extra_season_id", 0));
		assertTrue(Host.launch(back) instanceof com.renralia.activity.implement.ViewTOPMultiBanner);
	}

	/** The game menu during a story: the settings (vibration, text window alpha, speed), the history pages. */
	@Test
	public void gameMenuSetsVibrationAlphaAndSpeedAndShowsTheHistory() throws Exception {
		// Starts with the prologue's first line shown and the menu open; button 3 opens the
		// settings, and the alpha slider is awaited before anything is touched.
		Activity activity = prologueWithItsMenu();
		click(activity, R.id.GameMenuimageButton3);
		Player.until("the settings", () -> activity.findViewById(R.id.AlphaSlider) != null);
		// Clicking settings button 5 comes before the check that SCRIPT_VIBRATION is stored as 1.
		click(activity, R.id.GameSettingimageButton5);
		SeekBar alpha = activity.findViewById(R.id.AlphaSlider);
		// The shadow hands back the listener the activity registered; calling start and stop
		// around setProgress makes the change arrive as a whole drag.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(alpha).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(alpha);
		alpha.setProgress(128);
		drag.onStopTrackingTouch(alpha);
		// Progress 128 is shown as 50% on the label and is stored unchanged, as 128, under
		// SCRIPT_TEXT_BG_ALPHA_STATE.
		assertEquals("50%", ((TextView) activity.findViewById(R.id.AlphaLabel)).getText().toString());
		SharedPreferences settings = context.getSharedPreferences(ScriptPreferences.PREFERENCE_NAME, Context.MODE_PRIVATE);
		assertEquals(1, settings.getInt("SCRIPT_VIBRATION", 0));
		assertEquals(128, settings.getInt("SCRIPT_TEXT_BG_ALPHA_STATE", 0));

		// the slow speed closes the settings and shows the lines one after another without a tap
		click(activity, R.id.GameSettingimageButton2);
		Player.until("the next line by itself", () -> "So this is where I'll be living from now on...".equals(Player.line()));
		Player.tapUntil("Hey! You must be Kai!");

		// the history shows the page of this scene, and the one before it with the left arrow
		openMenu(activity);
		click(activity, R.id.GameMenuimageButton2);
		// Opening the history fills the static ApiScriptGameData.currentScenarioText, which the
		// test polls; texts[0] is the first line of the page shown, here the current scene.
		Player.until("the history", () -> ApiScriptGameData.currentScenarioText != null);
		assertEquals("Hey! You must be Kai!", ApiScriptGameData.currentScenarioText.texts[0]);
		MainView view = Player.view();
		// Hits the left arrow in the view's own coordinates: 6 and 225 scaled by gra.dSizeXChara
		// and dSizeYChara, plus 2 to land inside it. With both scales at 1.5 the touch goes to
		// (11, 339), since 337.5 is cut to 337 by the cast.
		Player.touch((int) (6 * view.gra.dSizeXChara) + 2, (int) (225 * view.gra.dSizeYChara) + 2);
		Player.until("the page before", () -> "Spring. The train pulls into a small seaside town.".equals(ApiScriptGameData.currentScenarioText.texts[0]));
		// the close button at the top right corner of the history panel goes back to the menu
		Player.touch(ApiGameData.dispSizeX * 97 / 100 - 4, ApiGameData.dispSizeY * 3 / 100 + 4);
		Player.until("the menu", () -> activity.findViewById(R.id.GameMenuimageButton5) != null);
		// Menu button 5 returns to the story, whose next line follows the one read before the
		// history was opened.
		click(activity, R.id.GameMenuimageButton5);
		Player.until("the story", () -> activity.findViewById(R.id.MainGameimageButton1) != null);
		Player.tapUntil("I'm Mia. The landlady asked me to meet you.");
	}

	/** Quitting from the game menu asks first, then goes back to the TOP screen without an end status. */
	@Test
	public void gameMenuQuitAsksThenGoesBackToTop() throws Exception {
		Activity activity = prologueWithItsMenu();
		click(activity, R.id.GameMenuimageButton4);
		// The dialog now shown must carry define.GAME_END_MSG as its message.
		AlertDialog dialog = (AlertDialog) Host.waitingDialog();
		assertEquals(define.GAME_END_MSG, shadowOf(dialog).getMessage().toString());
		// The negative answer keeps the player open: nothing is started, so the menu is still
		// there for the second try.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle();
		assertFalse(Host.hasStarted());
		click(activity, R.id.GameMenuimageButton4);
		((AlertDialog) Host.waitingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();

		// After confirming, the TOP is started and the play-check endpoint has only the opening
		// post, so quitting sends no end status.
		assertEquals(ViewEnum.TOP.getIntent(context).getComponent(), Host.nextStarted().getComponent());
		assertEquals(1, bodies("appli_user_play_check.cgi").size());
	}

	/** The prologue in the player, its first line shown and the game menu open. */
	private static Activity prologueWithItsMenu() throws ClassNotFoundException {
		// Launches the player straight from Player.intent(1, 1) instead of going through the TOP
		// screen.
		Activity activity = Host.launch(Player.intent(1, 1));
		Player.shows("Spring. The train pulls into a small seaside town.");
		openMenu(activity);
		return activity;
	}

	private static void openMenu(Activity activity) {
		// Waits for the in-game menu button before clicking it; after the click it waits for quit
		// button 4, which callers take as the sign that the menu is open.
		Player.until("the menu button", () -> activity.findViewById(R.id.MainGameimageButton1) != null);
		click(activity, R.id.MainGameimageButton1);
		Player.until("the menu", () -> activity.findViewById(R.id.GameMenuimageButton4) != null);
	}

	/**
	 * Host.settle runs after every click, before callers look at the result.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Host.settle();
	}

	/**
	 * Bodies of all recorded requests whose path ends with endpoint, in recorded order; this class
	 * never clears the requests, so indexes count from the first one GameServer kept.
	 */
	private static List<String> bodies(String endpoint) {
		return GameServer.requests.stream().filter(r -> r.path().endsWith(endpoint)).map(GameServer.Request::body)
				.collect(Collectors.toList());
	}
}
