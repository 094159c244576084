/*
 * Builds a season select screen that downloads season and prologue data on a background task, then
 * draws the season tabs, their category buttons, "new" badges, navigation buttons and a per-season
 * background from that data. The task retries failed downloads through dialogs and, on success,
 * fills LinkedHashMaps keyed "season00" to "season03" for seasons and by season number as text for
 * prologues, which every extract method reads. Once drawn, clicks either change nowSeasonId and
 * redraw, open a floor plan web view layered over the screen, or start the next Activity picked
 * from the pressed button and the current season. Season 4 is the sub-story tab and switches most
 * buttons to story screens.
 */
package com.renralia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncAppliUpdate;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the overridden screen hooks (initActivity, finishActivity, touchAction, clickAction and
 * the dialog actions); a subclass still has to supply getLayoutId.
 */
public abstract class VLViewSeasonSelectActivity extends AppKoiGame {

	//--------------------------------------------------------
	// 定数
	//--------------------------------------------------------
	/** CATEGORY_SELECT_BUTTON:戻るボタンのID */
	protected static final int ID_BACK_BUTTON = 0;

	/** CATEGORY_SELECT_BUTTON:決定ボタンのID */
	protected static final int ID_SELECT_BUTTON = 1;

	/** CATEGORY_SELECT_BUTTON:シーンボタンのID */
	protected static final int ID_SCENE_BUTTON = 2;

	/** CATEGORY_SELECT_BUTTON:Readボタンのid */
	protected static final int ID_READ_BUTTON = 3;
	
	/** CATEGORY_SELECT_BUTTON:フロアプランボタンのID */
	protected static final int ID_OPTION_BUTTON = 4;

	/** サーバーへ接続に失敗した時、リトライする */
	private static final int DIALOG_CONNECT_RETRY = 1;

	/** サーバーから正しくデータが返ってこなかった場合にダイアログを表示して画面遷移 */
	private static final int DIALOG_CONNECT_ERROR = 2;

	/** 情報取得失敗等にダイアログを表示して画面遷移 */
	private static final int DIALOG_APPLI_ERROR = 3;

	/** データ不正エラーダイアログを表示 */
	private static final int DIALOG_DATA_ERROR = 4;

	/** Activityの識別 */
	private static final String VIEW_NAME = "ジャンル選択画面";

	/** ストーリーイントロからの戻り先の指定 */
	private static final int FROM_STORY_SELECT = 1;

	//--------------------------------------------------------
	// インスタンス変数
	//--------------------------------------------------------
	/** ジャンルごとの背景ファイル名(接続後) */
	private LinkedHashMap<String, String> seasonBackGroundFileName;

	/** ジャンルID(接続後)*/
	private LinkedHashMap<String, String> seasonId;

	/** season表示フラグ */
	private LinkedHashMap<String, String> seasonDisplayFlag;

	/** season new表示フラグ */
	private LinkedHashMap<String, String> seasonDisplayNewFlag;

	/** seasonに紐づくgstoryタイプID */
	private LinkedHashMap<String, String> seasonDisplayGstoryId;

	/** プロローグのタイプID */
	private LinkedHashMap<String, String> prologueTypeId;

	/** プロローグのシナリオID */
	private LinkedHashMap<String, String> prologueScenarioId;

	/** リスナー */
	private View.OnTouchListener buttonOnTouchListener = null;

	/** クリックリスナー */
	private View.OnClickListener buttonOnClickListener = null;

	/** 戻るボタン */
    private ImageButton buttonReturn = null;

    /** 選択ボタン */
    private ImageButton buttonCateCharaChoice = null;

    /** アルバムボタン */
    private ImageButton buttonAlbum = null;

    /** プロローグボタン */
    private ImageButton buttonCatePrologue = null;

    /** オプションボタン */
    private ImageButton buttonSiteSetting = null;


    /** CATEGORY_SELECT_BUTTON:選択ボタンのいれかえ */
    private int switchSelectButtonDrawableId = 0;

    /** CATEGORY_SELECT_BUTTON:Readボタンのいれかえ */
    private int switchReadButtonDrawableId = 0;

    /** CATEGORY_SELECT_BUTTON:オプションボタンのいれかえ */
    private int switchOptionButtonDrawableId = 0;

    /** 全ボタンイメージ先 */
	protected final ImageButton[] imageButton = {
            buttonReturn,
            buttonCateCharaChoice,
            buttonAlbum,
            buttonCatePrologue,
            buttonSiteSetting
	};

	/** 全ボタンID */
	private final int[]imageButtonViewId = {
			R.id.buttonReturn,
            R.id.buttonCharachoice,
            R.id.buttonAlbum,
            R.id.buttonPrologue,
            R.id.buttonFloorPlan
	};

	/** ボタン画像のリソースID */
	private final int[] buttonDrawableId = {
			R.drawable.button_back, //戻るボタンのリソースを設定
            switchSelectButtonDrawableId, //選択ボタンのリソースを設定
			R.drawable.button_scene, //シーンボタンのリソースを設定
            switchReadButtonDrawableId, //「read」ボタンのリソースを設定
            switchOptionButtonDrawableId //オプションボタンのリソースを設定

	};

	/** new表示用の画像 */
	private ImageView DisplayNewSeason1 = null;

	private ImageView DisplayNewSeason2 = null;

	private ImageView DisplayNewSeason3 = null;

	private ImageView DisplayNewSubstory = null;

	/**
	 * Like the other view arrays here, this copies the fields' values when the object is built, so
	 * its slots start null and are filled by findViewById; the named fields themselves stay null.
	 */
	private final ImageView[] newImage = {
			DisplayNewSeason1,
			DisplayNewSeason2,
			DisplayNewSeason3,
			DisplayNewSubstory
	};

	/**
	 * Badge view IDs; index i belongs to season i + 1 and to the keyId i used by extractNewFlag
	 * and extractGStoryTypeId.
	 */
	private final int[] newImageId = {
			R.id.storyChoiceNew01,
			R.id.storyChoiceNew02,
			R.id.storyChoiceNew03,
			R.id.storyChoiceNew04
	};

	/** カテゴリ選択ボタン */
	private ImageButton buttonCateSeason1 = null;

	private ImageButton buttonCateSeason2 = null;

	private ImageButton buttonCateSeason3 = null;

