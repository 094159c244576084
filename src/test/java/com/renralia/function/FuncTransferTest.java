package com.renralia.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.g.hatsu.en.Host;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/** The transfer ids and the illegal-play check the start runs before it asks for a user id. */
@RunWith(RobolectricTestRunner.class)
public class FuncTransferTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.started();
		// Any screen builds define's URLs, the report's among them.
		Host.launch(ViewEnum.SETTING.getIntent(context));
		GameServer.requests.clear();
	}

	/** The ids saved with the user id are read back, and the same user passes the check without a report. */
	@Test
	public void idsRoundTrip() {
		FuncTransfer.savePreferTxtUserTransferId(context, "U0000002", "M0000002", "S0000002");
		assertEquals("M0000002", FuncTransfer.loadTransferMainId(context));
		assertEquals("S0000002", FuncTransfer.loadTransferSubId(context));
		assertFalse(FuncTransfer.isValidateIllegalPlay(context, "U0000002"));
		assertEquals(List.of(), reports());
		assertEquals("M0000002", FuncTransfer.loadTransferMainId(context));
	}

	/** A user id other than the file's is reported with both ids and the saved data is cleared. */
	@Test
	public void otherUserIsReportedAndCleared() {
		ApiPreferences.saveAplUid(context, "U0000666");
		FuncTransfer.isValidateIllegalPlay(context, ApiPreferences.loadAplUid(context));
		assertEquals(List.of("{\"plist_dlap_uid\":\"U0000666\",\"text_dlap_uid\":\"U0000001\"}"), reports());
		assertEquals("", ApiPreferences.loadAplUid(context));
		assertEquals("", ApiPreferences.loadPlayFirstName(context));
	}

	/** A removed file, while the ids exist, is reported as FILEREMOVE and the saved data is cleared. */
	@Test
	public void removedFileIsReported() {
		context.deleteFile(FuncTransfer.getVerificationFileName());
		FuncTransfer.isValidateIllegalPlay(context, "U0000001");
		assertEquals(List.of("{\"plist_dlap_uid\":\"U0000001\",\"text_dlap_uid\":\"FILEREMOVE\"}"), reports());
		assertEquals("", FuncTransfer.loadTransferMainId(context));
	}

	/** A missing user id or missing transfer ids make the start ask the server for them; nothing is reported. */
	@Test
	public void missingIdsAreAskedFor() {
		assertTrue(FuncTransfer.isValidateIllegalPlay(context, ""));
		FuncTransfer.saveTransferSubId(context, "");
		context.deleteFile(FuncTransfer.getVerificationFileName());
		assertTrue(FuncTransfer.isValidateIllegalPlay(context, "U0000001"));
		assertEquals(List.of(), reports());
	}

	private static List<String> reports() {
		return GameServer.requests.stream().filter(r -> r.path().endsWith("/transfer_illegal_user_handler.cgi"))
				.map(GameServer.Request::body).collect(Collectors.toList());
	}
}
