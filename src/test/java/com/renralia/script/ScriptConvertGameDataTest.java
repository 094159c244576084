/*
 * Checks how the player turns a downloaded scenario into the static tables of ApiScriptGameData,
 * and how it fails on a broken one. The first test launches the intent for 1 and 1, waits for its
 * first line, compares the saved SCENARIO_FILE byte for byte with the served file, then reads
 * sheets, scenes, lines, speakers and choices back from those tables. The second launches the
 * intent for 101 and 1099 and follows the application error dialog through to the error screen.
 */
package com.renralia.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renralia.activity.ViewEnum;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.Player;
import com.renralia.v2api.ApiScriptGameData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ScriptConvertGameDataTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Rule
	public final TestRule device = Player.onDevice();

	/** The prologue as the player downloads, saves and parses it: its sheets, scenes, lines, speakers and choices. */
	@Test
	public void parsesTheSavedPrologueIntoSheetsScenesLinesSpeakersAndChoices() throws Exception {
		Host.launch(Player.intent(1, 1));
		Player.shows("Spring. The train pulls into a small seaside town.");
		// The served copy is found through the same system property the game server reads, falling
		// back to stubs/server/data when it is unset, so the comparison follows whichever data set
		// is in use.
		Path served = Paths.get(System.getProperty(GameServer.DATA_DIR_PROPERTY, "stubs/server/data"), "files/script/1/1.dat");
		assertArrayEquals(Files.readAllBytes(served), Files.readAllBytes(new File(context.getFilesDir(), "SCENARIO_FILE").toPath()));

		// Set equality fails on any extra sheet as well as a missing one.
		assertEquals(Set.of("1", "2"), ApiScriptGameData.gameScenarioTbl.keySet());
		ScriptGameText first = ApiScriptGameData.gameScenarioTbl.get("1");
		assertEquals("2", first.next_no);
		assertEquals("2", first.select_begin_id);
		assertEquals("Go to the park", first.select[0]);
		assertEquals("Get coffee at the cafe", first.select[1]);
		// A third choice slot exists even though this sheet offers only two; unused slots hold ""
		// rather than null.
		assertEquals("", first.select[2]);
		assertEquals("3", first.select_id[0]);
		assertEquals("4", first.select_id[1]);
		// The second choice names sheet "2" as its next.
		assertEquals("2", first.select_next_no[1]);
		assertEquals(4, first.texts.size());
		assertEquals("2", first.texts.get(1).text_no);
		assertFalse(first.texts.get(1).isEnd);
		// Of the four scenes, the second is not an end and the third is.
		assertTrue(first.texts.get(2).isEnd);

		ScriptScenarioText meeting = first.texts.get(1);
		assertArrayEquals(new String[] {"Hey! You must be Kai!", "I'm Mia. The landlady asked me to meet you.",
				"Nice to meet you, Mia.", "So, where do you want to go first?"}, meeting.texts);
		// The headers index view_names, so Mia speaks lines one, two and four and Kai line three.
		assertArrayEquals(new int[] {1, 1, 0, 1}, meeting.headers);
		assertEquals("Mia", ApiScriptGameData.view_names[1]);
		assertEquals("Kai", ApiScriptGameData.view_names[0]);
		// Slot 31 is still readable and blank, so view_names has at least 32 entries and unnamed
		// ones hold "".
		assertEquals("", ApiScriptGameData.view_names[31]);
		assertEquals("bg01.png", meeting.text_backImg);
		assertEquals("mia.png", meeting.text_charImgL);
		assertEquals("bgm01.ogg", meeting.text_voice);
		// Resource positions are keyed by the image name without its ".png".
		assertTrue(ApiScriptGameData.gameResPos.containsKey("mia"));

		ScriptGameText second = ApiScriptGameData.gameScenarioTbl.get("2");
		assertEquals("", second.next_no);
		assertEquals(3, second.texts.size());
		assertEquals(2, second.texts.get(0).text_brind);
	}

	/** A scenario that ends inside its root tag: the application error, no play, and after OK the error screen. */
	@Test
	public void malformedScenarioShowsTheApplicationErrorAndThenTheErrorScreen() throws Exception {
		Host.launch(Player.intent(101, 1099));
		// The dialog comes from the player's own thread, so the test polls rather than checking
		// once.
		Player.until("the error dialog", () -> Host.waitingDialog() != null);
		AlertDialog dialog = (AlertDialog) Host.waitingDialog();
		assertEquals(define.APPLI_ERROR, shadowOf(dialog).getMessage().toString());
		// Ten further frames show the error halts play for good; no frame after it starts the
		// story or another screen.
		Player.frames(10);
		assertFalse(ApiScriptGameData.isPlayFlag);
		assertFalse(Host.hasStarted());

		// Only the dialog's OK leads on to the error screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.until("the error screen", Host::hasStarted);
		assertEquals(ViewEnum.ERROR.getIntent(context).getComponent(), Host.nextStarted().getComponent());
	}
}