	private ImageButton buttonCateSubStory = null;

	/**
	 * Filled in initScreenDrawable and changeScreenDrawable only for columns whose display flag is
	 * 1; other slots keep null or a button from an earlier season, which clickAction's null check
	 * allows for.
	 */
	private final ImageButton[] categoryButtonImage = {
			buttonCateSeason1,

			buttonCateSeason2,

			buttonCateSeason3,

			buttonCateSubStory
	};

	/**
	 * Row is nowSeasonId - 1, since each tab holds its own four category buttons, and column is
	 * the keyId of the season the button selects; for example season 2's third button is
	 * R.id.season3_s2. Rows only go up to 3, so the season must be 1 to 4 whenever a display flag
	 * is 1.
	 */
	private final int[][] categoryButtonViewId = {
			{ R.id.season1_s1, R.id.season2_s1, R.id.season3_s1, R.id.substory_s1 },
			{ R.id.season1_s2, R.id.season2_s2, R.id.season3_s2, R.id.substory_s2 },
			{ R.id.season1_s3, R.id.season2_s3, R.id.season3_s3, R.id.substory_s3 },
			{ R.id.season1_sub, R.id.season2_sub, R.id.season3_sub, R.id.substory_sub }
	};

	/** タブパネル用 */
	private LinearLayout tabLayoutSeason1 = null;
	private LinearLayout tabLayoutSeason2 = null;
	private LinearLayout tabLayoutSeason3 = null;
	private LinearLayout tabLayoutSubStory = null;


	/**
	 * Tabs in season order; only index nowSeasonId - 1 is made VISIBLE, the rest INVISIBLE so they
	 * keep their layout space.
	 */
	private final LinearLayout[] tabLayout = {
			tabLayoutSeason1,
			tabLayoutSeason2,
			tabLayoutSeason3,
			tabLayoutSubStory
	};

	/**
	 * Same order as tabLayout; its length drives both tab loops.
	 */
	private final int[] tubLayoutId = {
			R.id.tabLayout_s1,
			R.id.tabLayout_s2,
			R.id.tabLayout_s3,
			R.id.tabLayout_sub
	};

	/**
	 * 1 to 3 are the main seasons and 4 the sub-story tab; initSetting overwrites this start value
	 * with the Intent extra, or 0 when there are no extras.
	 */
	private int nowSeasonId = 1;



	/** フロアプラン用 */
	/** フロアプランを表示するウェブビュー */
	private WebView internalWebView = null;

	/** floorPlan用FrameLayOut */
	private FrameLayout frameLayoutFloor = null;

	/** season用FrameLayOut */
	private FrameLayout frameLayoutSeason = null;

	/** ダイアログ表示用のActivity */
	private Activity mainActivity = null;

	//通信のリトライ回数
	private int connectRetryCount = 0;

	//--------------------------------------------------------
	// ActivityLifeCycle
	//--------------------------------------------------------

	@Override
	protected String getBgmName() {
		return "bgm01";
	}


