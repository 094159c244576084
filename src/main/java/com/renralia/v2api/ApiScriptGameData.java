/*
 * Holds the whole script-game runtime as static fields shared across the app: effect and status
 * codes, layout and selection positions, loaded bitmaps, resource offset tables and the current
 * scenario text. Nothing is instance state, so every reader sees the same values. create()
 * rebuilds any container that destroy() set to null and restores three counters that destroy()
 * zeroes. destroy() passes every bitmap field to ApiUtility.cleanupBitmap and resets flags,
 * counters, tables and references. After destroy(), the tables, view_names and bitmap arrays stay
 * null until create() runs, so create() must come before the next game touches them.
 */
package com.renralia.v2api;

import android.graphics.Bitmap;

import com.renralia.api.util.ApiUtility;
import com.renralia.script.ScriptGameText;
import com.renralia.script.ScriptScenarioText;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/*****************************************************************************
*  Description : ゲーム情報保持クラス.
*****************************************************************************/
public class ApiScriptGameData {
	
    /**
     * Effect codes 2 through 12 form one numbering; SCROLL_EFF and LR_SCROLL_EFF share the value
     * 9, so a check against either one matches the same effect, and the four scroll directions
     * occupy 9 to 12.
     */
    public  static final int    SCROLL_EFF	= 9;				/**スクロール効果 */
    public  static final int    BT_SCROLL_EFF = 12;				/**下から上へ */
    public  static final int    TB_SCROLL_EFF = 11;				/**上から下へ */
    public  static final int    LR_SCROLL_EFF = 9;				/**右から左へ */
    public  static final int    RL_SCROLL_EFF = 10;				/**左から右へ */
	public  static final int	FLASH_EFF	  = 8;				/**フラッシュ */
    public  static final int    BRIND_IN      = 2;///**ブラインドイン */
    public  static final int    BRIND_OUT     = 3;///**ブラインドアウト */
    public  static final int    BLACK_IN      = 4;///**黒の点滅+黒の消失 */
    public  static final int    BLACK_OUT     = 5;///**黒の表示+黒の消失 */
    public  static final int    WHITE_IN      = 6;///**白の点滅+白の消失 */
    public  static final int    WHITE_OUT     = 7;///**白の表示+白の消失 */
	
    /**
     * Status flags are distinct single bits (NONE is 0), so several can be held in one int by OR
     * and tested by AND; DISPTEXT plus EFFIN gives 0x11, and (0x11 & GAME_EFFIN_BIT) != 0.
     */
    public  static final int    GAME_STATUS_NONE_BIT				= 0x00000000;		/**なし */
    public  static final int    GAME_STATUS_DISPTEXT_BIT			= 0x00000001;		/**テキストを表示 */
    public  static final int    GAME_STATUS_DISPTEXT_END_BIT		= 0x00000002;		/**テキストの表示が終了 */
    public  static final int    GAME_DISP_MENU_BIT					= 0x00000004;		/**メニューのバーもしくは各ボタンを表示する */
    public  static final int	GAME_DISP_HISTORY_BIT				= 0x00000008;		/**ほとなりを表示  */
    public  static final int	GAME_EFFIN_BIT						= 0x00000010;		/**エフェクトイン開始  */
    public  static final int	GAME_EFFIN_END_BIT					= 0x00000020;		/**エフェクトイン終了  */
    public  static final int	GAME_EFFOUT_BIT						= 0x00000040;		/**エフェクトアウト開始  */
    public  static final int	GAME_EFFOUT_END_BIT					= 0x00000080;		/**エフェクトアウト終了  */
    public  static final int	GAME_SELECT_BIT						= 0x00000100;		/**選択を行う */
    public  static final int	GAME_SELECTBLINK_BIT				= 0x00000200;		/**選択結果の点滅  */
    public  static final int    GAME_CONNECT_BIT     				= 0x00000400;		/**通信中か否か */
    /**
     * Sits at bit 26, well above the other flags, so it never overlaps them.
     */
    public  static final int    GAME_DEBUGWND_BIT       			= 0x04000000;		/**類型エラー文字  */

    public  static final float  BLACK_SPACE     = -200;
    
