/*
 * Checks what the player does when the status check before a scenario download gets no answer: how
 * often it asks, which dialog it shows, and where that dialog's OK leads.
 */
package com.renralia.script;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renralia.activity.ViewEnum;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.Player;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ScriptDlScenarioFromServerTest {

	@Rule
	public final TestRule device = Player.onDevice();

	@After
	public void tearDown() {
		// The failing set is static, so leaving a path in it would make the same requests fail in
		// every later test.
		GameServer.failing.clear();
	}

	/** The app status check before the download gets no answer: four tries, then the connection error. */
	@Test
	public void unansweredStatusCheckEndsInTheConnectionErrorAfterFourTries() throws Exception {
		// Every appli_check_status request fails from here until tearDown.
		GameServer.failing.add("appli_check_status");
		Host.launch(Player.intent(1, 1));
		Player.until("the connection error", () -> Host.waitingDialog() != null);
		AlertDialog dialog = (AlertDialog) Host.waitingDialog();
		assertEquals(define.CONNECT_ERROR, shadowOf(dialog).getMessage().toString());
		// Four requests for that one path before the dialog: the first try and three retries.
		assertEquals(4, GameServer.requests.stream().filter(r -> r.path().endsWith("/appli_check_status.cgi")).count());

		// The error screen is only started once OK is pressed, hence the wait after the click.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.until("the error screen", Host::hasStarted);
		assertEquals(ViewEnum.ERROR.getIntent(RuntimeEnvironment.getApplication()).getComponent(),
				Host.nextStarted().getComponent());
	}
}