	/**
	 * ボタンのタッチ処理
	 */
	@Override
	public void touchAction(View view, MotionEvent action) {
		//ナビゲーションのイメージボタンかをチェック
		int length = imageButton.length;

		// Matches the touched view by identity against the navigation buttons; index i also picks
		// the drawable in buttonDrawableId, so both arrays must keep the same order.
		for(int i = 0; i < length; i++) {
			if(view == imageButton[i] && ((ImageButton)view).getDrawable() != null) {
				if(action.getAction() == MotionEvent.ACTION_DOWN) {
					// Pressing shows the highlighted form that ApiCreateWiget.getOnButton builds
					// from the normal drawable, and releasing restores the normal one; only
					// ACTION_DOWN and ACTION_UP change the image.
					Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]));
					((ImageButton)view).setImageBitmap(onBitmap);
				} else if(action.getAction() == MotionEvent.ACTION_UP) {
					Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]);
					((ImageButton)view).setImageBitmap(normalBitmap);
				}
			}
		}
	}

	/**
	 * ボタンのクリック処理
	 */
	@Override
	public void clickAction(View view) {
		// Number of navigation buttons, used by the listener loops in the close and floor plan
		// cases.
		int length = imageButton.length;

		switch(view.getId()) {
			//閉じるボタン
		    case R.id.buttonClose:
		        //SE再生
		        try {
		        	// se_02 plays for close and return, se_01 for the other buttons; a failing
		        	// sound is only logged and the action goes on.
		        	ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
				} catch (IOException e) {
					//ログを吐き出す
					FuncSendError.writeLog(getApplicationContext(), e);
				}
		    	//ボタンリスナーの再設定
				for(int i = 0; i < length; i++) {
					// Puts back the listeners that the buttonFloorPlan case removed, before
					// closeFloorPlanPage detaches the web view layout.
					imageButton[i].setOnClickListener(buttonOnClickListener);
					imageButton[i].setOnTouchListener(buttonOnTouchListener);
				}
				((ImageView)findViewById(R.id.imageBlackPermeation)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.buttonReturn)).setVisibility(View.VISIBLE);
				closeFloorPlanPage();
				view.setClickable(true);
				break;
			//キャラ選択
			case R.id.buttonCharachoice:
				// No break: after clearing the current season's no-tap flag, so initScreenDrawable
				// keeps that badge hidden until new_gstory_type_id changes or new_flag drops to 0,
				// control falls into the album and prologue path to play se_01 and leave the
				// screen.
				ApiPreferences.saveNewDisplayNoTapFlag(getApplicationContext(), 0, getNowSeasonId());
			//アルバム
			case R.id.buttonAlbum:
			//プロローグ
			case R.id.buttonPrologue:
				//SE再生
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
				} catch (IOException e) {
					//ログを吐き出す
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				// moveNextActivity picks the target from the same view ID and finishes this
				// screen.
				moveNextActivity(view);
		        break;
			//サブストーリーの場合はストーリー選択へ、それ以外はフロアプランを表示
			case R.id.buttonFloorPlan:
				// In season 4 this button leads to story selection and clears the no-tap flag like
				// buttonCharachoice; in seasons 1 to 3 it opens the floor plan overlay instead.
				if (getNowSeasonId() == 4) {
					ApiPreferences.saveNewDisplayNoTapFlag(getApplicationContext(), 0, getNowSeasonId());
				}
				//SE再生
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
				} catch (IOException e) {
					//ログを吐き出す
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				if (getNowSeasonId() == 4) {
					moveNextActivity(view);
					break;
				}
				//ボタンリスナーの解除
				for(int i = 0; i < length; i++) {
					// With listeners removed, taps on the navigation buttons under the overlay do
					// nothing until the buttonClose case restores them.
					imageButton[i].setOnClickListener(null);
					imageButton[i].setOnTouchListener(null);
				}
				((ImageView)findViewById(R.id.imageBlackPermeation)).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.buttonReturn)).setVisibility(View.INVISIBLE);
				//フロアプランの表示
				floorPlanDrawable();
				view.setClickable(true);
				break;

			//戻る
		    case R.id.buttonReturn:
				//SE再生
		        try {
		        	ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
				} catch (IOException e) {
					//ログを吐き出す
					FuncSendError.writeLog(getApplicationContext(), e);
				}
		        // Return leaves for the top screen.
		        moveNextActivity(view);
		        break;

				//シーズン選択
		    default :
				//カテゴリ選択
				int categoryButtonlength = categoryButtonImage.length;
				// Finds which category button was pressed; its tag is the season ID string set
				// from extractSeasonId, for example "2", and parseInt turns it into the new
				// nowSeasonId.
				for(int i = 0; i < categoryButtonlength; i++) {
					if(categoryButtonImage[i] != null && view.getId() == categoryButtonImage[i].getId()) {
						// Tapping the tab already shown plays no sound and causes no redraw.
						if (getNowSeasonId() == Integer.parseInt((String)view.getTag())) {
							view.setClickable(true);
						} else {
				        	try {
				        		ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
							} catch (IOException e) {
								//ログを吐き出す
								FuncSendError.writeLog(getApplicationContext(), e);
							}
							view.setClickable(true);

							// The new value must be 1 to 4, because changeScreenDrawable indexes
							// categoryButtonViewId by season - 1.
							setNowSeasonId(Integer.parseInt((String)view.getTag()));
							//画面反映
							changeScreenDrawable();
						}
					}
				}
		        break;
		}
	}

	/**
	 * 画面名の取得
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * レイアウトの設定
	 */
	protected abstract int getLayoutId();

	/**
	 * 画面の初期処理
	 */
	@Override
	protected void initActivity() {
		//Activityの設定
		setActivity(this);

		// Has to run before the task starts, because onPostExecute draws with the listeners and
		// season it sets.
		initSetting();

		//非同期通信
		new AsyncConnectGenreSelect().execute();
	}

	/**
	 * アクティビティ終了処理
	 */
	@Override
	protected void finishActivity() {
		//ImageViewからBitmapをcleanupする
		ApiUtility.cleanupView(imageButton);

		ApiUtility.cleanupView(newImage);

		ApiUtility.cleanupView(categoryButtonImage);

		ApiUtility.cleanupView(tabLayout);

		//取得データの解放
		if(seasonBackGroundFileName != null) {
			// Each map is cleared and dropped; the null checks cover a screen closed before the
			// download created that map.
			seasonBackGroundFileName.clear();
			seasonBackGroundFileName = null;
		}

		if(seasonId != null) {
			seasonId.clear();
			seasonId = null;
		}

		if(seasonDisplayFlag != null) {
			seasonDisplayFlag.clear();
			seasonDisplayFlag = null;
		}

		if(seasonDisplayNewFlag != null) {
			seasonDisplayNewFlag.clear();
			seasonDisplayNewFlag = null;
		}

		if(seasonDisplayGstoryId != null) {
			seasonDisplayGstoryId.clear();
			seasonDisplayGstoryId = null;
		}

		if(prologueTypeId != null) {
			prologueTypeId.clear();
			prologueTypeId = null;
		}

		if(prologueScenarioId != null) {
			prologueScenarioId.clear();
			prologueScenarioId = null;
		}

		//Listenerの開放
		buttonOnTouchListener = null;
		buttonOnClickListener = null;

		//Activityの削除
		setActivity(null);

		//ガベージコレクタの呼び出し
		System.gc();
	}

	/**
	 * 押されたボタンにより、次のActivityに遷移する。
	 *
	 * @param view
	 */
	protected void moveNextActivity(View view) {
		// The switch on view ID picks the target screen, and most targets receive the current
		// season as put_extra_season_id.
		Intent intent = null;
		switch(view.getId()) {
			//キャラ選択画面に遷移
			case R.id.buttonCharachoice:
				//4未満の場合
				if (getNowSeasonId() < 4) {
					// Seasons 1 to 3 go to character selection.
					intent = ViewEnum.CHARACTER_SELECT.getIntent(getApplicationContext());
					intent.putExtra("put_extra_season_id",getNowSeasonId());
				}
				//4の場合はサブストーリーイントロに遷移する
				else {
					// Season 4 goes to the story intro with the gstory type of key season03 (4 - 1
					// = 3) and FROM_STORY_SELECT as the back target.
					intent = ViewEnum.STORY_INTRO.getIntent(getApplicationContext());
					intent.putExtra("put_extra_season_id", getNowSeasonId());
					intent.putExtra("put_extra_gstory_type_id", extractGStoryTypeId(getNowSeasonId() - 1));
					intent.putExtra("put_extra_story_intro_back", FROM_STORY_SELECT);
				}
				break;
			case R.id.buttonFloorPlan:
				// Reached from clickAction only in season 4; seasons 1 to 3 open the floor plan
				// here instead.
				intent = ViewEnum.STORY_SELECT.getIntent(getApplicationContext());
				intent.putExtra("put_extra_season_id",getNowSeasonId());
				break;
			case R.id.buttonAlbum:
				// Character albums for seasons 1 to 3, the story album for season 4.
				if (getNowSeasonId() < 4) {
					intent = ViewEnum.ALBUM_CHARA_SELECT.getIntent(getApplicationContext());
				} else {
					intent = ViewEnum.ALBUM_STORY_SELECT.getIntent(getApplicationContext());
				}
				intent.putExtra("put_extra_season_id", getNowSeasonId());
				break;

			case R.id.buttonPrologue:
				//引数の設定
				intent = ViewEnum.UNITY.getIntent(getApplicationContext());
				// Both IDs come from the prologue maps for the current season and fall back to 0
				// when the season has none.
				intent.putExtra("put_extra_gstory_type_id", extractPrologueTypeId());
				intent.putExtra("put_extra_scenario_id", extractPrologueScenarioId());

				//Unity遷移前にBGMを停止する
				ApiMediaMgr.stopMenuModeBGM();

				break;

			case R.id.buttonReturn:
				intent = ViewEnum.TOP.getIntent(getApplicationContext());
				break;

			default:
				break;
		}
		//遷移処理
		startActivity(intent);
		// Closes this screen once the next Activity is started.
		finish();
	}

	/**
	 * 設定値を設定。
	 *
	 */
	protected void initSetting() {
		// The listeners come from the base class and are attached to views later, in
		// initScreenDrawable and the close case.
		buttonOnTouchListener = getButtonOnTouchListener();
		buttonOnClickListener = getButtonOnClickListener();

		Bundle extras = getIntent().getExtras();
		// Stays 0 when the Intent has no extras; Bundle.getInt also gives 0 for a missing key.
		int setSeasonId = 0;

		if(extras != null) {
			//シーズンIDの取得
			setSeasonId = extras.getInt("put_extra_season_id");
		}

		setNowSeasonId(setSeasonId);

	}

	/**
	 * 各設定ごとの描画
	 *
	 */
	protected void initScreenDrawable() {

		//ボタンを動的に変化させる
		//▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼

		//season1～3はcharaselectへ
		if (getNowSeasonId() < 4) {
			// Seasons 1 to 3 get character select, read and synopsis images, season 4 gets story
			// read, read and sub-story images; the read image is the same in both.
			switchSelectButtonDrawableId = R.drawable.button_storyselect_charaselect; //選択ボタンのリソースを設定
			switchReadButtonDrawableId = R.drawable.button_storyselect_read; //「read」ボタンのリソースを設定
			switchOptionButtonDrawableId = R.drawable.button_select_plot; //「あらすじ」ボタンのリソースを設定
		}
		//season4はストーリー選択画面へ
		else {
			switchSelectButtonDrawableId = R.drawable.button_storyselect_storyread; //選択ボタンのリソースを設定
			switchReadButtonDrawableId = R.drawable.button_storyselect_read; //「read」ボタンのリソースを設定
			switchOptionButtonDrawableId = R.drawable.button_storyselect_sub; //サブストーリーボタンのリソースを設定
		}

		// buttonDrawableId was built while the switch fields were still 0, so these writes give
		// slots 1, 3 and 4 their real images, which touchAction reads on every press.
		buttonDrawableId[ID_SELECT_BUTTON] = switchSelectButtonDrawableId;
		buttonDrawableId[ID_READ_BUTTON] = switchReadButtonDrawableId;
		buttonDrawableId[ID_OPTION_BUTTON] = switchOptionButtonDrawableId;

		int i = 0;
		//▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲

		//ボタンリソース表示用
		int length = imageButton.length;
		for(i = 0; i < length; i++) {
			//ボタンの取得
			imageButton[i] = (ImageButton)findViewById(imageButtonViewId[i]);
			//プロローグが無いシーズンの場合はプロローグボタンを非表示
			if(i == ID_READ_BUTTON &&
					getNowSeasonId() < 4 &&
					!prologueTypeId.containsKey(String.valueOf(getNowSeasonId()))) {
				// In seasons 1 to 3 with no prologue entry keyed by the season number, for example
				// no "2" for season 2, the prologue button is removed from the layout and its
				// image released; season 4 always shows it.
				imageButton[i].setVisibility(View.GONE);
				ApiUtility.cleanupView(imageButton[i]);
			} else {
				//ボタンの画像設定
				if(i == ID_SELECT_BUTTON || i == ID_READ_BUTTON || i == ID_OPTION_BUTTON) {
					// Only the three season-dependent buttons get a new bitmap; return and album
					// keep whatever image the layout gives them.
					imageButton[i].setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]));
				}
				imageButton[i].setVisibility(View.VISIBLE);
				//ボタンリスナーの設定
				imageButton[i].setOnClickListener(buttonOnClickListener);
				imageButton[i].setOnTouchListener(buttonOnTouchListener);
			}
		}

		length = newImage.length;
		// Runs over all four seasons regardless of the current one: badge i belongs to season i +
		// 1 and data key "season0i".
		for (i = 0; i < length; i++) {
			int season = i+1;

			// new画像表示フラグ = 1
			if (extractNewFlag(i) == 1) {
				//新規挿絵フラグ処理
				FuncAppliUpdate.setNewFlag(getApplicationContext(), season, extractGStoryTypeId(i));

				//その後の新規判定をするため保存しておく
				if (ApiPreferences.loadNewGStoryTypeId(getApplicationContext(), season) != extractGStoryTypeId(i)) {
					// A gstory type ID unlike the stored one is stored and re-arms the no-tap
					// flag. Trace: stored 5, server 7 gives save 7, flag 1, badge shown; once a
					// tap clears the flag to 0 and the server still sends 7, the IDs match and the
					// badge stays hidden.
					ApiPreferences.saveNewGStoryTypeId(getApplicationContext(), extractGStoryTypeId(i), season);
					ApiPreferences.saveNewDisplayNoTapFlag(getApplicationContext(), 1, season);
				}

				//未タップフラグ = 1
				if (ApiPreferences.loadNewDisplayNoTapFlag(getApplicationContext(), season)
						== 1) { //newの画像表示
					// Badge views are looked up only here, so slots for seasons without a badge
					// stay null.
					newImage[i] = (ImageView)findViewById(newImageId[i]);
					newImage[i].setVisibility(View.VISIBLE);
				}
			// new画像表示フラグ = 0
			} else { //未タップフラグ = 1を保存
				// With new_flag 0 the no-tap flag is set to 1, so the next new_flag of 1 shows the
				// badge even when its gstory type ID equals the stored one.
				ApiPreferences.saveNewDisplayNoTapFlag(getApplicationContext(), 1, season);
			}
		}

		length = tubLayoutId.length;
		for (i = 0; i < length; i++) {
			//タブレイアウトの取得
			tabLayout[i] = (LinearLayout)findViewById(tubLayoutId[i]);
			// Same test as i == season - 1 in changeScreenDrawable.
			if (i+1 == getNowSeasonId()) {
				tabLayout[i].setVisibility(View.VISIBLE);
			} else {
				tabLayout[i].setVisibility(View.INVISIBLE);
			}
		}


		length = categoryButtonImage.length;
		for (i = 0; i < length; i++) {

			// Columns whose display_flag is not 1, or missing, are not looked up, enabled or given
			// a listener.
			if (extractSeasonDisplayFlag(i) == 1) {
				//カテゴリボタンの取得
				categoryButtonImage[i] = (ImageButton) findViewById(categoryButtonViewId[getNowSeasonId() - 1][i]);

				categoryButtonImage[i].setEnabled(true);

				//タグの設定
				categoryButtonImage[i].setTag(extractSeasonId(i));

				//ボタンリスナーの設定
				categoryButtonImage[i].setOnClickListener(buttonOnClickListener);
			}
		}


		//シーズン選択画面背景の設定
        ImageView seasonSelectBg = (ImageView)findViewById(R.id.extraBgImage);
        // The key is season - 1, so season 1 reads season00's file_name; a null name or failed
        // load leaves the current background as it is.
        String fileName = extractBackGroundFileName(getNowSeasonId()-1);
        byte[] imgData = null;

        //ファイル名がnullでなければ画像設定
        if(fileName != null) {
            try {
                imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
            } catch(IOException e) {
                //ログを吐き出す
                FuncSendError.writeLog(getApplicationContext(), e);
            }

            if(imgData != null) {
            	seasonSelectBg.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
            	seasonSelectBg.setVisibility(View.VISIBLE);
            }
        }
	}

	/**
	 * Redraws after a category tap changed nowSeasonId, with the same steps as initScreenDrawable
	 * except the badge loop, so badges and their stored flags stay as they are.
	 */
	protected void changeScreenDrawable() {
		//ボタンを動的に変化させる
		//▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼

		//4未満の場合
		if (getNowSeasonId() < 4) {
			switchSelectButtonDrawableId = R.drawable.button_storyselect_charaselect; //選択ボタンのリソースを設定
			switchReadButtonDrawableId = R.drawable.button_storyselect_read; //「read」ボタンのリソースを設定
			switchOptionButtonDrawableId = R.drawable.button_select_plot; //「あらすじ」ボタンのリソースを設定
		}
		//4の場合
		else {
			switchSelectButtonDrawableId = R.drawable.button_storyselect_storyread; //選択ボタンのリソースを設定
			switchReadButtonDrawableId = R.drawable.button_storyselect_read; //「read」ボタンのリソースを設定
			switchOptionButtonDrawableId = R.drawable.button_storyselect_sub; //サブストーリーボタンのリソースを設定
		}

		buttonDrawableId[ID_SELECT_BUTTON] = switchSelectButtonDrawableId;
		buttonDrawableId[ID_READ_BUTTON] = switchReadButtonDrawableId;
		buttonDrawableId[ID_OPTION_BUTTON] = switchOptionButtonDrawableId;

		int i = 0;
		//▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲


		int length = imageButton.length;
		for(i = 0; i < length; i++) {
			//ボタンの取得
			imageButton[i] = (ImageButton)findViewById(imageButtonViewId[i]);
			//プロローグが無いシーズンの場合はプロローグボタンを非表示
			if(i == ID_READ_BUTTON &&
					getNowSeasonId() < 4 &&
					!prologueTypeId.containsKey(String.valueOf(getNowSeasonId()))) {
				imageButton[i].setVisibility(View.GONE);
				ApiUtility.cleanupView(imageButton[i]);
			} else {
				//ボタンの画像設定
				if(i == ID_SELECT_BUTTON || i == ID_READ_BUTTON || i == ID_OPTION_BUTTON) {
					imageButton[i].setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]));
				}
				imageButton[i].setVisibility(View.VISIBLE);
				//ボタンリスナーの設定
				imageButton[i].setOnClickListener(buttonOnClickListener);
				imageButton[i].setOnTouchListener(buttonOnTouchListener);
			}
		}

		length = tubLayoutId.length;
		for (i = 0; i < length; i++) {
			//タブレイアウトの取得
			tabLayout[i] = (LinearLayout)findViewById(tubLayoutId[i]);
			// Shows only the new season's tab and hides the previous one.
			if (i == getNowSeasonId() - 1) {
				tabLayout[i].setVisibility(View.VISIBLE);
			} else {
				tabLayout[i].setVisibility(View.INVISIBLE);
			}
		}

		length = categoryButtonImage.length;
		for (i = 0; i < length; i++) {

			if (extractSeasonDisplayFlag(i) == 1) {
				//カテゴリボタンの取得
				categoryButtonImage[i] = (ImageButton) findViewById(categoryButtonViewId[getNowSeasonId() - 1][i]);

				categoryButtonImage[i].setEnabled(true);

				//タグの設定
				categoryButtonImage[i].setTag(extractSeasonId(i));

				//ボタンリスナーの設定
				categoryButtonImage[i].setOnClickListener(buttonOnClickListener);
			}
		}


        ImageView seasonSelectBg = (ImageView)findViewById(R.id.extraBgImage);
        String fileName = extractBackGroundFileName(getNowSeasonId()-1);
        byte[] imgData = null;

        //ファイル名がnullでなければ画像設定
        if(fileName != null) {
            try {
                imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
            } catch(IOException e) {
                //ログを吐き出す
                FuncSendError.writeLog(getApplicationContext(), e);
            }

            if(imgData != null) {
            	seasonSelectBg.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
            	seasonSelectBg.setVisibility(View.VISIBLE);
            }
        }
	}

	/**
	 * ダイアログ表示用のActivityを設定
	 * @param activity Activity
	 */
	protected void setActivity(Activity activity) {
		// callDialog passes this Activity to ApiCreateDialog; finishActivity sets it back to null.
		mainActivity = activity;
	}

	/**
	 * ダイアログ表示用のActivityを取得
	 * @return Activity
	 */
	protected Activity getActivity() {
		return mainActivity;
	}

	//現在のシーズンIDを設定
	protected void setNowSeasonId(int seasonId) {
		// No range check here; the drawing methods need a value from 1 to 4.
		nowSeasonId = seasonId;
	}

	//現在のシーズンIDを取得
	protected int getNowSeasonId() {
		return nowSeasonId;
	}

	//プロローグのタイプID
	protected int extractPrologueTypeId() {
		// Prologue maps are keyed by the season number as text, for example "3" for season 3,
		// unlike the "season%02d" keys of the season maps.
		String prologueId = prologueTypeId.get(Integer.toString(getNowSeasonId()));
		if(prologueId == null) {
			// A season without a prologue gives 0; a value that is not numeric makes parseInt
			// throw NumberFormatException.
			prologueId = "0";
		}
		//intに変換して返す
		return Integer.parseInt(prologueId);
	}

	//プロローグのシナリオID
	protected int extractPrologueScenarioId() {
		String scenarioId = prologueScenarioId.get(Integer.toString(getNowSeasonId()));
		if(scenarioId == null) {
			scenarioId = "0";
		}
		//intに変換して返す
		return Integer.parseInt(scenarioId);
	}

	//ジャンル表示フラグ
	protected int extractSeasonDisplayFlag(int keyId) {
		// keyId 0 to 3 becomes "season00" to "season03"; for example keyId 1 looks up "season01",
		// and a missing key counts as not displayed.
		String displayFlag = seasonDisplayFlag.get(String.format("season%02d", keyId));
		if(displayFlag == null) {
			displayFlag = "0";
		}
		return Integer.parseInt(displayFlag);
	}

	/** 背景ファイル名取得 */
	protected String extractBackGroundFileName(int keyId) {
		// Unlike the other extractors this returns null for a missing key, which the drawing
		// methods check before loading a file.
		String bgName = seasonBackGroundFileName.get(String.format("season%02d", keyId));
		return bgName;
	}

	/** ジャンルID */
	protected String extractSeasonId(int keyId) {
		// Kept as a string because it becomes a button tag, parsed back to an int in clickAction;
		// "0" when absent.
		String id = seasonId.get(String.format("season%02d", keyId));
		if(id == null) {
			id = "0";
		}
		return id;
	}

	/** new表示フラグ */
	protected int extractNewFlag(int keyId) {
		String id = seasonDisplayNewFlag.get(String.format("season%02d", keyId));
		if(id == null) {
			id = "0";
		}
		return Integer.parseInt(id);
	}

	/** 挿絵タイプID */
	protected int extractGStoryTypeId(int keyId) {
		// Used for the badge bookkeeping and for the story intro Intent; 0 when absent.
		String id = seasonDisplayGstoryId.get(String.format("season%02d", keyId));
		if(id == null) {
			id = "0";
		}
		return Integer.parseInt(id);
	}

	/** フロアプラン表示処理 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void floorPlanDrawable() {
		//ログを吐き出す
		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：floorPlanDrawable：START");

		//インフレーターの設定
		setInflater();

		//閉じるボタンの設定
		ImageButton buttonClose = (ImageButton)findViewById(R.id.buttonClose);
		// Looked up after setInflater attaches the web view layout, and given the shared listeners
		// so clickAction's buttonClose case handles it.
		buttonClose.setOnClickListener(buttonOnClickListener);
		buttonClose.setOnTouchListener(buttonOnTouchListener);

    	// createDefaultSettingWebView comes from the base class; the result is kept in
    	// internalWebView so the WebViewClient and closeFloorPlanPage can reach it.
    	internalWebView = createDefaultSettingWebView(R.id.newsWebView);

		//フォーカスの要求
		internalWebView.requestFocus(View.FOCUS_DOWN);

		internalWebView.setWebViewClient(createWebViewClient());

		// define.url_floor_plan is filled with the season number and then the app user ID, in that
		// order.
		String floorPlanUrl = String.format(define.url_floor_plan,
						getNowSeasonId(), ApiPreferences.loadAplUid(getApplicationContext()));

		//フロアプランのURLを読み込む
		internalWebView.loadUrl(floorPlanUrl);

		//ログを吐き出す
		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：floorPlanDrawable：end");
	}

	/**
	 * WebViewにセットするリスナーの設定
	 * @return WebviewClient
	 */
	protected WebViewClient createWebViewClient() {
		// A new client is made each time the floor plan opens, so webConnectFlag starts true
		// again.
		WebViewClient webViewClient = new WebViewClient() {
			// Cleared by onReceivedError and never set back, so after one failed load this client
			// no longer makes the web view visible, even when later pages finish.
			boolean webConnectFlag = true;
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//SE再生
				startSE(url);

				// Links load in the same web view, which stays hidden until onPageFinished shows
				// it; returning true tells WebView the app handled the navigation.
				internalWebView.loadUrl(url);
				internalWebView.setVisibility(View.INVISIBLE);

                return true;
            }

			@Override
			public void onPageFinished(WebView view, String url) {
				if(webConnectFlag) {
			    	internalWebView.setVisibility(View.VISIBLE);

				}
			}

			//ページの読み込みに失敗した場合は非表示にする
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	//ログを吐き出す
    			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
            	//空白ページにする
            	internalWebView.setVisibility(View.INVISIBLE);
            	webConnectFlag = false;
            }
		};
		return webViewClient;
	}

	/**
	 * ベースフレームに改めてwebviewのレイアウトをアタッチ
	 */
	protected void setInflater() {
		// Every call inflates a fresh copy of internal_webview and adds it over
		// FrameLayoutSeason's children; the floor plan button has no listener while it is shown,
		// so only one copy is attached at a time.
		frameLayoutSeason = (FrameLayout) findViewById(R.id.FrameLayoutSeason);
		frameLayoutFloor = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.internal_webview, null);
		frameLayoutSeason.addView(frameLayoutFloor);
		frameLayoutFloor.setVisibility(View.VISIBLE);
	}

	/**
	 * ベースフレームからwebviewのレイアウトをデタッチ
	 */
	protected void removeInflater() {
		// Needs setInflater to have run, since both frame fields come from it; closeFloorPlanPage
		// checks frameLayoutFloor first.
		frameLayoutFloor.setVisibility(View.GONE);
		frameLayoutSeason.removeView(frameLayoutFloor);
		frameLayoutFloor = null;
	}

	/**
	 * フロアプランの解除
	 */
	protected void closeFloorPlanPage() {
		//WebViewが既に閉じている可能性があるため存在チェックを行う
		if(internalWebView != null) {
			// The null checks let a second close pass harmlessly: each part is released once and
			// its field nulled.
			unregisterForContextMenu(internalWebView);
			ApiUtility.cleanupView(internalWebView);
	    	internalWebView = null;
		}

		if(frameLayoutFloor != null) {
			removeInflater();
		}

    	//ガベージコレクタの呼び出し
    	System.gc();
	}

	//--------------------------------------------------------
	// ダイアログリスナー
	//--------------------------------------------------------
	/**アプリ終了ダイアログ */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// appliEndFlag makes onProgressUpdate and onPostExecute stop showing dialogs and drawing
		// once the screen is ending.
		appliEndFlag = true;
		finishByError();
		dialog.dismiss();
	}

	/** リトライダイアログ */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		//接続できなかった際のはい、いいえ処理
		if(DialogInterface.BUTTON_POSITIVE == which) {
        	//リトライ回数加算
        	connectRetryCount++;
        	//再接続処理
        	dialogWaitFlag = false;
    	}else if(DialogInterface.BUTTON_NEGATIVE == which) {
    		// No ends the screen the same way appliEndAction does.
    		appliEndFlag = true;
    		finishByError();
    	}
		// Either answer dismisses the dialog; each Yes also raised connectRetryCount, and after
		// four of them the next failed download publishes DIALOG_CONNECT_ERROR.
		dialog.dismiss();
	}

	//--------------------------------------------------------
	// インナークラス(AsyncTask)
	//--------------------------------------------------------
	//AsyncTaskを用いて非同期通信処理
	private class AsyncConnectGenreSelect extends AsyncTask<Void, Integer, Void> {

		/**
		 * Runs on the UI thread before the download and shows the indicator, which onPostExecute
		 * removes whatever the outcome.
		 */
		@Override
		protected void onPreExecute() {
			//ログを吐き出す
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
			//インジケーター設定
			setIndicator();

			//ログを吐き出す
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}

		/**
		 * Runs off the UI thread, so it only fetches and parses; dialogs go through
		 * publishProgress, and drawing waits for onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... value) {
			//ログを吐き出す
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");

			//データの取得
			getSeasonSelectConnectData();

			//ログを吐き出す
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		/**
		 * データの取得
		 */
		protected void getSeasonSelectConnectData() {
			//ログを吐き出す
			ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：START");

			// Loops until a download parses (break) or waitDialog returns false (return); each
			// failure publishes one dialog code and then waits.
			for(;;) {
				// Trace with every download null: connectRetryCount values 0 to 3 each publish
				// DIALOG_CONNECT_RETRY, and once four Yes answers have raised it to 4 the next
				// failure publishes DIALOG_CONNECT_ERROR.
				try {
					//データの取得
					byte[] callBackData = ApiDlGetListScenario.getDlSeasonSelectData(getApplicationContext());

					//データの取得チェック（失敗時か成功時）
		        	if(callBackData != null) {
		        		//ログを吐き出す
		            	ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：GET DATA");
		            	//正常に値が返ってきたらループを抜ける
		            	boolean parseResult = readCallBackData(callBackData);
		            	//パース処理チェック
		            	if(parseResult) {
		            		//ログを吐き出す
		            		ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：RESOLVE DATA");
		            		break;
		            	} else {
		            		//ログを吐き出す
		            		ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：NOT RESOLVE DATA");
		            		//エラーダイアログを呼び出す
		            		this.publishProgress(DIALOG_APPLI_ERROR);
		            	}

	        		//されなかった場合
		        	} else {
		        		//リトライ上限に達した場合はアプリ終了処理
		        		if(connectRetryCount == 4) {
		        			//エラーダイアログを呼び出す
		        			this.publishProgress(DIALOG_CONNECT_ERROR);
	        		//もう一回通信を行う
		        		} else //リトライダイアログを呼び出す
			        		this.publishProgress(DIALOG_CONNECT_RETRY);
		        	}
				//JSON解析の失敗時
				} catch (JSONException e) {
					//ログを吐き出す
					FuncSendError.writeLog(getApplicationContext(), e);
					//エラーダイアログを呼び出す
	        		this.publishProgress(DIALOG_DATA_ERROR);

		        //JSON以外の例外あり
				} catch (Exception e) {
					//ログを吐き出す
					FuncSendError.writeLog(getApplicationContext(), e);
					//エラーダイアログを呼び出す
	        		this.publishProgress(DIALOG_DATA_ERROR);
				}

				//ダイアログの待機
				boolean waitDialogResult = waitDialog();
				// waitDialog comes from the base class; a false result ends the task here, leaving
				// the maps as they are.
				if(!waitDialogResult) {
					return;
				}

			}

			//ログを吐き出す
			ApiTraceLog.LogD(getApplicationContext(), "getSeasonSelectConnectData：END");
		}

		/**
		 * json取得処理
		 * @param callBackData
		 * @return 解析に成功した場合true
		 */
		protected boolean readCallBackData(byte[] callBackData) {

			//リターンコードの宣言
			boolean resolveData = false;
			// Gives true only when the bytes decode to a JSON object; a missing "season" or
			// "prologue" object still succeeds and just leaves that map group empty.
			try {
				//データのエンコード
				JSONObject jsonObject = ApiCreateWiget.returnEncodingCode(callBackData);

				//JSONObjectがnullでなければ解析する
				if(jsonObject != null) {
					JSONObject playDataGenre = jsonObject.optJSONObject("season");

					//情報の受け皿となるリストの宣言
		        	seasonBackGroundFileName = new LinkedHashMap<String, String>();
		        	LinkedHashMap<String, String> seasonSortNumber = new LinkedHashMap<String, String>();
		        	seasonId = new LinkedHashMap<String, String>();
		        	seasonDisplayFlag = new LinkedHashMap<String, String>();
		        	seasonDisplayNewFlag = new LinkedHashMap<String, String>();
		        	seasonDisplayGstoryId = new LinkedHashMap<String, String>();

					//指定していたキーの存在チェック
		        	if(playDataGenre != null) {
						//json解析処理(value)
			        	int genreLength = playDataGenre.length();
			        	JSONObject[] appliListStory = new JSONObject[genreLength];

			        	//取得して詰め込み
			        	Iterator<String> SeasonIte = playDataGenre.keys();
			        	// Keys are collected and sorted so seasons go in in key order, for example
			        	// season00, season01, season02, an order the LinkedHashMaps keep.
			        	List<String> seasonKeyList = new ArrayList<String>(genreLength);
			        	//KEYを取得して詰め込み
			        	while(SeasonIte.hasNext()) {
			        		String seasonHashId = SeasonIte.next();
			        		seasonKeyList.add(seasonHashId);
			        	}
			        	//Keyをソート
			        	Collections.sort(seasonKeyList);
			        	//ソートしたものを元にForで処理を行う
			        	for(int i = 0; i < genreLength; i++) {
			        		String seasonKey = seasonKeyList.get(i);
			        		JSONObject appliStory = playDataGenre.optJSONObject(seasonKey);

				        	//シーズンごとのデータ取得
				        	appliListStory[i] = appliStory;
				        	//nullチェック
				        	if(appliStory == null) {
				        		// A key whose value is not an object gets no entries, so its
				        		// extractors fall back to their defaults.
				        		continue;
				        	}
				        	//シーズンの値をセット
				        	seasonBackGroundFileName.put(seasonKey, appliStory.getString("file_name"));
				        	// getString throws JSONException when a field is missing, and the
				        	// catch below turns that into a false result; entries put before that
				        	// point stay in the maps.
				        	seasonSortNumber.put(seasonKey, appliStory.getString("sort_number"));
				        	seasonId.put(seasonKey, appliStory.getString("m_season_id"));
				        	seasonDisplayFlag.put(seasonKey, appliStory.getString("display_flag"));
				        	seasonDisplayNewFlag.put(seasonKey, appliStory.getString("new_flag"));
				        	seasonDisplayGstoryId.put(seasonKey, appliStory.getString("new_gstory_type_id"));
			        	}
					}

					//プロローグデータの取得（タイプ、シナリオID）
		        	JSONObject prologueData = jsonObject.optJSONObject("prologue");
		        	// Recreated even when "season" is missing, so after a successful parse the
		        	// prologue extractors and the containsKey check always find a map.
		        	prologueTypeId = new LinkedHashMap<String, String>();
		        	prologueScenarioId = new LinkedHashMap<String, String>();

					//指定していたキーの存在チェック
		        	if(prologueData != null) {
						//json解析処理(value)
			        	int prologueLength = prologueData.length();
			        	JSONObject[] appliListPrologue = new JSONObject[prologueLength];

			        	//取得して詰め込み
			        	Iterator<String> charaIte = prologueData.keys();
			        	List<String> prologueKeyList = new ArrayList<String>(prologueLength);
			        	//KEYを取得して詰め込み
			        	while(charaIte.hasNext()) {
			        		String charaHashId = charaIte.next();
			        		prologueKeyList.add(charaHashId);
			        	}
			        	//Keyをソート
			        	Collections.sort(prologueKeyList);
			        	//ソートしたものを元にForで処理を行う
			        	for(int i = 0; i < prologueLength; i++) {
			        		// Keys are expected to be season numbers as text ("1", "2" and so on),
			        		// since that is how the extractors and the read button check look them
			        		// up.
			        		String prologueKey = prologueKeyList.get(i);
			        		JSONObject appliPrologue = prologueData.optJSONObject(prologueKey);

				        	//プロローグ取得{id、type}
				        	appliListPrologue[i] = appliPrologue;
				        	//nullチェック
				        	if(appliPrologue == null) {
				        		continue;
				        	}
				        	//プロローグの値をセット
				        	prologueTypeId.put(prologueKey, appliPrologue.getString("type"));
				        	// type becomes put_extra_gstory_type_id and id becomes
				        	// put_extra_scenario_id for the Unity screen.
				        	prologueScenarioId.put(prologueKey, appliPrologue.getString("id"));
			        	}
					}

		        	//処理実行完了
		        	resolveData = true;
		        }

			//String型の例外
			} catch (UnsupportedEncodingException e) {
				//ログを吐き出す
				FuncSendError.writeLog(getApplicationContext(), e);
			//JSON処理の例外
			} catch (JSONException e) {
				//ログを吐き出す
				FuncSendError.writeLog(getApplicationContext(), e);
			}

			//処理結果
			return resolveData;
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			//ログを吐き出す
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");

			//エラー処理終了後はダイアログを表示しない
			if(!appliEndFlag) {
				// Runs on the UI thread once per publishProgress; after appliEndFlag is set, later
				// codes are dropped so no dialog opens over a closing screen.
				callDialog(value[0]);
			}

			//ログを吐き出す
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
		}

		/**
		 * 処理後のUI処理
		 */
		@Override
		protected void onPostExecute(Void result) {
			//ログを吐き出す
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");

			//エラー処理終了後は描画しない
			if(!appliEndFlag) {
				//init処理
				initScreenDrawable();
			}

			//インジケーター削除
			removeIndicator();

			//ログを吐き出す
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}

		/**
		 * ダイアログの呼び出し
		 * @param value
		 */
		protected void callDialog(Integer value) {

			//switch文
    		switch(value) {
	    		//リトライダイアログ
	    		case DIALOG_CONNECT_RETRY:
	    			// The only Yes/No dialog; the other codes show a single OK dialog with
	    			// AppliErrorDialogOnClickListener.
	    			ApiCreateDialog.showTwoButtonDialog(getActivity(),
	    				define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO,
		    			new AppliRetryDialogOnClickListener());
		    		break;

	    		//終了ダイアログ
	    		case DIALOG_CONNECT_ERROR:
	    			ApiCreateDialog.showOneButtonDialog(getActivity(),
	    				define.CONNECT_ERROR, define.COMMON_OK,
		    			new AppliErrorDialogOnClickListener());
		    		break;

	    		//エラーダイアログ
	    		case DIALOG_APPLI_ERROR:
	    			ApiCreateDialog.showOneButtonDialog(getActivity(),
	    				define.APPLI_ERROR, define.COMMON_OK,
		    			new AppliErrorDialogOnClickListener());
		    		break;

	    		// Shown for an exception from the download or a JSONException reaching the loop.
	    		case DIALOG_DATA_ERROR:
	    			ApiCreateDialog.showOneButtonDialog(getActivity(),
	    				define.DATA_ERROR, define.COMMON_OK,
		    			new AppliErrorDialogOnClickListener());
	    			break;

	    		default:
	    			break;
	    	}
		}
	}
}
