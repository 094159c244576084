package com.renralia.api;

import android.os.Environment;
import android.os.StatFs;

import com.renralia.g.define.define;

/**
 * 残りメモリ（本体の空き容量）チェッククラス
 */
public class ApiMemoryCheck {

	/** 1MB */
	private static final long MEGA_BYTE = 1024L * 1024L;

	/**
	 * 本体の空き容量がdefine.EXCEPTION_MEMORY_POPUP_BYTE（MB）未満かチェックします。
	 * 
	 * The downloaded data is saved in the app's internal files, so the free space of the data
	 * partition is what runs short.
	 * 
	 * @return 空き容量が足りない場合true
	 */
	public static boolean remainingMemoryCheck() {
		StatFs stat = new StatFs( Environment.getDataDirectory().getPath() );
		long remaining = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		return remaining < define.EXCEPTION_MEMORY_POPUP_BYTE * MEGA_BYTE;
	}
}
