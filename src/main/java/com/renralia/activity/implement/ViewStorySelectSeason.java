/*
 * Builds a character selection screen for one season. A background task fetches character and
 * story data and turns the JSON reply into lookup maps keyed by genre and character. The screen
 * shows up to six character buttons per page under a row of up to four genre buttons. The fetch
 * loop retries or shows error dialogs until the reply parses or the user gives up, and only then
 * does onPostExecute choose a starting page and draw the screen. The paging arrows change
 * nowSelectPage and redraw the same six slots. A genre change fills the back faces, runs a flip
 * animation and redraws the front faces when the last frame finishes, while a character tap opens
 * the chapter or character intro screen with extras read from the maps.
 */
package com.renralia.activity.implement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.VLViewStorySelectActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.ApiTurnAnimation;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncSetItem;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The slot arrays (dlImageChara, imageReverse, imageOption, imageGenreColor and the others) start
 * as six nulls, because they copy fields that are still null at construction. setCharactorButton,
 * setCharactorButtonReverse and setGenreButton fill them with views found through the matching id
 * arrays, index for index.
 */
public class ViewStorySelectSeason extends VLViewStorySelectActivity {
	/**
	 * Screen name returned by getViewName and prefixed to each trace log line of the background
	 * task.
	 */
	private static final String VIEW_NAME = "キャラクター選択(Season/Icon)画面";

	/** エラーダイアログID：通信再試行 */
	private static final int DIALOG_CONNECT_RETRY = 1;
	/** エラーダイアログID：通信エラー */
	private static final int DIALOG_CONNECT_ERROR = 2;
	/** エラーダイアログID：アプリエラー */
	private static final int DIALOG_APPLI_ERROR = 3;
	/** エラーダイアログID：データエラー */
	private static final int DIALOG_DATA_ERROR = 4;

	/**
	 * Format for an unselected genre button image; setGenreButton fills in the genre id, so genre
	 * 3 gives button_select_genre_3.
	 */
	private static final String STORY_TYPE_BUTTON_NAME = "button_select_genre_%d";
	/**
	 * Selected variant of the genre button image, used only for the button whose tag equals the
	 * current genre id.
	 */
	private static final String STORY_TYPE_BUTTON_NAME_ON = "button_select_genre_%d_on";
	/**
	 * Genre frame image file formatted with a genre id; it is read as file data for each shown
	 * character slot and as a bitmap for genreImageBmp.
	 */
	private static final String GENRE_IMAGE_NAME = "object_frame_%d.png";
	/**
	 * Option icon file for a character's item type; only types other than empty and 1 are looked
	 * up, so type 2 gives icon_item_type_2.png.
	 */
	private static final String OPTION_ICON_FILE_NAME="icon_item_type_%s.png";
	/**
	 * Season bar image name set in initSetting; season 3 gives bar_select_s3.
	 */
	private static final String BAR_NAME="bar_select_s%d";

	/** ボタン用タッチリスナ */
	private OnTouchListener buttonOnTouchListener = this.getButtonOnTouchListener();
	/** ボタン用クリックリスナ */
	private OnClickListener buttonOnClickListener = this.getButtonOnClickListener();
	/** キャラボタンの背景バー */
	private ImageView charaSelectBar = null;

	/** キャラ選択のフレームID */
	private final int[] charaFrameId = {
			R.id.charaFrame1,
			R.id.charaFrame2,
			R.id.charaFrame3,
			R.id.charaFrame4,
			R.id.charaFrame5,
			R.id.charaFrame6
	};
	/** ボタン:戻る */
	private ImageButton buttonReturn = null;
	/** ボタン:キャラ1 */
	private ImageButton buttonChara1 = null;
	/** ボタン:キャラ2 */
	private ImageButton buttonChara2 = null;
	/** ボタン:キャラ3 */
	private ImageButton buttonChara3 = null;
	/** ボタン:キャラ4 */
	private ImageButton buttonChara4 = null;
	/** ボタン:キャラ5 */
	private ImageButton buttonChara5 = null;
	/** ボタン:キャラ6 */
	private ImageButton buttonChara6 = null;
	/** キャラのボタン */
	private final ImageButton[] dlImageChara = { buttonChara1, buttonChara2, buttonChara3, buttonChara4, buttonChara5, buttonChara6};
	/** ボタンのID */
	private final int[] dlCharaViewId = {
			R.id.selectChara1,
			R.id.selectChara2,
			R.id.selectChara3,
			R.id.selectChara4,
			R.id.selectChara5,
			R.id.selectChara6
	};
	/** ボタン:キャラ1(裏) */
	private ImageView buttonChara1Reverse = null;
	/** ボタン:キャラ2(裏) */
	private ImageView buttonChara2Reverse = null;
	/** ボタン:キャラ3(裏) */
	private ImageView buttonChara3Reverse = null;
	/** ボタン:キャラ4(裏) */
	private ImageView buttonChara4Reverse = null;
	/** ボタン:キャラ5(裏) */
	private ImageView buttonChara5Reverse = null;
	/** ボタン:キャラ6(裏) */
	private ImageView buttonChara6Reverse = null;
	/** キャラのボタン(裏) */
	private final ImageView[] imageReverse = { buttonChara1Reverse, buttonChara2Reverse, buttonChara3Reverse, buttonChara4Reverse, buttonChara5Reverse, buttonChara6Reverse};
	/** ボタンのID(裏) */
	private final int[] reverseViewId = {
			R.id.selectChara1Reverse,
			R.id.selectChara2Reverse,
			R.id.selectChara3Reverse,
			R.id.selectChara4Reverse,
			R.id.selectChara5Reverse,
			R.id.selectChara6Reverse
	};
	/** オプション画像1 */
	private ImageView optionImage1 = null;
	/** オプション画像2 */
	private ImageView optionImage2 = null;
	/** オプション画像3 */
	private ImageView optionImage3 = null;
	/** オプション画像4 */
	private ImageView optionImage4 = null;
	/** オプション画像5 */
	private ImageView optionImage5 = null;
	/** オプション画像6 */
	private ImageView optionImage6 = null;

	/** オプション画像 */
	private ImageView[] imageOption = { optionImage1, optionImage2, optionImage3, optionImage4, optionImage5, optionImage6};
	/** オプションのID */
	private final int[] optionViewId = {
			R.id.optionImage1,
			R.id.optionImage2,
			R.id.optionImage3,
			R.id.optionImage4,
			R.id.optionImage5,
			R.id.optionImage6
	};
	//オプションアイコン（裏)
	/** オプション画像1(裏) */
	private ImageView optionImage1Reverse = null;
	/** オプション画像2(裏) */
	private ImageView optionImage2Reverse = null;
	/** オプション画像3(裏) */
	private ImageView optionImage3Reverse = null;
	/** オプション画像4(裏) */
	private ImageView optionImage4Reverse = null;
	/** オプション画像5(裏) */
	private ImageView optionImage5Reverse = null;
	/** オプション画像6(裏) */
	private ImageView optionImage6Reverse = null;
	/** オプション画像(裏) */
	private final ImageView[] imageOptionReverse = { optionImage1Reverse, optionImage2Reverse, optionImage3Reverse, optionImage4Reverse, optionImage5Reverse, optionImage6Reverse};
	/** オプションのID(裏) */
	private final int[] optionReverseViewId = {
			R.id.optionImage1Reverse,
			R.id.optionImage2Reverse,
			R.id.optionImage3Reverse,
			R.id.optionImage4Reverse,
			R.id.optionImage5Reverse,
			R.id.optionImage6Reverse
	};
	/** ジャンル色背景1 */
	private ImageView genreImageColor1 = null;
	/** ジャンル色背景2 */
	private ImageView genreImageColor2 = null;
	/** ジャンル色背景3 */
	private ImageView genreImageColor3 = null;
	/** ジャンル色背景4 */
	private ImageView genreImageColor4 = null;
	/** ジャンル色背景5 */
	private ImageView genreImageColor5 = null;
	/** ジャンル色背景6 */
	private ImageView genreImageColor6 = null;
	/** ジャンル色背景 */
	private final ImageView[] imageGenreColor = { genreImageColor1, genreImageColor2, genreImageColor3, genreImageColor4, genreImageColor5, genreImageColor6};
	/** ジャンル色背景のID */
	private final int[] genreColorViewId = {
			R.id.genreImageColor1,
			R.id.genreImageColor2,
			R.id.genreImageColor3,
			R.id.genreImageColor4,
			R.id.genreImageColor5,
			R.id.genreImageColor6
	};
	/** ジャンル色背景1(裏) */
	private ImageView genreImageColor1Reverse = null;
	/** ジャンル色背景2(裏) */
	private ImageView genreImageColor2Reverse = null;
	/** ジャンル色背景3(裏) */
	private ImageView genreImageColor3Reverse = null;
	/** ジャンル色背景4(裏) */
	private ImageView genreImageColor4Reverse = null;
	/** ジャンル色背景5(裏) */
	private ImageView genreImageColor5Reverse = null;
	/** ジャンル色背景6(裏) */
	private ImageView genreImageColor6Reverse = null;
	/** ジャンル色背景(裏) */
	private final ImageView[] imageGenreColorReverse = { genreImageColor1Reverse, genreImageColor2Reverse, genreImageColor3Reverse, genreImageColor4Reverse, genreImageColor5Reverse, genreImageColor6Reverse};
	/** ジャンル色背景のID(裏) */
	private final int[] genreColorReverseViewId = {
			R.id.genreImageColor1Reverse,
			R.id.genreImageColor2Reverse,
			R.id.genreImageColor3Reverse,
			R.id.genreImageColor4Reverse,
			R.id.genreImageColor5Reverse,
			R.id.genreImageColor6Reverse
	};
	/** ジャンル1 */
	private ImageButton selectTypeImage1 = null;
	/** ジャンル2 */
	private ImageButton selectTypeImage2 = null;
	/** ジャンル3 */
	private ImageButton selectTypeImage3 = null;
	/** ジャンル4 */
	private ImageButton selectTypeImage4 = null;

