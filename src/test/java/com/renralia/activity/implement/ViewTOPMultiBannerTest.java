/*
 * Tests the multi-banner TOP screen: status loading, the banners, the popup banner and the news,
 * the menu buttons, the plain layout used when the multi-banner feature is off, and the extra
 * banner shown after a cleared fourth-season story. setUp parses the saved status reply into
 * status, so a test can change fields and put the result into GameServer.replies, which tearDown
 * clears. launchTop opens the TOP as the first download does. tap checks that a menu button starts
 * its screen and finishes the TOP. Banners are identified by bitmap width: 300 for link banners
 * and 500 for the popup.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.function.FuncMultiBanner;
import com.renralia.function.FuncPreferences;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ViewTOPMultiBannerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The player's uid from Host.afterStart, expected inside the news URL.
	 */
	private String uid;
	/**
	 * JSONObject.put changes this object and returns it, so a chain of put calls followed by
	 * toString gives the changed reply.
	 */
	private JSONObject status;

	@Before
	public void setUp() throws Exception {
		Host.device();
		uid = Host.afterStart();
		// The file is read again for every test, so changes one test makes to status never carry
		// over.
		status = new JSONObject(Files.readString(Paths.get("stubs/server/data/appli_get_status2.json")));
	}

	@After
	public void tearDown() {
		GameServer.replies.clear();
	}

	/** Status, the two banners, the popup banner over the news, its close, then the news page and its close. */
	@Test
	public void showsTheBannersThePopupAndThenTheNews() throws Exception {
		// news_flag "1" makes the news appear, but only after the popup closes.
		GameServer.replies.put("appli_get_status2", status.put("news_flag", "1").toString());
		Activity top = launchTop();
		assertNotNull(Host.request("appli_check_status.cgi"));
		// With the feature on, the status request body has banner_pattern_type 2.
		assertTrue(Host.request("appli_get_status2.cgi").body().contains("\"banner_pattern_type\":2"));
		assertEquals(1, ApiPreferences.loadUpdateDate(context));
		assertEquals(300, bitmapWidth(top, R.id.button_top_eachlink2));
		assertEquals(300, bitmapWidth(top, R.id.button_top_eachlink3));
		assertEquals(500, bitmapWidth(top, R.id.popup_banner));
		// Showing the popup saves a display time, so the saved value is above zero.
		assertTrue(FuncPreferences.loadPopupbannerDispDate(context) > 0);
		assertNull("the news waits under the popup", top.findViewById(R.id.newsWebView));

		// Closing the popup brings up the news page for "news01" with the uid, and saves the news
		// flag 1.
		top.findViewById(R.id.browser_back).performClick();
		Host.settle();
		assertNull(top.findViewById(R.id.popup_banner));
		WebView news = top.findViewById(R.id.newsWebView);
		assertEquals(String.format(define.url_news, "news01", uid), shadowOf(news).getLastLoadedUrl());
		assertEquals(1, ApiPreferences.loadAppliNewsFlag(context));

		// Closing the news removes its web view and leaves the dark overlay invisible.
		top.findViewById(R.id.buttonClose).performClick();
		Host.settle();
		assertNull(top.findViewById(R.id.newsWebView));
		assertEquals(View.INVISIBLE, top.findViewById(R.id.imageBlackPermeation).getVisibility());
	}

	/** Each menu button opens its screen; info opens the news, catalog and banner ask and then open outside. */
	@Test
	public void menuButtonsOpenTheirScreens() throws Exception {
		// Stored before any TOP in this test is launched. The test before this one covers the case
		// where no time was saved and the popup shows.
		FuncPreferences.savePopupbannerDispDate(context, System.currentTimeMillis());
		// The story button goes to the genre screen with season 1.
		assertEquals(1, tap(R.id.button_top_story, ViewEnum.GENRE).getIntExtra("put_extra_season_id", 0));
		tap(R.id.buuton_top_procon, ViewEnum.CONTINUE);
		tap(R.id.button_top_option, ViewEnum.SETTING);
		tap(R.id.button_top_help, ViewEnum.HELP);

		Activity top = launchTop();
		top.findViewById(R.id.button_top_info).performClick();
		Host.settle();
		assertEquals(String.format(define.url_news, "news01", uid), shadowOf((WebView) top.findViewById(R.id.newsWebView)).getLastLoadedUrl());
		top.findViewById(R.id.buttonClose).performClick();
		top.findViewById(R.id.button_top_catalog).performClick();
		Host.settle();
		// The catalog asks first; after the positive answer two intents follow: the TOP again,
		// then one whose data is the catalog URL.
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ViewTOPMultiBanner.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals("http://catalog.example/index/?", Host.nextStarted().getDataString());

		launchTop().findViewById(R.id.button_top_eachlink2).performClick();
		Host.settle();
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ViewTOPMultiBanner.class.getName(), Host.nextStarted().getComponent().getClassName());
		// The second link banner opens the lead_url_2 value from the status reply.
		assertEquals(status.getString("lead_url_2"), Host.nextStarted().getDataString());
	}

	/** Without the multi-banner feature the plain TOP layout shows the one banner, and its menu works. */
	@Test
	public void plainLayoutWithoutMultiBanner() throws Exception {
		// With the feature off, the single banner takes its image and link from the second
		// banner's fields in status.
		FuncMultiBanner.setProvide(context, false);
		GameServer.replies.put("appli_get_status2", status.put("lead_img_path", status.get("lead_img_path_2"))
				.put("lead_url", status.get("lead_url_2")).toString());
		Activity top = launchTop();
		assertNull(top.findViewById(R.id.button_top_eachlink2));
		// Without the feature, the status request leaves banner_pattern_type out.
		assertFalse(Host.request("appli_get_status2.cgi").body().contains("banner_pattern_type"));
		assertEquals(View.VISIBLE, top.findViewById(R.id.button_top_eachlink).getVisibility());
		assertEquals(300, bitmapWidth(top, R.id.button_top_eachlink));
		top.findViewById(R.id.button_top_story).performClick();
		Host.settle();
		assertEquals(ViewEnum.GENRE.getIntent(context).getComponent(), Host.nextStarted().getComponent());
	}

	/** After a cleared story of the fourth season the popup shows the extra banner, and its link opens that banner's page. */
	@Test
	public void extraBannerLinkOpensItsOwnPage() throws Exception {
		ApiPreferences.saveUpdateDate(context, 1);
		// The update date 1 is saved first. clear_flag together with season 4 makes the TOP ask
		// for the link info.
		Activity top = Host.launch(ViewEnum.TOP.getIntent(context).putExtra("clear_flag", true).putExtra("put_extra_season_id", 4));
		assertNotNull(Host.request("appli_lead_get_link_info.cgi"));
		top.findViewById(R.id.eachlink).performClick();
		Host.settle();
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ViewTOPMultiBanner.class.getName(), Host.nextStarted().getComponent().getClassName());
		// The link opens the view_pg.cgi page for banner_7 after the positive answer.
		assertEquals("http://hatsu.ggl.renralia-example.com/v3/ggl/cgi-bin/appli/view_pg.cgi?tf=banner_7", Host.nextStarted().getDataString());
	}

	/** The TOP as the first download leaves for it. */
	private Activity launchTop() throws Exception {
		// The download-finished flag opens the TOP as it is right after the first download.
		return Host.launch(ViewEnum.TOP.getIntent(context).putExtra("put_extra_dl_finish_flag", true));
	}

	/** Taps a menu button on a new TOP, which must start the screen given and close. */
	private Intent tap(int button, ViewEnum screen) throws Exception {
		Activity top = launchTop();
		top.findViewById(button).performClick();
		Host.settle();
		Intent next = Host.nextStarted();
		assertEquals(screen.getIntent(context).getComponent(), next.getComponent());
		// The TOP must be closing once the next screen has started.
		assertTrue(top.isFinishing());
		return next;
	}

	private static int bitmapWidth(Activity activity, int view) {
		// The casts assume an ImageView holding a BitmapDrawable. The result is the bitmap's pixel
		// width.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(view)).getDrawable()).getBitmap().getWidth();
	}
}
