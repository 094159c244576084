/*
 * Runs purchases started from the story introduction screens: a test opens an introduction, marks
 * its page loaded, taps a buy button and launches the billing intent that tap records.
 * ShadowIabHelper.paid decides whether the buy flow returns a paid purchase, and GameServer.paid
 * whether the server confirms it; GameServer also records the billing PHP requests, read through
 * posted. Both flags are static, so tearDown clears them after every test, and setUp starts each
 * test from Host.started.
 */
package com.renralia.api.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.renralia.activity.ViewEnum;
import com.renralia.activity.implement.ViewStoryIntroductionExtra;
import com.renralia.activity.implement.ViewStoryIntroductionSeason;
import com.renralia.activity.implement.ViewWebChapter;
import com.renralia.api.billing.util.ShadowIabHelper;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BillingMainTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.started();
	}

	@After
	public void tearDown() {
		ShadowIabHelper.paid = false;
		GameServer.paid = false;
	}

	/** The billing screen as the buy button of an introduction opens it. */
	private Intent billingFrom(Intent introIntent, int webViewId, int buyButton) throws Exception {
		// Returns the intent the buy tap recorded without launching it, so a test can set the paid
		// flags before the billing screen runs.
		Activity intro = Host.launch(introIntent);
		Host.pageLoaded(intro, webViewId);
		Host.tap(intro, buyButton);
		return Host.nextStarted();
	}

	private Intent billingOfStory(int gstory) throws Exception {
		// Introduction of a season 1, genre 1 story with the given story type, bought through
		// buttonBuyStory.
		return billingFrom(ViewEnum.CHARACTER_INTRO.getIntent(context).putExtra("put_extra_season_id", 1)
				.putExtra("put_extra_genre_id", 1).putExtra("put_extra_gstory_type_id", gstory),
				R.id.storyIntroWebView, R.id.buttonBuyStory);
	}

	/**
	 * Requests whose path ends in /php/billing/<name>.php, in the order GameServer recorded them.
	 */
	private static List<GameServer.Request> posted(String name) {
		return GameServer.requests.stream().filter(r -> r.path().endsWith("/php/billing/" + name + ".php"))
				.collect(Collectors.toList());
	}

	@Test
	public void unpaidPurchaseEndsNotCompletedBackAtTheIntroduction() throws Exception {
		Host.launch(billingOfStory(101));
		// Launching the billing screen posts the receipt start with only the user id as its body.
		assertEquals("dlap_uid=U0000001", posted("comfirm_ggl_receipt_start").get(0).body());
		// Unpaid, no finish is posted and the screen returns to the introduction with the same
		// story and its product data.
		assertTrue(posted("comfirm_ggl_receipt_finish").isEmpty());
		Intent back = Host.nextStarted();
		assertEquals(ViewStoryIntroductionSeason.class.getName(), back.getComponent().getClassName());
		assertEquals(101, back.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals("p101", back.getStringExtra("put_extra_product_number"));
		assertEquals("button_buy101.png", back.getStringExtra("put_extra_buy_button"));
	}

	@Test
	public void paidPurchaseIsConfirmedAndOpensTheStoryOnce() throws Exception {
		Intent billing = billingOfStory(101);
		// The flags are set after billingOfStory and before the launch, so only the billing screen
		// sees a paid purchase.
		ShadowIabHelper.paid = true;
		GameServer.paid = true;
		Host.launch(billing);
		String finish = posted("comfirm_ggl_receipt_finish").get(0).body();
		assertTrue(finish.startsWith("dlap_uid=U0000001&purchase_data="));
		assertTrue(finish.contains("p101") && finish.contains("pid0001"));
		// The signature is ShadowIabHelper's signature- followed by the sku, p101.
		assertTrue(finish.endsWith("&signature_data=signature-p101&buy_temp_data=temp0001"));
		Intent chapters = Host.nextStarted();
		assertEquals(ViewWebChapter.class.getName(), chapters.getComponent().getClassName());
		assertEquals(1, chapters.getIntExtra("put_extra_season_id", 0));
		assertEquals(101, chapters.getIntExtra("put_extra_gstory_type_id", 0));
		// Idling the main looper runs anything still queued; the null that follows proves the
		// chapters are started only once.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Host.nextStarted());
	}

	@Test
	public void purchaseOpensWhatWasBought() throws Exception {
		// A substory opens its introduction again, now to be read.
		Intent billing = billingFrom(ViewEnum.STORY_INTRO.getIntent(context).putExtra("put_extra_season_id", 4)
				.putExtra("put_extra_gstory_type_id", 401).putExtra("put_extra_story_intro_back", 1),
				R.id.storyIntroExtraWebView, R.id.buyOrPaidButton);
		// The flags stay set for the rest of this test, so the set item bought below is paid too.
		ShadowIabHelper.paid = true;
		GameServer.paid = true;
		Host.launch(billing);
		Intent intro = Host.nextStarted();
		assertEquals(ViewStoryIntroductionExtra.class.getName(), intro.getComponent().getClassName());
		assertEquals(401, intro.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(1, intro.getIntExtra("put_extra_story_intro_back", 0));

		// A set item opens the chapters of the story it was offered with.
		Activity story = Host.launch(ViewEnum.CHARACTER_INTRO.getIntent(context).putExtra("put_extra_season_id", 1)
				.putExtra("put_extra_genre_id", 1).putExtra("put_extra_gstory_type_id", 101));
		Host.pageLoaded(story, R.id.storyIntroWebView);
		Host.tap(story, R.id.buttonBundle);
		Activity setItem = Host.launch(Host.nextStarted());
		Host.pageLoaded(setItem, R.id.storyIntroWebView);
		Host.tap(setItem, R.id.buttonBuyStory);
		((AlertDialog) Host.waitingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		// The intent recorded after confirming is the billing screen; launching it ends at the
		// chapters of story 101, the story the set item was offered with.
		Host.launch(Host.nextStarted());
		Intent chapters = Host.nextStarted();
		assertEquals(ViewWebChapter.class.getName(), chapters.getComponent().getClassName());
		assertEquals(101, chapters.getIntExtra("put_extra_gstory_type_id", 0));
	}

	@Test
	public void paymentTheServerDoesNotGiveEndsInAnError() throws Exception {
		Intent billing = billingOfStory(101);
		ShadowIabHelper.paid = true;
		Host.launch(billing);
		// With only ShadowIabHelper.paid set, the finish is still posted but GameServer does not
		// confirm it, so no screen is started.
		assertFalse(posted("comfirm_ggl_receipt_finish").isEmpty());
		assertNull(Host.nextStarted());
		AlertDialog error = (AlertDialog) Host.waitingDialog();
		// The error dialog's texts contain ERROR:207, and its positive button leads back to the
		// season introduction.
		assertTrue(Host.texts(error.getWindow().getDecorView()).toString().contains("ERROR:207"));
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals(ViewStoryIntroductionSeason.class.getName(), Host.nextStarted().getComponent().getClassName());
	}
}
