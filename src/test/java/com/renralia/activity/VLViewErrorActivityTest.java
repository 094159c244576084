/*
 * A single Robolectric test walks two activities in turn: the settings screen is launched with the
 * stored user id blanked, the intent it starts is taken from Host and launched itself, and the
 * error screen's contact button is tapped and settled before the next started intent is read.
 */
package com.renralia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renralia.activity.implement.ViewWebInquire;
import com.renralia.api.ApiPreferences;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The error screen: a screen without a user id shows it, and its button leads to the inquiry page. */
@RunWith(RobolectricTestRunner.class)
public class VLViewErrorActivityTest {

	@Test
	public void errorScreenLeadsToTheInquiry() throws Exception {
		Host.started();
		Context context = RuntimeEnvironment.getApplication();
		// An empty string is saved rather than the key removed; the test expects the settings
		// screen to count that as no user id and finish at once.
		ApiPreferences.saveAplUid(context, "");
		Activity settings = Host.launch(ViewEnum.SETTING.getIntent(context));
		assertTrue(settings.isFinishing());
		Intent error = Host.nextStarted();
		assertEquals(VLViewErrorActivity.class.getName(), error.getComponent().getClassName());

		Activity screen = Host.launch(error);
		// Both parts matter: the error screen must be in front and, unlike the settings screen,
		// must not close itself.
		assertTrue(Host.front() == screen && !screen.isFinishing());
		screen.findViewById(R.id.buttonContact).performClick();
		// Finishing and the started intent are checked only after the settle that follows the tap.
		Host.settle();
		assertTrue(screen.isFinishing());
		assertEquals(ViewWebInquire.class.getName(), Host.nextStarted().getComponent().getClassName());
	}
}
