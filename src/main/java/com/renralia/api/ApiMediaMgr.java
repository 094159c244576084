package com.renralia.api;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * メニュー画面のBGM・効果音の再生クラス
 * 
 * The sounds are the internal files the first download saves (bgm01, se_01..se_03), opened by
 * name with openFileInput as ApiGameMediaMgr does for the game BGM.
 */
public class ApiMediaMgr {

	/** メニューBGMのプレイヤー */
	private static MediaPlayer bgmPlayer = null;
	/** 再生中のメニューBGM名 */
	private static String bgmName = "";

	/**
	 * メニューBGMをループ再生します。同じBGMを再生中なら何もしません。
	 * 
	 * @param context コンテキスト
	 * @param name BGM名（内部ファイル名）
	 * @throws IOException ファイルが開けない・再生準備に失敗した場合
	 */
	public static void startMenuModeBGM( Context context, String name ) throws IOException {
		if ( bgmPlayer != null && bgmName.equals( name ) ) {
			return;
		}
		// 曲が違う場合は、今のBGMを停止
		stopMenuModeBGM();

		MediaPlayer player = preparePlayer( context, name );
		player.setLooping( true );
		player.start();
		bgmPlayer = player;
		bgmName = name;
	}

	/**
	 * メニューBGMを停止し、プレイヤーを解放します。
	 */
	public static void stopMenuModeBGM() {
		if ( bgmPlayer != null ) {
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
			bgmName = "";
		}
	}

	/**
	 * 効果音を1回再生します。再生が終わるとプレイヤーを解放します。
	 * 
	 * @param context コンテキスト
	 * @param seName 効果音名（内部ファイル名）
	 * @throws IOException ファイルが開けない・再生準備に失敗した場合
	 */
	public static void startSoundEffect( Context context, String seName ) throws IOException {
		MediaPlayer player = preparePlayer( context, seName );
		player.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion( MediaPlayer mp ) {
				mp.release();
			}
		} );
		player.start();
	}

	/**
	 * 内部ファイルの音を再生準備したプレイヤーを返します。
	 * 
	 * @param context コンテキスト
	 * @param name 内部ファイル名
	 * @return 再生準備済みのプレイヤー
	 * @throws IOException ファイルが開けない・再生準備に失敗した場合
	 */
	private static MediaPlayer preparePlayer( Context context, String name ) throws IOException {
		FileInputStream in = context.openFileInput( name );
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource( in.getFD() );
			player.prepare();
		} catch ( IOException e ) {
			player.release();
			throw e;
		} finally {
			in.close();
		}
		return player;
	}
}
