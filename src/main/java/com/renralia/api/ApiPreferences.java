package com.renralia.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.function.FuncPreferences;
import com.renralia.g.define.define;

/**
 * アプリ保存値（SharedPreferences）アクセスクラス
 * 
 * Every value lives in FuncPreferences' file, under the key names FuncAppliUpdate.rewritePref
 * migrates into (FIRST_NAME, KEY_MAIL_ADDRESS, TUTORIAL, ...), so migrated values are read back here.
 */
public class ApiPreferences {

	/** 初回アクティベートフラグ */
	private static final String KEY_FIRST_ACTIVATE_FLAG = "FIRST_ACTIVATE_FLAG";
	/** 初回ダウンロード完了フラグ（1:完了） */
	private static final String KEY_FIRST_DOWNLOAD = "KEY_FIRST_DOWNLOAD";
	/** チュートリアル完了フラグ */
	private static final String KEY_TUTORIAL = "TUTORIAL";
	/** 名 */
	private static final String KEY_FIRST_NAME = "FIRST_NAME";
	/** 姓 */
	private static final String KEY_LAST_NAME = "LAST_NAME";
	/** メルマガ受信フラグ */
	private static final String KEY_MAIL_MAGAGINE = "KEY_MAIL_MAGAGINE";
	/** メールアドレス */
	private static final String KEY_MAIL_ADDRESS = "KEY_MAIL_ADDRESS";
	/** キャラメール受信フラグ */
	private static final String KEY_CHARA_MAIL = "KEY_CHARA_MAIL";
	/** 「NEW」未タップフラグ（末尾にシーズン番号） */
	private static final String KEY_NEW_DISPLAY_FLAG = "KEY_NEW_DISPLAY_FLAG";
	/** 「NEW」表示したGStoryタイプID（末尾にシーズン番号） */
	private static final String KEY_NEW_GSTORY_TYPE_ID = "KEY_NEW_GSTORY_TYPE_ID";
	/** オープニングムービー再生済みフラグ */
	private static final String KEY_INIT_MOVIE_FLAG = "INIT_MOVIE_FLAG";
	/** Unity画面起動中フラグ */
	private static final String KEY_UNITY_ACTIVATE_FLAG = "UNITY_ACTIVATE_FLAG";
	/** TOPデータ配信日 */
	private static final String KEY_UPDATE_DATE = "KEY_UPDATE_DATE";
	/** お知らせ表示済みフラグ */
	private static final String KEY_APPLI_NEWS_FLAG = "KEY_APPLI_NEWS_FLAG";

