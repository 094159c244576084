/*
 * Shows one page of up to eight story icons for a single genre, fetched from a server, and lets
 * the user page through them, open a story's intro screen, or go back to the genre screen.
 * initActivity reads the season and genre from the Intent, then an AsyncTask downloads the story
 * list on a worker thread, prompting through dialogs on failure, and readCallBackData fills maps
 * keyed "genreKey-storyKey". When the task ends, onPostExecute picks the starting page and
 * initScreenDrawable wires the buttons, and setStoryButton redraws all eight slots from those maps
 * each time the page changes. The page number, the current genre and story ids and the maps are
 * shared by the click, touch and lookup methods, so the maps must be filled before any of them
 * run.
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
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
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
import com.renralia.api.util.ApiUtility;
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
 * Takes the season, genre, story and gstory type ids and the dialog flags from its base class, and
 * adds paging over a fixed eight-slot layout.
 */
public class ViewStorySelectExtra extends VLViewStorySelectActivity {

	/** キャラクター裏情報表示アイコンファイル名 */
	private static final String OPTION_ICON_FILE_NAME = "icon_item_type_%s.png";
	
	/** 画面名称 */
	private static final String VIEW_NAME = "ストーリー選択(Extra/Icon)画面";
	
	/**　要求先Activity */
	private static final int FROM_STORY_SELECT = 1;
	
	/** ダイアログ 通信中リトライ処理 */
	private static final int DIALOG_CONNECT_RETRY = 1;
	
	/** ダイアログ 通信エラー発生 */
	private static final int DIALOG_CONNECT_ERROR = 2;
	
	/** ダイアログ アプリケーションエラー発生 */
	private static final int DIALOG_APPLI_ERROR = 3;
	
	/** ダイアログ データエラー発生 */
	private static final int DIALOG_DATA_ERROR = 4;
	
	/** ボタンタッチリスナ */
	private View.OnTouchListener buttonOnTouchListener = getButtonOnTouchListener();
	
	/** ボタンクリックリスナ */
	private View.OnClickListener buttonOnClickListener = getButtonOnClickListener();

	//------------------------------------------------------------
	// 画像情報領域開始
	//------------------------------------------------------------
	/** 戻る */
	private ImageButton buttonReturn = null;

	/** キャラクター 1 */
	private ImageButton buttonStory1 = null;
	
	/** キャラクター 2 */
	private ImageButton buttonStory2 = null;
	
	/** キャラクター 3 */
	private ImageButton buttonStory3 = null;
	
	/** キャラクター 4 */
	private ImageButton buttonStory4 = null;
	
	/** キャラクター 5 */
	private ImageButton buttonStory5 = null;
	
	/** キャラクター 6 */
	private ImageButton buttonStory6 = null;
	
	/** キャラクター 7 */
	private ImageButton buttonStory7 = null;
	
	/** キャラクター 8 */
	private ImageButton buttonStory8 = null;

	/** キャラクター情報保存用 */
	private final ImageButton[] dlImageStory = {
			buttonStory1,
			buttonStory2,
			buttonStory3,
			buttonStory4,
			buttonStory5,
			buttonStory6,
			buttonStory7,
			buttonStory8
			};
	/** 保存キャラID保存用 */
	private final int[] dlStoryViewId = {
			R.id.selectStory1,
			R.id.selectStory2,
			R.id.selectStory3,
			R.id.selectStory4,
			R.id.selectStory5,
			R.id.selectStory6,
			R.id.selectStory7,
			R.id.selectStory8
			};

	/**
	 * One overlay per slot, drawn over the story icon to show a paid badge, an item-type badge or
	 * a locked marker.
	 */
	private ImageView optionImage1 = null;
	private ImageView optionImage2 = null;
	private ImageView optionImage3 = null;
	private ImageView optionImage4 = null;
	private ImageView optionImage5 = null;
	private ImageView optionImage6 = null;
	private ImageView optionImage7 = null;
	private ImageView optionImage8 = null;
	
	/**
	 * The initializer copies fields that are still null, so every element stays null until
	 * setStoryButton stores the view found through optionViewId at the same index.
	 */
	private final ImageView[] imageOption    = { optionImage1, optionImage2, optionImage3, optionImage4,
																optionImage5, optionImage6, optionImage7, optionImage8
																};
	/**
	 * Same slot order as dlStoryViewId, so index i in each array refers to the same on-screen
	 * slot.
	 */
	private final int[]       optionViewId = { R.id.optionImage1, R.id.optionImage2, R.id.optionImage3, R.id.optionImage4,
																R.id.optionImage5, R.id.optionImage6, R.id.optionImage7, R.id.optionImage8
																};

	/** ページャ 左 */
	private ImageButton pagerLeft = null;

	/** ページャ 右*/
	private ImageButton pagerRight = null;
	//------------------------------------------------------------

	//------------------------------------------------------------
	// 絞り込み該当情報開始
	//------------------------------------------------------------
	/** ページ番号 */
	private int nowSelectPage = 1;
	//------------------------------------------------------------

	//------------------------------------------------------------
	// Applinet情報開始
	//------------------------------------------------------------
	/** ストーリー選択リスト */
	private JSONObject[] appliListStory = null;
	
	/** ストーリー選択 */
	private JSONObject selectDataStory = null;
	
	/** ストーリー選択 */
	private JSONObject[] appliSubListStory = null;
	
	/** ストーリー選択 */
	private JSONObject[] appliGenreStoryList = null;
	