	/** ジャンルボタン */
	private final ImageButton[] imageSelectType = { selectTypeImage1, selectTypeImage2, selectTypeImage3, selectTypeImage4 };
	/** ジャンルタイプのID */
	private final int[] selectTypeId = {
			R.id.selectStoryType1,
			R.id.selectStoryType2,
			R.id.selectStoryType3,
			R.id.selectStoryType4
	};
	/** ジャンル背景 */
	private Bitmap genreImageBmp = null;
	/** ボタン:前ページ 左方向矢印 */
	private ImageButton pagerLeft = null;
	/** ボタン:次ページ 右方向矢印 */
	private ImageButton pagerRight = null;

	/** 選択されたページを保持する */
	private int nowSelectPage = 1;

	/** 選択されたキャラクター情報を格納する */
	private JSONObject[] appliListChara = null;
	/**
	 * The chara object of the reply, keyed by character key; readCallBackData sorts these keys,
	 * which fixes the order of appliListChara and of each genre's character list.
	 */
	private JSONObject selectDataChara = null;

	/**
	 * One entry per story genre object in sorted key order, held so finishActivity can empty it.
	 */
	private JSONObject[] appliListStory = null;
	/**
	 * The story object of the reply, keyed by genre key, with each genre holding one object per
	 * character key.
	 */
	private JSONObject selectDataStory = null;
	/**
	 * Per-character story objects of one genre; readCallBackData builds a new array for each
	 * genre, so after parsing it holds the last genre processed.
	 */
	private JSONObject[] appliSubListStory = null;

	/** 画面に設定されるキャラクター画像ファイル名を保持するMAP */
	private LinkedHashMap<String, String> characterImageFileName;
	/** 画面に設定されるキャラクターSEASONIDを保持するMAP */
	private LinkedHashMap<String, String> characterSeasonId;

	/** 画面に設定されるGENREIDを保持するMAP */
	private LinkedHashMap<String, String> storyGenreId;
	/** 画面に設定されるGENREIDに対応するキーを保持するMAP */
	private LinkedHashMap<String, String> storyMappingGenre;
	/** 画面に設定される表示フラグを保持するMAP */
	private LinkedHashMap<String, String> storyDisplayFlag;
	/** 画面に設定されるストーリータイプIDを保持するMAP */
	private LinkedHashMap<String, String> storyGstoryTypeId;
	/** 画面に設定されるシーズンキャラクターIDを保持するMAP */
	private LinkedHashMap<String, String> storySeasonCharaId;
	/** 画面に設定される課金フラグを保持するMAP */
	private LinkedHashMap<String, String> storyPaymentFlag;
	/** 画面に設定される購入ボタン画像名を保持するMAP */
	private LinkedHashMap<String, String> storyBuyImageFileName;
	/** 画面に設定される購入フラグを保持するMAP */
	protected LinkedHashMap<String, Boolean> storyBuyFlag;
	/** 画面に設定されるフリーフラグを保持するMAP */
	private LinkedHashMap<String, String> storyFreeFlag;
	/** 画面に設定される商品番号を保持するMAP */
	private LinkedHashMap<String, String> storyBuyProductNumber;
	/** 画面に設定されるアイテムIDを保持するMAP */
	private LinkedHashMap<String, String> storyBuyItemId;

	/** 画面に表示されるアイテム種類を判定する */
	private LinkedHashMap<String, String> storyItemType;

	/** 画面に表示される割引フラグを保持するMAP */
	private LinkedHashMap<String, String> storySaleFlag;

	/** 画面に設定されるGENREIDに対応するキャラクターキーのリストを保持するMAP */
	private LinkedHashMap<Integer, List<String>> genreSeasonCharaId;

	/** 現在のActivityを保持する */
	private Activity mainActivity = null;

	/** 接続リトライ回数 */
	private int connectRetryCount = 0;

/**
 * Setup goes through initActivity, which starts the background fetch; views are drawn later in
 * onPostExecute.
 */
@Override
public void create(Bundle savedInstanceState) {
    initActivity();
}

/**
 * Teardown goes through finishActivity, which releases views and empties every lookup map.
 */
@Override
public void destroy() {
    finishActivity();
}

/*
 * Layout設定
 */
@Override
protected int getLayoutId(){
	return R.layout.view_dl_menu_charachoice_icon;
}

/**
 * ButtonTouchAction Activity毎のタッチイベント<br>
 */
@Override
public void touchAction(View v, MotionEvent action){

	//Viewに画像在りの場合
	if(((ImageButton) v).getDrawable() != null){
		// Pressing down swaps in the pressed look: fixed buttons rebuild it from their drawable
		// resource, and character buttons rebuild it from the bitmap they already show.
		if(action.getAction() == MotionEvent.ACTION_DOWN){
			if(v == buttonReturn){
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back));
				((ImageButton) v).setImageBitmap(onBitmap);
			}else if(v == pagerRight){
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_right));
				((ImageButton) v).setImageBitmap(onBitmap);
			}else if(v == pagerLeft){
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_left));
				((ImageButton) v).setImageBitmap(onBitmap);
			}else{
				// Only the first min(charCount, 6) slots can match, since a page has six character
				// buttons.
				int charaCount = getCharCount();
				int dlImageCharaLength = dlImageChara.length; // 6
				for(int i=0;i<charaCount;i++){
					if(i < dlImageCharaLength && v == dlImageChara[i]){
						BitmapDrawable bd = (BitmapDrawable) ((ImageButton) v).getDrawable();
						if(bd != null){
							Bitmap onBitmap = null;
							onBitmap = bd.getBitmap();
							if(onBitmap != null){
								((ImageButton) v).setImageBitmap(ApiCreateWiget.getOnButton(onBitmap));
							}
						}
					}
				}
			}
		}
		else if(action.getAction() == MotionEvent.ACTION_UP || action.getAction() == MotionEvent.ACTION_CANCEL){
			// Release or cancel restores the normal image; a character's unpressed bitmap is
			// reloaded from its file rather than kept from the press.
			if(v == buttonReturn){
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back);
				((ImageButton) v).setImageBitmap(normalBitmap);
			}else if(v == pagerRight){
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_right);
				((ImageButton) v).setImageBitmap(normalBitmap);
			}else if(v == pagerLeft){
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_left);
				((ImageButton) v).setImageBitmap(normalBitmap);
			}else{
				// The slot's character key comes from the current genre's list at the absolute
				// index (page - 1) * 6 + i, so page 2, slot 1 reads index 7, and
				// characterImageFileName gives its file.
				int charaCount = getCharCount();//キャラ人数取得
				int dlImageCharaLength = dlImageChara.length;//キャラボタン取得
				for(int i=0;i<charaCount;i++){
					if(i < dlImageCharaLength && v == dlImageChara[i]){
						byte[] imgData = null;
						String fileName = characterImageFileName.get(
								genreSeasonCharaId.get(Integer.valueOf(getNowGenreId()))
								.get((getNowPage() - 1) * dlImageCharaLength + i));
						// A read failure is logged and leaves the pressed image in place, because
						// imgData stays null.
						try {
							imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
						} catch (IOException e) {
							FuncSendError.writeLog(this.getApplicationContext(), e);
						}
						if (imgData!=null){
							dlImageChara[i].setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
						}
					}
				}
			}
		}
	}
}

/**
 * ButtonClickAction Activity毎のタッチイベント<br>
 * @return ボタン用クリックリスナ<br>
 */
@Override
protected OnClickListener getButtonOnClickListener() {
	// Calls clickAction first and then sets clickability from the state it left, so the page
	// checks below already see the new page number.
	return new OnClickListener() {
			@Override
			public void onClick(View v){
				ViewStorySelectSeason.this.clickAction(v);
				switch(v.getId()){
					// After moving back, the left arrow stops taking clicks once page 1 is
					// reached.
					case R.id.pagerLeft:
						// 1ページ目の場合は、左ページボタンを禁止に、それ以外は有効とする
						if(getNowPage() == 1){
							// 左ボタン無効
							v.setClickable(false);
						}else {
							// 左ボタン有効
							v.setClickable(true);
						}
						break;
					// After moving forward, the right arrow stays clickable only if more
					// characters remain; with 8 characters on page 2 the test 8 > 12 is false, so
					// it is disabled.
					case R.id.pagerRight:
						// 次ページに表示するキャラクター数がある場合は、右ページボタンを有効に、ない場合は無効とする
						if(getCharCount() > (getNowPage() * dlImageChara.length)){
							// 右ボタン有効
							v.setClickable(true);
						}else{
							// 右ボタン無効
							v.setClickable(false);
						}
						break;
					// Runs after clickAction has finished for character, genre and return buttons,
					// so this false is the value that remains on the tapped view.
					default:
						// 戻るボタンの場合は無効
						v.setClickable(false);
						break;
				}
			}
		};
}