    public  static final int    MAX_SELECT_LENGTH   = 8;
    
	public  static int      	scriptAppFlag;												/**1:恋シナ CG・動画表示  2 以外：お話ゲー */
	public  static String 	    current_scenario_text;
	//スクリプトのリソース関連
	public	static final int		FILETYPE_ASSETGET   = 0;									// スクリプトの読み込むＨＴＭＬの種類(assetsから読み込み)
	public	static final int		FILETYPE_RESGET		= 1;									// スクリプトの読み込むＨＴＭＬの種類(リソースから読み込み)
	public	static final int		FILETYPE_DATA		= 2;									// スクリプトの読み込むＨＴＭＬの種類(Data)
	// スクリプトｓｋｉｐアニメーション
	public static final int	ICON_TITLE_X							= 0;				// タイトルへ
	public static final int	ICON_TITLE_Y	 						= 0;
	public static final int	ICON_MODECHG_X							= 0;				// モード変更
	public static final int	ICON_MODECHG_Y							= 20;

	public static final int    RESTYPE_FOLDAR      = 0;			/**リソースフォルダ  */
	public static final int    RESTYPE_SCENARIO    = 1;			/**シナリオファイル内  */
	public static int    resType;									/**リソースファイルの取得先種類           */
	public static int    assetsOrFile;								/**リソースファイルの取得方法           */
	/**
	 * Both tables are keyed by resource name and, being Hashtables, throw NullPointerException on
	 * a null key or value; destroy() sets them to null and create() rebuilds them.
	 */
	public static Hashtable<String, Integer> gameResPos   = new Hashtable<String, Integer>(); /**リソースファイルのポテンション           */
	public static Hashtable<String, Integer> gameResSize  = new Hashtable<String, Integer>();  /**リソースファイルの大きさ           */

	public  static Hashtable<String, ScriptGameText> gameScenarioTbl = new Hashtable<String, ScriptGameText>();			/**シナリオの内容テーブル           */
	/**
	 * Fixed at 32 slots; create() reallocates the same size after destroy() nulls it.
	 */
	public  static String []  view_names = new String[32]; 
	
	public static ScriptGameText currentGameText 		= null;
	public static String textImageName 					= null;
	/**
	 * Start null and create() does not allocate them, so they stay null until assigned; destroy()
	 * clears and nulls them again.
	 */
	public static Vector<String>     imageNames 				= null;
	public static Vector<String>     soundNames 				= null;
	public static ScriptGameText     gameCurrentGameText 		= null;
	public static int sptGameTextNo							= 0;
	public static int sptTextLine							= 0;

	public  static final int    LAYER_MAX                   = 5;	/**レイヤーカウント   */
	
	public  static Bitmap       bmpTextWndImg       = null;		/**テキスト背景画像  */
	public  static Bitmap       bmpSelect           = null;		/**選択の背景画像  */
	public  static Bitmap       bmpAllowDown        = null;		/**テキスト矢印画像ダウン  */
	public  static Bitmap       bmpAllowUp          = null;		/**テキスト矢印画像アップ  */
    
    public  static boolean      noSelect            = false;    /**タッチと選択終わる フラグ*/
    
    public  static boolean      onSelectBlinkEffect  = false;	/**選択した後の点滅     */
	
	public  static final int    ALLOW_ANIMATION_SPEED= 2;
	public  static final int    ALLOW_ANIMATION_WIDTH= 5;
    public  static final int    SPACE_SIZEY         = 22;						/**選択の文字最大スペースｙ */
    
    public  static final int    MODE_FULL_SCREEN	= 1;  						/**全画面モード */
    public  static final int    MODE_NORMAL			= 0;						/**通常モード */
    public  static final int    MODE_UTA			= 2;  						/**歌モード */

    public  static int 			lImageNum=0;
    public  static int 			rImageNum=0;
    public  static int 			a1ImageNum=0;
    public  static int 			a2ImageNum=0;

