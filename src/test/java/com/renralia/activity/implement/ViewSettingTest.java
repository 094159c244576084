/*
 * Drives the settings screen under Robolectric by tapping its buttons and checking which screen
 * each one starts. It also feeds the name-change screen bad and good names. The tap helper
 * launches a new settings screen for every button, because each of these buttons finishes the
 * screen it is on, and the test asserts this. The refused helper types two names, presses OK,
 * reads the refusal dialog's text and closes the dialog. Because the dialog is closed, one name
 * screen serves every bad case and then the good one. Stored names are read back through
 * ApiPreferences.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen (from the TOP menu) and the name change it opens. */
@RunWith(RobolectricTestRunner.class)
public class ViewSettingTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test and each tap call starts from what Host.started
		// sets up.
		Host.started();
	}

	/** Each button opens its screen and the settings screen closes. */
	@Test
	public void buttonsOpenTransferNameMailAndTop() throws Exception {
		// Each tap call uses its own freshly launched settings screen, so the four checks do not
		// depend on one another.
		assertEquals(ViewWebTransfer.class.getName(), tap(R.id.takeOverPlayData).getComponent().getClassName());
		Intent name = tap(R.id.changePlayName);
		assertEquals(ViewNameResist.class.getName(), name.getComponent().getClassName());
		// The value 2 is also expected on the completion intent below, so the name screens carry
		// it through to the end.
		assertEquals(2, name.getIntExtra("put_extra_change_name_bar", 0));
		assertEquals(ViewMailResistEn.class.getName(), tap(R.id.mailSetting).getComponent().getClassName());
		assertEquals(ViewTOPMultiBanner.class.getName(), tap(R.id.buttonToMenuTop).getComponent().getClassName());
	}

	/** The name change refuses empty, too long and non-ASCII names with a dialog, and saves a good one. */
	@Test
	public void nameChangeChecksTheNames() throws Exception {
		// The name screen is launched from the intent that the settings button actually started,
		// so it gets the same extras the app passes.
		Activity settings = Host.launch(ViewEnum.SETTING.getIntent(context));
		settings.findViewById(R.id.changePlayName).performClick();
		Activity names = Host.launch(Host.nextStarted());

		// Both the empty last name and the 11-letter first name get INCORRECT_NAME_MSG. "Réed" has
		// a non-ASCII é, so it gets the other message, INCORRECT_NAME_ERROR_MSG.
		assertEquals(define.INCORRECT_NAME_MSG.toString(), refused(names, "", "Kai"));
		assertEquals(define.INCORRECT_NAME_MSG.toString(), refused(names, "Reed", "Maximiliana"));
		assertEquals(define.INCORRECT_NAME_ERROR_MSG.toString(), refused(names, "Réed", "Kai"));
		// After the three refusals, the stored last name is still read as "Reed".
		assertEquals("Reed", ApiPreferences.loadPlayLastName(context));

		// " Lee " is typed with spaces around it and stored as "Lee", so the name is trimmed
		// before it is saved.
		type(names, " Lee ", "Ann");
		names.findViewById(R.id.okButton).performClick();
		Host.settle();
		Intent done = Host.nextStarted();
		assertEquals(ViewNameResistCompleate.class.getName(), done.getComponent().getClassName());
		assertEquals(2, done.getIntExtra("put_extra_change_name_bar", 0));
		assertEquals("Lee", ApiPreferences.loadPlayLastName(context));
		assertEquals("Ann", ApiPreferences.loadPlayFirstName(context));
	}

	/** The button tapped on a freshly opened settings screen: the screen it starts. */
	private Intent tap(int button) throws Exception {
		Activity settings = Host.launch(ViewEnum.SETTING.getIntent(context));
		settings.findViewById(button).performClick();
		Host.settle();
		// If the settings screen stays open after any of these buttons, this fails.
		assertTrue(settings.isFinishing());
		return Host.nextStarted();
	}

	/** The message of the dialog the names are refused with; the dialog is closed again. */
	private static String refused(Activity names, String last, String first) {
		type(names, last, first);
		names.findViewById(R.id.okButton).performClick();
		Host.settle();
		// A refused name must start no screen, so nextStarted has nothing to return.
		assertNull(Host.nextStarted());
		AlertDialog dialog = (AlertDialog) Host.waitingDialog();
		String message = ((TextView) dialog.findViewById(R.id.layoutText)).getText().toString();
		// The positive button dismisses the dialog so the name screen takes input again for the
		// next call.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		return message;
	}

	/**
	 * Writes both fields exactly as given, with no trimming, so spaces reach the screen as typed.
	 */
	private static void type(Activity names, String last, String first) {
		((EditText) names.findViewById(R.id.editTextLastName)).setText(last);
		((EditText) names.findViewById(R.id.editTextFirstName)).setText(first);
	}
}
