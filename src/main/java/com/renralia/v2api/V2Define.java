/*
 * Central table of fixed screen coordinates, sizes, animation timings and error and reconnect
 * codes used by the script-game classes. ApiScriptGameData.create() takes its starting
 * left-character X, flash time and choice wait from here, and ApiSetStatus passes the set-status
 * error and reconnect codes to its dialogs.
 */
package com.renralia.v2api;

public class V2Define {

	/**
	 * These two are not final, so unlike the rest of the class they can be reassigned at run time
	 * and every reader sees the change.
	 */
	public static int		DEVICE_COMPLETION_X				= 40;			/** 左上おまけのＸ座標 */
	public static int		DEVICE_COMPLETION_Y				= 40;			/** 左上おまけのＹ座標 */
	public static final int		VIEW_Y							= 405;			/** 表示するＹ座標 */
	public static final int		VIEW_X							= 720;			/** 表示するＸ座標 */
	public static final int		CHARA_RIGHT_XPOS				= 370;			/** 右キャラのX座標 */
	/**
	 * ApiScriptGameData.create() copies this into charLXpos, restoring -15 after destroy() has
	 * zeroed it.
	 */
	public static final int		CHARA_LEFT_XPOS					= -15;			/** 左キャラのX座標 */
	public static final int		TEXT_WINDOW_Y					= 442;			/** テキストVIEWのY座標(ゲーム) */
	public static final int		TEXT_WINDOW_X					= 114;			/** テキストVIEWのX座標(ゲーム) */
	public static final int		TEXT_NAME_X					    = 67;			/** テキスト横Ｘ座標(ゲーム) */
	public static final int		TEXT_INDENT_X					= 21;			/** テキストタイトル描画Ｘ座標 */
	public static final int		TEXT_INDENT_Y					= 22;			/** ＹＨＭＬテキストＹ座標 */
	public static final int		TEXT_NAME_WIDTH					= 50;			/** 名前表示する幅(ゲーム)*/
	public static final int	    FADE_SPEED               		= 15;           /**フェードする速さ  */
	
	public static final int		ALLOW_HISTORY_Y				    = 225;			/** ＨＩＳＴＯＲＹ矢印ｙ座標 */

    /** 選択肢 */
    public  static final int    NO_SELECT_COUNT     = 500;      /**選択肢出るまで待つ時間 */
    public  static final int    NO_SELECT_SPEED     = 10;       /**選択肢出る待ち時間 */

	public static final int		VIBRATOR_TIME_MAX								= 300;		/** バイブの時間(ミリ秒) */
	public static final int		VIBRATOR_WIDTH						     		= 1;		/** バイブ効果時間 */
	/** 描画エリア */
	public static final int		VIEW_X_FONT										= 960;		/** ＣＡＮＶＡＳのＸ座標 */
	public static final int		VIEW_Y_FONT										= 540;		/** ＣＡＮＶＡＳのＹ座標 */	
	public static final int		VIEW_X_CHARA									= 800;		//キャラ表示用サイズ
	public static final int		VIEW_Y_CHARA									= 450;		//キャラ表示用サイズ
	
	public static final int		GAME_DRAW_START_Y								= 0;		//描画開始Y座標
	public static final int		GAME_DRAW_END_Y									= 800;		//描画終わるY座標
	public static final int		GAME_CHOICE_START_Y	     					    = 45;		//選択肢スタートY座標

	public static final String	SCRIPT_ENCODE									= "utf8";			//SCRIPT　解析のエンコード
	//*************点滅、背景スクロール
	public static final int		BG_SCROLL_SPEED							= 3;		//スクロール速さ
	
	public static final int		BLINKTIME									= 100;		//selectの動画を待つ時間
	public static final int		SKIPBLINKTIME								= 10;			//点滅のスピード
	/**
	 * Copied into ApiScriptGameData.flashCount by create().
	 */
	public static final int		FLASH_TIME_MAX						           = 20;		/** 点滅最大時間 */
	public static final int		FLASH_TIME_SPEED								= 3;		/** 点滅のスピード */

	public static final int		BRIND_SIZE									= 10;		/** ブラインドの効果サイズ */
	public static final int		BRIND_SPEED									= 60;		/** ブラインドの速さ */
    	
	public static final int		LEFT_ALLOW_HISTORY_X							= 6;		/** ＨＩＳＴＯＲＹ矢印ｘ座標 */
	public static final int		RIGHT_ALLOW_HISTORY_X							= 737;		/** ＨＩＳＴＯＲＹ矢印ｘ座標 */
	public static final int		HISTORY_STANDARD_WIDTH							= 800;		/** ＨＩＳＴＯＲＹ横幅 */
	public static final int		HISTORY_STANDARD_HEIGHT							= 450;		/** ＨＩＳＴＯＲＹ高さ */
	
	/**
	 * エクセプションＩＤ
	 */
	public static final int		EXCEPTION_ERRORMAX								= 1999;		/** エクセプションエラー最大値 */
	public static final int		EXCEPTION_APPKOIGAME							= 1001;		/** ゲームの初期化に失敗  */
	public static final int		EXCEPTION_SCRIPTCONVERTGAMEDATA					= 1026;		/** ゲームの初期化に失敗  */
	public static final int		EXCEPTION_SCRIPTDLSCENARIOFROMSERVER			= 1027;		/** ゲームの初期化に失敗  */
	public static final int		EXCEPTION_SCRIPTGAMETEXT						= 1028;		/** ScriptGameText解析の失敗  */
	public static final int		EXCEPTION_SCRIPTWBXMLPARSER						= 1029;		/** WBXMLParser解析の失敗  */
	public static final int		EXCEPTION_VIEWGAME								= 1038;
	/**
	 * ApiSetStatus shows this code when building the request or parsing the reply fails, and
	 * EXCEPTION_CONNECT_APISETSTATUS (2024) when it gives up after repeated connection errors.
	 */
	public static final int		EXCEPTION_APISETSTATUS							= 1024;		/** ゲーム終了iddataの失敗  */
	/** エラーの2000台は通信エラー  **/
	public static final int		EXCEPTION_CONNECT								= 2001;		/** エラーの最初  */
	public static final int		EXCEPTION_CONNECT_SCRIPTDLSCENARIOFROMSERVER	= 2022;		/** ゲームの初期化に失敗  */
	public static final int		EXCEPTION_CONNECT_APISETSTATUS					= 2024;		/** ゲーム終了iddataの失敗  */
	/**
	 * ApiSetStatus passes this together with RECONNECT_SET_STATUS to the retry dialog on every
	 * connection failure that is followed by a retry prompt.
	 */
	public static final int		EXCEPTION_CONNECT_TIMEOUT						= 2047;
	public static final int		EXCEPTION_CONNECT_ERRORMAX						= 2999;		/** データとる失敗 */
	/************************************************************************/
	/**									再接続の時									*/
	/************************************************************************/
	public static final int 	RECONNECT_SCRIPTDLSCENARIO_FROMSERVER			= 3022;
	public static final int 	RECONNECT_SET_STATUS							= 3024;
}
