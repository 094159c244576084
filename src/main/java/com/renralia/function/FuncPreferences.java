/*
 * Wraps one private SharedPreferences file named by PREFERENCE_NAME with typed load and save pairs
 * for feature flags, review counters, push notification data, popup banner time, transfer IDs,
 * user ID lists and game progress. Every save opens an Editor, puts its values and calls commit.
 * Most loads return a fixed default when the key is absent: false, 0, 1 or the empty string.
 * Transfer IDs and user ID list entries are stored after ApiConnectMgr.pass and read back through
 * ApiConnectMgr.decode as Shift_JIS, so their load and save methods depend on each other's format.
 */
package com.renralia.function;

import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.api.ApiConnectMgr;
import com.renralia.g.define.define;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Set;

/**
 * 共有変数（SharedPreferences）ユーティリティクラス
 *
 */
public class FuncPreferences {
	
	/** 共有変数機能 */
	public static final String PREFERENCE_NAME = "SETTINGS_KOI-GAME";

	/** 機能名 */
	private static final String KEY_FUNCTION = "FUNC_";
	/** レビュー表示回数判定用 */
	private static final String KEY_REVIEW_POPUP_LIMIT = "REVIEW_LIMIT";
	/** レビュー表示回数 */
	private static final String KEY_REVIERW_POPUP_COUNT = "KEY_REVIERW_POPUP_COUNT";

	/** 国際化対応のためファイル名拡張子保持するかどうか */
	private static final String KEY_ADD_EXTENSION = "FUNC_ADD_EXTENSION";
	/** 品質レビューをそのエピソードIDで行ったかどうか */
	private static final String KEY_QUALITY_REVIEW_FLAG = "KEY_QUALITY_REVIEW_FLAG_%d";
	/** ゲームタイプID */
	private static final String KEY_NOW_GSTORY_TYPE_ID = "KEY_NOW_GSTORY_TYPE_ID";
	
	/** メッセージキー */
	private static final String PUSH_MESSAGE = "FUNC_PUSH_MESSAGE";
	/** メッセージキー */
	private static final String PUSH_MESSAGE_BODY = "FUNC_PUSH_MESSAGE_BODY";
	/** イメージキー */
	private static final String PUSH_IMAGE = "FUNC_PUSH_IMAGE";
	
	/** 非サポート */
	private static final String KEY_UNSUPPORT = "FUNC_UNSUPPORT";
	/** 非サポート */
	private static final String KEY_UNSUPPORT_FINISH = "FUNC_UNSUPPORT_FINISH";

	/** ポップアップバナー表示日時 */
	private static final String KEY_POPUPBANNER_DISP_DATE = "FUNC_POPUPBANNER_DISP_DATE";
	
	/** 引継ぎユーザーID */
	private static final String KEY_TRANSFER_MAIN_ID = "USERID_ACTUAL2";
	/** 引継ぎユーザーID */
	private static final String KEY_TRANSFER_SUB_ID = "USERID_ACTUAL3";
	
	/** プッシュ通知のFlag */
	private static final String KEY_PUSH_SEND_FLAG = "FUNC_PUSH_SEND_FLAG";
	/** プッシュ通知の予約ID */
	private static final String KEY_PUSH_RESERVED_ID = "FUNC_PUSH_RESERVED_ID";
	/** プッシュ通知の開封ID */
	private static final String KEY_PUSH_OPEN_PATTERN_ID = "FUNC_PUSH_OPEN_PATTERN_ID";
	