    public  static Bitmap       cg_charImgL         = null;
    public  static Bitmap       cg_charImgLB        = null;     
    public  static Bitmap       cg_charImgR         = null;
    public  static Bitmap       cg_charImgRB        = null;     
    /**
     * Each array has five slots and create() reallocates the same length; destroy() passes every
     * element, empty slots included, to cleanupBitmap before dropping the array.
     */
    public  static Bitmap[]     cg_accessory1Img    = new Bitmap[5];
    public  static Bitmap[]     cg_accessory2Img    = new Bitmap[5];
    public  static Bitmap[]     cg_charImgL30       = new Bitmap[5];
    public  static Bitmap[]     cg_charImgR30       = new Bitmap[5];

    /**インテレットスクリプト*/
    public  static final int    EXT_OFF             = 0;
    public  static final int    EXT_ON              = 5;                 /**何をするか？0=変化原画、1=消える、2=移動 ４＝フェード 5=色フェード、5以上=消える */
    public  static       boolean      autoSkipFlag        = false;
    public  static       int    effCounter          = 0;					/**エフェクトカウンター  */
    public  static       int    backImgX            = 0;					/**背景左X座標  */
    public  static       int    backImgY            = 0;					/**背景左Y座標 */
    public  static       int    backImgX2           = 0;         		/**背景右X座標  */
    public  static       int    backImgY2           = 0;					/**背景右Y座標  */
    
    public  static       int    selectCount         = 0;	                /**選択肢の数  */
    public  static       int    selectedIndex       = 0;                /**選択したもの 0, 1, 2*/
    public  static       int    selectViewIdx       = 0;                /**選択肢の状態 0  選択肢を表示しない  1 選択肢を表示する（スペース） *2 選択肢が正しく選択した  3 選択肢が正しく選択しない */

    public  static       boolean      optVisivleFlag      = false;			/**オプションを表示するフラグ  */
    public  static       boolean      isGameFlag          = false;			/**ゲーム中  かどうか判断フラグ  */
    public  static       boolean      isPlayFlag          = false;

    public  static Bitmap       imgMarkSkip         = null;		/**SKIPするボタン  */
    /**EFFECTION*/								
    public  static Bitmap       cgBackImg1          = null; 
    public  static Bitmap       cgBackImg2          = null; 
    public  static int    bringIsDraw         = 0;		/** 0=階調値１上に   1=階調値２上に */
    
    public  static int    fadeColor           = 0;
    
    public  static int    flashCount          = 20;				/**フラッシュエフェクトを表示する時間  */
    
    public  static       int    gameBrindPos        = 0;				/**BRINDの値を記憶  */
	
	/**スクロール動作関係*/
	public static boolean 		textScrollFlag	= false;//表示するテキストの文字列がテキストウインドウ上限を超えたかフラグ
	
	public static final int		GAME_TEXT_SPACE_Y	= 10;
	public static final int		TEXT_SPACE_Y		= 5;

    public  static       int    selectXPos          = 0;   /**titleタッチするX座標  */
	public static final int		TOUCH_SELECT_X			= 36;   	//選択肢のタッチするＸ座標の移動平均
	public static final int		TOUCH_SELECT_Y			= 3;

    public  static       int    selectYPos          = 0;         /**titleタッチのY座標  */
    public  static       int    selectYSpace        = 0;
    public  static       int    selectOk            = 0;
    public  static       int    selectBmpX          = 0;
    public  static       int    selectBmpY          = 0;
    /**
     * Starts at 500, the same as V2Define.NO_SELECT_COUNT, which create() reassigns after
     * destroy() has set it to 0.
     */
    public  static       int    noSelectCount       = 500;       /**選択肢出るまで待つ時間 */
    
    public  static       int    updownAllowBmpX     = 0;
    public  static       int    updownAllowBmpY     = 0;
    public  static       int    updownAllowXPos     = 0;
    public  static       int    upAllowYPos         = 0;
    public  static       int    downAllowYPos       = 0;
    public  static       int    allowAnime;
    
    public  static final int    CHOICE_ANIMATION_SPEED= 3;
    public  static final int    SELECT_MAX          = 3;


	public  static final int		TEXT_NORMAL = 0;			/**テキスト大きさ	 小*/
	public  static final int		TEXT_BIG	= 4;			/**テキスト大きさ	 大*/
	
    public  static int    scenarioTextLength  = 0;
    
	public static ScriptScenarioText     currentScenarioText     = null;

