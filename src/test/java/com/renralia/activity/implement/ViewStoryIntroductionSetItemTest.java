/*
 * Walks the set-item path that starts from season story 101. Its bundle button opens the set-item
 * introduction for genre 8 and story 801. On that screen the buy button first asks through a
 * dialog: the negative answer starts nothing, and the positive answer starts billing for product
 * p801. The back button returns to the season introduction of story 101. The test calls
 * Host.started itself, because this class has no setup method.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.renralia.activity.ViewEnum;
import com.renralia.api.billing.BillingMain;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewStoryIntroductionSetItemTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void setItemOfAStoryIsBoughtAfterAskingAndLeadsBackToTheStory() throws Exception {
		Host.started();
		Activity story = Host.launch(ViewEnum.CHARACTER_INTRO.getIntent(context).putExtra("put_extra_season_id", 1)
				.putExtra("put_extra_genre_id", 1).putExtra("put_extra_gstory_type_id", 101));
		Host.pageLoaded(story, R.id.storyIntroWebView);
		Host.tap(story, R.id.buttonBundle);
		Intent setItem = Host.nextStarted();
		assertEquals(ViewStoryIntroductionSetItem.class.getName(), setItem.getComponent().getClassName());
		// The set item belonging to story 101 is opened as genre 8, story 801.
		assertEquals(8, setItem.getIntExtra("put_extra_genre_id", 0));
		assertEquals(801, setItem.getIntExtra("put_extra_gstory_type_id", 0));

		// The set-item screen is launched from the exact intent the bundle button started.
		Activity intro = Host.launch(setItem);
		Host.pageLoaded(intro, R.id.storyIntroWebView);
		Host.tap(intro, R.id.buttonBuyStory);
		((AlertDialog) Host.waitingDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle();
		// Declining in the dialog must leave no screen started.
		assertNull(Host.nextStarted());
		// A second tap brings up a new dialog, and the positive answer there starts billing.
		Host.tap(intro, R.id.buttonBuyStory);
		((AlertDialog) Host.waitingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		Intent billing = Host.nextStarted();
		assertEquals(BillingMain.class.getName(), billing.getComponent().getClassName());
		assertEquals(8, billing.getIntExtra("put_extra_genre_id", 0));
		// The product number follows the pattern "p" plus the story id, here "p801".
		assertEquals("p801", billing.getStringExtra("put_extra_product_number"));

		// A fresh launch lets the back button be tested on an unused screen.
		intro = Host.launch(setItem);
		Host.pageLoaded(intro, R.id.storyIntroWebView);
		Host.tap(intro, R.id.buttonReturnStoryIntro);
		Intent back = Host.nextStarted();
		assertEquals(ViewStoryIntroductionSeason.class.getName(), back.getComponent().getClassName());
		// The way back leads to story 101, the story the set item was opened from.
		assertEquals(101, back.getIntExtra("put_extra_gstory_type_id", 0));
	}
}