	/** ジャンル */
	private LinkedHashMap<String, String> storyGenreId = null;
	
	/** 表示ジャンル IDマッピングASCII変換 */
	private LinkedHashMap<String, String> storyMappingGenre = null;
	
	/** 表示フラグ */
	private LinkedHashMap<String, String> storyDisplayFlag = null;
	
	/** 該当ストーリー*/
	private LinkedHashMap<String, String> storyGstoryTypeId = null;

	/** 有料フラグ */
	private LinkedHashMap<String, String> storyPaymentFlag = null;

	/** キャラクター裏表示 */
	private LinkedHashMap<String, String> storyItemType = null;

	/** アイコン画像ファイル */
	private LinkedHashMap<String, String> storyIconImageFileName = null;
	//------------------------------------------------------------

	//------------------------------------------------------------
	// Android環境Data情報開始
	//------------------------------------------------------------
	/** Activityインスタンス */
	private Activity mainActivity = null;
	//------------------------------------------------------------

	//------------------------------------------------------------
	// 内部処理保存情報開始
	//------------------------------------------------------------
	/** 接続リトライ回数 */
	private int connectRetryCount = 0;
	//------------------------------------------------------------

	/**
	 * Activityが生成された際の処理
	 *
	 * @param savedInstanceState 以前Activityが保持していたState情報
	 */
	public void create(Bundle savedInstanceState) {
		// Ends by starting the background download, so no button is wired until that task
		// finishes.
		initActivity();
	}

	/**
	 * Activityが終了状態で破棄される前に行う処理
	 */
	public void destroy() {
		// After this the maps are null, so no lookup method may run.
		finishActivity();
	}

	/**
	 * 当該画面表示ID情報の取得
	 *
	 * @return layout_id レイアウトID
	 */
	protected int getLayoutId() {
		// Layout with the return button, eight story buttons with overlays and the two pager
		// arrows.
		return R.layout.view_dl_menu_storychoice_icon;
	}