	// -------------------------------------------------------------------------------------------------
	// ユーザーID
	// -------------------------------------------------------------------------------------------------
	/**
	 * アプリケーションのユーザーID取得.
	 * 
	 * @param context コンテキスト
	 * @return ユーザーID（未登録の場合は""）
	 */
	public static String loadAplUid( Context context ) {
		// Stored under define.PREF_USERID encoded with ApiConnectMgr.pass, the same way
		// FuncPreferences.saveAplUidList stores every uid slot.
		String uid = FuncPreferences.getPreferences( context ).getString( define.PREF_USERID, "" );

		// デコード変換
		if ( uid.length() > 0 ) {
			try {
				byte[] buid = ApiConnectMgr.decode( uid.getBytes() );
				uid = new String( buid, "SJIS" );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		ApiTraceLog.LogD( context, "dlap_uid:" + uid );
		return uid;
	}

	/**
	 * アプリケーションのユーザーID保存.
	 * 
	 * @param context コンテキスト
	 * @param uid ユーザーID
	 */
	public static void saveAplUid( Context context, String uid ) {
		saveString( context, define.PREF_USERID, ApiConnectMgr.pass( uid ) );
	}

	// -------------------------------------------------------------------------------------------------
	// 名前
	// -------------------------------------------------------------------------------------------------
	/**
	 * 名の取得.
	 * 
	 * @param context コンテキスト
	 * @return 名（未登録の場合は""）
	 */
	public static String loadPlayFirstName( Context context ) {
		return FuncPreferences.getPreferences( context ).getString( KEY_FIRST_NAME, "" );
	}

	/**
	 * 姓の取得.
	 * 
	 * @param context コンテキスト
	 * @return 姓（未登録の場合は""）
	 */
	public static String loadPlayLastName( Context context ) {
		return FuncPreferences.getPreferences( context ).getString( KEY_LAST_NAME, "" );
	}

	/**
	 * 名の保存.
	 * 
	 * @param context コンテキスト
	 * @param value 名
	 */
	public static void savePlayFirstName( Context context, String value ) {
		saveString( context, KEY_FIRST_NAME, value );
	}

	/**
	 * 姓の保存.
	 * 
	 * @param context コンテキスト
	 * @param value 姓
	 */
	public static void savePlayLastName( Context context, String value ) {
		saveString( context, KEY_LAST_NAME, value );
	}

	// -------------------------------------------------------------------------------------------------
	// メール設定
	// -------------------------------------------------------------------------------------------------
	/**
	 * メールアドレスの取得.
	 * 
	 * @param context コンテキスト
	 * @return メールアドレス（未登録の場合は""）
	 */
	public static String loadMailAddress( Context context ) {
		return FuncPreferences.getPreferences( context ).getString( KEY_MAIL_ADDRESS, "" );
	}

	/**
	 * メールアドレスの保存.
	 * 
	 * @param context コンテキスト
	 * @param value メールアドレス
	 */
	public static void saveMailAddress( Context context, String value ) {
		saveString( context, KEY_MAIL_ADDRESS, value );
	}

	/**
	 * メルマガ受信フラグの取得.
	 * 
	 * @param context コンテキスト
	 * @return メルマガ受信フラグ（未登録の場合はfalse）
	 */
	public static boolean loadMailMagagineFlag( Context context ) {
		return FuncPreferences.getPreferences( context ).getBoolean( KEY_MAIL_MAGAGINE, false );
	}

	/**
	 * メルマガ受信フラグの保存.
	 * 
	 * @param context コンテキスト
	 * @param flag メルマガ受信フラグ
	 */
	public static void saveMailMagagineFlag( Context context, boolean flag ) {
		saveBoolean( context, KEY_MAIL_MAGAGINE, flag );
	}

	/**
	 * キャラメール受信フラグの取得.
	 * 
	 * @param context コンテキスト
	 * @return キャラメール受信フラグ（未登録の場合はtrue）
	 */
	public static boolean loadCharaMailFlag( Context context ) {
		// Defaults to true, as FuncAppliUpdate.rewritePref reads the old value.
		return FuncPreferences.getPreferences( context ).getBoolean( KEY_CHARA_MAIL, true );
	}

	/**
	 * キャラメール受信フラグの保存.
	 * 
	 * @param context コンテキスト
	 * @param flag キャラメール受信フラグ
	 */
	public static void saveCharaMailFlag( Context context, boolean flag ) {
		saveBoolean( context, KEY_CHARA_MAIL, flag );
	}

	// -------------------------------------------------------------------------------------------------
	// 各種フラグ
	// -------------------------------------------------------------------------------------------------
	/**
	 * チュートリアル完了フラグの取得.
	 * 
	 * @param context コンテキスト
	 * @return チュートリアル完了フラグ
	 */
	public static boolean loadTutorialFlg( Context context ) {
		return FuncPreferences.getPreferences( context ).getBoolean( KEY_TUTORIAL, false );
	}

	/**
	 * チュートリアル完了フラグの保存.
	 * 
	 * @param context コンテキスト
	 * @param flag チュートリアル完了フラグ
	 */
	public static void saveTutorialFlg( Context context, boolean flag ) {
		saveBoolean( context, KEY_TUTORIAL, flag );
	}

	/**
	 * オープニングムービー再生済みフラグの取得.
	 * 
	 * @param context コンテキスト
	 * @return オープニングムービー再生済みフラグ
	 */
	public static boolean loadInitMovieFlg( Context context ) {
		return FuncPreferences.getPreferences( context ).getBoolean( KEY_INIT_MOVIE_FLAG, false );
	}

	/**
	 * オープニングムービー再生済みフラグの保存.
	 * 
	 * @param context コンテキスト
	 * @param flag オープニングムービー再生済みフラグ
	 */
	public static void saveInitMovieFlg( Context context, boolean flag ) {
		saveBoolean( context, KEY_INIT_MOVIE_FLAG, flag );
	}

	/**
	 * 初回アクティベートフラグの取得.
	 * 
	 * @param context コンテキスト
	 * @return 初回アクティベートフラグ
	 */
	public static boolean loadFirstActivateFlg( Context context ) {
		return FuncPreferences.getPreferences( context ).getBoolean( KEY_FIRST_ACTIVATE_FLAG, false );
	}

	/**
	 * 初回アクティベートフラグの保存.
	 * 
	 * @param context コンテキスト
	 * @param flag 初回アクティベートフラグ
	 */
	public static void saveFirstActivateFlg( Context context, boolean flag ) {
		saveBoolean( context, KEY_FIRST_ACTIVATE_FLAG, flag );
	}

	/**
	 * Unity画面起動中フラグの取得.
	 * 
	 * @param context コンテキスト
	 * @return Unity画面起動中フラグ
	 */
	public static boolean loadUnityActivateFlg( Context context ) {
		return FuncPreferences.getPreferences( context ).getBoolean( KEY_UNITY_ACTIVATE_FLAG, false );
	}

	/**
	 * Unity画面起動中フラグの保存.
	 * 
	 * @param context コンテキスト
	 * @param flag Unity画面起動中フラグ
	 */
	public static void saveUnityActivateFlg( Context context, boolean flag ) {
		saveBoolean( context, KEY_UNITY_ACTIVATE_FLAG, flag );
	}

	// -------------------------------------------------------------------------------------------------
	// ダウンロードデータ
	// -------------------------------------------------------------------------------------------------
	/**
	 * 初回ダウンロード完了フラグの取得.
	 * 
	 * @param context コンテキスト
	 * @return 完了していれば1、未完了は0
	 */
	public static int loadFirstDownloadFlag( Context context ) {
		return FuncPreferences.getPreferences( context ).getInt( KEY_FIRST_DOWNLOAD, 0 );
	}

	/**
	 * 初回ダウンロード完了の保存.
	 * 
	 * @param context コンテキスト
	 */
	public static void saveFirstDownloadFlag( Context context ) {
		saveInt( context, KEY_FIRST_DOWNLOAD, 1 );
	}

	/**
	 * ダウンロードデータのバージョン取得.
	 * 
	 * @param context コンテキスト
	 * @param fileName ファイル名（サーバのfile_nameそのまま）
	 * @return バージョン（未取得の場合は0）
	 */
	public static int loaddlDataVer( Context context, String fileName ) {
		// The file name itself is the key, so FuncPreferences.removePreferencesData(context,
		// file_name) drops the version.
		return FuncPreferences.getPreferences( context ).getInt( fileName, 0 );
	}

	/**
	 * ダウンロードデータのバージョン保存.
	 * 
	 * @param context コンテキスト
	 * @param fileName ファイル名（サーバのfile_nameそのまま）
	 * @param ver バージョン
	 */
	public static void savedlDataVer( Context context, String fileName, int ver ) {
		saveInt( context, fileName, ver );
	}

	/**
	 * TOPデータ配信日の取得.
	 * 
	 * @param context コンテキスト
	 * @return 配信日（未保存の場合は-1）
	 */
	public static int loadUpdateDate( Context context ) {
		return FuncPreferences.getPreferences( context ).getInt( KEY_UPDATE_DATE, -1 );
	}

	/**
	 * TOPデータ配信日の保存.
	 * 
	 * @param context コンテキスト
	 * @param date 配信日
	 */
	public static void saveUpdateDate( Context context, int date ) {
		saveInt( context, KEY_UPDATE_DATE, date );
	}

	/**
	 * お知らせ表示済みフラグの取得.
	 * 
	 * @param context コンテキスト
	 * @return 表示済みは1、未表示は0
	 */
	public static int loadAppliNewsFlag( Context context ) {
		return FuncPreferences.getPreferences( context ).getInt( KEY_APPLI_NEWS_FLAG, 0 );
	}

	/**
	 * お知らせ表示済みフラグの保存.
	 * 
	 * @param context コンテキスト
	 * @param flag 表示済みは1、未表示は0
	 */
	public static void saveAppliNewsFlag( Context context, int flag ) {
		saveInt( context, KEY_APPLI_NEWS_FLAG, flag );
	}

	// -------------------------------------------------------------------------------------------------
	// 「NEW」表示
	// -------------------------------------------------------------------------------------------------
	/**
	 * 「NEW」表示したGStoryタイプIDの取得.
	 * 
	 * @param context コンテキスト
	 * @param season シーズン（1～4）
	 * @return GStoryタイプID（未保存の場合は-1）
	 */
	public static int loadNewGStoryTypeId( Context context, int season ) {
		return FuncPreferences.getPreferences( context ).getInt( KEY_NEW_GSTORY_TYPE_ID + season, -1 );
	}

	/**
	 * 「NEW」表示したGStoryタイプIDの保存.
	 * 
	 * @param context コンテキスト
	 * @param gstoryTypeId GStoryタイプID
	 * @param season シーズン（1～4）
	 */
	public static void saveNewGStoryTypeId( Context context, int gstoryTypeId, int season ) {
		saveInt( context, KEY_NEW_GSTORY_TYPE_ID + season, gstoryTypeId );
	}

	/**
	 * 「NEW」未タップフラグの取得.
	 * 
	 * @param context コンテキスト
	 * @param season シーズン（1～4）
	 * @return 未タップは1、タップ済みは0（未保存の場合は1）
	 */
	public static int loadNewDisplayNoTapFlag( Context context, int season ) {
		// A missing flag reads as 1, as FuncAppliUpdate.setNewFlag reads the same key.
		return FuncPreferences.getPreferences( context ).getInt( KEY_NEW_DISPLAY_FLAG + season, 1 );
	}

	/**
	 * 「NEW」未タップフラグの保存.
	 * 
	 * @param context コンテキスト
	 * @param flag 未タップは1、タップ済みは0
	 * @param season シーズン（1～4）
	 */
	public static void saveNewDisplayNoTapFlag( Context context, int flag, int season ) {
		saveInt( context, KEY_NEW_DISPLAY_FLAG + season, flag );
	}

	// -------------------------------------------------------------------------------------------------
	// プッシュ通知
	// -------------------------------------------------------------------------------------------------
	/**
	 * プッシュ通知のデバイストークン保存.
	 * 
	 * @param context コンテキスト
	 * @param token GCMの登録ID
	 */
	public static void savePushToken( Context context, String token ) {
		saveString( context, define.DEVICE_TOKEN, token );
	}

	/**
	 * プッシュ通知のデバイストークン取得.
	 * 
	 * @param context コンテキスト
	 * @return GCMの登録ID（未登録の場合は""）
	 */
	public static String loadPushToken( Context context ) {
		return FuncPreferences.getPreferences( context ).getString( define.DEVICE_TOKEN, "" );
	}

	// -------------------------------------------------------------------------------------------------
	// 保存処理
	// -------------------------------------------------------------------------------------------------
	private static void saveString( Context context, String key, String value ) {
		final SharedPreferences.Editor editor = FuncPreferences.getPreferences( context ).edit();
		editor.putString( key, value );
		editor.commit();
	}

	private static void saveBoolean( Context context, String key, boolean value ) {
		final SharedPreferences.Editor editor = FuncPreferences.getPreferences( context ).edit();
		editor.putBoolean( key, value );
		editor.commit();
	}

	private static void saveInt( Context context, String key, int value ) {
		final SharedPreferences.Editor editor = FuncPreferences.getPreferences( context ).edit();
		editor.putInt( key, value );
		editor.commit();
	}
}
