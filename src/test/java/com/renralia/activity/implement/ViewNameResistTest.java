/*
 * Checks the name entry screen in its two uses, chosen by put_extra_change_name_bar. Value 1 is
 * the first run, which goes on to the first TOP. Value 2 comes from the settings and goes through
 * a completion screen to the TOP. tapOk fills both fields and presses OK, after which a test reads
 * the dialog texts and checks which fields carry the input error color. The screen under test sits
 * in a field so the helpers can reach it.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewNameResistTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private Activity screen;

	@Before
	public void setUp() {
		Host.device();
		Host.afterStart();
	}

	/** Empty, too long and non-ASCII names are refused with their dialogs and highlighted fields; a good one is saved. */
	@Test
	public void firstRunChecksTheNamesThenSavesThemAndGoesToTheFirstTop() throws Exception {
		screen = Host.launch(ViewEnum.NAME_RESIST.getIntent(context).putExtra("put_extra_change_name_bar", 1));
		// Both names empty: INCORRECT_NAME_MSG shows and both fields are highlighted.
		tapOk("", "");
		assertTrue(dialogTexts().contains(define.INCORRECT_NAME_MSG));
		assertTrue(highlighted(R.id.editTextLastName) && highlighted(R.id.editTextFirstName));
		Host.answer(DialogInterface.BUTTON_POSITIVE);

		// Only the first name is refused: 11 letters is too long while the 4-letter last name
		// passes, so the accepted length is at least 4 and below 11.
		tapOk("Reed", "Christopher");
		assertTrue(dialogTexts().contains(define.INCORRECT_NAME_MSG));
		assertTrue(highlighted(R.id.editTextFirstName));
		assertFalse(highlighted(R.id.editTextLastName));
		Host.answer(DialogInterface.BUTTON_POSITIVE);

		// é is non-ASCII and gets its own message, INCORRECT_NAME_ERROR_MSG; after three refusals
		// nothing has started and no first name is saved.
		tapOk("Reed", "Jos\u00e9");
		assertTrue(dialogTexts().contains(define.INCORRECT_NAME_ERROR_MSG));
		assertTrue(highlighted(R.id.editTextFirstName));
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(Host.hasStarted());
		assertEquals("", ApiPreferences.loadPlayFirstName(context));

		// Spaces around the first name are trimmed before it is saved, and no dialog appears.
		tapOk("Reed", " Kai ");
		assertNull(Host.waitingDialog());
		assertEquals("Reed", ApiPreferences.loadPlayLastName(context));
		assertEquals("Kai", ApiPreferences.loadPlayFirstName(context));
		assertEquals(ViewEnum.TOP_FIRST.getIntent(context).getComponent(), Host.nextStarted().getComponent());
	}

	/** From the settings the new name is saved and the completion screen leads back to the TOP. */
	@Test
	public void fromTheSettingsItGoesThroughTheCompletionScreen() throws Exception {
		// The tutorial flag is set beforehand; with bar value 2 the save leads to
		// NAME_RESIST_COMPLEATE, which keeps the value 2.
		ApiPreferences.saveTutorialFlg(context, true);
		screen = Host.launch(ViewEnum.NAME_RESIST.getIntent(context).putExtra("put_extra_change_name_bar", 2));
		tapOk("Reed", "Mia");
		assertEquals("Mia", ApiPreferences.loadPlayFirstName(context));
		Intent next = Host.nextStarted();
		assertEquals(ViewEnum.NAME_RESIST_COMPLEATE.getIntent(context).getComponent(), next.getComponent());
		assertEquals(2, next.getIntExtra("put_extra_change_name_bar", 0));

		Host.launch(next).findViewById(R.id.okButton).performClick();
		Host.settle();
		assertEquals(ViewEnum.TOP.getIntent(context).getComponent(), Host.nextStarted().getComponent());
	}

	private void tapOk(String lastName, String firstName) {
		((EditText) screen.findViewById(R.id.editTextLastName)).setText(lastName);
		((EditText) screen.findViewById(R.id.editTextFirstName)).setText(firstName);
		screen.findViewById(R.id.okButton).performClick();
		Host.settle();
	}

	/**
	 * A field counts as highlighted only when its background is a ColorDrawable in
	 * input_error_color; any other background is not.
	 */
	private boolean highlighted(int field) {
		return screen.findViewById(field).getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) screen.findViewById(field).getBackground()).getColor() == context.getColor(R.color.input_error_color);
	}

	/**
	 * Texts of the dialog now shown; with no dialog, waitingDialog gives null and the call on it
	 * fails.
	 */
	private static List<String> dialogTexts() {
		return Host.texts(Host.waitingDialog().getWindow().getDecorView());
	}
}
