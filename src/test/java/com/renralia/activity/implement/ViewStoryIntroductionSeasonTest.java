/*
 * Tests the season story introduction, reached either from the character select or by a link that
 * carries only the season, genre and story. It checks which buttons show, driven by the
 * free-reading and set-item flags and by the server's sale and buy flags. It also checks what each
 * button starts: the chapter list for free or bought reading, and billing for a purchase. shows
 * compares a button's bitmap with a stored image file, so the sale image and the normal buy image
 * can be told apart. GameServer.paid and FuncSetItem's provision setting change what the screen
 * offers, and paid is reset in finally.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.billing.BillingMain;
import com.renralia.function.FuncSetItem;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ViewStoryIntroductionSeasonTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.started();
	}

	/** The introduction as a link with only the story opens it (e.g. from the TOP news), loaded. */
	private Activity introOf(int gstory) throws Exception {
		// The intent has no buy, sale or display-flag extras, so whatever the buttons show must
		// come from the server's reply.
		Activity intro = Host.launch(ViewEnum.CHARACTER_INTRO.getIntent(context).putExtra("put_extra_season_id", 1)
				.putExtra("put_extra_genre_id", 1).putExtra("put_extra_gstory_type_id", gstory));
		Host.pageLoaded(intro, R.id.storyIntroWebView);
		return intro;
	}

	private boolean shows(Activity activity, int id, String file) throws Exception {
		// The casts assume an ImageButton holding a BitmapDrawable. sameAs compares both size and
		// pixels with the decoded image file.
		Bitmap shown = ((BitmapDrawable) ((ImageButton) activity.findViewById(id)).getDrawable()).getBitmap();
		return shown.sameAs(ApiBitmapByte.getBitmapFromByte(ApiBitmapByte.loadFileData(context, file)));
	}

	@Test
	public void freeStoryIsReadFreeOrBought() throws Exception {
		// Going through the character select gives the intent all the extras the select adds, such
		// as the buy image and the free and set-item flags.
		Activity select = Host.launch(ViewEnum.CHARACTER_SELECT.getIntent(context).putExtra("put_extra_season_id", 1));
		Host.tap(select, R.id.selectChara1);
		Intent fromSelect = Host.nextStarted();

		Activity intro = Host.launch(fromSelect);
		String page = Host.pageLoaded(intro, R.id.storyIntroWebView);
		// The profile page is loaded for story 101 of season 1.
		assertTrue(page.endsWith("/cgi-bin/appli/view_chara_profile.cgi?gstory_id=101&season_id=1"));
		assertTrue(intro.findViewById(R.id.buttonReadFree).isShown());
		assertTrue(intro.findViewById(R.id.buttonBundle).isShown());
		assertTrue(shows(intro, R.id.buttonBuyStory, "button_buy101.png"));
		Host.tap(intro, R.id.buttonReadFree);
		Intent chapters = Host.nextStarted();
		assertEquals(ViewWebChapter.class.getName(), chapters.getComponent().getClassName());
		// The chapter list receives the uid "U0000001" along with the season and story.
		assertEquals("U0000001", chapters.getStringExtra("put_extra_dlap_uid"));
		assertEquals(1, chapters.getIntExtra("put_extra_season_id", 0));
		assertEquals(101, chapters.getIntExtra("put_extra_gstory_type_id", 0));

		// A new launch from the same intent tests the buy button separately from the free-reading
		// path above.
		intro = Host.launch(fromSelect);
		Host.pageLoaded(intro, R.id.storyIntroWebView);
		Host.tap(intro, R.id.buttonBuyStory);
		Intent billing = Host.nextStarted();
		assertEquals(BillingMain.class.getName(), billing.getComponent().getClassName());
		assertEquals(101, billing.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals("p101", billing.getStringExtra("put_extra_product_number"));
		// For a season story the item id is the plain story id "101", unlike the prefixed id of
		// the extra season.
		assertEquals("101", billing.getStringExtra("put_extra_item_id"));
		assertEquals(1, billing.getIntExtra("put_extra_season_id", 0));
		assertEquals(1, billing.getIntExtra("put_extra_genre_id", 0));
		assertEquals("button_buy101.png", billing.getStringExtra("put_extra_buy_button"));
		// The set-item flag 1 from the select is passed on to billing.
		assertEquals(1, billing.getIntExtra("put_extra_set_item_display_flag", 0));
	}

	@Test
	public void flagsFromTheServerDecideTheButtons() throws Exception {
		// On sale: the genre's sale button, and billing is told.
		Activity intro = introOf(104);
		// Story 104 is on sale, so free reading is hidden and the buy button shows genre 1's sale
		// image.
		assertFalse(intro.findViewById(R.id.buttonReadFree).isShown());
		assertTrue(shows(intro, R.id.buttonBuyStory, "button_buy_sale_g01.png"));
		Host.tap(intro, R.id.buttonBuyStory);
		Intent billing = Host.nextStarted();
		assertEquals(BillingMain.class.getName(), billing.getComponent().getClassName());
		assertEquals(1, billing.getIntExtra("put_extra_sale_flag", 0));
		assertEquals("p104", billing.getStringExtra("put_extra_product_number"));

		// Not for sale (buy_flag 0), and no set item for this character.
		intro = introOf(105);
		// With buy_flag 0 the buy button has no click listener at all, and story 105 has no bundle
		// button.
		assertFalse(intro.findViewById(R.id.buttonBuyStory).hasOnClickListeners());
		assertFalse(intro.findViewById(R.id.buttonBundle).isShown());

		// Set items are offered only while that feature is provided.
		assertTrue(introOf(101).findViewById(R.id.buttonBundle).isShown());
		// Turning the feature off hides the bundle for story 101, which showed it one line
		// earlier.
		FuncSetItem.setProvide(context, false);
		assertFalse(introOf(101).findViewById(R.id.buttonBundle).isShown());
	}

	@Test
	public void boughtStoryOpensItsChapters() throws Exception {
		GameServer.paid = true;
		try {
			// For a bought story the screen starts the chapter list as soon as it is launched,
			// with no tap needed.
			Host.launch(ViewEnum.CHARACTER_INTRO.getIntent(context).putExtra("put_extra_season_id", 1)
					.putExtra("put_extra_genre_id", 1).putExtra("put_extra_gstory_type_id", 102));
			Intent chapters = Host.nextStarted();
			assertEquals(ViewWebChapter.class.getName(), chapters.getComponent().getClassName());
			assertEquals(102, chapters.getIntExtra("put_extra_gstory_type_id", 0));
		} finally {
			GameServer.paid = false;
		}
	}
}
