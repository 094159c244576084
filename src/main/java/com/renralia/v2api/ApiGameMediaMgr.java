/*
 * Plays one looping background track at a time from the app's internal files, using a single
 * MediaPlayer and the name of the current track. startSoundBgm strips the extension and does
 * nothing if that name is already playing. Otherwise it tears down the old player and builds a new
 * one. stopSoundBgm releases the player and clears the name.
 */
package com.renralia.v2api;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;

public class ApiGameMediaMgr {
	private static MediaPlayer mp;
	private static String bgm = "";
	
	/**
	 * BGMをループ再生します。
	 * 
	 * @param context
	 * @param abgmname
	 */
	public static void startSoundBgm(Context context, String abgmname) {
		// A null or empty name works as a stop request.
		if (abgmname == null || abgmname.equals("")) {
			stopSoundBgm();
			System.gc();
			return;
		}
		
		// 拡張子を切り捨てる
		int nameIndex = abgmname.indexOf(".");
		String bgmName = abgmname;
		// "title.ogg" becomes "title", and that extensionless name is the internal file that gets
		// opened.
		if (nameIndex != -1) bgmName =abgmname.substring(0, nameIndex);
		
		if (!bgm.equals(bgmName)) {
			// 曲が違う場合は、今のBGMを停止
			stopSoundBgm();
			
			try {
				// stopSoundBgm has just nulled mp, so a fresh player is built for each new track.
				if(mp == null) mp = new MediaPlayer(); 
				// 内部ファイルのBGMを再生
				FileInputStream fis = context.openFileInput(bgmName);
				try {
					mp.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
				mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Restarting on completion is what makes the track loop.
						mp.start();
					}
				});
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				
			}
			// The name is recorded even when loading failed, so a later call with the same name
			// does nothing until stopSoundBgm clears it.
			bgm = bgmName;
		}
	}
	
	/**
	 * BGMを停止し、メモリを解放します。
	 * 
	 */
	public static void stopSoundBgm() {
		try {
			if (mp != null) {
				mp.setOnCompletionListener(null);
				mp.pause();
				mp.stop();
				mp.reset();
				mp.release();
				mp = null;
				bgm = "";
				System.gc();
			}
		} catch (Exception e) {
			
		}
	}
}
