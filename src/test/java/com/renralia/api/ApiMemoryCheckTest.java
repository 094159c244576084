package com.renralia.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.renralia.g.define.define;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ApiMemoryCheckTest {

	/** Free space on the data partition below the threshold (in MB) is short; exactly the threshold is enough. */
	@Test
	public void remainingMemoryCheckComparesWithTheThreshold() {
		int threshold = (int) (define.EXCEPTION_MEMORY_POPUP_BYTE * 1024L * 1024L / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, threshold - 1, threshold - 1);
		assertTrue(ApiMemoryCheck.remainingMemoryCheck());
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, threshold, threshold);
		assertFalse(ApiMemoryCheck.remainingMemoryCheck());
	}
}
