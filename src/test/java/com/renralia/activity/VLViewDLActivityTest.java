package com.renralia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class VLViewDLActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.device();
	}

	/** Movie to its end, title, then the policy dialogs, device registration and the first download. */
	@Test
	public void movieTitleAndFirstDownload() throws Exception {
		String uid = Host.afterStart();
		Activity movie = Host.launch(ViewEnum.MOVIE.getIntent(context));
		shadowOf((VideoView) movie.findViewById(R.id.titlevideoView1)).getOnCompletionListener().onCompletion(null);
		Host.settle();
		assertTrue(ApiPreferences.loadInitMovieFlg(context));
		Activity title = Host.launch(next(ViewEnum.TITLE));
		title.findViewById(R.id.titleBg).performClick();
		Host.settle();
		Activity dl = Host.launch(next(ViewEnum.FIRST_DOWNLOAD));
		assertNotNull(Host.request("appli_check_status.cgi"));

		click(R.id.imgButton_policyButton);
		WebView terms = (WebView) Host.waitingDialog().findViewById(R.id.webView_policy);
		assertEquals("http://license.prod.example/license/ggl//cgi-bin/view_license.cgi?from=hatsu_en",
				shadowOf(terms).getLastLoadedUrl());
		click(R.id.imgButton_closeButton);
		click(R.id.termsCheckBox);
		assertFalse(Host.waitingDialog().findViewById(R.id.imgButton_agreeButton).isClickable());
		click(R.id.privacyPolicyCheckBox);
		click(R.id.imgButton_agreeButton);
		click(R.id.imgButton_ok);
		assertTrue(Host.request("appli_reg_agreement.cgi").body().contains(uid));
		assertTrue(Host.request("identify_device.cgi").body().contains(uid));
		assertTrue(Host.request("appli_reg_device_ex.cgi").body().contains("device_time"));

		assertTrue(dialogTexts().contains(define.FIRST_GAMEDATA_DOWNLOAD));
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(Host.request("/init/bgm01.ogg"));
		assertTrue(context.getFileStreamPath("bgm01").length() > 0);
		assertEquals(1, ApiPreferences.loaddlDataVer(context, "bgm01.ogg"));
		assertEquals(View.VISIBLE, dl.findViewById(R.id.progressBarNormal).getVisibility());
		assertEquals(100, ((ProgressBar) dl.findViewById(R.id.progressBarNormal)).getProgress());
		assertEquals("100%", ((TextView) dl.findViewById(R.id.percent)).getText().toString());
		assertEquals(1, ApiPreferences.loadFirstDownloadFlag(context));
		assertEquals(1, next(ViewEnum.NAME_RESIST).getIntExtra("put_extra_change_name_bar", 0));
	}

	/** With the server down the status check offers four retries, then the connection error leads to the error screen. */
	@Test
	public void failedConnectionRetriesFourTimesThenShowsTheErrorScreen() throws Exception {
		Host.afterStart();
		GameServer.stop();
		try {
			Host.launch(ViewEnum.FIRST_DOWNLOAD.getIntent(context));
			for (int retry = 0; retry < 4; retry++) {
				assertTrue(dialogTexts().contains(define.CONNECT_RETRY));
				Host.answer(DialogInterface.BUTTON_POSITIVE);
			}
			assertTrue(dialogTexts().contains(define.CONNECT_ERROR));
			Host.answer(DialogInterface.BUTTON_POSITIVE);
			next(ViewEnum.ERROR);
		} finally {
			GameServer.start();
		}
	}

	/** A failed agreement registration offers a retry, which registers it once the server is back. */
	@Test
	public void failedAgreementRegistrationIsRetried() throws Exception {
		String uid = Host.afterStart();
		Host.launch(ViewEnum.FIRST_DOWNLOAD.getIntent(context));
		click(R.id.termsCheckBox);
		click(R.id.privacyPolicyCheckBox);
		click(R.id.imgButton_agreeButton);
		GameServer.stop();
		try {
			click(R.id.imgButton_ok);
			// The first-download dialog opens at once; the retry dialog opens when the registration fails.
			for (int wait = 0; wait < 250 && !dialogTexts().contains(define.CONNECT_RETRY); wait++) {
				Thread.sleep(20);
				Host.settle();
			}
			assertTrue(dialogTexts().contains(define.CONNECT_RETRY));
		} finally {
			GameServer.start();
		}
		Host.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.request("appli_reg_agreement.cgi").body().contains(uid));
	}

	/** A download list that is not JSON shows the data error and then the error screen; the app does not go on without its files. */
	@Test
	public void downloadListThatIsNotJsonShowsTheDataError() throws Exception {
		Host.afterStart();
		Host.launch(ViewEnum.FIRST_DOWNLOAD.getIntent(context));
		for (int id : new int[] { R.id.termsCheckBox, R.id.privacyPolicyCheckBox, R.id.imgButton_agreeButton, R.id.imgButton_ok }) {
			click(id);
		}
		GameServer.replies.put("appli_download_list", "Service Unavailable");
		try {
			Host.answer(DialogInterface.BUTTON_POSITIVE);
			assertTrue(dialogTexts().contains(define.DATA_ERROR));
			assertNull(Host.nextStarted());
			Host.answer(DialogInterface.BUTTON_POSITIVE);
			next(ViewEnum.ERROR);
			assertEquals(0, ApiPreferences.loadFirstDownloadFlag(context));
		} finally {
			GameServer.replies.clear();
		}
	}

	/** The screen is rebuilt from its saved state, as after a rotation, while a policy dialog shows; the policy dialog shows again. */
	@Test
	public void policyDialogSurvivesARebuiltScreen() throws Exception {
		Host.afterStart();
		Activity dl = Host.launch(ViewEnum.FIRST_DOWNLOAD.getIntent(context));
		click(R.id.termsCheckBox);
		Bundle state = new Bundle();
		new Instrumentation().callActivityOnSaveInstanceState(dl, state);
		Activity rebuilt = Robolectric.buildActivity(dl.getClass(), dl.getIntent()).setup(state).get();
		Host.settle();
		assertTrue(((DialogFragment) rebuilt.getFragmentManager().findFragmentByTag("policy_dialog")).getDialog().isShowing());
	}

	private static List<String> dialogTexts() {
		return Host.texts(Host.waitingDialog().getWindow().getDecorView());
	}

	/** Taps a view of the dialog that waits for the user, and settles. */
	private static void click(int id) {
		Dialog dialog = Host.waitingDialog();
		dialog.findViewById(id).performClick();
		Host.settle();
	}

	/** The next activity the app started, which must be the screen given. */
	private Intent next(ViewEnum screen) {
		Intent intent = Host.nextStarted();
		assertEquals(screen.getIntent(context).getComponent(), intent.getComponent());
		return intent;
	}
}
