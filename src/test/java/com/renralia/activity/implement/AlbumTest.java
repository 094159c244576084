/*
 * Exercises the album screens, from the character and story selects into their web-based still
 * lists, whose link clicks turn into new activities. Each test launches a screen with a season id,
 * clicks a selection and checks the next started Intent before launching it. For web pages it
 * checks the URL loaded, then feeds a link to Host.follow. Host.started runs before every test,
 * and the failing-server test puts a canned reply into GameServer.replies and clears it in
 * finally.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.renralia.activity.ViewEnum;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** The album (characters, extra stories) and its still lists, with saving a still. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.started();
	}

	/** The season select's album button: a character opens its still list, whose still is saved to the device. */
	@Test
	public void characterAlbumOpensTheStillListThatSavesAStill() throws Exception {
		// Season 1 arrives as put_extra_season_id; clicking the second character passes season
		// chara id 2 on to the still list.
		Activity album = Host.launch(ViewEnum.ALBUM_CHARA_SELECT.getIntent(context).putExtra("put_extra_season_id", 1));
		album.findViewById(R.id.selectChara2).performClick();
		Intent next = Host.nextStarted();
		assertEquals(ViewWebStillList.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("put_extra_season_chara_id", 0));

		WebView web = Host.launch(next).findViewById(R.id.albumWebView);
		// The still list URL is built from the user id, the season and the character id taken from
		// the intent.
		assertEquals(Host.SERVER + "/cgi-bin/appli/view_still_list.cgi?dlap_uid=U0000001&season_id=1&season_chara_id=2",
				shadowOf(web).getLastLoadedUrl());
		// Earlier requests are dropped, so the download looked up below can only come from saving
		// the still.
		GameServer.requests.clear();
		Host.follow(web, Host.STILL);
		// Following the still link first asks with an IMG_SAVE_TITLE dialog. The positive answer
		// downloads the image, writes still01.png into the public Pictures folder and then shows a
		// second dialog reporting completion.
		assertTrue(Host.texts(Host.waitingDialog().getWindow().getDecorView()).contains(define.IMG_SAVE_TITLE.toString()));
		((AlertDialog) Host.waitingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertNotNull(Host.request("/v3/common/img/download/ggl/still01.png", ""));
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "still01.png").isFile());
		assertTrue(Host.texts(Host.waitingDialog().getWindow().getDecorView()).contains(define.IMG_SAVE_COMPLEATE.toString()));

		// view_id 6 leads back to the season album, carrying season 1 from before and story id 2,
		// matching se_id in the link.
		Host.follow(web, Host.SERVER + "/cgi-bin/appli/view_still_list.cgi?view_id=6&se_id=2");
		Intent back = Host.nextStarted();
		assertEquals(ViewAlbumSeason.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("put_extra_season_id", 0));
		assertEquals(2, back.getIntExtra("put_extra_story_id", 0));
	}

	/** A character list that is not JSON shows the application error, which leads to the error screen. */
	@Test
	public void characterListThatIsNotJsonShowsTheError() throws Exception {
		// The reply to appli_get_chara_for_season becomes plain text, so reading it as JSON fails.
		GameServer.replies.put("appli_get_chara_for_season", "Service Unavailable");
		try {
			Host.launch(ViewEnum.ALBUM_CHARA_SELECT.getIntent(context).putExtra("put_extra_season_id", 1));
			assertTrue(Host.texts(Host.waitingDialog().getWindow().getDecorView()).contains(define.APPLI_ERROR));
			Host.answer(DialogInterface.BUTTON_POSITIVE);
			assertEquals(ViewEnum.ERROR.getIntent(context).getComponent(), Host.nextStarted().getComponent());
		} finally {
			// replies is shared static state; clearing it in finally keeps this reply from
			// reaching other tests even when an assert fails.
			GameServer.replies.clear();
		}
	}

	/** Season 4's album: a story opens its still list, whose links lead to the story's introduction and back. */
	@Test
	public void storyAlbumOpensTheStillListOfTheStory() throws Exception {
		// Season 4's second story carries gstory type 402, which appears both as the intent extra
		// and as gstory_id in the page URL.
		Activity album = Host.launch(ViewEnum.ALBUM_STORY_SELECT.getIntent(context).putExtra("put_extra_season_id", 4));
		album.findViewById(R.id.selectStory2).performClick();
		Intent next = Host.nextStarted();
		assertEquals(ViewWebStillListExtra.class.getName(), next.getComponent().getClassName());
		assertEquals(402, next.getIntExtra("put_extra_gstory_type_id", 0));

		WebView web = Host.launch(next).findViewById(R.id.albumExtraWebView);
		assertEquals(Host.SERVER + "/cgi-bin/appli/view_still_list_extra.cgi?dlap_uid=U0000001&gstory_id=402",
				shadowOf(web).getLastLoadedUrl());
		// view_id 9 opens the story's introduction with type 402 and season 4.
		Host.follow(web, Host.SERVER + "/cgi-bin/appli/view_still_list_extra.cgi?view_id=9&se_id=1");
		Intent intro = Host.nextStarted();
		assertEquals(ViewStoryIntroductionExtra.class.getName(), intro.getComponent().getClassName());
		assertEquals(402, intro.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(4, intro.getIntExtra("put_extra_season_id", 0));

		// The still list is relaunched from the same intent before the second link; view_id 10
		// leads back to ViewAlbumExtra with the same story type.
		web = Host.launch(next).findViewById(R.id.albumExtraWebView);
		Host.follow(web, Host.SERVER + "/cgi-bin/appli/view_still_list_extra.cgi?view_id=10&se_id=2");
		Intent back = Host.nextStarted();
		assertEquals(ViewAlbumExtra.class.getName(), back.getComponent().getClassName());
		assertEquals(402, back.getIntExtra("put_extra_gstory_type_id", 0));
	}
}
