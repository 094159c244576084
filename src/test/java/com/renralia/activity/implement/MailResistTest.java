/*
 * Covers the mail registration screens. The English ones, reached from the settings and before a
 * chapter, store the address through ApiPreferences. The Japanese ViewMailResist and
 * ViewMailResistPreread ask for confirmation and then hand off to a mail app with a SENDTO intent.
 * Screens before a chapter get their story type and scenario from preread; registering or skipping
 * starts VLViewUnityActivity with those same ids, as assertStory checks. assertMailApp holds the
 * shared tail of the Japanese flow, and Host.started runs before each test.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renralia.activity.VLViewUnityActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.Host;
import com.renralia.g.hatsu.en.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** Mail registration: the English screens the app opens, and the Japanese ones a Japanese build opens. */
@RunWith(RobolectricTestRunner.class)
public class MailResistTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.started();
	}

	/** Settings' mail button: the address typed is saved with both mail flags, and the TOP opens. */
	@Test
	public void mailSettingSavesTheAddress() throws Exception {
		// The settings' mail button opens the English screen; sending saves the address, turns on
		// both mail flags and starts the TOP.
		Activity settings = Host.launch(ViewEnum.SETTING.getIntent(context));
		settings.findViewById(R.id.mailSetting).performClick();
		Activity mail = Host.launch(Host.nextStarted());
		((EditText) mail.findViewById(R.id.mailAddressEditText)).setText("kai@example.com");
		mail.findViewById(R.id.buttonSendMail).performClick();
		Host.settle();
		assertEquals(ViewTOPMultiBanner.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals("kai@example.com", ApiPreferences.loadMailAddress(context));
		assertTrue(ApiPreferences.loadMailMagagineFlag(context));
		assertTrue(ApiPreferences.loadCharaMailFlag(context));
	}

	/** Before a chapter: the address typed is saved and sent, and the story starts; skipping starts it without one. */
	@Test
	public void beforeReadingSavesTheAddressOrSkips() throws Exception {
		// Requests are cleared so that the status post found below must come from this
		// registration.
		GameServer.requests.clear();
		Activity mail = Host.launch(preread(ViewEnum.MAIL_RESIST_PREREAD.getIntent(context)));
		((EditText) mail.findViewById(R.id.mailAddressEditText)).setText("kai@example.com");
		mail.findViewById(R.id.mailRegist).performClick();
		Host.settle();
		assertStory(Host.nextStarted());
		assertEquals("kai@example.com", ApiPreferences.loadMailAddress(context));
		// The address is also posted to appli_get_status2.cgi; the lookup matches the path and a
		// fragment of the body.
		assertNotNull(Host.request("/appli_get_status2.cgi", "\"mail_address\":\"kai@example.com\""));

		// The saved address is emptied so that skipping can be seen to leave it empty rather than
		// keep the one from above.
		ApiPreferences.saveMailAddress(context, "");
		mail = Host.launch(preread(ViewEnum.MAIL_RESIST_PREREAD.getIntent(context)));
		mail.findViewById(R.id.notMailRegist).performClick();
		Host.settle();
		assertStory(Host.nextStarted());
		assertEquals("", ApiPreferences.loadMailAddress(context));
	}

	/** From the TOP to a chapter by the buttons and links; the privacy page and back keep the story the address then starts. */
	@Test
	public void privacyPageAndBackKeepTheStoryToRead() throws Exception {
		Activity top = Host.top();
		// The path runs from the TOP to the continue page, the story introduction, the free read
		// and the chapter page, then to the English screen before reading.
		Host.tap(top, R.id.browser_back);
		Host.tap(top, R.id.buuton_top_procon);
		// view_id 4 with gstory_id 101 leads to the story introduction.
		Host.follow(Host.launch(Host.nextStarted()).findViewById(R.id.continueWebView),
				Host.SERVER + "/cgi-bin/appli/view_continue.cgi?view_id=4&gstory_id=101&free_play_end_flag=0&genre_id=1&season_id=1&se_id=1");
		Activity intro = Host.launch(Host.nextStarted());
		Host.pageLoaded(intro, R.id.storyIntroWebView);
		Host.tap(intro, R.id.buttonReadFree);
		// view_id 7 with scenario 1001 and story 101 opens the screen before reading, checked by
		// class below.
		Host.follow(Host.launch(Host.nextStarted()).findViewById(R.id.chapterWebView),
				Host.SERVER + "/cgi-bin/appli/view_chapter.cgi?view_id=7&scenario_id=1001&gstory_id=101&se_id=1");
		Activity mail = Host.launch(Host.nextStarted());
		assertEquals(ViewMailResistPrereadEn.class, mail.getClass());
		Host.tap(mail, R.id.privacyPolicy);
		// Going back from the privacy page (view_id 13) gives a new screen before reading;
		// registering there still starts story 101, scenario 1001, so the ids survive the round
		// trip.
		Host.follow(Host.launch(Host.nextStarted()).findViewById(R.id.personalInfoWebView),
				Host.SERVER + "/cgi-bin/inquire/view_question.cgi?view_id=13");
		mail = Host.launch(Host.nextStarted());
		((EditText) mail.findViewById(R.id.mailAddressEditText)).setText("kai@example.com");
		Host.tap(mail, R.id.mailRegist);
		assertStory(Host.nextStarted());
	}

	/** An address with other than plain characters is refused with a dialog and not saved; a corrected one is taken. */
	@Test
	public void addressCheck() throws Exception {
		// A saved address is loaded into the field when the screen opens.
		ApiPreferences.saveMailAddress(context, "old@example.com");
		Activity mail = Host.launch(ViewEnum.MAIL_RESIST.getIntent(context));
		EditText address = mail.findViewById(R.id.mailAddressEditText);
		assertEquals("old@example.com", address.getText().toString());
		// The ï is outside plain characters, so sending is refused: nothing starts,
		// INCORRECT_MAIL_MSG shows, and the saved address stays the old one.
		address.setText("kaï@example.com");
		mail.findViewById(R.id.buttonSendMail).performClick();
		Host.settle();
		assertNull(Host.nextStarted());
		AlertDialog dialog = (AlertDialog) Host.waitingDialog();
		assertEquals(define.INCORRECT_MAIL_MSG.toString(), ((TextView) dialog.findViewById(R.id.layoutText)).getText().toString());
		assertEquals("old@example.com", ApiPreferences.loadMailAddress(context));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();

		// Once the dialog is closed, the same field takes a plain address and sending goes on to
		// the TOP.
		address.setText("kai@example.com");
		mail.findViewById(R.id.buttonSendMail).performClick();
		Host.settle();
		assertEquals(ViewTOPMultiBanner.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals("kai@example.com", ApiPreferences.loadMailAddress(context));
	}

	/** The Japanese mail setting: after the confirmation the mail app opens with the encoded user id, the flags as ticked. */
	@Test
	public void japaneseMailSettingOpensTheMailApp() throws Exception {
		// The Japanese class is launched by name rather than through ViewEnum; the saved flags
		// follow the check boxes, magazine on and character mail off.
		Activity mail = Host.launch(new Intent(context, ViewMailResist.class));
		((CheckBox) mail.findViewById(R.id.mailMagagineCheckBox)).setChecked(true);
		((CheckBox) mail.findViewById(R.id.charaMailCheckBox)).setChecked(false);
		mail.findViewById(R.id.buttonSendMail).performClick();
		assertMailApp(mail);
		assertTrue(ApiPreferences.loadMailMagagineFlag(context));
		assertFalse(ApiPreferences.loadCharaMailFlag(context));
	}

	/** The Japanese screen before a chapter: the mail app opens after the confirmation; skipping starts the story. */
	@Test
	public void japaneseBeforeReadingOpensTheMailAppOrSkips() throws Exception {
		// Only the magazine box is unticked, so after confirming the magazine flag is false while
		// character mail stays true.
		Activity mail = Host.launch(preread(new Intent(context, ViewMailResistPreread.class)));
		((CheckBox) mail.findViewById(R.id.mailMagagineCheckBox)).setChecked(false);
		mail.findViewById(R.id.mailRegist).performClick();
		assertMailApp(mail);
		assertFalse(ApiPreferences.loadMailMagagineFlag(context));
		assertTrue(ApiPreferences.loadCharaMailFlag(context));

		mail = Host.launch(preread(new Intent(context, ViewMailResistPreread.class)));
		mail.findViewById(R.id.notMailRegist).performClick();
		Host.settle();
		assertStory(Host.nextStarted());
	}

	/** As the chapter page opens the screen before reading. */
	private static Intent preread(Intent intent) {
		// Story type 101 and scenario 1001, the values assertStory expects on the started player.
		return intent.putExtra("put_extra_gstory_type_id", 101).putExtra("put_extra_scenario_id", 1001);
	}

	private static void assertStory(Intent play) {
		assertEquals(VLViewUnityActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(101, play.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(1001, play.getIntExtra("put_extra_scenario_id", 0));
	}

	/**
	 * Settles and expects the MAILER_ACTIVATE_MSG confirmation, then accepts it. It checks the
	 * SENDTO intent: subject from define and body ApiConnectMgr.pass of the test user id. The
	 * screen finishes itself after handing off.
	 */
	private static void assertMailApp(Activity mail) {
		Host.settle();
		AlertDialog confirm = (AlertDialog) Host.waitingDialog();
		assertEquals(define.MAILER_ACTIVATE_MSG.toString(), ((TextView) confirm.findViewById(R.id.layoutText)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		Intent send = Host.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertEquals(Uri.parse("mailto:signup@prod-mail.example"), send.getData());
		assertEquals(define.MAIL_SUBJECT.toString(), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(ApiConnectMgr.pass("U0000001"), send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(mail.isFinishing());
	}
}
