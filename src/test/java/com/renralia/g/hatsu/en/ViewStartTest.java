package com.renralia.g.hatsu.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gcm.GCMRegistrar;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncTransfer;
import com.renralia.function.FuncV2Player;
import com.renralia.g.define.define;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ViewStartTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.device();
	}

	/** First launch: defaults, fraud check, user and transfer ids, GCM, the ad page; the next launch goes to the movie. */
	@Test
	public void firstLaunchRegistersAndOpensTheAdPageAndTheNextGoesToTheMovie() throws Exception {
		FuncV2Player.setProvide(context, true);
		Activity start = Host.launch(Host.launcher());

		assertFalse("feature defaults", FuncV2Player.isProvide(context));
		assertTrue(Host.request("/ps_en/bin/errorreport.php").body().contains("genuine=0"));
		String uid = ApiPreferences.loadAplUid(context);
		assertTrue(uid, uid.matches("U\\d{7}"));
		assertEquals("M" + uid.substring(1), FuncTransfer.loadTransferMainId(context));
		assertEquals("S" + uid.substring(1), FuncTransfer.loadTransferSubId(context));
		String registrationId = GCMRegistrar.getRegistrationId(context);
		assertFalse(registrationId.isEmpty());
		assertEquals("", FuncPreferences.getPreferences(context).getString(define.DEVICE_TOKEN, ""));

		Intent ad = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertTrue(ad.getDataString().startsWith(define.URL_AD + "?ada="));
		String ada = ad.getData().getQueryParameter("ada");
		assertEquals(uid, new JSONObject(new String(ApiConnectMgr.decode(ada.getBytes()), "SJIS")).getString("dlap_uid"));
		assertTrue(start.isFinishing());
		assertNull(Host.front());

		GameServer.requests.clear();
		Host.launch(Host.launcher());
		assertEquals(registrationId, FuncPreferences.getPreferences(context).getString(define.DEVICE_TOKEN, ""));
		assertEquals(uid, ApiPreferences.loadAplUid(context));
		assertTrue("no new user id", GameServer.requests.stream().noneMatch(r -> r.path().endsWith("transfer_user_id_create.cgi")));
		assertEquals(ViewEnum.MOVIE.getIntent(context).getComponent(), Host.nextStarted().getComponent());
	}

	/** The registration id GCM gave on one start is saved on the next and sent with the TOP's status request. */
	@Test
	public void pushTokenReachesTheServerWithTheTopStatus() throws Exception {
		Host.started();
		Host.top();
		GameServer.requests.clear();
		Host.top();
		assertNotNull(Host.request("/appli_get_status2.cgi", "\"push_token\":\"" + GCMRegistrar.getRegistrationId(context) + "\""));
	}

	/** A link of the manifest's scheme without an "@" is ignored; one with an address saves it, and its dialog's OK moves on. */
	@Test
	public void mailLinkSavesTheAddressAndItsDialogMovesOn() throws Exception {
		ApiPreferences.saveFirstActivateFlg(context, true);
		Host.launch(link("com.renralia.g.hatsu.en://no-address"));
		assertEquals("", ApiPreferences.loadMailAddress(context));
		assertNull(Host.waitingDialog());
		assertEquals(ViewEnum.MOVIE.getIntent(context).getComponent(), Host.nextStarted().getComponent());

		Host.launch(link("com.renralia.g.hatsu.en://reader@example.com"));
		assertEquals("reader@example.com", ApiPreferences.loadMailAddress(context));
		assertTrue(Host.texts(Host.waitingDialog().getWindow().getDecorView()).contains("reader@example.com"));
		assertFalse(Host.hasStarted());
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ViewEnum.MOVIE.getIntent(context).getComponent(), Host.nextStarted().getComponent());
	}

	/** With less free space than the threshold the start shows the memory dialog, whose OK moves on. */
	@Test
	public void lowMemoryShowsTheMemoryDialog() throws Exception {
		ApiPreferences.saveFirstActivateFlg(context, true);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 100, 100);
		Host.launch(Host.launcher());
		assertTrue(Host.texts(Host.waitingDialog().getWindow().getDecorView()).contains(define.CONNECT_MEMORY_CHECK));
		assertFalse(Host.hasStarted());
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ViewEnum.MOVIE.getIntent(context).getComponent(), Host.nextStarted().getComponent());
	}

	/** A failed user-id request offers a retry; once the server is back, the retry gets the user id. */
	@Test
	public void failedUserIdRequestIsRetried() throws Exception {
		GameServer.stop();
		try {
			Host.launch(Host.launcher());
			assertTrue(Host.texts(Host.waitingDialog().getWindow().getDecorView()).contains(define.CONNECT_RETRY));
			assertEquals("", ApiPreferences.loadAplUid(context));
		} finally {
			GameServer.start();
		}
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ApiPreferences.loadAplUid(context).matches("U\\d{7}"));
		assertNotNull(Host.nextStarted());
	}

	/** The intent the system builds for a link, resolved through the manifest. */
	private Intent link(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		String activity = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		return intent.setClassName(context, activity);
	}
}
