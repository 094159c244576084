/*
 * Static store, with no instances, for display sizes, game progress, options and flags that many
 * parts of the app read and write directly. create sets the season to 1 and allocates the 16-slot
 * selection array if it is missing. destroy sets the mutable fields back to zero, false or null,
 * including strings that start as "0" or "". After destroy, code reading those strings must cope
 * with null until they are set again. The constants give the game modes, genre ids, message speeds
 * with their timings, and the no-stop states.
 */
package com.renralia.v2api;

public class ApiGameData {
	public static final String DEFAULT_SCENARIO_NAME = "";
	
	//連打無効無効ON SE再生Flag
	public static boolean soundFlg;
	
    
    // 端末の画面サイズを格納		
	public static int dispSizeX;
	public static int dispSizeY;
		
    
	/**
	 * Filled in by ApiDispLayoutMgr.surfaceCreated; each comes out at about the snapped
	 * dispSizeX/Y.
	 */
	public static int gameDrawAreaX;
	public static int gameDrawAreaX2;
	public static int gameDrawAreaY;
	public static int gameDrawAreaY2;
	
	
	// どの解像度で起動しているか QVGAの場合1
	public static int QVGA = 0;
	/**
	 * Set to 1 only when the raw display is exactly 540x960.
	 */
	public static int qHD = 0;
	
	// しおりを挟んだ状態を記憶するカラー値を格納
	public static int contentsColor;
	
	// 履歴の選択肢時ヒロインの名前表示用
	public static int historyHeroineColor;
	
	
	// コンテンツアクセス数保存用
	public static String contentsName;
	
	// ゲームモード
	public static final int GAME = 5;
	/**
	 * Mode values for the main view's setNextGameMode; the error dialogs use ERROR (15).
	 */
	public static final int GAME_LOADING = 7;
	public static final int LOADING = 6;
	public static final int ERROR = 15;
	
	// ジャンルID
	public static final int GENRE_ID_SEASON1	= 1;
	public static final int GENRE_ID_SEASON2	= 2;
	public static final int GENRE_ID_SEASON3	= 3;
	public static final int GENRE_ID_EXTRASTORY = 4;

	// ダウンロードするファイルの拡張子
	public final static String SCENARIO_EXTENSION = ".dat";
	// 履歴ファイル名
	public final static String SAVE_SCENARIO_FILE_NAME = "SCENARIO_FILE";
	
	// アプリ名
	public static String app_name;
	// ゲーム名
	public static String game_name;	
	
	// ゲームのID
	public static int game_id;
	// ゲームテキストのID
	public static int play_game_text_id;
	// シナリオテキストの部分ID
	public static int play_scenario_text_id;
	// テキストの行ID
	public static int play_text_line_id;
	
    public static int app_scenario_id;

	public static int dlScenarioFlag;
	
	public static boolean dlExecuteFlag;

	// 現在のシーズンID 1,2,3は通常シーズン、4は別スト
	public static int genre_id = 1;

	// メインシナリオ途中途中に別スト（全一章や追加シナリオ）などが入るかどうかを判定するフラグ
	public static boolean scenario_mid_flag = false;

	// ストーリーのタイプ 1 or 0は主人公以外のキャラのシナリオ、2は主人公自身のシナリオ、3はライバルのシナリオ
	public static int gstory_type_id;

	// TIPSから戻る先を設定するフラグ
	public static int return_view_id = 1;

	// スペース文字に振動を行う 0:OFF 1:ON	
    public static int optionVibration;
    
	// メッセージスピード
	public static final int SETTING_MSGSPEED_SLOW	= 0;
	public static final int SETTING_MSGSPEED_NORMAL	= 1;
	public static final int SETTING_MSGSPEED_FAST	= 2;

	public static final int SETTING_VIVE_OFF	= 0;
	public static final int SETTING_VIVE_ON	= 1;

    // テキスト速度で紙飛行機移動の速度を調整
	public final static int speedDisplayX = 1;
	public final static float speedDisplayY = 19.0f;
	