/**
 * ButtonClickAction Activity毎のタッチイベント<br>
 */
@Override
public void clickAction(View v){
	switch(v.getId()){
	    // Decrements the page, then redraws the arrows and slots for it; the right arrow is drawn
	    // unconditionally, because the page just left lies after it.
	    case R.id.pagerLeft:
			nowSelectPage--;
			// 右ボタン設定
			drawPagerRight();

			// 1ページ目か否かの確認
			if(getNowPage() == 1){
				// 1ページ目の場合
				// 左ボタンを非表示
				invisiblePagerLeft();
			}else {
				// 左ボタン設定
				drawPagerLeft();
			}
			// Repaints the six slots for the new page, using the current genre's character count.
			setCharactorButton(getCharCount());
			break;
		case R.id.pagerRight:
			// Advances the page; the left arrow is drawn unconditionally, because an earlier page
			// now exists.
			nowSelectPage++;

			// 左ボタン設定
			drawPagerLeft();

			// 次ページに表示するキャラクター数がある場合のみ作成
			if(getCharCount() > (getNowPage() * dlImageChara.length)){
				// 右ボタン設定
				drawPagerRight();
			}else{
				// 右ボタンを非表示
				invisiblePagerRight();
			}
			setCharactorButton(getCharCount());
			break;
		// Any character slot plays the select sound, stores its tag as the story id and leaves the
		// screen. The tag is the absolute list index set by setCharactorButton, so slot 2 on page
		// 2 stores 8.
		case R.id.selectChara1:
		case R.id.selectChara2:
		case R.id.selectChara3:
		case R.id.selectChara4:
		case R.id.selectChara5:
		case R.id.selectChara6:
			try{
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			}catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			// getCharaNo reads this stored index later, so it must be stored before
			// moveNextActivity runs.
			String storyId = (String)v.getTag();
			if (storyId!=null){
				setNowStoryId(Integer.parseInt(storyId));
			}
			moveNextActivity(v);
			break;
		// Genre buttons carry the genre id as a string tag set by setGenreButton. Tapping the
		// current genre only keeps the button clickable; any other genre plays the sound and
		// starts the flip through changeGenre.
		case R.id.selectStoryType1:
		case R.id.selectStoryType2:
		case R.id.selectStoryType3:
		case R.id.selectStoryType4:{
			if(getNowGenreId() == Integer.parseInt((String) v.getTag())) {
				v.setClickable(true);
				// Both paths break inside the braces, so a genre tap never falls through to the
				// return-button case.
				break;
			} else {
				try{
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
				}catch (IOException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				}
				String genreId = (String)v.getTag();
				if(genreId!=null){
					changeGenre(Integer.parseInt(genreId));
				}
				v.setClickable(true);
				break;
			}
		}
		// The return button plays a different sound and goes back through moveNextActivity.
		case R.id.buttonReturnCharaSelect:
			try{
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			}catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			moveNextActivity(v);
			break;
	}
}

/**
 * 画面名の返却
*/
@Override
protected String getViewName() {
	return ViewStorySelectSeason.VIEW_NAME;
}

/**
 * 画面初期化
 */
@Override
protected void initActivity() {
	// The activity is registered first, because callDialog shows its dialogs on getActivity() from
	// progress updates of the task started below. initSetting runs before the task so the season
	// id the request sends is already set.
	setActivity(this);
	// 初期設定
	initSetting();

	// 非同期化処理
	new ViewStorySelectSeason.AsyncConnectStorySelect().execute();
}

/**
 * 画面終了時処理
 */
@Override
protected void finishActivity(){
	// 設定した画像を消す
	//モバイル用メモリ解放
	ApiUtility.cleanupView(buttonReturn);//戻る・実装
	// Each single view is released and its field nulled; the slot arrays are only released,
	// because they are final.
	buttonReturn=null;

	ApiUtility.cleanupView(charaSelectBar);//背景
	charaSelectBar=null;

	ApiUtility.cleanupView(dlImageChara);//選出キャラ表
	ApiUtility.cleanupView(imageReverse);//選出キャラ(裏)

	ApiUtility.cleanupView(imageGenreColor);//ジャンル色
	ApiUtility.cleanupView(imageGenreColorReverse);//ジャンル色（裏）

	ApiUtility.cleanupView(imageOption);//オプションアイコン
	ApiUtility.cleanupView(imageOptionReverse);//オプションアイコン(裏)

	ApiUtility.cleanupView(imageSelectType);
	ApiUtility.cleanupView(pagerLeft);//左ボタン
	pagerLeft=null;
	ApiUtility.cleanupView(pagerRight);//右ボタン
	pagerRight=null;

	// genreImageBmp holds the last frame bitmap loaded by setGenreButton.
	ApiUtility.cleanupBitmap(genreImageBmp);
	genreImageBmp=null;

	// The parsed JSON arrays are emptied slot by slot and then dropped.
	if(appliListChara!=null){
		int length = appliListChara.length;
		for(int i=0;i<length;i++){
			appliListChara[i]=null;
		}
		appliListChara=null;
	}
	selectDataChara=null;

	//story
	if(appliListStory!=null){
		int length = appliListStory.length;
		for(int i=0;i<length;i++){
			appliListStory[i]=null;
		}
		appliListStory=null;
	}
	selectDataStory=null;
	if(appliSubListStory != null) {
		int length = appliSubListStory.length;
		for(int i=0;i<length;i++){
			appliSubListStory[i]=null;
		}
		appliSubListStory=null;
	}

	// Every lookup map is cleared and nulled, and after this getCharCount and the extract methods
	// can no longer find data, so no redraw may follow finishActivity.
	if(characterImageFileName!=null){
		characterImageFileName.clear();
        characterImageFileName=null;
	}

	if(characterSeasonId!=null){
		characterSeasonId.clear();
		characterSeasonId=null;
	}
	if(storyGenreId!=null){
		storyGenreId.clear();
	    storyGenreId=null;
	}
	if(storyMappingGenre!=null){
		storyMappingGenre.clear();
		storyMappingGenre=null;
	}
	if(storyDisplayFlag!=null){
		storyDisplayFlag.clear();
		storyDisplayFlag=null;
	}
	if(storyGstoryTypeId!=null){
		storyGstoryTypeId.clear();
		storyGstoryTypeId=null;
	}
	if(storySeasonCharaId!=null){
		storySeasonCharaId.clear();
		storySeasonCharaId=null;
	}
	if(storyPaymentFlag!=null){
		storyPaymentFlag.clear();
		storyPaymentFlag=null;
	}
	if(storyBuyImageFileName!=null){
		storyBuyImageFileName.clear();
		storyBuyImageFileName=null;
	}
	if(storyBuyFlag!=null){
		storyBuyFlag.clear();
		storyBuyFlag=null;
	}
	if(storyFreeFlag!=null){
		storyFreeFlag.clear();
		storyFreeFlag=null;
	}
	if(storyBuyProductNumber!=null){
		storyBuyProductNumber.clear();
		storyBuyProductNumber=null;
	}
	if(storyBuyItemId!=null){
		storyBuyItemId.clear();
		storyBuyItemId=null;
	}
	if(storyItemType!=null){
		storyItemType.clear();
		storyItemType = null;
	}
	if(storySaleFlag!=null){
		storySaleFlag.clear();
		storySaleFlag = null;
	}
	// The per-genre character lists are detached from the map before it is cleared.
	if(genreSeasonCharaId != null) {
		for(Map.Entry<Integer, List<String>> entry : genreSeasonCharaId.entrySet()){
			entry.setValue(null);
		}
		genreSeasonCharaId.clear();
		genreSeasonCharaId = null;
	}

	// Drops the activity reference that callDialog shows dialogs on.
	setActivity(null);

	// Requests a garbage collection pass once the references above are released.
	System.gc();
}

/**
 * 次画面移動処理
 */
