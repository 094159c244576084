package com.renralia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiCreateWigetTest {

	/** A JSON object reply is read as UTF-8; no reply, a page or a JSON array gives null, which the screens take as an error. */
	@Test
	public void returnEncodingCodeReadsAnObjectAndRefusesTheRest() throws Exception {
		assertEquals("Jos\u00e9", ApiCreateWiget.returnEncodingCode(
				"{\"data00\":{\"name\":\"Jos\u00e9\"}}".getBytes(StandardCharsets.UTF_8)).getJSONObject("data00").getString("name"));
		assertNull(ApiCreateWiget.returnEncodingCode(null));
		assertNull(ApiCreateWiget.returnEncodingCode("<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8)));
		assertNull(ApiCreateWiget.returnEncodingCode("[1]".getBytes(StandardCharsets.UTF_8)));
	}
}
