/*
 * Checks that ApiConnectMgr.pass and decode round-trip a JSON text through SJIS, and that a user
 * id saved through FuncTransfer reads back the same from ApiPreferences and from FuncPreferences'
 * list at index define.APK_CONSTRUCT_TYPE.
 */
package com.renralia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncTransfer;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiConnectMgrTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** pass gives text fit for a URL that decode turns back; the user id stored that way reads back through both readers. */
	@Test
	public void passAndDecodeRoundTripAndTheStoredUserIdReadsBack() throws Exception {
		// The text holds a non-ASCII character and the URL-reserved & and ?, which pass must not
		// leave raw.
		String text = "{\"appver\":1,\"dlap_uid\":\"U0000001\",\"body\":\"\u3042 & ?\"}";
		String passed = ApiConnectMgr.pass(text);
		// The output may hold only letters, digits, _ and -; the failure message shows the string.
		assertTrue(passed, passed.matches("[A-Za-z0-9_-]+"));
		assertEquals(text, new String(ApiConnectMgr.decode(passed.getBytes()), "SJIS"));

		String uid = Host.afterStart();
		FuncTransfer.savePreferTxtUserTransferId(context, uid, "M0000001", "S0000001");
		assertEquals(uid, ApiPreferences.loadAplUid(context));
		assertEquals(uid, FuncPreferences.loadAplUidList(context)[define.APK_CONSTRUCT_TYPE]);
		assertEquals("M0000001", FuncTransfer.loadTransferMainId(context));
		// Read again after the transfer id, the user id is unchanged.
		assertEquals(uid, ApiPreferences.loadAplUid(context));
	}
}