protected void moveNextActivity(View v){
	// Builds the next screen's intent from the tapped view, starts it and then finishes this
	// screen, so it is not left on the back stack.
	Intent intent = null;
	String charaNo = null;
	switch (v.getId()) {
		case R.id.selectChara1:
		case R.id.selectChara2:
		case R.id.selectChara3:
		case R.id.selectChara4:
		case R.id.selectChara5:
		case R.id.selectChara6:
			// The character key is the entry at the stored story id in the current genre's list.
			// mapKey joins the genre's story key and that character key with a dash, the same form
			// readCallBackData used for its map keys. A payment flag of 1 sends the chapter screen
			// only the season, story type id and page.
			charaNo = getCharaNo();//選択したキャラNoを取得
			StringBuffer sb = new StringBuffer();
			sb.append(this.extractMappngKey(getNowGenreId()));
			sb.append("-");
			sb.append(charaNo);
			String mapKey = sb.toString();
			// 選択したキャラクターの課金フラグを取得
			if(extractPaymentFlag(charaNo) == 1){
				// ３．チャプター選択画面->章選択画面へ
				intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
				// 引き継ぐ生データ
				intent.putExtra("put_extra_season_id",getNowSeasonId());// 引き継ぐ生データ
				// 実ストーリーIDを設定
				intent.putExtra("put_extra_gstory_type_id", this.extractGStoryTypeId(mapKey));
				intent.putExtra("put_extra_story_pager_id", getNowPage());
			}else{
				// ４．キャラクター紹介画面
				intent = ViewEnum.CHARACTER_INTRO.getIntent(getApplicationContext());
				// Any flag other than 1 leads to the character intro screen, which gets the genre
				// id and every purchase value stored under mapKey; each extract call needs its key
				// present, or parsing or unboxing fails.
				intent.putExtra("put_extra_season_id", getNowSeasonId());
				intent.putExtra("put_extra_genre_id", getNowGenreId());// 引き継ぐ生データ
				intent.putExtra("put_extra_gstory_type_id", this.extractGStoryTypeId(mapKey));
				// 購入ボタン情報を引き継ぐ
				intent.putExtra("put_extra_buy_button", this.extractBuyImageFileName(mapKey));
				intent.putExtra("put_extra_buy_flag", this.extractBuyFlag(mapKey));// 引き継ぐ生データ
				intent.putExtra("put_extra_product_number", this.extractBuyProductNumber(mapKey));// 引き継ぐ生データ
				intent.putExtra("put_extra_item_id", this.extractBuyItemId(mapKey));// 引き継ぐ生データ
				intent.putExtra("put_extra_free_display_flag", this.extractFreeDisplayFlag(mapKey));// 引き継ぐ生データ
				intent.putExtra("put_extra_story_pager_id", getNowPage());
				// getSetItemFlag also stores set item data in FuncSetItem when its flag is
				// positive, so it runs while this intent is being built.
				intent.putExtra("put_extra_set_item_display_flag", this.getSetItemFlag(charaNo));// 引き継ぐ生データ
				intent.putExtra("put_extra_sale_flag", this.extractSaleFlag(mapKey));
			}
			break;
		// Return goes back to the genre screen with only the season id.
		case R.id.buttonReturnCharaSelect:
			// ２．キャラクター選択画面(type2)->ジャンル選択画面へ
			intent = ViewEnum.GENRE.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			break;
		default:
			break;
	}
	startActivity(intent);
	finish();
}

/**
 * 選択したキャラクターのセットアイテムのフラグを検索する<br>
 *
 *
 * @param charaNo
 */
 protected int getSetItemFlag(String charaNo){
	 // 選択したキャラクターのセットを表示するキーを格納
	 FuncSetItem.setStoryItemKey(this.extractMappngKey(8), charaNo);
	 // The set item key is stored in FuncSetItem and read back from it, so setStoryItemKey must
	 // run before getStoryItemKey; the key combines the mapping key that extractMappngKey returns
	 // for genre id 8 with the character key.
	 String mapSetItemKey = FuncSetItem.getStoryItemKey();
	 // FuncSetItem computes the flag from storyDisplayFlag and the current genre id, and
	 // getSetItemFlag then returns it, so these two calls keep this order too.
	 FuncSetItem.setSetItemFlag(getApplicationContext(), getNowGenreId(), storyDisplayFlag, mapSetItemKey);
	 int SetItemFlag = FuncSetItem.getSetItemFlag();
	 // Only a positive flag leads to set item intent data being stored, read from the maps under
	 // the set item key; any other flag is returned without storing any.
	 if(SetItemFlag > 0){
		 // セットアイテムが存在するため、遷移時のIntentにセットアイテム情報を格納する
		 FuncSetItem.setSetItemIntentData(
				 getApplicationContext(),
				 getNowSeasonId(),
				 this.extractGStoryTypeId(mapSetItemKey),
				 this.extractBuyImageFileName(mapSetItemKey),
				 this.extractBuyFlag(mapSetItemKey),
				 this.extractBuyProductNumber(mapSetItemKey),
				 this.extractBuyItemId(mapSetItemKey),
				 this.extractFreeDisplayFlag(mapSetItemKey),
				 SetItemFlag,
				 this.extractSaleFlag(mapSetItemKey));
	 }
	 return SetItemFlag;
 }

/**
 * 初期設定<br>
 */
protected void initSetting(){
	//Intentより値を取得
	Bundle extras = getIntent().getExtras();
	// With no extras, the season and genre keep their inherited values and the bar image is not
	// set.
	if( extras != null ){
		// Bundle.getInt gives 0 for a missing key, so an absent genre id ends up as 0, which
		// setGenreButton later replaces with the id stored under genre00.
		setNowSeasonId(extras.getInt("put_extra_season_id"));

		if(extras.getInt("put_extra_genre_id") != 0){
			setNowGenreId(extras.getInt("put_extra_genre_id"));
		}else{
			setNowGenreId(0);
		}
		//キャラ選択バーの設定
		charaSelectBar = (ImageView) findViewById(R.id.charaSelectBar);
		try {
			// The bar image is chosen by season; any of the three checked exceptions from
			// getBitmapFromActivity is logged, and the bar gets no image.
			charaSelectBar.setImageBitmap(ApiBitmapByte.getBitmapFromActivity(getApplicationContext(), String.format(BAR_NAME, getNowSeasonId())));
		} catch (ClassNotFoundException e) {
			FuncSendError.writeLog(this.getApplicationContext(), e);
		} catch (IllegalAccessException e) {
			FuncSendError.writeLog(this.getApplicationContext(), e);
		} catch (NoSuchFieldException e) {
			FuncSendError.writeLog(this.getApplicationContext(), e);
		}
	}
}

/**
 * 画面初期化処理<br>
 * <p>画面に画像を設定して描画を行う。
 *
 */
protected void initScreenDrawable(){
	//１．戻るボタン設定
	buttonReturn = (ImageButton) findViewById(R.id.buttonReturnCharaSelect);
	// The return button is wired first. setGenreButton must then run before setCharactorButton,
	// because it turns a genre id of 0 into the first genre, which getCharCount needs in order to
	// find a list.
	buttonReturn.setOnClickListener(buttonOnClickListener);
	buttonReturn.setOnTouchListener(buttonOnTouchListener);

	//２．選出ビュー変更
	setGenreButton(imageSelectType.length);

	//３．キャラボタン設定
    setCharactorButton(getCharCount());
}

/**
 * ストーリー一覧ページャー設定<br>
 */
protected void setPager(){
	// 取得データから左ボタン部分の設定
	// The right arrow shows only when characters remain beyond the pages so far. For example, 8
	// characters on page 1 gives 8 > 6.
	if(getCharCount() > (dlImageChara.length * getNowPage())){
		// drawPagerRight also looks up and assigns pagerRight, so the field stays null until the
		// arrow has been shown once.
		drawPagerRight();
	} else {
		// The null check covers the first draw, when the right arrow has not been shown yet.
		if (pagerRight!=null) invisiblePagerRight();
	}

	// On page 1, this takes the hide branch.
	if(getNowPage() != 1){
		// 左ボタン設定
		drawPagerLeft();
	} else {
		// Same null check for the left arrow, which is still null on first load when the list
		// starts on page 1.
		if (pagerLeft!=null) invisiblePagerLeft();
	}
}

/**
 * ストーリー一覧右ページャー<br>
 */
protected void drawPagerRight(){
	// The arrow is looked up again on every draw, then gets the nudge animation and the shared
	// listeners.
	pagerRight = (ImageButton) findViewById(R.id.pagerRight);
	// Moves the arrow from 2 pixels to the right back to its place. CycleInterpolator(34900) over
	// 10,000,000 ms gives one back-and-forth about every 286.5 ms, for roughly 2.8 hours.
	TranslateAnimation moveArrowPager = new TranslateAnimation(2, 0, 0, 0);
	moveArrowPager.setDuration(10000000);
	moveArrowPager.setInterpolator(new CycleInterpolator(34900));
	pagerRight.startAnimation(moveArrowPager);
	pagerRight.setVisibility(View.VISIBLE);
	pagerRight.setOnClickListener(buttonOnClickListener);
	pagerRight.setOnTouchListener(buttonOnTouchListener);
}

/**
 * ストーリー一覧右ページャー不可設定<br>
 */
protected void invisiblePagerRight(){
	// Needs pagerRight assigned by drawPagerRight; clearing the animation stops the hidden arrow
	// from moving.
	pagerRight.clearAnimation();
	pagerRight.setVisibility(View.INVISIBLE);
}

/**
 * ストーリー一覧左ページャー<br>
 */
protected void drawPagerLeft(){
	// Mirror of drawPagerRight for the left arrow, with the same 2-pixel movement on a cycle of
	// about 286.5 ms.
	pagerLeft = (ImageButton)findViewById(R.id.pagerLeft);
	TranslateAnimation moveArrowPager = new TranslateAnimation(2, 0, 0, 0);
	moveArrowPager.setDuration(10000000);
	moveArrowPager.setInterpolator(new CycleInterpolator(34900));
	pagerLeft.startAnimation(moveArrowPager);
	pagerLeft.setVisibility(View.VISIBLE);
	pagerLeft.setOnClickListener(buttonOnClickListener);
	pagerLeft.setOnTouchListener(buttonOnTouchListener);
}

/**
 * ストーリー一覧左ページャー不可設定<br>
 */
protected void invisiblePagerLeft(){
	// Needs pagerLeft assigned by drawPagerLeft.
	pagerLeft.clearAnimation();
	pagerLeft.setVisibility(View.INVISIBLE);
}

/**
 * 現在のActivityを設定する<br>
 *
 * @param setActivity
 */
