package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.function.Func5Rocks;
import com.renralia.g.hatsu.en.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class View5RocksControlTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** With 5Rocks provided the start opens the control screen, which sets 5Rocks up, opens the movie and stays below it. */
	@Test
	public void startOpensTheControlScreenWhichOpensTheMovie() throws Exception {
		Host.device();
		ApiPreferences.saveFirstActivateFlg(context, true);
		// The start sets the feature defaults (5Rocks is off in this build), then waits on the mail-link
		// dialog; in a build that provides 5Rocks it is on from here.
		Host.launch(ViewEnum.START.getIntent(context).setAction(Intent.ACTION_VIEW)
				.setData(Uri.parse("com.renralia.g.hatsu.en://reader@example.com")));
		Func5Rocks.setProvide(context, true);
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		Intent next = Host.nextStarted();
		assertEquals(ViewEnum.FIVE_ROCKS_CONTROL.getIntent(context).getComponent(), next.getComponent());

		Activity control = Host.launch(next);
		assertTrue(Func5Rocks.isProvide(context));
		assertEquals(ViewEnum.MOVIE.getIntent(context).getComponent(), Host.nextStarted().getComponent());
		assertFalse(control.isFinishing());
		Func5Rocks.finish();
		assertTrue(control.isFinishing());
	}
}