	/**
	 * 共有変数の取得処理.
	 *
	 * @param context コンテキスト
	 * @return 共有変数
	 */
	public static SharedPreferences getPreferences( Context context ) {
		// MODE_PRIVATE limits the file to this app. Every method here reads this same named file,
		// whether through this helper or by calling getSharedPreferences directly.
		final SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE);
		return settings;
	}

	// -------------------------------------------------------------------------------------------------
	// 機能提供可否
	// -------------------------------------------------------------------------------------------------
	
	/**
	 * 機能提供可否の取得処理.
	 *
	 * @param context コンテキスト
	 * @param name 機能名
	 * @return 提供可否true/false
	 */
	public static boolean loadFunctionProvide( final Context context, final String name ) {
		// The key is "FUNC_" plus the name, so FuncInvitation's "INVITE" is stored as
		// "FUNC_INVITE", and a feature never saved reads as false.
		return getPreferences( context ).getBoolean( KEY_FUNCTION + name, false);
	}

	/**
	 * 機能提供可否の設定処理.
	 *
	 * @param context コンテキスト
	 * @param name 機能名
	 * @param value 提供可否true/false
	 */
	public static void saveFunctionProvide( final Context context, final String name, final boolean value) {
		final SharedPreferences preferences = getPreferences( context );
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean( KEY_FUNCTION + name, value );
		// commit writes synchronously on the calling thread, and its success result is not
		// checked; the same pattern ends every save below.
		editor.commit();
	}
	
	// -------------------------------------------------------------------------------------------------
	// レビュー表示回数判定
	// -------------------------------------------------------------------------------------------------
	/**
	 * レビューの表示回数判定用の取得処理
	 *
	 * @param context コンテキスト
	 * @return 表示回数
	 */
	public static int loadShowLimitCount( final Context context ) {
		// This limit value is a separate key from KEY_REVIERW_POPUP_COUNT: it is set outright by
		// saveShowLimitCount, while the other is only incremented.
		return getPreferences( context ).getInt( KEY_REVIEW_POPUP_LIMIT, 0 );
	}
	
	/**
	 * レビューの表示回数判定用の保存処理
	 *
	 * @param context コンテキスト
	 * @param value 表示回数
	 */
	public static void saveShowLimitCount( final Context context, int value ) {
		final SharedPreferences preferences = getPreferences( context );
		final SharedPreferences.Editor editor = preferences.edit();
		// Any int is stored as passed, with no range check.
		editor.putInt( KEY_REVIEW_POPUP_LIMIT, value);
		editor.commit();
	}	
	
	// -------------------------------------------------------------------------------------------------
	// レビュー表示回数
	// -------------------------------------------------------------------------------------------------
	/**
	 * レビュー表示回数取得処理.
	 *
	 * @param context コンテキスト
	 * @return 表示回数
	 */
	public static int loadReviewPopupCount( final Context context ) {
		return getPreferences( context ).getInt( KEY_REVIERW_POPUP_COUNT, 0 );
	}
	
	/**
	 * レビュー表示回数保存処理.
	 *
	 * @param context コンテキスト
	 */
	public static void saveReviewPopupCount( final Context context ) {
		final SharedPreferences preferences = getPreferences( context );
		final SharedPreferences.Editor editor = preferences.edit();
		// Read, add one, write: a stored 2 becomes 3, and a missing key starts from 0, so the
		// first call stores 1.
		int nowCount = FuncPreferences.loadReviewPopupCount( context );
		nowCount++;
		editor.putInt( KEY_REVIERW_POPUP_COUNT, nowCount );
		editor.commit();
	}
	
	// -------------------------------------------------------------------------------------------------
	// プッシュ通知
	// -------------------------------------------------------------------------------------------------
	/**
	 * プッシュ通知メッセージの取得処理
	 * 
	 * @param context コンテキスト
	 * @return プッシュ通知メッセージ
	 */
	public static String loadPushMessage( final Context context ) {
		return getPreferences( context ).getString( PUSH_MESSAGE, "" );
	}
	
	/**
	 * プッシュ通知メッセージの保存処理
	 * 
	 * @param context コンテキスト
	 * @param value 設定するメッセージ
	 */
	public static void savePushMessage( final Context context, final String value ) {
		final SharedPreferences preferences = getPreferences( context );
		final SharedPreferences.Editor editor = preferences.edit();
		// Passing null to putString acts as a removal, so the next loadPushMessage returns the
		// empty default.
		editor.putString( PUSH_MESSAGE, value);
		editor.commit();
	}

	/**
	 * プッシュ通知メッセージボディの取得処理
	 * 
	 * @param context コンテキスト
	 * @return プッシュ通知メッセージ
	 */
	public static String loadPushMessageBody( final Context context ) {
		return getPreferences( context ).getString( PUSH_MESSAGE_BODY, "" );
	}
	
	/**
	 * プッシュ通知メッセージボディの保存処理
	 * 
	 * @param context コンテキスト
	 * @param value 設定するメッセージ
	 */
	public static void savePushMessageBody( final Context context, final String value ) {
		final SharedPreferences preferences = getPreferences( context );
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString( PUSH_MESSAGE_BODY, value);
		editor.commit();
	}	
	
	/**
	 * プッシュ通知イメージの取得処理
	 * 
	 * @param context コンテキスト
	 * @return プッシュ通知イメージ
	 */
	public static String loadPushImage( final Context context ) {
		return getPreferences( context ).getString( PUSH_IMAGE, "" );
	}
	
	/**
	 * プッシュ通知イメージの保存処理
	 * 
	 * @param context コンテキスト
	 * @param value 設定するイメージ
	 */
	public static void savePushImage( final Context context, final String value ) {
		final SharedPreferences preferences = getPreferences( context );
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString( PUSH_IMAGE, value);
		editor.commit();
	}
	
	/**
	 * 非サポートフラグの取得処理
	 * 
	 * @param context コンテキスト
	 * @return 非サポートフラグ
	 */
	public static boolean loadUnSupport( final Context context ) {
		// Both unsupported flags default to false and use independent keys, so setting one does
		// not touch the other.
		return getPreferences( context ).getBoolean( KEY_UNSUPPORT, false );
	}
	
	/**
	 * 非サポートフラグの保存処理
	 * 
	 * @param context コンテキスト
	 * @param value 設定するフラグ
	 */
	public static void saveUnSupport( final Context context, final boolean value ) {
		final SharedPreferences preferences = getPreferences( context );
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean( KEY_UNSUPPORT, value);
		editor.commit();
	}
	
	/**
	 * 非サポート終了フラグの取得処理
	 * 
	 * @param context コンテキスト
	 * @return 非サポート終了フラグ
	 */
	public static boolean loadUnSupportFinish( final Context context ) {
		return getPreferences( context ).getBoolean( KEY_UNSUPPORT_FINISH, false );
	}
	
	/**
	 * 非サポート終了フラグの保存処理
	 * 
	 * @param context コンテキスト
	 * @param value 設定するフラグ
	 */
	public static void saveUnSupportFinish( final Context context, final boolean value ) {
		final SharedPreferences preferences = getPreferences( context );
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean( KEY_UNSUPPORT_FINISH, value);
		editor.commit();
	}
	
	// -------------------------------------------------------------------------------------------------
	// ポップアップバナー
	// -------------------------------------------------------------------------------------------------
	/**
	 * ポップアップバナーの表示日付の取得処理.
	 *
	 * @param context コンテキスト
	 * @return 最後に表示した日付
	 */
	public static long loadPopupbannerDispDate( final Context context ) {
		// A value of 0 means no banner has been recorded, which FuncMultiBanner.isDispPopupBanner
		// treats as ready to display.
		return getPreferences( context ).getLong( KEY_POPUPBANNER_DISP_DATE, 0 );
	}

	/**
	 * ポップアップバナーの表示日付の設定処理.
	 *
	 * @param context コンテキスト
	 * @param value 表示した日付
	 */
	public static void savePopupbannerDispDate( final Context context, final long value) {
		final SharedPreferences preferences = getPreferences( context );
		final SharedPreferences.Editor editor = preferences.edit();
		// FuncMultiBanner.setDispPopupBanner passes System.currentTimeMillis here, so the stored
		// value is epoch milliseconds.
		editor.putLong( KEY_POPUPBANNER_DISP_DATE, value);
		editor.commit();
	}

	// -------------------------------------------------------------------------------------------------
	// 引継ぎユーザーID
	// -------------------------------------------------------------------------------------------------	
	/**
	 * 引継ぎ用ユーザーID保存.
	 * @param context コンテキスト
	 */
	public static void saveTransferMainid( Context context, final String transferMainId ) {
        final SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
    	// The ID is stored only in the form returned by ApiConnectMgr.pass, which is the form
    	// loadTransferMainid expects to decode.
    	String main = ApiConnectMgr.pass( transferMainId );
        editor.putString( KEY_TRANSFER_MAIN_ID, main );
        editor.commit();
	}
	
	/**
	 * 引継ぎ用ユーザーID取得.
	 * @param context コンテキスト
	 */
	public static String loadTransferMainid( Context context ) {
		// An absent key gives the empty string, which skips decoding and is returned as is.
		String main = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE ).getString( KEY_TRANSFER_MAIN_ID, "" );
		
		// デコード変換
    	if ( main.length() > 0 ){
    		try {
				// The decoded bytes are read as Shift_JIS. If decode or the charset throws, main
				// still holds the raw stored text, and that text is returned.
				byte[] bmain = ApiConnectMgr.decode(main.getBytes());
				main = new String( bmain, "SJIS" );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

    	}

		return main;
	}
	
	/**
	 * 引継ぎ用ユーザーID保存.
	 * @param context コンテキスト
	 */
	public static void saveTransferSubid( Context context, final String transferSubId ) {
        final SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
    	// Same encoding as the main ID, kept under its own key.
    	String sub = ApiConnectMgr.pass( transferSubId );
        editor.putString( KEY_TRANSFER_SUB_ID, sub );
        editor.commit();
	}
	
	/**
	 * 引継ぎ用ユーザーID取得.
	 * @param context コンテキスト
	 */
	public static String loadTransferSubid( Context context ) {
		String sub = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE ).getString( KEY_TRANSFER_SUB_ID, "" );
		
		// デコード変換
    	if ( sub.length() > 0 ){
    		try {
				// Mirrors loadTransferMainid, including returning the raw stored text when
				// decoding throws.
				byte[] bmain = ApiConnectMgr.decode(sub.getBytes());
				sub = new String( bmain, "SJIS" );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}

		return sub;
	}	

	
	// -------------------------------------------------------------------------------------------------
	// ゲーム独自の処理
	// -------------------------------------------------------------------------------------------------
	/**
	 * アプリケーションのユーザーID一覧の保存処理.
	 * @param context コンテキスト
	 * @param uidList アプリケーションのユーザーID一覧
	 */
	public static void saveAplUidList(Context context, String[] uidList ) {
		final SharedPreferences preferences = getPreferences( context );
		final SharedPreferences.Editor editor = preferences.edit();
		// The loop length comes from define.PREF_USERID_LIST, so uidList must have at least that
		// many elements or indexing throws ArrayIndexOutOfBoundsException.
		int length = define.PREF_USERID_LIST.length;
		for( int i=0;i<length;i++ ){
			String uid = uidList[i];
			// Null or empty entries are skipped, so the value already stored for that slot stays
			// as it was instead of being cleared.
			if( uid !=null && !"".equals( uid ) ){
				String dlap = ApiConnectMgr.pass( uid );
				editor.putString( define.PREF_USERID_LIST[i], dlap );
			}
		}
		// One commit writes all changed slots together.
		editor.commit();
	}
	
	/**
	 * アプリケーションのユーザーID一覧の取得処理
	 * @param context コンテキスト
	 * @return アプリケーションのユーザーID一覧
	 */
	public static String[] loadAplUidList( Context context ) {
		SharedPreferences settings = getPreferences( context );
		final SharedPreferences.Editor editor = settings.edit();
		int length = define.PREF_USERID_LIST.length;
		String[] uids = new String[length];
		// The transfer IDs from FuncTransfer only decide whether the stored entries are rewritten
		// below.
		String main = FuncTransfer.loadTransferMainId( context );
		String sub = FuncTransfer.loadTransferSubId( context );
		for( int i=0;i<length;i++ ){
			uids[i] = settings.getString( define.PREF_USERID_LIST[i], "" );
			
			if ( uids[i].length() > 0 ) {
				// When either transfer ID is missing, each non-empty stored entry is rewritten as
				// ApiConnectMgr.pass of the value just read, with one commit per entry. The array
				// still receives the decode of the value read before that rewrite.
				if ( main == null || main.length() <= 0 || sub == null || sub.length() <= 0 ) {
					String dlap = ApiConnectMgr.pass( uids[i] );
					editor.putString( define.PREF_USERID_LIST[i], dlap );
					editor.commit();
				}
			}

			// デコード変換
			try {
				// Decoding runs for every slot, empty ones included; if it throws, the slot keeps
				// the raw stored string.
				byte[] bdlap = ApiConnectMgr.decode(uids[i].getBytes());
				uids[i] = new String( bdlap, "SJIS" );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		return uids;
	}	

	/**
	 * プリファレンスデータ破棄
	 * 
	 * @param context コンテキスト情報
	 */
	public static void removePreferencesData( Context context ) {
        // clear drops every key in the file, including feature flags, transfer IDs and user ID
        // slots.
        final SharedPreferences settings = context.getSharedPreferences( FuncPreferences.PREFERENCE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.clear().commit();	
	}

	/**
	 * プリファレンスデータ破棄
	 * 
	 * @param context コンテキスト情報
	 */
	public static void removeAll( final Context context ) {
		SharedPreferences preferences = getPreferences( context );
	    SharedPreferences.Editor editor = preferences.edit();
	    // Reaches the same empty file as removePreferencesData by removing each key. Removals only
	    // take effect at commit, so the key set read here is not affected by the loop.
	    Set<String> keySet = preferences.getAll().keySet();
	    for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
	    	editor.remove( it.next() );
	    }
	    editor.commit();
	}	
	
	// -------------------------------------------------------------------------------------------------
	// ファイル名拡張子・品質レビュー・ゲーム進行度
	// -------------------------------------------------------------------------------------------------
	/**
	 * 保存したファイル名を国際化対応のため、拡張子を保持するか取得する.
	 *
	 * @param context コンテキスト
	 * @return 拡張子の保持設定true/false
	 */
	public static boolean loadAddFilenameExtension( final Context context ) {
		// Defaults to false until saveAddFilenameExtension stores true.
		return getPreferences( context ).getBoolean( KEY_ADD_EXTENSION, false);
	}

	/**
	 * 保存したファイル名を国際化対応のため、拡張子を保持するかを設定する.
	 *
	 * @param context コンテキスト
	 * @param flag 拡張子の保持設定true/false
	 */
	public static void saveAddFilenameExtension( final Context context, final boolean flag ) {
		final SharedPreferences preferences = getPreferences( context );
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean( KEY_ADD_EXTENSION, flag);
		editor.commit();
	}
	
	/**
	 * 品質管理レビューFlagの取得処理.
	 *
	 * @param context アプリケーションコンテキスト 
	 * @param gstoryId ゲームのエピソードID
	 * @return 品質管理レビューの有無
	 */	
	public static boolean loadQualityReviewFlag( Context context, int gstoryId ) {
		final SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE);
		// One flag per episode: gstoryId 12 gives the key "KEY_QUALITY_REVIEW_FLAG_12", and an
		// episode never saved reads false.
		final String key = String.format( KEY_QUALITY_REVIEW_FLAG, gstoryId );
		return settings.getBoolean( key, false );
	}
	
	/**
	 * 品質管理レビューFlagの保存処理.
	 *
	 * @param context コンテキスト  
	 * @param gstoryId ゲームのエピソードID
	 * @param isOpen 品質管理レビューの有無
	 */
	public static void saveQualityReviewFlag( Context context, int gstoryId, boolean isOpen ) {
		final SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE);
		final String key = String.format( KEY_QUALITY_REVIEW_FLAG, gstoryId );
		final SharedPreferences.Editor editor = settings.edit();
		// Saving false writes an explicit false, which loads the same as never having saved.
		editor.putBoolean( key, isOpen);
		editor.commit();
	}
	
	/**
	 * ゲームの進行度のゲームタイプIDの取得処理.
	 *
	 * @param context コンテキスト 
	 * @return 未登録の場合は1
	 */
	public static int loadNowGStoryTypeId( Context context ) {
		final SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The key has no format specifiers, so String.format returns it unchanged, and a game with
		// no saved type reads 1.
		final String key = String.format( KEY_NOW_GSTORY_TYPE_ID );
		return settings.getInt( key, 1 );
	}

	/**
	 * ゲームの進行度のゲームタイプIDの保存処理.
	 *
	 * @param context コンテキスト  
	 * @param gstory ゲームのタイプID
	 */
	public static void saveNowGStoryTypeId( Context context, int gstory ) {
		final SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE);
		final String key = String.format( KEY_NOW_GSTORY_TYPE_ID );
		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt( key, gstory);
		editor.commit();
	}
	
	/**
	 * 個別のプリファレンスデータ破棄
	 * 
	 * @param context コンテキスト情報
	 */
	public static void removePreferencesData( Context context, String key ) {
		SharedPreferences preferences = getPreferences( context );
	    SharedPreferences.Editor editor = preferences.edit();
	    // Removing an absent key leaves the file unchanged; afterwards the matching load returns
	    // its default.
	    editor.remove( key );
	    editor.commit();
	}
	
	/**
	 * プッシュ通知送信フラグの保存処理.
	 *
	 * @param context アプリケーションコンテキスト 
	 * @param flag プッシュ通知フラグ
	 */	
	public static void savePushFlag( Context context, boolean flag ) {
		final SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE);
		final String key = KEY_PUSH_SEND_FLAG;
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean( key, flag);
		editor.commit();
	}

	/**
	 * プッシュ通知送信フラグの取得処理.
	 *
	 * @param context アプリケーションコンテキスト 
	 * @return プッシュ通知フラグ
	 */
	public static boolean loadPushFlag( Context context ) {
		final SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE);
		final String key = KEY_PUSH_SEND_FLAG;
		// Defaults to false when no send flag has been saved.
		return settings.getBoolean( key, false );
	}	
	
	/**
	 * プッシュ通知設定の予約ＩＤの保存処理.
	 *
	 * @param context コンテキスト  
	 * @param value 設定する予約ＩＤ
	 */
	public static void savePushReserveId( Context context, final String value) {
		final SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE);
		final String key = KEY_PUSH_RESERVED_ID;
		final SharedPreferences.Editor editor = settings.edit();
		// Both push IDs are stored as given, with no pass or decode step, and read back as the
		// empty string when unset.
		editor.putString( key, value);
		editor.commit();
	}
	
	/**
	 * プッシュ通知設定の予約ＩＤの取得処理.
	 *
	 * @param context アプリケーションコンテキスト 
	 * @return プッシュ通知の予約ＩＤ
	 */
	public static String loadPushReserveId( Context context ) {
		final SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE);
		final String key = KEY_PUSH_RESERVED_ID;
		return settings.getString( key, "" );
	}

	/**
	 * プッシュ通知設定の開封パターンIdの保存処理.
	 *
	 * @param context コンテキスト  
	 * @param value 設定する開封パターンId
	 */
	public static void savePushOpenPatternId( Context context, final String value) {
		final SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE);
		final String key = KEY_PUSH_OPEN_PATTERN_ID;
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString( key, value);
		editor.commit();
	}
	/**
	 * プッシュ通知設定の開封パターンIdの取得処理.
	 *
	 * @param context アプリケーションコンテキスト 
	 * @return プッシュ通知の開封パターンId
	 */
	public static String loadPushOpenPatternId( Context context ) {		
		final SharedPreferences settings = context.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE);
		final String key = KEY_PUSH_OPEN_PATTERN_ID;
		return settings.getString( key, "");
	}
}