protected void setActivity(Activity setActivity){
	// Stored so dialogs can be shown from the background task's progress callbacks; finishActivity
	// sets it back to null.
	mainActivity = setActivity;
}

/**
 * 現在のActivityを返却する<br>
 *
 * @return
 */
protected Activity getActivity() {
	// Returns null before initActivity and after finishActivity.
	return mainActivity;
}

/**
 * ジャンルを変更する<br>
 *
 * @param next
 */
protected void changeGenre(int next){
	// Choosing the current genre does nothing. Otherwise the page resets to 1 before the back
	// faces are built, because setCharactorButtonReverse computes its indexes from getNowPage().
	if(next != getNowGenreId()){
		setNowPage(1);	// デフォルトで1ページ目を表示
		// The back faces are filled for the next genre while the old one is still current; next
		// must have a list in genreSeasonCharaId, or this call fails.
		setCharactorButtonReverse(genreSeasonCharaId.get(next).size(), next);
		// The genre switches only once the back faces are ready, and setGenreButton then redraws
		// the genre buttons and arrows for it.
		setNowGenreId(next);
		setGenreButton(imageSelectType.length);
		int length = this.dlCharaViewId.length;

		// All six frames flip even when the genre has fewer characters. The front views are shown
		// but disabled, so no tap lands during the flip, and the back views are set gone before
		// the animation starts.
		for(int i=0; i<length; i++){
			// ジャンル色Viewの設定
			((ImageView)findViewById(genreColorViewId[i])).setImageDrawable(null);

			FrameLayout frame = (FrameLayout) findViewById(charaFrameId[i]);

			// キャラ表View(表面)
			ImageView viewCharaFront = (ImageView)findViewById(dlCharaViewId[i]);
			viewCharaFront.setVisibility(View.VISIBLE);
			viewCharaFront.setEnabled(false);

			// キャラ表View(裏面)
			ImageView viewCharaBack = (ImageView)findViewById(reverseViewId[i]);
			viewCharaBack.setVisibility(View.GONE);
			viewCharaBack.setEnabled(false);

			// オプションViewの設定(表面)
			ImageView viewOptionFront = (ImageView) findViewById(optionViewId[i]);

			// オプションViewの設定(裏面)
			ImageView viewOptionBack = (ImageView) findViewById(optionReverseViewId[i]);
			viewOptionBack.setVisibility(View.GONE);

			// アニメーションリスナ(表面Viewのアニメーション完了時に処理をする)の設定
			Animation.AnimationListener listener = null;
			// Only the last frame (i = 5) gets the listener, so the end handler redraws the front
			// faces once, after the last flip.
			if(i >= length-1){
				listener = getAnimationListener();
			}

			// Each frame animates its own front pair (character and option) against its back pair
			// and is passed its index.
			frame.startAnimation(new ApiTurnAnimation(new View[]{ viewCharaFront, viewOptionFront }, new View[]{ viewCharaBack, viewOptionBack }, i, listener));
		}
	}
}

/**
 * キャラクター選択部設定(page分表示)
 *
 * @param charCount 選択したキャラ数
 */
@SuppressLint("DefaultLocale")
protected void setCharactorButton(int charCount){
	// 表示する影床の画像を取得する
	byte[] imgData = null;
	byte[] imgGenreData = null;

	// Releases the current front slot views before finding them again, so each slot is rebuilt
	// from the start.
	ApiUtility.cleanupView(dlImageChara);//選出キャラ表
	ApiUtility.cleanupView(imageGenreColor);//ジャンル色
	ApiUtility.cleanupView(imageOption);//オプション

	int dlCharaViewIdLength = dlCharaViewId.length;//キャラボタン数を設定
	// Handles slots 0 to min(charCount, 6) - 1, where slot i shows the character at iconNo = (page
	// - 1) * 6 + i. With 8 characters on page 2, slots 0 and 1 show indexes 6 and 7, and slots 2
	// to 5 get the empty placeholder. When charCount is below 6, the slots above it are not
	// touched after the release.
	for(int i=0; i<charCount; i++){
		if(i < dlCharaViewIdLength){
			int iconNo = (getNowPage() - 1) *  dlCharaViewIdLength + i;
			ImageButton charaImage = (ImageButton)findViewById(dlCharaViewId[i]);
			dlImageChara[i] = charaImage;
			// The tag is the absolute list index, which clickAction stores as the story id.
			charaImage.setTag(String.valueOf(iconNo));
			ImageView genreImage = (ImageView) findViewById(this.genreColorViewId[i]);
			imageGenreColor[i] = genreImage;
			ImageView optionImage = (ImageView) findViewById(this.optionViewId[i]);
			imageOption[i] = optionImage;
			// Indexes past the genre's list get the empty placeholder, with no listeners and with
			// the frame and option images hidden.
			if(genreSeasonCharaId.get(getNowGenreId()).size() <= iconNo){
				//キャラバック
				charaImage.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_no));
				charaImage.setOnTouchListener(null);
				charaImage.setOnClickListener(null);
				charaImage.setEnabled(false);
				charaImage.setVisibility(View.VISIBLE);
				genreImage.setImageDrawable(null);
				genreImage.setVisibility(View.GONE);
				optionImage.setImageDrawable(null);
				optionImage.setVisibility(View.GONE);
			}else{
				// The slot's character key is read from the list; iconNo is also compared with the
				// total number of characters, and a position at or beyond that count is treated as
				// empty.
				String charaNo = genreSeasonCharaId.get(getNowGenreId()).get(iconNo);
				int targetCount = characterSeasonId.size();//キャラクタリスト数を取得
				if(iconNo < targetCount){
					String fileName = characterImageFileName.get(charaNo);
					// Reset for each slot so a failed load cannot reuse the previous slot's image.
					imgData = null;
					try {
						imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
					} catch (IOException e) {
						FuncSendError.writeLog(this.getApplicationContext(), e);
					}
					StringBuffer sb = new StringBuffer();
					sb.append(this.extractMappngKey(getNowGenreId()));
					sb.append("-");
					sb.append(charaNo);

					// The display flag is looked up with the genre key plus the character key; a
					// missing entry means the character has no story in this genre and counts as
					// 0.
					String displayFlag = storyDisplayFlag.get(sb.toString());
					if(displayFlag == null){//titleタイプルートにストーリーがない場合
						displayFlag = "0";
					}
					// Flag 1 gives an enabled button with listeners, but only when the image
					// loaded; without image data nothing is set for this slot.
					if(displayFlag.equals("1")){
						if(imgData != null){
							charaImage.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
							charaImage.setOnTouchListener(buttonOnTouchListener);
							charaImage.setOnClickListener(buttonOnClickListener);
							charaImage.setVisibility(View.VISIBLE);
							charaImage.setEnabled(true);

							// Frame image for the current genre; a load error is printed and the
							// frame view is left unchanged.
							String genreFileName = String.format(ViewStorySelectSeason.GENRE_IMAGE_NAME, getNowGenreId());
							try {
								imgGenreData = ApiBitmapByte.loadFileData(getApplicationContext(),genreFileName);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(imgGenreData != null){
								genreImage.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgGenreData));
								genreImage.setVisibility(View.VISIBLE);
							}

							// Paid characters (flag 1) get the paid icon. Otherwise an item type
							// other than empty or 1 picks an icon file, and a missing file skips
							// the rest of this slot through continue, so the option view is not
							// made visible.
							int charaPaymentFlag = extractPaymentFlag(charaNo);
							String itemType = extractItemType(charaNo);
							optionImage.setImageDrawable(null);
							optionImage.clearAnimation();
							if(charaPaymentFlag == 1){
								optionImage.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_paid));
							} else if(itemType != null && !"".equals(itemType) && !"1".equals(itemType)) {
								try {
									String optionFileName = String.format(OPTION_ICON_FILE_NAME,itemType);
									byte[] optionData = ApiBitmapByte.loadFileData(getApplicationContext(), optionFileName);
									if(optionData == null) {
										// アイコン画像がない場合は表示設定をせず次のキャラへ
										continue;
									}
									optionImage.setImageBitmap(ApiBitmapByte.getBitmapFromByte(optionData));
									// Type 2 icons pulse between 100% and 103% size, with two
									// cycles per 1500 ms, repeating without end; the animation is
									// attached with setAnimation.
									if("2".equals(itemType)) {
										ScaleAnimation scale = new ScaleAnimation(
											1.0f, 1.03f, 1.0f, 1.03f
										);
										scale.setDuration(1500);
							            scale.setInterpolator(new CycleInterpolator(2));
							            scale.setRepeatCount(-1);//無限
							            scale.setRepeatMode(Animation.RESTART);
							            optionImage.setAnimation(scale);
									}
								} catch (Exception e) {
								}
							}
							// Made visible even when no icon was set, so paid and plain characters
							// share one path.
							optionImage.setVisibility(View.VISIBLE);
						}
					}else{
						//非表示キャラ
						if(imgData != null){
							// Any other display flag gives the pressed-look bitmap, a disabled
							// button without listeners, the frame image and a fixed overlay icon
							// in the option view.
							charaImage.setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmapFromByte(imgData)));
							charaImage.setOnTouchListener(null);
							charaImage.setOnClickListener(null);
							charaImage.setVisibility(View.VISIBLE);
							charaImage.setEnabled(false);

							String genreFileName = String.format(ViewStorySelectSeason.GENRE_IMAGE_NAME, getNowGenreId());
							try {
								imgGenreData = ApiBitmapByte.loadFileData(getApplicationContext(),genreFileName);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(imgGenreData != null){
								genreImage.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgGenreData));
								genreImage.setVisibility(View.VISIBLE);
							}
							optionImage.setImageDrawable(null);
							optionImage.setVisibility(View.VISIBLE);
							optionImage.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_cs));
							optionImage.clearAnimation();
						}
					}
				}else{
					//キャラなし
					charaImage.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_no));
					charaImage.setOnTouchListener(null);
					charaImage.setOnClickListener(null);
					charaImage.setEnabled(false);
					charaImage.setVisibility(View.VISIBLE);
					genreImage.setImageDrawable(null);
					genreImage.setVisibility(View.GONE);
					optionImage.setImageDrawable(null);
					optionImage.setVisibility(View.GONE);
					optionImage.clearAnimation();
				}
			}
		}
	}
}