	public static ScriptScenarioText     gameCurrentScenarioText = null;
	public static int sptScnarioTextNo						= 0;
	/**
	 * Starts at -15 (V2Define.CHARA_LEFT_XPOS); destroy() sets it to 0 and only create() puts -15
	 * back. charRXpos and nameXPos start at 0.
	 */
	public static int charLXpos = -15;
	public static int charRXpos;					
	public static int nameXPos;					
	public static int textStrCnt;
	public static int nowDrawYPos;				// 描画中のYPOS
	public static int nowDrawYPosTemp;			// 描画中のYPOS

    public static final int		FILLRECT_ALPHA_PERCENT		= 220;		//背景画像レクトを描画透過率
    
	/**
	 * These TYPE_ codes overlap the effect codes above: TYPE_BG_SCROLL and BT_SCROLL_EFF are both
	 * 12, TYPE_BRIND_IN and RL_SCROLL_EFF are both 10, so a value must be compared only against
	 * the set it came from.
	 */
	public static final int		TYPE_BG_SCROLL		= 12;
	public static final int		TYPE_BRIND_IN		= 10;
	public static final int		TYPE_BRIND_OUT		= 11;
	public static final int		TYPE_BLACK_IN		= 13;
	public static final int		TYPE_BLACK_OUT		= 14;
	public static final int		TYPE_WHITE_IN		= 15;
	public static final int		TYPE_WHITE_OUT		= 16;
	public static final int		TYPE_FLASH			= 17;

    public static       int    iconModechgY            = 0;				/**モードレイヤーY座標 */

	/**
	 * 初期化
	 */
	public static void create() {
		// Each container is allocated only when null, so calling create() during a live game keeps
		// existing contents; only after destroy() does it build fresh, empty ones.
		if(cg_accessory1Img == null) {
			cg_accessory1Img = new Bitmap[5];
		}
		if(cg_accessory2Img == null) {
			cg_accessory2Img = new Bitmap[5];
		}
		if(cg_charImgL30 == null) {
			cg_charImgL30 = new Bitmap[5];
		}
		if(cg_charImgR30 == null) {
			cg_charImgR30 = new Bitmap[5];
		}
		if(gameResPos == null) {
			gameResPos = new Hashtable<String, Integer>();
		}
		if(gameResSize == null) {
			gameResSize = new Hashtable<String, Integer>();
		}
		if(gameScenarioTbl == null) {
			gameScenarioTbl = new Hashtable<String, ScriptGameText>();
		}
		// These three are overwritten unconditionally, restoring the starting values -15, 20 and
		// 500 that destroy() replaced with 0.
		charLXpos		= V2Define.CHARA_LEFT_XPOS;
		flashCount		= V2Define.FLASH_TIME_MAX;
		noSelectCount	= V2Define.NO_SELECT_COUNT;
		if(view_names == null) {
			view_names = new String[32];
		}
	}