	public static final int PREFERENCE_DEF_ID = 0;
    
	public static int optionMsgSpeed;
	public static int optionTextBgAlpha;
	
	
	//==
    // 再開ファイルを読み出すのに必要な要素 START
    //==
    public static String last_name;
    public static String first_name;
   	public static String account;
    public static String next_scenario_id;
	public static String chara_choice_flag = "0";
    public static String scenario_clear_flag = "0";
    public static String scenario_play_end_flag = "";
    public static String next_free_play_flag = "";
    public static String next_genre_id = "";
    public static String next_season_id = "";
    public static String free_play_end_flag = "";
    
	public static final String TUTORIALTICKET	= "0";

    //==
    // 再開ファイルを読み出すのに必要な要素 END
    //==

	// テキストスピード表示関連
	public static int msg_next_time = 0;
	/**
	 * The order matches SETTING_MSGSPEED_SLOW, NORMAL and FAST (0, 1, 2), so those constants line
	 * up with the array's slots.
	 */
	public static final int[] msgTime = {90, 75, 15}; //slow, normal, fast
    // 連打禁止オンオフ用フラグ 0:解除 1:禁止
	public static int noStopFlag = 0;
	/**
	 * noStopFlag has a third state, 2 (NO_STOP_FLAG_NO_STOP), beyond the 0 and 1 named in the
	 * field's comment.
	 */
	public final static int NO_STOP_FLAG_OFF = 0;
	public final static int NO_STOP_FLAG_STOP = 1;
	public final static int NO_STOP_FLAG_NO_STOP = 2;
	//画面を流すテキスト表示用
	public static boolean throwTextFlg = false;
	//リトライ用フラグ
	public static boolean reconnectFlg = false;
	//リトライ用通信成功フラグ
	public static boolean connectErrorFlg = false;
	/**
	 * Being final and true, this flag is untouched by destroy.
	 */
	public static final boolean connectCodeFlg = true;
	public static int setFlag = 0;

	public static void create() {
		genre_id = GENRE_ID_SEASON1;
		// The array is also allocated at its declaration, so the null check only matters after
		// destroy has cleared it.
		if(select_selected == null) select_selected = new int[16];
	}
	public static void destroy() {
		dispSizeX = 0;
		dispSizeY = 0;
		gameDrawAreaX = 0;
		gameDrawAreaX2 = 0;
		gameDrawAreaY = 0;
		gameDrawAreaY2 = 0;
		QVGA = 0;
		qHD = 0;
		contentsColor = 0;
		historyHeroineColor = 0;
		contentsName = null;
		game_id = 0;
		play_game_text_id = 0;
		play_scenario_text_id = 0;
		play_text_line_id = 0;
		app_scenario_id = 0;
		dlScenarioFlag = 0;
		dlExecuteFlag = false;
		// genre_id and return_view_id go to 0 here, not their starting value of 1. create restores
		// genre_id but not return_view_id.
		genre_id = 0;
		scenario_mid_flag = false;
		gstory_type_id = 0;
		return_view_id = 0;
	    optionVibration = 0;
	    optionMsgSpeed = 0;
	    optionTextBgAlpha = 0;
		msg_next_time = 0;
		noStopFlag = 0;
		throwTextFlg = false;
		reconnectFlg = false;
		connectErrorFlg = false;
		soundFlg = false;
		setFlag = 0;
		app_name = null;
		game_name = null;
		select_selected = null;
		last_name = null;
		first_name = null;
		account = null;
		next_scenario_id = null;
		// These start as "0" but become null here, and create does not restore them.
		chara_choice_flag = null;
		scenario_clear_flag = null;
		scenario_play_end_flag = null;
		next_free_play_flag = null;
		next_genre_id = null;
		next_season_id = null;
		free_play_end_flag = null;
	}
	
    // 選択の値
	public static int[] select_selected = new int[16];
	
}
