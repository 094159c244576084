/*
 * Computes text sizes from the main view's font scale factor and loads a typeface from a zipped
 * font asset. Each size starts from 27, subtracts 2 for history text or adds 7 for big text,
 * multiplies by dSizeXFont and truncates, so ApiDispLayoutMgr.surfaceCreated must set the factor
 * first. setFontType copies the zip's first entry into the app's files directory and builds the
 * Typeface from that copy.
 */
package com.renralia.v2api;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ApiFont {
	public static final int FONT_MEDIUM = 27;
	private static final int FONT_HISTORY_WEIGHT = 2;
	private static final int FONT_BIG_WEIGHT = 7;
	private static final int KILO = 1024;
	
	
	/**
	 * 標準テキストサイズを取得します。
	 */
	public static int getNormalTextSize() {
		int fontsize = (int)(FONT_MEDIUM * ApiPackageMgr.getMainView().gra.dSizeXFont);
		return fontsize;
	}
	
	/**
	 * 履歴用テキストサイズを取得します。
	 */
	public static int getHistoryTextSize() {
		// With a font factor of 2.0, the normal size is 54, the history size 50 and the big size
		// 68.
		int fontsize = (int)((FONT_MEDIUM - FONT_HISTORY_WEIGHT) * ApiPackageMgr.getMainView().gra.dSizeXFont);
		return fontsize;
	}
	
	/**
	 * 大テキストサイズを取得します。
	 */
	public static int getBigTextSize() {
		int fontsize = (int)((FONT_MEDIUM + FONT_BIG_WEIGHT) * ApiPackageMgr.getMainView().gra.dSizeXFont);
		return fontsize;
	}
	
	
	
	public static Typeface setFontType(Context context) {
		Typeface typeface ;
		try {
			InputStream is = context.getAssets().open("cinecaption227.zip", AssetManager.ACCESS_STREAMING);
			ZipInputStream zis = new ZipInputStream(is);
			ZipEntry ze = zis.getNextEntry();
			String path = null;
			// Only the first zip entry is extracted; any later entries are skipped.
			if (ze != null) {
				path = context.getFilesDir().toString() + "/" + ze.getName();
				// The false flag overwrites any copy left from an earlier call instead of
				// appending to it.
				FileOutputStream fos = new FileOutputStream(path, false);
				byte[] buf = new byte[KILO];
				int size;
				// read returns -1 at the end of the entry, so the data is copied in 1 KB chunks
				// until then.
				while((size = zis.read(buf, 0, buf.length)) > -1) {
					fos.write(buf, 0, size);
				}
				fos.close();
				zis.closeEntry();
			}
			zis.close();
			
			typeface = Typeface.createFromFile(path);
		} catch (Exception e) {
			// Any exception while opening, copying or loading falls back to the system default
			// typeface.
			typeface = Typeface.DEFAULT;
		}
		return typeface;
	}
	
}