/**
 * キャラクター選択部設定(裏面、page分表示)
 *
 * @param charCount 選択したキャラ数
 * @param nextGenre 変更先のジャンルID
 */
@SuppressLint("DefaultLocale")
protected void setCharactorButtonReverse(int charCount,int nextGenre){
	// 表示する影床の画像を取得する
	byte[] imgData = null;
	byte[] imgGenreData = null;

	// Back-face counterpart of setCharactorButton for nextGenre, with the same slot and index
	// rules. It does not release the arrays first, leaves the visibility of the frame and option
	// views unchanged, and shows only the paid icon, never the item type icons.
	int dlCharaViewIdLength = dlCharaViewId.length;//キャラボタン数を設定
	for(int i=0; i<charCount; i++){
		if(i < dlCharaViewIdLength){
			// getNowPage() is already 1 here, because changeGenre resets it first, so the slots
			// map to indexes 0 to 5.
			int iconNo = (getNowPage() - 1) *  dlCharaViewIdLength + i;
			// Back views are cast to ImageButton and get the same tag form as the front views.
			ImageButton charaImage = (ImageButton)findViewById(reverseViewId[i]);
			imageReverse[i] = charaImage;
			charaImage.setTag(String.valueOf(iconNo));
			ImageView genreImage = (ImageView) findViewById(this.genreColorReverseViewId[i]);
			imageGenreColorReverse[i] = genreImage;
			ImageView optionImage = (ImageView) findViewById(this.optionReverseViewId[i]);
			imageOptionReverse[i] = optionImage;
			if(genreSeasonCharaId.get(nextGenre).size() <= iconNo){
				//キャラバック
				charaImage.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_no));
				charaImage.setOnTouchListener(null);
				charaImage.setOnClickListener(null);
				charaImage.setEnabled(false);
				charaImage.setVisibility(View.VISIBLE);
				genreImage.setImageDrawable(null);
				optionImage.setImageDrawable(null);
			}else{
				String charaNo = genreSeasonCharaId.get(nextGenre).get(iconNo);
				int targetCount = characterSeasonId.size();//キャラクタリスト数を取得
				if(iconNo < targetCount){
					String fileName = characterImageFileName.get(charaNo);
					try {
						imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
					} catch (IOException e) {
						FuncSendError.writeLog(this.getApplicationContext(), e);
					}
					StringBuffer sb = new StringBuffer();
					sb.append(this.extractMappngKey(nextGenre));
					sb.append("-");
					sb.append(charaNo);

					// Same rule as the front faces: a missing display flag counts as 0.
					String displayFlag = storyDisplayFlag.get(sb.toString());
					if(displayFlag == null){//titleタイプルートにストーリーがない場合
						displayFlag = "0";
					}
					if(displayFlag.equals("1")){
						if(imgData != null){
							charaImage.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
							charaImage.setOnTouchListener(buttonOnTouchListener);
							charaImage.setOnClickListener(buttonOnClickListener);
							charaImage.setVisibility(View.VISIBLE);
							charaImage.setEnabled(true);

							String genreFileName = String.format(ViewStorySelectSeason.GENRE_IMAGE_NAME, nextGenre);
							try {
								imgGenreData = ApiBitmapByte.loadFileData(getApplicationContext(),genreFileName);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(imgGenreData != null){
								genreImage.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgGenreData));
							}

							StringBuffer sb1 = new StringBuffer();
							sb1.append(this.extractMappngKey(nextGenre));
							sb1.append("-");
							sb1.append(charaNo);
							// Read straight from storyPaymentFlag under the nextGenre key, because
							// extractPaymentFlag would use the genre that is still current at this
							// point.
							int charaPaymentFlag = Integer.parseInt(storyPaymentFlag.get(sb1.toString()));
							optionImage.setImageDrawable(null);
							if(charaPaymentFlag == 1){
								// 有料の場合は有料アイコンを設定
								optionImage.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_paid));
							}
						}
					}else{
						//非表示キャラ
						if(imgData != null){
							// Characters with any other display flag get the pressed-look image
							// and the fixed overlay icon, as the front faces do.
							charaImage.setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmapFromByte(imgData)));
							charaImage.setOnTouchListener(null);
							charaImage.setOnClickListener(null);
							charaImage.setVisibility(View.VISIBLE);
							charaImage.setEnabled(false);

							String genreFileName = String.format(ViewStorySelectSeason.GENRE_IMAGE_NAME, nextGenre);
							try {
								imgGenreData = ApiBitmapByte.loadFileData(getApplicationContext(),genreFileName);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(imgGenreData != null){
								genreImage.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgGenreData));
							}
							optionImage.setImageDrawable(null);
							optionImage.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_cs));
							optionImage.clearAnimation();
						}
					}
				}else{
					//キャラなし
					charaImage.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_no));
					charaImage.setOnTouchListener(null);
					charaImage.setOnClickListener(null);
					charaImage.setEnabled(false);
					charaImage.setVisibility(View.VISIBLE);
					genreImage.setImageDrawable(null);
					optionImage.setImageDrawable(null);
					optionImage.clearAnimation();
				}
			}
		}
	}
}

/**
 * View反転用のリスナ定義<br>
 * <p>表面・裏面のViewを反転させる為のリスナを取得する<br>
 *
 * @return android.view.animation.AnimationListener<br>
 */
protected AnimationListener getAnimationListener(){
	// Only the end callback does any work.
	Animation.AnimationListener listener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation){
		};
		@Override
		public void onAnimationRepeat(Animation animation){
		};
		@Override
		public void onAnimationEnd(Animation animation){
			// Hides and releases every back view, then redraws the front faces for the genre that
			// changeGenre already switched to.
			for(ImageView imgView : imageReverse){
				if(imgView!=null) imgView.setVisibility(View.GONE);
			}

			for(ImageView imgView : imageGenreColorReverse){
				if(imgView!=null) imgView.setVisibility(View.GONE);
			}

			for(ImageView imgView:imageOptionReverse){
				if(imgView!=null) imgView.setVisibility(View.GONE);
			}

			ApiUtility.cleanupView(imageReverse);
			ApiUtility.cleanupView(imageGenreColorReverse);
			ApiUtility.cleanupView(imageOptionReverse);
			// The full list size is passed, and setCharactorButton caps it at six slots.
			setCharactorButton(genreSeasonCharaId.get(getNowGenreId()).size());
		};
	};
	return listener;
}

/**
 * ジャンルボタン設定<br>
 * <p>ジャンルを選択するボタンを設定する<br>
 *
 * @param genreCount ジャンル数<br>
 */