	/**
	 * ボタンタッチ処理
	 *
	 * @param v Button 選択されたButton
	 * @param action タッチイベント
	 */
	public void touchAction(View v, MotionEvent action) {
		//Drawable bitmap
		if(((ImageButton)v).getDrawable() != null) {
			// A press swaps in the highlighted variant that ApiCreateWiget.getOnButton derives
			// from a bitmap; buttons with no drawable were skipped by the enclosing check.
			if(action.getAction() == MotionEvent.ACTION_DOWN) {
				if(v == buttonReturn) {
					// Fixed buttons rebuild their pressed look from the resource each time rather
					// than from what is on screen.
					Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back));
					((ImageButton)v).setImageBitmap(onBitmap);
				} else if(v == pagerRight) {
					Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_right));
					((ImageButton)v).setImageBitmap(onBitmap);
				} else if(v == pagerLeft) {
					Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_left));
					((ImageButton)v).setImageBitmap(onBitmap);
				} else {
					// キャラクター選択処理
					int length = dlImageStory.length;
					// A story button takes its pressed look from the bitmap it shows right now, so
					// whichever page is displayed gets highlighted correctly.
					for(int i = 0; i < length; i++) {
						if(v == dlImageStory[i]) {
							// The cast relies on the drawable being a BitmapDrawable, which holds
							// for images set through setImageBitmap.
							BitmapDrawable bd = (BitmapDrawable)((ImageButton)v).getDrawable();
							if (bd != null) {
								Bitmap onBitmap = bd.getBitmap();
								if(onBitmap != null)
									((ImageButton)v).setImageBitmap(ApiCreateWiget.getOnButton(onBitmap));
							}
						}
					}
				}
			} else if(action.getAction() == MotionEvent.ACTION_UP || action.getAction() == MotionEvent.ACTION_CANCEL)  {
				// Release and cancel both restore the normal image, so the button does not stay
				// highlighted when the finger slides off.
				if(v == buttonReturn) {
					Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back);
					((ImageButton)v).setImageBitmap(normalBitmap);
				} else if(v == pagerRight) {
					Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_right);
					((ImageButton)v).setImageBitmap(normalBitmap);
				} else if(v == pagerLeft) {
					Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_left);
					((ImageButton)v).setImageBitmap(normalBitmap);
				} else {
					// キャラクター選択処理
					int length = dlImageStory.length;
					for(int i = 0; i < length; i++) {
						if(v == dlImageStory[i]) {
							// The story icon is reloaded from its file because the displayed
							// bitmap was replaced by the highlighted copy on press.
							byte[] imgData = null;
							StringBuffer sb = new StringBuffer();
							sb.append(extractMappngKey(getNowGenreId()));
							sb.append("-");
							// Rebuilds the index setStoryButton used: page 2, slot 3 gives
							// (2-1)*8+3 = 11, so the key ends in "story11".
							sb.append(String.format("story%02d", (((getNowPage() - 1) * length) + i)));
							String fileName = storyIconImageFileName.get(sb.toString());
							try {
								imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
							} catch (IOException e) {
								FuncSendError.writeLog(getApplicationContext(), e);
							}
							// If the file cannot be read, the highlighted image stays until the
							// next redraw.
							if(imgData != null) {
								dlImageStory[i].setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * ボタンのクリックリスナを取得する
	 */
	@Override
	protected View.OnClickListener getButtonOnClickListener() {
		// clickAction runs first, so the pager checks below see the page number it has already
		// changed.
		return new View.OnClickListener() {
			public void onClick(View v) {
				clickAction(v);
				switch (v.getId()) {
				case R.id.pagerLeft:
					// Once a left click lands on page 1 the arrow also stops taking clicks,
					// besides being hidden by clickAction.
					if (getNowPage() == 1) {
						v.setClickable(false);
					} else {
						v.setClickable(true);
					}
					break;
				case R.id.pagerRight:
					// With 10 stories, moving to page 2 gives 10 > 16 false, so the right arrow
					// becomes unclickable as well as hidden.
					if (storyGstoryTypeId.size() > (getNowPage() * dlImageStory.length)) {
						v.setClickable(true);
					} else {
						v.setClickable(false);
					}
					break;
				default:
					// Story and return buttons are made unclickable after their click, so a
					// repeated tap is not handled again.
					v.setClickable(false);
				}
			}
		};
	}

	/**
	 * ボタンクリック処理
	 *
	 * @param v Button 選択されたButton
	 */
	public void clickAction(View v) {
		switch (v.getId()) {
		case R.id.buttonReturnCharaSelect:// ジャンル画面に戻る
			try {
				// A sound failure is only logged; navigation goes ahead.
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			moveNextActivity(v);
			break;

		case R.id.selectStory1:// 次の画面に行く 
		case R.id.selectStory2:
		case R.id.selectStory3:
		case R.id.selectStory4:
		case R.id.selectStory5:
		case R.id.selectStory6:
		case R.id.selectStory7:
		case R.id.selectStory8:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			// The tag is the 1-based story number stored by setStoryButton.
			String storyId = (String)v.getTag();
			if(storyId != null) {
				// Slot 3 on page 2 carries tag "12"; extractGStoryTypeId later subtracts 1 to
				// reach key "story11".
				setNowStoryId(Integer.parseInt(storyId));
			}
			moveNextActivity(v);
			break;

		case R.id.pagerLeft:// 前の選択ストーリーと表示
			// The page changes before the redraw so setStoryButton renders the new page.
			nowSelectPage--;
			// Moving left always leaves a later page, so the right arrow is shown again.
			drawPagerRight();
			if(getNowPage() == 1) {
				invisiblePagerLeft();
			} else {
				drawPagerLeft();
			}
			setStoryButton(dlImageStory.length);
			break;

		case R.id.pagerRight:// 後ろの選択ストーリーと表示
			nowSelectPage++;
			drawPagerLeft();
			// With 20 stories, page 2 covers stories 9 to 16 and 20 > 16 keeps the right arrow;
			// page 3 hides it.
			if(storyGstoryTypeId.size() > (getNowPage() * dlImageStory.length)) {
				drawPagerRight();
			} else {
				invisiblePagerRight();
			}
			setStoryButton(dlImageStory.length);
			break;
			
		default:
			break;
		}
	}

	protected String getViewName() {
		// Same label that prefixes this screen's trace logs.
		return VIEW_NAME;
	}

	/**
	 * 画面初期化処理<br>
	 * DL処理やDB接続などの同期処理を行う場合はオーバーライドして使用する
	 */
	@Override
	protected void initActivity() {
		// モーダルAPI用Android環境設定
		setActivity(this);
		// 初期データ取得設定
		initSetting();
		// Connectionの場合、接続処理
		new AsyncConnectStorySelect().execute();
	}

	/**
	 * 画面終了処理<br>
	 * DL処理や動的に設定したViewを削除する場合に利用する
	 */
	@Override
	protected void finishActivity() {
		// 戻るボタン
		ApiUtility.cleanupView(buttonReturn);
		buttonReturn = null;

		// キャラクター
		ApiUtility.cleanupView(dlImageStory);
		ApiUtility.cleanupView(imageOption);
		
		// ページャ 左
		ApiUtility.cleanupView(pagerLeft);
		pagerLeft = null;

		// ページャ 右
		ApiUtility.cleanupView(pagerRight);
		pagerRight = null;
		
		// The downloaded JSON arrays are emptied element by element and the maps cleared before
		// their references are dropped.
		if(appliListStory != null) {
			int length = appliListStory.length;
			for(int i = 0; i < length; i++) {
				appliListStory[i] = null;
			}
			appliListStory = null;
		}
		
		if(selectDataStory != null) {
			selectDataStory = null;
		}
		
		if(appliSubListStory != null) {
			int length = appliSubListStory.length;
			for(int i = 0; i < length; i++) {
				appliSubListStory[i] = null;
			}
			appliSubListStory = null;
		}
		
		if(appliGenreStoryList != null) {
			int length = appliGenreStoryList.length;
			for(int i = 0; i < length; i++) {
				appliGenreStoryList[i] = null;
			}
			appliGenreStoryList = null;
		}
		
		if(storyGenreId != null) {
			storyGenreId.clear();
			storyGenreId = null;
		}

		if(storyDisplayFlag != null) {
			storyDisplayFlag.clear();
			storyDisplayFlag = null;
		}

		if(storyGstoryTypeId != null) {
			storyGstoryTypeId.clear();
			storyGstoryTypeId = null;
		}

		if(storyPaymentFlag != null) {
			storyPaymentFlag.clear();
			storyPaymentFlag = null;
		}

		if(storyItemType != null) {
			storyItemType.clear();
			storyItemType = null;
		}

		if(storyIconImageFileName != null) {
			storyIconImageFileName.clear();
			storyIconImageFileName = null;
		}

		if(storyMappingGenre != null) {
			storyMappingGenre.clear();
			storyMappingGenre = null;
		}

		// Activityクリア
		setActivity(null);
		// Only requests a collection; the VM may ignore it.
		System.gc();
	}

	/**
	 * 次の画面に移行する場合の処理
	 *
	 * @param v 次のActivityに受け渡すView情報
	 */
	 protected void moveNextActivity(View v) {
		 // clickAction calls this only for story buttons and the return button.
		 Intent intent = null;
		 switch (v.getId()) {
		 case R.id.selectStory1:
		 case R.id.selectStory2:
		 case R.id.selectStory3:
		 case R.id.selectStory4:
		 case R.id.selectStory5:
		 case R.id.selectStory6:
		 case R.id.selectStory7:
		 case R.id.selectStory8:
			 // The intro screen receives the season, the selected story's gstory type id and the
			 // marker that it was opened from story selection.
			 intent = ViewEnum.STORY_INTRO.getIntent(getApplicationContext());
			 intent.putExtra("put_extra_season_id", getNowSeasonId());
			 // Depends on setNowStoryId having been called in clickAction just before.
			 intent.putExtra("put_extra_gstory_type_id", extractGStoryTypeId());
			 intent.putExtra("put_extra_story_intro_back", FROM_STORY_SELECT);
			 break;
		 case R.id.buttonReturnCharaSelect:// ジャンル画面に戻る
			 intent = ViewEnum.GENRE.getIntent(getApplicationContext());
			 // Going back passes only the season id, not the genre.
			 intent.putExtra("put_extra_season_id", getNowSeasonId());
			 break;
		 }
		 startActivity(intent);
		 // Finishing after starting the next screen removes this one from the back stack.
		 finish();
	 }


	/**
	 * Intentから初期設定データを取得する
	 */
	protected void initSetting() {
		// 初期設定データ取得処理
		Bundle extras = getIntent().getExtras();
		// Without extras, the season and genre ids keep whatever the base class holds.
		if (extras != null) {
			setNowSeasonId(extras.getInt("put_extra_season_id"));
			// Bundle.getInt returns 0 for a missing key, so an absent genre id becomes 0, which
			// setStoryButton treats as "use the first genre".
			if(extras.getInt("put_extra_genre_id") != 0){
				setNowGenreId(extras.getInt("put_extra_genre_id"));
			} else {
				setNowGenreId(0);
			}
		}
	}

	/**
	 * 取得したResourceデータに合わせて画面更新処理
	 */
	protected void initScreenDrawable() {
		// 戻るボタン
		buttonReturn = (ImageButton) findViewById(R.id.buttonReturnCharaSelect);
		// Only the return button is wired here; the pager arrows get their listeners when first
		// drawn.
		buttonReturn.setOnClickListener(buttonOnClickListener);
		buttonReturn.setOnTouchListener(buttonOnTouchListener);

		// 画面表示
		setStoryButton(dlImageStory.length);
	
		// 次のページャー参考
		if(storyGstoryTypeId.size() > (dlImageStory.length * getNowPage())) { 
			// The right arrow appears only when stories remain past the current page: 9 stories on
			// page 1 give 9 > 8.
			drawPagerRight();
		}
		
		// 前のページャー参考
		if(getNowPage() != 1) {
			// The left arrow appears only when the page chosen in onPostExecute is past page 1.
			drawPagerLeft();
		}
	}
	
	/**
	 * pagerRight is first looked up here, so invisiblePagerRight needs this to have run at least
	 * once.
	 */
	protected void drawPagerRight() {
		// ページャ 右
		pagerRight = (ImageButton) findViewById(R.id.pagerRight);
		// 矢印が左右に動く
		TranslateAnimation moveArrowPager = new TranslateAnimation(2.0f, 0.0f, 0.0f, 0.0f);
		
		// The translation runs from 2 pixels to 0; a 10,000,000 ms duration with a
		// CycleInterpolator keeps the arrow oscillating instead of settling.
		moveArrowPager.setDuration(10000000);
		moveArrowPager.setInterpolator( new CycleInterpolator(34900) );
		// startAnimation replaces any running animation, so repeated page turns do not stack them.
		pagerRight.startAnimation(moveArrowPager);
		// View情報の可視化設定
		pagerRight.setVisibility(View.VISIBLE);
		// OnClickListeneをセット
		pagerRight.setOnClickListener(buttonOnClickListener);
		pagerRight.setOnTouchListener(buttonOnTouchListener);
	}
	
	/**
	 * The arrow keeps its listeners; the click listener makes it unclickable once no later page
	 * exists.
	 */
	protected void invisiblePagerRight() {
		// クリア
		pagerRight.clearAnimation();
		// View情報の不可視化設定
		pagerRight.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Mirror of drawPagerRight; pagerLeft is first looked up here.
	 */
	protected void drawPagerLeft() {
		// ページャ 左
		pagerLeft = (ImageButton) findViewById(R.id.pagerLeft);
		// 矢印が左右に動く
		TranslateAnimation moveArrowPager = new TranslateAnimation(2.0f, 0.0f, 0.0f, 0.0f);
		
		moveArrowPager.setDuration(10000000);
		moveArrowPager.setInterpolator( new CycleInterpolator(34900) );
		pagerLeft.startAnimation(moveArrowPager);
		// View情報の可視化設定
		pagerLeft.setVisibility(View.VISIBLE);
		// OnClickListeneをセット
		pagerLeft.setOnClickListener(buttonOnClickListener);
		pagerLeft.setOnTouchListener(buttonOnTouchListener);
	}
	
	/**
	 * Requires drawPagerLeft to have run, since pagerLeft is only assigned there.
	 */
	protected void invisiblePagerLeft() {
		// クリア
		pagerLeft.clearAnimation();
		// View情報の不可視化設定
		pagerLeft.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Activityインスタンスを設定する
	 *
	 * @param activity Activityインスタンス
	 */
	protected void setActivity(Activity activity) {
		// callDialog passes this activity to the dialog helpers; it is null after finishActivity.
		mainActivity = activity;
	}
	
	/**
	 * Activityインスタンスを取得する
	 * 
	 * @return Activityインスタンス
	 */
	protected Activity getActivity() {
		return mainActivity;
	}
	
	/**
	 * ジャンルを変更する
	 * 
	 * @param id ジャンルID
	 */
	protected void changeGenre(int id){
		// ジャンルを設定
		setNowGenreId(id);
		// ページ数の設定
		setNowPage(1);
		// ボタンの差し込み
		setStoryButton(dlImageStory.length);
	}
	
	/**
	 * ストーリーボタンの配置と設定処理
	 */
	@SuppressLint("DefaultLocale")
	protected void setStoryButton(int storyCountPerPage) {
		// ジャンルデフォルト選択時
		if(getNowGenreId() == 0) {
			// Genre 0 is replaced by the m_genre_id stored under key "genre00", so this only
			// resolves when the stored genre has exactly that key.
			setNowGenreId(Integer.parseInt(storyGenreId.get(String.format("genre%02d", 0))));
		}
		// 現在描画されているジャンル保存
		int nowGenreId = getNowGenreId();
		
		// 画面表示をクリーンアップ
		ApiUtility.cleanupView(dlImageStory);
		ApiUtility.cleanupView(imageOption);
		
		// Every slot is rewritten on each call, so a slot past the list end is redrawn as empty
		// instead of keeping an icon from the previous page.
		for(int i = 0; i < storyCountPerPage; i++) {
			byte[] imgData = null;
			StringBuffer sb = new StringBuffer();
			// １ページ当たりのキャラ数と、現在のページ数でアイコン画像を制御
			int iconNo = ((getNowPage() - 1) * storyCountPerPage) + i;
			// キャラクター選択UI取得
			ImageButton storyImage = (ImageButton) findViewById(dlStoryViewId[i]);
			// キャラクター選択用保存インスタンス変数に追加
			dlImageStory[i] = storyImage;

			// The views found here are stored in the slot arrays, which is how touchAction and
			// finishActivity reach them.
			ImageView optionImage = (ImageView) findViewById(optionViewId[i]);
			imageOption[i] = optionImage;
			
			// 該当するGENREに存在するアイコン数より少ない場合
			int charaCount = storyIconImageFileName.size();
			// With 10 icons, page 2 fills slots 0 and 1 (iconNo 8 and 9) and shows slots 2 to 7 as
			// empty.
			if(iconNo < charaCount) {
				sb.append(extractMappngKey(nowGenreId));
				sb.append("-");
				sb.append(String.format("story%02d", iconNo));
				String mapKey = sb.toString();
				String fileName = storyIconImageFileName.get(mapKey);
				try {
					imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				// A missing display flag counts as "0", so the story is shown locked.
				String displayFlag = storyDisplayFlag.get(mapKey);
				if(displayFlag== null){
					displayFlag="0";
				}
				// Only flag "1" makes the slot selectable; any other value draws it dimmed and
				// disabled.
				if(displayFlag.equals("1")) {
					// If the icon file could not be read, none of the settings below are applied
					// to this slot.
					if(imgData != null) {
						// ストーリーＩＤを各ボタンに設定
						storyImage.setTag(String.valueOf(iconNo + 1));
						// キャラクターボタンに画像を設定
						storyImage.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
						// タッチリスナをセット
						storyImage.setOnTouchListener(buttonOnTouchListener);	
						// クリックリスナをセット
						storyImage.setOnClickListener(buttonOnClickListener);
						// キャラクター情報の可視化設定
						storyImage.setVisibility(View.VISIBLE);
						// イベントを有効化する
						storyImage.setEnabled(true);
						
						// Both lookups use the current genre and the 0-based iconNo, one less than
						// the tag value.
						int charaPaymentFlag = extractPaymentFlag(iconNo);
						String itemType = extractItemType(iconNo);
						
						// Clearing first keeps a badge or animation from the previous page off
						// this slot.
						optionImage.setImageDrawable(null); // 既存クリア
						optionImage.clearAnimation();
						
						// Payment flag 1 shows the paid badge and takes precedence over any item
						// type.
						if ( charaPaymentFlag == 1 ) {
							optionImage.setImageBitmap(
									ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_paid_sub));
						} else {
							// An empty type or type "1" shows no badge; any other type loads
							// icon_item_type_<type>.png.
							if (itemType != null && !"".equals(itemType) && !"1".equals(itemType)) {
								// Any failure while reading or decoding the badge is caught and
								// ignored, leaving the overlay without a badge.
								try {
									String optionFileName = String.format(OPTION_ICON_FILE_NAME, itemType);
									byte[] optionData = ApiBitmapByte.loadFileData(getApplicationContext(), optionFileName);
		
									if (optionData != null) {
										optionImage.setImageBitmap(ApiBitmapByte.getBitmapFromByte(optionData));
										// Type "2" also gets an endlessly repeating 1.0 to 1.03
										// scale pulse, two cycles per 1.5 s run.
										if ("2".equals(itemType)) {
											// 目玉アイコンアニメーション
											ScaleAnimation scale = new ScaleAnimation(1.0f, 1.03f, 1.0f, 1.03f);
											scale.setDuration(1500);
											scale.setInterpolator(new CycleInterpolator(2.0f));
											scale.setRepeatCount(TranslateAnimation.INFINITE);
											scale.setRepeatMode(TranslateAnimation.RESTART);
											optionImage.setAnimation(scale);
										}
									}
								} catch (Exception e) { }
							}
						}
					}
				} else {
					// A hidden story still shows its icon, dimmed through getOnButton, with
					// listeners removed and the view disabled.
					if(imgData != null) {
						// キャラクターボタンに画像を設定
						storyImage.setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmapFromByte(imgData)));
						// タッチリスナを無効化
						storyImage.setOnTouchListener(null);							
						// クリックリスナを無効化
						storyImage.setOnClickListener(null);
						// キャラクター情報の可視化設定
						storyImage.setVisibility(View.VISIBLE);
						// イベントを無効化する
						storyImage.setEnabled(false);
						
						optionImage.setImageDrawable(null); // 既存クリア
						// Locked stories get the button_select_story_cs overlay instead of a
						// badge.
						optionImage.setImageBitmap(
								ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_story_cs));
						optionImage.clearAnimation();
					}
				}
			} else {
				// Slots past the list show the placeholder image, lose their listeners and are
				// disabled.
				storyImage.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_story_no));
				storyImage.setOnTouchListener(null);
				storyImage.setOnClickListener(null);
				// イベントを無効化する
				storyImage.setEnabled(false);
				// キャラクター情報の可視化設定
				storyImage.setVisibility(View.VISIBLE);
				
				optionImage.setImageDrawable(null); // 既存クリア
				optionImage.clearAnimation();
			}
		}
	}
	
	/**
	 * 現在ストーリーページに設定処理
	 * 
	 * @param page 現在のストーリーページ
	 */
	protected void setNowPage(int page) {
		// Nothing changes on screen until setStoryButton runs again.
		nowSelectPage = page;
	}
	
	/**
	 * 現在ストーリーページ取得処理
	 * 
	 * @return page ストーリーページID
	 */
	protected int getNowPage() {
		return nowSelectPage;
	}
	
	/**
	 * ストーリーゲンレIDから任意のストーリーのGSTORY_TYPE_IDを取得する
	 * 
	 * @return gstoryTypeId ゲンレIDごとのストーリーGSTORY_TYPE_ID
	 */
	protected int extractGStoryTypeId() {
		// Story 12 in the current genre reads key "<genreKey>-story11" and parses the
		// gstory_type_id stored there.
		StringBuffer sb = new StringBuffer();
		sb.append(extractMappngKey(getNowGenreId()));
		sb.append("-");
		sb.append(String.format("story%02d", getNowStoryId() -1));
		return Integer.parseInt(
				storyGstoryTypeId.get(sb.toString()));
	}
	
	/**
	 * 任意のジャンルＩＤと任意のストーリーから、GSTORY_TYPE_IDを取得する
	 * 
	 * @param genre ゲンレID
	 * @param story ストーリーID
	 * @return gstoryTypeId ゲンレIDとストーリーIDごとのGSTORY_TYPE_ID
	 */
	protected int extractTargetGStoryTypeId(int genre, int story) {
		StringBuffer sb = new StringBuffer();
		// Unlike the other lookups, the genre part is built from the index as "genreNN" instead of
		// going through storyMappingGenre.
		sb.append(String.format("genre%02d", genre));
		sb.append("-");
		sb.append(String.format("story%02d", story));
		String id =
				storyGstoryTypeId.get(sb.toString());
		int gstoryTypeId = 0;
		// A missing entry gives 0, so callers can probe indexes past the stored range without an
		// exception.
		if(id == null) {
			gstoryTypeId = 0;
		} else {
			gstoryTypeId = Integer.parseInt(id);
		}
		return gstoryTypeId;
	}

	/**
	 * 現在のゲンレID、対象のストーリーIDに応じたPAYMENT_FLAGを取得する
	 *
	 * @param storyid ストーリーID
	 * @return 対象のPAYMENT_FLAG
	 */
	protected int extractPaymentFlag(int storyid) {
		// Reads payment_flag for the current genre and a 0-based story index, parsed to int.
		StringBuffer sb = new StringBuffer();
		sb.append(extractMappngKey(getNowGenreId()));
		sb.append("-");
		sb.append(String.format("story%02d", storyid));
		return Integer.parseInt(storyPaymentFlag.get(sb.toString()));
	}

	/**
	 * 現在のゲンレID、対象のストーリーIDに応じたITEM_TYPEを取得する
	 *
	 * @param storyId ストーリーID
	 * @return 対象のITEM_TYPE
	 */
	protected String extractItemType(int storyId) {
		StringBuffer sb = new StringBuffer();
		sb.append(extractMappngKey(getNowGenreId()));
		sb.append("-");
		sb.append(String.format("story%02d", storyId));
		// Returns the raw item_type string; optString stored an empty string when the field was
		// absent.
		return (String) storyItemType.get(sb.toString());
	}

	/**
	 * ジャンルの現在GENRE_IDに該当するマッピングキーを取得する
	 *
	 * @param genreId ジャンルID
	 * @return マッピングキー文字列
	 */
	protected String extractMappngKey(int genreId) {
		// storyMappingGenre maps an m_genre_id string to the JSON genre key, so genre id 5 yields
		// whichever key held m_genre_id "5".
		String key = storyMappingGenre.get(String.valueOf(genreId));
		return key;
	}

	/**
	 * Appli End リスナー
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// appliEndFlag makes the task's onProgressUpdate and onPostExecute skip their work once
		// this screen is finished.
		appliEndFlag = true;
		// 画面遷移
		finish();
		dialog.dismiss();
	}

	/**
	 * Appli Retry リスナー
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		// ボタンがYesのとき
		if( DialogInterface.BUTTON_POSITIVE == which ) {
			// Each Yes adds one to connectRetryCount, which the background loop compares with 4,
			// and clears dialogWaitFlag.
			connectRetryCount++;
			dialogWaitFlag = false;
		}
		// ボタンがNoのとき
		else if( DialogInterface.BUTTON_NEGATIVE == which ) {
			// The screen is marked as ended before finishByError so pending task callbacks do
			// nothing.
			appliEndFlag = true;
			finishByError();
		}
		// The dialog is dismissed for either button.
		dialog.dismiss();
	}	
	
	/**
	 * ストーリー情報の取得非同期処理クラス
	 */
	private class AsyncConnectStorySelect extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
			// Runs on the UI thread before the download starts.
			setIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}
		
		/**
		 * Runs on a worker thread; results go into the outer class's fields, not the return value.
		 */
		protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(),  VIEW_NAME + " ：doInBackground：START");
			getStorySelectExtraConnectData();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}
		
		protected void onProgressUpdate(Integer ... values) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");
			// publishProgress delivers each code here on the UI thread; no dialog opens once the
			// screen has ended.
			if(!appliEndFlag) {
				callDialog(values[0]);
			}
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
		}
		
		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
			if(!appliEndFlag) {
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					// A nonzero gstory type id in the Intent means returning to a specific story,
					// so its page is looked up; otherwise page 1 is used.
					if(extras.getInt("put_extra_gstory_type_id") != 0) {
						setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id"));
						// 最大ジャンルループ
						int selectDataStoryLength = selectDataStory.length();
						int storyGstoryTypeIdLength = storyGstoryTypeId.size();
						// 1ページ当たりのストーリー数を取得
						int dlImageStoryLength = dlImageStory.length;
						// Scans index pairs "genreII-storyJJ" for the requested id; break leaves
						// only the inner loop, so the outer loop keeps scanning later genre
						// indexes.
						for(int i = 0; i < selectDataStoryLength; i++) {
							// A match at story index 11 gives page 11/8 + 1 = 2.
							for(int j = 0; j < storyGstoryTypeIdLength; j++) {
								// ストーリー開始のIDを当てている場合
								if(getNowGStoryTypeId() == extractTargetGStoryTypeId(i, j)) {
									// ページ数を取得
									setNowPage((int)(j / dlImageStoryLength) + 1);
									break;
								}
							}
						}
					} else {
						// ページ数をセット
						setNowPage(1);
					}
				}

				// 画面初期化
				initScreenDrawable();
			}
			// The indicator is removed whether or not the screen was drawn.
			removeIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}
		
		/**
		 * ストーリーID情報の通信処理
		 */
		protected void getStorySelectExtraConnectData() {
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：START");

			// Each failed pass publishes one dialog code and then blocks in waitDialog; the loop
			// ends when data is read or waitDialog returns false.
			while( true ) {
				try {
					// Sends the season id as a string to the extra story URL from define.
					byte[] callBackData = ApiDlGetListScenario.getStorySelectData(getApplicationContext(), String.valueOf(getNowSeasonId()),
							define.url_story_select_extra);
					// A null response brings a retry prompt until connectRetryCount equals 4,
					// after four Yes answers, and then the connect-error dialog.
					if( null != callBackData ) {
						// Dataが取得できた場合
						ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：GET DATA");
						// A response that cannot be read as story data brings the
						// application-error dialog instead of a retry prompt.
						if (readCallBackData(callBackData)) {
							// データが取れた場合ループを抜ける
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：RESOLVE DATA");
							break;
						} else {
							// アプリケーションエラーの場合
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：NOT RESOLVE DATA");
							// アプリーケーションエラー時の処理
							publishProgress(DIALOG_APPLI_ERROR);
						}
					} else if( connectRetryCount == 4 ) {
	                    // リトライ回数が4回の場合
	                    // 通信エラー時の処理
	                    publishProgress(DIALOG_CONNECT_ERROR);
	                } else {
						// データが取得できない場合
						// リトライの処理
						publishProgress(DIALOG_CONNECT_RETRY);
					}
				} catch (JSONException e) {
					// データエラー時の処理
					publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(), e);
				} catch (Exception e) {
					// データエラー時の処理
					publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				// A false result from the inherited waitDialog ends the task without data;
				// onPostExecute still runs.
				if( !waitDialog() )
					return;
			}
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：END");
		}

		/*
		 * 通信で取得したデータを解析し保存できる形に変換する
		 * @param callBackData 通信で取得したデータ
		 * @return true:成功
		 */
		protected boolean readCallBackData( byte[] callBackData ) {
			try {
				// コネクション成功の場合
				// 文字形式でByteを取得
				JSONObject playData  = ApiCreateWiget.returnEncodingCode( callBackData );
				if( null != playData ){
					selectDataStory = playData.optJSONObject("story");
					// The maps are recreated on every parse, so a retried download replaces
					// earlier contents instead of merging.
					storyGenreId = new LinkedHashMap<String, String>();
					storyMappingGenre = new LinkedHashMap<String, String>();
					storyDisplayFlag = new LinkedHashMap<String, String>();
					storyGstoryTypeId = new LinkedHashMap<String, String>();
					storyPaymentFlag = new LinkedHashMap<String, String>();
					storyItemType = new LinkedHashMap<String, String>();
					storyIconImageFileName = new LinkedHashMap<String, String>();

					if(selectDataStory != null) {
						appliListStory = new JSONObject[selectDataStory.length()];
						appliGenreStoryList = new JSONObject[selectDataStory.length()];
						// JSON object keys have no fixed order, so they are collected and sorted
						// as plain strings to give a stable genre order.
						Iterator<String> storyGenreIte = selectDataStory.keys();
						List<String> extraGenreKeyList = new ArrayList<String>(selectDataStory.length());
						while(storyGenreIte.hasNext()) {
							String storyGenreHashId = storyGenreIte.next();
							extraGenreKeyList.add(storyGenreHashId);
						}

						// Maps are not sorted
						Collections.sort(extraGenreKeyList);

						int selectDataStoryLength = selectDataStory.length();
						for(int i = 0; i < selectDataStoryLength; i++) {
							String extraGenreKey = extraGenreKeyList.get(i);
							JSONObject appliStory = selectDataStory.optJSONObject(extraGenreKey);
							appliListStory[i] = appliStory;
							if(appliStory != null) {
								// Genreリスト保存
								storyGenreId.put(extraGenreKey, appliStory.getString("m_genre_id"));
								storyMappingGenre.put( appliStory.getString("m_genre_id"), extraGenreKey);

								// 該当Genreリスト保存
								appliGenreStoryList[i] = appliStory.optJSONObject("story_list");
								Iterator<String> extraGenreStoryIte = appliGenreStoryList[i].keys();
								List<String> extraGenreKeyStoryList = new ArrayList<String>(selectDataStoryLength);
								while(extraGenreStoryIte.hasNext()) {
									String storyGenreHashId = extraGenreStoryIte.next();
									extraGenreKeyStoryList.add(storyGenreHashId);
								}

								// Maps are not sorted
								Collections.sort(extraGenreKeyStoryList);

								// Replaced for each genre processed; since the method returns
								// after one genre, it holds that genre's stories.
								appliSubListStory = new JSONObject[extraGenreKeyStoryList.size()];
								int listSize = extraGenreKeyStoryList.size();
								for(int j = 0; j < listSize; j++) {
									String extraGenreKeyStory = extraGenreKeyStoryList.get(j);
									JSONObject appliSubStory = appliGenreStoryList[i].optJSONObject(extraGenreKeyStory);
									appliSubListStory[j] = appliSubStory;
									if(appliSubStory != null) {
										StringBuffer sb = new StringBuffer();
										sb.append(extraGenreKey);
										sb.append("-");
										sb.append(extraGenreKeyStory);
										// Every per-story map uses this combined key, e.g. genre
										// key "genre01" and story key "story03" give
										// "genre01-story03".
										String mapKey = sb.toString();
										// 表示フラグ時
										storyDisplayFlag.put(mapKey, appliSubStory.getString("display_flg"));
										// 該当ストーリーID
										storyGstoryTypeId.put(mapKey, appliSubStory.getString("gstory_type_id"));
										// 有料フラグ
										storyPaymentFlag.put(mapKey, appliSubStory.getString("payment_flag"));
										// キャラクター裏表示
										storyItemType.put(mapKey, appliSubStory.optString("item_type"));
										// アイコン画像ファイル名
										storyIconImageFileName.put(mapKey, appliSubStory.getString("story_image_file_name"));
									}
								}
								// 最初に取得できたジャンルのみ保存して終了
								return true;
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (JSONException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			// Reached when the payload is null, has no "story" object, has no usable genre, or a
			// parse exception was logged.
			return false;
		}

		/**
		 * サービスに接続した結果でエラーごとにダイアログの表示
		 *
		 * @param value サービス接続時の変化値
		 */
		protected void callDialog(Integer value) {
			// Retry opens a Yes/No dialog; each of the three error codes opens a single-button OK
			// dialog on the stored activity.
			switch(value) {
			case DIALOG_CONNECT_RETRY: // 接続リトライ
				ApiCreateDialog.showTwoButtonDialog( getActivity(), define.CONNECT_RETRY,
													 define.COMMON_YES, define.COMMON_NO,
													 new AppliRetryDialogOnClickListener() );
				break;
			case DIALOG_CONNECT_ERROR: // 接続エラー
				ApiCreateDialog.showOneButtonDialog( getActivity(), define.CONNECT_ERROR,
													 define.COMMON_OK,
													 new AppliErrorDialogOnClickListener() );
				break;
			case DIALOG_APPLI_ERROR: // アプリエラー
				ApiCreateDialog.showOneButtonDialog( getActivity(), define.APPLI_ERROR,
													 define.COMMON_OK,
													 new AppliErrorDialogOnClickListener() );
				break;
			case DIALOG_DATA_ERROR: // データエラー
				ApiCreateDialog.showOneButtonDialog( getActivity(), define.DATA_ERROR,
													 define.COMMON_OK,
													 new AppliErrorDialogOnClickListener() );
				break;
			default:
				break;
			}
		}
	}
}
