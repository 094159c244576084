package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** Data transfer from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewWebTransferTest {

	private static final String PAGE = Host.SERVER + "/cgi-bin/appli/transfer_playhistory.cgi";

	/** The page's take-over link makes its old_uid the app's user, which the next start keeps as a legal user. */
	@Test
	public void takenOverUserStaysAfterTheNextStart() throws Exception {
		Host.started();
		Context context = RuntimeEnvironment.getApplication();
		Activity settings = Host.launch(ViewEnum.SETTING.getIntent(context));
		settings.findViewById(R.id.takeOverPlayData).performClick();
		WebView page = Host.launch(Host.nextStarted()).findViewById(R.id.transferWebView);
		assertEquals(PAGE + "?dlap_uid=" + ApiConnectMgr.pass("U0000001"), shadowOf(page).getLastLoadedUrl());

		// A step of the page without an old user id loads in the page and changes no user.
		Host.follow(page, PAGE + "?transfer_uid=T0000001");
		assertEquals(PAGE + "?transfer_uid=T0000001", shadowOf(page).getLastLoadedUrl());
		assertEquals("U0000001", ApiPreferences.loadAplUid(context));
		Host.follow(page, PAGE + "?transfer_uid=T0000001&old_uid=U0000009");
		assertEquals("U0000009", ApiPreferences.loadAplUid(context));
		Host.follow(page, PAGE + "?view_id=1&se_id=2");
		assertEquals(ViewTOPMultiBanner.class.getName(), Host.nextStarted().getComponent().getClassName());

		GameServer.requests.clear();
		Host.launch(Host.launcher());
		assertEquals(ViewMovie.class.getName(), Host.nextStarted().getComponent().getClassName());
		// The start checks (and reports) before it opens the movie.
		assertTrue(GameServer.requests.stream().noneMatch(r -> r.path().endsWith("/transfer_illegal_user_handler.cgi")));
		assertEquals("U0000009", ApiPreferences.loadAplUid(context));
	}

	/** A mail link on the page opens the mail app and the app closes. */
	@Test
	public void mailLinkOpensTheMailApp() throws Exception {
		Host.started();
		Activity transfer = Host.launch(ViewEnum.TRANSFER.getIntent(RuntimeEnvironment.getApplication()));
		Host.follow(transfer.findViewById(R.id.transferWebView), "mailto:support@example.com");
		Intent mail = Host.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:support@example.com"), mail.getData());
		assertTrue(transfer.isFinishing());
	}
}