@SuppressLint("DefaultLocale")
protected void setGenreButton(int genreCount){
	// A genre id of 0 means none has been chosen yet, so the genre id stored under key genre00
	// becomes current; that key must exist, or parsing fails.
	if(getNowGenreId() == 0){
		setNowGenreId(Integer.parseInt(storyGenreId.get(String.format("genre%02d", 0))));
	}
	// ジャンルの表示件数以内
	for(int i=0; i<genreCount; i++){
		imageSelectType[i] = (ImageButton)findViewById(selectTypeId[i]);

		// Button i shows the genre stored under genre0i, so i = 2 reads genre02; the id string
		// becomes the tag that clickAction compares and parses.
		String genreId = storyGenreId.get(String.format("genre%02d", i));

		if(genreId!=null){
			imageSelectType[i].setTag(genreId);
			// アミメーションクリア
			imageSelectType[i].clearAnimation();
			// 元画面削除
			imageSelectType[i].setImageDrawable(null);

			String fileName;
			// The current genre's button gets the _on image, and its frame bitmap is loaded into
			// genreImageBmp; every other button gets the plain image.
			if(getNowGenreId() == Integer.parseInt(genreId)) {
				// ボタン画像を設定
				fileName = String.format(STORY_TYPE_BUTTON_NAME_ON, Integer.parseInt(genreId));
				String genreFileName = String.format(ViewStorySelectSeason.GENRE_IMAGE_NAME, getNowGenreId());
				try {
					genreImageBmp = ApiBitmapByte.getBitmapFromActivity(getApplicationContext(),genreFileName);
				} catch (ClassNotFoundException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				} catch (IllegalAccessException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				} catch (NoSuchFieldException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				}
			} else {
				fileName = String.format(STORY_TYPE_BUTTON_NAME, Integer.parseInt(genreId));
			}
			try {
				imageSelectType[i].setImageBitmap(ApiBitmapByte.getBitmapFromActivity(getApplicationContext(), fileName));
			} catch (ClassNotFoundException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			} catch (IllegalAccessException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			} catch (NoSuchFieldException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			imageSelectType[i].setOnClickListener(buttonOnClickListener);
			imageSelectType[i].setOnTouchListener(buttonOnTouchListener);
		}else {
			// A slot with no genre is released and left visible, with no tag or listeners set
			// here.
			ApiUtility.cleanupView(imageSelectType[i]);//元画面削除
			imageSelectType[i].setVisibility(View.VISIBLE);
		}
	}

	// ページャー表示
	setPager();
}

/**
 * ページングの読み込み設定更新処理<br>
 *
 * @param nowPresent
 */
protected void setNowPage(int nowPresent){
	nowSelectPage = nowPresent;
}

/**
 * ページングの読み込み設定情報を返却する<br>
 *
 * @return
 */
protected int getNowPage(){
	return nowSelectPage;
}

/**
 * ストーリIDを取得<br>
 *
 * @param mappingKey String
 */
protected int extractGStoryTypeId(String mappingKey){
	// The key must be present, because Integer.parseInt throws NumberFormatException on a null
	// value.
	int gstoryTypeId = Integer.parseInt(storyGstoryTypeId.get(mappingKey));
	return gstoryTypeId;
}

/**
 * ストーリIDを取得<br>
 *
 * @param genreId int
 * @param count int
 */
protected int extractTargetGStoryTypeId(int genreId,int count){
	StringBuffer sb = new StringBuffer();
	// The genre part of the key is built from the index passed in, as genre%02d (0 gives genre00),
	// while the character key comes from the current genre's list at count; a missing entry yields
	// 0.
	sb.append(String.format("genre%02d", Integer.valueOf(genreId)));
	sb.append("-");
	sb.append(genreSeasonCharaId.get(Integer.valueOf(getNowGenreId())).get(count));
	String id = storyGstoryTypeId.get(sb.toString());
	int gstoryTypeId ;
	if (id == null){
		gstoryTypeId = 0;
	}else{
		gstoryTypeId = Integer.parseInt(id);
	}
	return gstoryTypeId;
}

/**
 * 課金フラグを取得<br>
 *
 * @param charaCode String
 */
protected int extractPaymentFlag(String charaCode){
	// Payment flag of a character in the current genre, read under the
	// genre-key-dash-character-key form; the entry must exist and hold an integer string.
	StringBuffer sb = new StringBuffer();
	sb.append(this.extractMappngKey(getNowGenreId()));
	sb.append("-");
	sb.append(charaCode);
	int paymentFlag = Integer.parseInt(storyPaymentFlag.get(sb.toString()));
	return paymentFlag;
}

/**
 * 購入ボタン画像ファイル名を取得<br>
 *
 * @param mappingKey String
 */
protected String extractBuyImageFileName(String mappingKey){
	String fileName = storyBuyImageFileName.get(mappingKey);
	return fileName;
}

/**
 * 購入フラグを取得<br>
 *
 * @param mappingKey String
 */
protected boolean extractBuyFlag(String mappingKey){
	// Unboxing a missing Boolean throws NullPointerException, so the key must be present.
	boolean buyFlag = storyBuyFlag.get(mappingKey);
	return buyFlag;
}

/**
 * 商品番号を取得<br>
 *
 * @param mappingKey String
 */
protected String extractBuyProductNumber(String mappingKey){
	String fileName = storyBuyProductNumber.get(mappingKey);
	return fileName;
}

/**
 * アイテムIDを取得<br>
 *
 * @param mappingKey String
 */
protected String extractBuyItemId(String mappingKey){
	String fileName = storyBuyItemId.get(mappingKey);
	return fileName;
}

/**
 * アイテム種類を取得する
 */
protected String extractItemType(String charaNo) {
	StringBuffer sb = new StringBuffer();
	sb.append(this.extractMappngKey(getNowGenreId()));
	sb.append("-");
	sb.append(charaNo);
	// Returns null when there is no entry; entries hold optString values, so a missing item_type
	// field reads as an empty string.
	return storyItemType.get(sb.toString());
}

/**
 * 無料公開フラグを取得<br>
 *
 * @param mappingKey String
 */
protected int extractFreeDisplayFlag(String mappingKey){
	// parseInt of a missing entry throws, so only keys built from the parsed data work here.
	int freeFlag = Integer.parseInt(storyFreeFlag.get(mappingKey));
	return freeFlag;
}

/**
 * 割引フラグを取得<br>
 */
protected int extractSaleFlag(String mappingKey){
	// Same rule: the entry must exist and hold an integer string.
	int saleFlag = Integer.parseInt(storySaleFlag.get(mappingKey));
	return saleFlag;
}

/**
 * Genreに対応するMappingキーを取得<br>
 *
 * @param selectGenreId int
 */
protected String extractMappngKey(int selectGenreId){
	// Reverse lookup from a genre id to the story key it came from; an unknown id returns null,
	// which StringBuffer.append then writes as the text null in the keys built from it.
	String key=storyMappingGenre.get(String.valueOf(selectGenreId));
	return key;
}

/**
 * GenreIDに対応するキャラ数を取得<br>
 *
 */
protected int getCharCount(){
	// Size of the current genre's character list; throws NullPointerException when that genre has
	// no list.
	int charCount = genreSeasonCharaId.get(Integer.valueOf(getNowGenreId())).size();
	return charCount;
}

/**
 * GenreIDと選択位置に対応するキャラNoを取得<br>
 *
 */
protected String getCharaNo(){
	// Uses the story id as an absolute index into the current genre's list, as stored from the
	// tapped slot's tag.
	String charaNo = genreSeasonCharaId.get(getNowGenreId()).get(getNowStoryId());
	return charaNo;
}

/*
 * アプリケーション終了時処理
 */
@Override
public void appliEndAction(DialogInterface dialog, int which){
	// appliEndFlag keeps onProgressUpdate and onPostExecute from showing dialogs or drawing once
	// the app is ending.
	this.appliEndFlag = true;
	//アプリ終了
	this.finish();
	dialog.dismiss();
}

@Override
public void appliRetryAction(DialogInterface dialog, int which) {
	// Yes counts one more retry and clears dialogWaitFlag, and the fetch loop compares
	// connectRetryCount with 4. No sets appliEndFlag and ends through finishByError.
	if (DialogInterface.BUTTON_POSITIVE == which) {
		connectRetryCount ++;
		dialogWaitFlag = false;
	} else if (DialogInterface.BUTTON_NEGATIVE == which) {
		this.appliEndFlag = true;
		finishByError();
	}

	dialog.dismiss();
}

/**
 * キャラクタ選択非同期クラス<br>
 *
 */
private class AsyncConnectStorySelect extends AsyncTask<Void, Integer, Void> {
	/**
	 * Runs on the UI thread before the fetch and shows the loading indicator.
	 */
	@Override
	protected void onPreExecute() {
		ApiTraceLog.LogD(getApplicationContext(), ViewStorySelectSeason.VIEW_NAME + " ：onPreExecute：START");
		// ローディング画像の表示
		setIndicator();
		ApiTraceLog.LogD(getApplicationContext(), ViewStorySelectSeason.VIEW_NAME + " ：onPreExecute：END");
	}

	@Override
	protected Void doInBackground(Void... value) {
		ApiTraceLog.LogD(getApplicationContext(), ViewStorySelectSeason.VIEW_NAME + " ：doInBackground：START");

		// All network and parsing work happens here, off the UI thread, and failures are reported
		// through publishProgress.
		this.getStorySelectConnectData();

		ApiTraceLog.LogD(getApplicationContext(), ViewStorySelectSeason.VIEW_NAME + " ：doInBackground：END");
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		ApiTraceLog.LogD(getApplicationContext(), ViewStorySelectSeason.VIEW_NAME + " ：onProgressUpdate：START");
		// Progress values are dialog ids from the fetch loop; no dialog is shown once the app is
		// ending.
		if(!appliEndFlag){
			this.callDialog(values[0]);
		}

		ApiTraceLog.LogD(getApplicationContext(), ViewStorySelectSeason.VIEW_NAME + " ：onProgressUpdate：END");
	}

	@Override
	protected void onPostExecute(Void result) {
		// The screen is drawn only when the app is not ending, but the indicator is removed in
		// both cases.
		if(!appliEndFlag){
			ApiTraceLog.LogD(getApplicationContext(), ViewStorySelectSeason.VIEW_NAME + " ：onPostExecute：START");
			Bundle extras = getIntent().getExtras();
			if(extras != null){
				// A non-zero incoming story type id picks the page that holds it: a match at list
				// position count gives page count / 6 + 1, so position 7 lands on page 2.
				if(extras.getInt("put_extra_gstory_type_id") != 0) {
					setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id"));
					int genreCount = imageSelectType.length;
					// Scans genre indexes 0 to 3 against the current genre's list; break leaves
					// only the inner loop, so a match at a later genre index replaces the page
					// found earlier.
					for(int genreCnt = 0; genreCnt < genreCount; genreCnt ++) {
						int charCount = getCharCount();
						for(int count = 0; count < charCount; count ++) {
							if(getNowGStoryTypeId() == extractTargetGStoryTypeId(genreCnt, count)) {
								setNowPage((count / dlImageChara.length) + 1);
								break;
							}
						}
					}
				} else {
					// Without an incoming story type id the list starts on page 1; with no extras
					// at all, the field keeps its initial value of 1.
					setNowPage(1);
				}
			}

			//コンポーネントの取得
			// Viewの設定
			initScreenDrawable();
		}
		// ローディング画像の除去
		removeIndicator();

		ApiTraceLog.LogD(getApplicationContext(), ViewStorySelectSeason.VIEW_NAME + " ：onPostExecute：END");
	}

	/**
	 * ＡＰＩより通信を行う<br>
	 */
	protected void getStorySelectConnectData(){
		ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：START");
		byte[] callBackData = null;

		// Loops until a reply parses. A parse failure posts the app error dialog, and a null reply
		// posts the retry dialog, or the connect error dialog once connectRetryCount is 4. Any
		// exception posts the data error dialog. Each failure then waits on waitDialog, and a
		// false result ends the task without data.
		while(true){
			try {
				// Sends the season id that initSetting set.
				callBackData = ApiDlGetListScenario.getCharacterSelectData(getApplicationContext(), String.valueOf(getNowSeasonId()), define.url_charactor_select);

				if(callBackData != null){
					ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：GET DATA");
					// 戻り値からJSONObjectに変換する
					if(this.readCallBackData(callBackData)) {
						ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：RESOLVE DATA");
						break;
					} else {
						ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：NOT RESOLVE DATA");
						this.publishProgress(DIALOG_APPLI_ERROR);
					}
				}else if(connectRetryCount == 4){
					this.publishProgress(DIALOG_CONNECT_ERROR);
				} else {
					this.publishProgress(DIALOG_CONNECT_RETRY);
				}
			} catch (JSONException e) {
				this.publishProgress(DIALOG_DATA_ERROR);
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (Exception e) {
				this.publishProgress(DIALOG_DATA_ERROR);
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			// ダイアログ操作待ち、再試行しない場合は終了
			if(!waitDialog()){
				return;
			}
		}
		ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：END");
	}

	/**
	 * コールバックデータ読込処理<br>
	 *
	 * @param callBackData
	 * @return 読込に成功した場合true
	 */
	protected boolean readCallBackData(byte[] callBackData){
		// Returns true once the reply decodes, even when chara or story is absent. A JSONException
		// from a missing required field returns false and leaves the maps partly filled.
		boolean result = false;
		try{
			// A null decode counts as a failure, and the maps below are then not rebuilt.
			JSONObject playData = ApiCreateWiget.returnEncodingCode(callBackData);
			if(playData != null){
				// 選択キャラクター取得
				selectDataChara = playData.optJSONObject("chara");
				// Each reply that decodes recreates the maps, so a retry does not keep entries
				// from an earlier attempt.
				characterImageFileName = new LinkedHashMap<String,String>();
				characterSeasonId = new LinkedHashMap<String,String>();
				List<String> charaKeyList = null;
				// 選択したキャラクター
				if(selectDataChara != null) {
					int selectDataCharaLength = selectDataChara.length();
					appliListChara = new JSONObject[selectDataCharaLength];
					Iterator<String> charaIte = selectDataChara.keys();
					charaKeyList = new ArrayList<String>(selectDataCharaLength);
					while (charaIte.hasNext()) {
						String charaHashId = charaIte.next();
						charaKeyList.add(charaHashId);
					}
					// Sorting the character keys fixes the order of every genre's character list,
					// and so the slot each character lands in.
					Collections.sort(charaKeyList);
					for(int i=0; i<selectDataCharaLength; i++){
						String charaKey = charaKeyList.get(i);
						// 各キャラの情報を格納
						JSONObject appliChara = selectDataChara.optJSONObject(charaKey);
						appliListChara[i] = appliChara;
						if(appliChara != null){
							// A character entry must have both fields, or getString throws
							// JSONException.
							characterImageFileName.put(charaKey,appliChara.getString("chara_image_file_name"));
							characterSeasonId.put(charaKey,appliChara.getString("season_chara_id"));
						}
					}
				}

				// story
				selectDataStory = playData.optJSONObject("story");
				storyGenreId = new LinkedHashMap<String, String>();
				storyMappingGenre = new LinkedHashMap<String, String>();
				storyDisplayFlag = new LinkedHashMap<String, String>();
				storyGstoryTypeId = new LinkedHashMap<String, String>();
				storySeasonCharaId = new LinkedHashMap<String, String>();
				storyPaymentFlag = new LinkedHashMap<String,String>();
				storyBuyImageFileName = new LinkedHashMap<String,String>();
				storyBuyFlag = new LinkedHashMap<String,Boolean>();
				storyFreeFlag = new LinkedHashMap<String,String>();
				storyBuyProductNumber = new LinkedHashMap<String,String>();
				storyBuyItemId = new LinkedHashMap<String,String>();
				storyItemType = new LinkedHashMap<String, String>();
				genreSeasonCharaId = new LinkedHashMap<Integer, List<String>>();
				storySaleFlag = new LinkedHashMap<String,String>();

				if(selectDataStory != null){
					// Genreのループ
					int selectDataStoryLength=selectDataStory.length();
					appliListStory=new JSONObject[selectDataStoryLength];
					Iterator<String> storyGenreIte = selectDataStory.keys();
					List<String> storyGenreKeyList = new ArrayList<String>(selectDataStoryLength);
					while(storyGenreIte.hasNext()){
						String storyGenreHashId = storyGenreIte.next();
						storyGenreKeyList.add(storyGenreHashId);
					}
					// Genre keys are sorted too, so appliListStory follows key order.
					Collections.sort(storyGenreKeyList);

					for(int i=0; i<selectDataStoryLength; i++){
						// 各ジャンルの情報を格納
						JSONObject appliStory = selectDataStory.optJSONObject(storyGenreKeyList.get(i));
						appliListStory[i]=appliStory;
						if(appliStory!=null){
							// These two maps link each genre key and its m_genre_id both ways:
							// setGenreButton reads the first by key, and extractMappngKey reads
							// the second by id.
							storyGenreId.put(storyGenreKeyList.get(i),appliStory.getString("m_genre_id"));
							storyMappingGenre.put(appliStory.getString("m_genre_id"), storyGenreKeyList.get(i));
							// With no chara object the list is empty, so every genre gets an empty
							// character list.
							if(charaKeyList == null) charaKeyList = new ArrayList<String>();
							appliSubListStory = new JSONObject[charaKeyList.size()];
							List<String> charaList = new ArrayList<String>();
							for(int j=0; j<charaKeyList.size(); j++){
								String charaKey = charaKeyList.get(j);
								JSONObject subListStory = appliStory.optJSONObject(charaKey);
								appliSubListStory[j] = subListStory;
								// Only characters with an object in this genre are listed, and
								// each of them gets an entry under genreKey-charaKey in every
								// story map.
								if(subListStory!=null){
									StringBuffer key = new StringBuffer();
									key.append(storyGenreKeyList.get(i));
									key.append("-");
									key.append(charaKey);

									// 商品情報から商品を判別する為マッピングテーブルを準備する
									String mapKey=key.toString();
									charaList.add(charaKey);
									storyDisplayFlag.put(mapKey,subListStory.getString("display_flg"));
									storyGstoryTypeId.put(mapKey,subListStory.getString("gstory_type_id"));
									storySeasonCharaId.put(mapKey,subListStory.getString("m_season_chara_id"));
									storyPaymentFlag.put(mapKey,subListStory.getString("payment_flag"));
									storyBuyImageFileName.put(mapKey,subListStory.getString("story_buy_image_file_name"));
									// buy_flag becomes false only for 0; any other integer gives
									// true.
									storyBuyFlag.put(mapKey,subListStory.getInt("buy_flag") == 0 ? false : true);
									storyFreeFlag.put(mapKey,subListStory.getString("free_display_flag"));
									storyBuyProductNumber.put(mapKey,subListStory.getString("product_number"));
									storyBuyItemId.put(mapKey,subListStory.getString("item_id"));
									// item_type is optional; the other fields are required, and
									// getString or getInt throws JSONException when one is absent.
									storyItemType.put(mapKey,subListStory.optString("item_type"));
									storySaleFlag.put(mapKey,subListStory.getString("sale_flag"));
								}
							}
							// The character list is stored under the numeric genre id that
							// getCharCount and the slot code look up. A non-numeric id throws
							// NumberFormatException, which the fetch loop catches and reports as a
							// data error.
							int genreId = Integer.parseInt(appliStory.getString("m_genre_id"));
							genreSeasonCharaId.put(genreId, charaList);
						}
					}
				}
				result = true;
			}
		}catch(UnsupportedEncodingException e){
			FuncSendError.writeLog(getApplicationContext(), e);
		}catch(JSONException e){
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		return result;
	}

	/**
	 * ダイアログ表示処理<br>
	 *<p>データ取得が失敗した際の処理
	 *
	 * @param value 表示させるエラーダイアログの種別
	 */
	protected void callDialog(Integer value) {
		// Maps each progress id to a dialog on the registered activity. The retry id gets yes and
		// no buttons with the retry listener, the three error ids get one OK button with the error
		// listener, and unknown ids show nothing.
		switch (value) {
			case DIALOG_CONNECT_RETRY:
				// 通信リトライダイアログを表示
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			case DIALOG_CONNECT_ERROR:
				// 通信エラーダイアログを表示
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			default:
				// DO NOTHING
				break;
		}
	}
}
}