	/**
	 * 破棄
	 */
	public static void destroy() {
		// 画像の解放
		ApiUtility.cleanupBitmap(bmpAllowDown);
		// Each cleanupBitmap call is followed by nulling the field, so a later read finds null
		// rather than the released bitmap.
		bmpAllowDown = null;
		ApiUtility.cleanupBitmap(bmpAllowUp);
		bmpAllowUp = null;
		ApiUtility.cleanupBitmap(bmpSelect);
		bmpSelect = null;
		ApiUtility.cleanupBitmap(bmpTextWndImg);
		bmpTextWndImg = null;
		// The null check keeps a second destroy() without an intervening create() from iterating
		// an array that is already null.
		if(cg_accessory1Img != null) {
			for(Bitmap bmp : cg_accessory1Img) {
				ApiUtility.cleanupBitmap(bmp);
			}
			cg_accessory1Img = null;
		}
		if(cg_accessory2Img != null) {
			for(Bitmap bmp : cg_accessory2Img) {
				ApiUtility.cleanupBitmap(bmp);
			}
			cg_accessory2Img = null;
		}
		ApiUtility.cleanupBitmap(cgBackImg1);
		cgBackImg1 = null;
		ApiUtility.cleanupBitmap(cgBackImg2);
		cgBackImg2 = null;
		ApiUtility.cleanupBitmap(cg_charImgL);
		cg_charImgL = null;
		if(cg_charImgL30 != null) {
			for(Bitmap bmp : cg_charImgL30) {
				ApiUtility.cleanupBitmap(bmp);
			}
			cg_charImgL30 = null;
		}
		ApiUtility.cleanupBitmap(cg_charImgLB);
		cg_charImgLB = null;
		ApiUtility.cleanupBitmap(cg_charImgR);
		cg_charImgR = null;
		if(cg_charImgR30 != null) {
			for(Bitmap bmp : cg_charImgR30) {
				ApiUtility.cleanupBitmap(bmp);
			}
			cg_charImgR30 = null;
		}
		ApiUtility.cleanupBitmap(cg_charImgRB);
		cg_charImgRB = null;
		ApiUtility.cleanupBitmap(imgMarkSkip);
		imgMarkSkip = null;

		// フラグの初期化
		autoSkipFlag		= false;
		// Only these seven flags are reset here; position and selection counters follow further
		// down.
		isGameFlag			= false;
		isPlayFlag			= false;
		noSelect			= false;
		onSelectBlinkEffect	= false;
		optVisivleFlag		= false;
		textScrollFlag		= false;

		// テーブルの解放
		if(gameResPos != null) {
			// clear() runs before the field is nulled, so any other holder of the same table
			// object also sees it empty.
			gameResPos.clear();
			gameResPos = null;
		}
		if(gameResSize != null) {
			gameResSize.clear();
			gameResSize = null;
		}
		if(gameScenarioTbl != null) {
			try {
				Iterator<Map.Entry<String, ScriptGameText>> it = gameScenarioTbl.entrySet().iterator();
				while(it.hasNext()) {
					it.next().setValue(null);
				}
			} catch (Exception e) {
				// Hashtableはnullを受け付けないため、ここで打ち切ってclearする
			}
			// Whatever the loop above manages, this clear() removes every entry, so the table is
			// empty either way before it is dropped.
			gameScenarioTbl.clear();
			gameScenarioTbl = null;
		}

		// 数値の初期化
		a1ImageNum			= 0;
		a2ImageNum			= 0;
		allowAnime			= 0;
		assetsOrFile		= 0;
		backImgX			= 0;
		backImgX2			= 0;
		backImgY			= 0;
		backImgY2			= 0;
		bringIsDraw			= 0;
		// Zeroing charLXpos, flashCount and noSelectCount differs from their load-time values of
		// -15, 20 and 500; create() is what restores them.
		charLXpos			= 0;
		charRXpos			= 0;
		downAllowYPos		= 0;
		effCounter			= 0;
		fadeColor			= 0;
		flashCount			= 0;
		gameBrindPos		= 0;
		iconModechgY		= 0;
		lImageNum			= 0;
		nameXPos			= 0;
		noSelectCount		= 0;
		nowDrawYPos			= 0;
		nowDrawYPosTemp		= 0;
		resType				= 0;
		rImageNum			= 0;
		scenarioTextLength	= 0;
		scriptAppFlag		= 0;
		selectBmpX			= 0;
		selectBmpY			= 0;
		selectOk			= 0;
		selectXPos			= 0;
		selectYPos			= 0;
		selectYSpace		= 0;
		selectCount			= 0;
		selectedIndex		= 0;
		selectViewIdx		= 0;
		sptGameTextNo		= 0;
		sptScnarioTextNo	= 0;
		sptTextLine			= 0;
		textStrCnt			= 0;
		upAllowYPos			= 0;
		updownAllowBmpX		= 0;
		updownAllowBmpY		= 0;
		updownAllowXPos		= 0;

		// 参照の解放
		currentGameText			= null;
		gameCurrentGameText		= null;
		currentScenarioText		= null;
		gameCurrentScenarioText	= null;
		current_scenario_text	= null;
		textImageName			= null;
		// view_names is nulled rather than cleared, so create() must reallocate it before any slot
		// is written.
		view_names				= null;
		if(imageNames != null) {
			imageNames.clear();
			imageNames = null;
		}
		if(soundNames != null) {
			soundNames.clear();
			soundNames = null;
		}
	}
}
