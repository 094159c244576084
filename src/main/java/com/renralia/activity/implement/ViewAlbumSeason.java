/*
 * Shows one album season's character select screen. initActivity first reads the season, genre and
 * story ids from the intent, then starts AsyncConnectAlbum, whose worker fills three maps keyed
 * "chara00", "chara01" and so on with each character's image file name, season character id and
 * display flag. Only after that does onPostExecute lay out six character buttons per page with
 * left and right pagers. setCharactorButton, touchAction, clickAction and moveNextActivity all
 * share the maps, the page number and the button arrays, so they rely on the fetch having filled
 * the maps. Failures open dialogs whose handlers set the flags that decide whether the fetch loop
 * retries or stops.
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
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.VLViewAlbumActivity;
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
 * アルバムシーズン選択
 */
public class ViewAlbumSeason extends VLViewAlbumActivity {
	
	/** DL用画像ファイル名 */
	private LinkedHashMap<String, String> albumCharaImageFileName;
	/** DL用キャラクターID */
	private LinkedHashMap<String, String> albumSeasonCharaId;
	/** DL用画像表示フラグ */
	private LinkedHashMap<String, String> albumCharaDisplayFlag;
	
	/** ボタンリスナー */
	private View.OnTouchListener buttonOnTouchListener = null;
	/** ボタンリスナー */
	private View.OnClickListener buttonOnClickListener = null;
	/** 戻るボタン */
	private ImageButton buttonReturn = null;
	/** キャラ選択ボタン1 */
	private ImageButton buttonChara1 = null;
	/** キャラ選択ボタン2 */
	private ImageButton buttonChara2 = null;
	/** キャラ選択ボタン3 */
	private ImageButton buttonChara3 = null;
	/** キャラ選択ボタン4 */
	private ImageButton buttonChara4 = null;
	/** キャラ選択ボタン5 */
	private ImageButton buttonChara5 = null;
	/** キャラ選択ボタン6 */
	private ImageButton buttonChara6 = null;
	/** キャラ選択ボタン */
	private final ImageButton[] dlImageChara = {buttonChara1, buttonChara2, buttonChara3,
	                                            buttonChara4, buttonChara5, buttonChara6};
	/** キャラ選択ボタン用View ID */
	private final int[] dlCharaViewId = {R.id.selectChara1, R.id.selectChara2, R.id.selectChara3,
	                                   R.id.selectChara4, R.id.selectChara5, R.id.selectChara6};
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
	/** オプション選択画像 */
	private final ImageView[] imageOption = {optionImage1, optionImage2, optionImage3,
	                                         optionImage4, optionImage5, optionImage6};
	/** オプション選択画像用View ID */
	private final int[] optionViewId = {R.id.optionImage1, R.id.optionImage2, R.id.optionImage3,
										R.id.optionImage4, R.id.optionImage5, R.id.optionImage6}; 
	
	/** ページャー(←) */
	private ImageButton pagerLeft = null;
	/** ページャー(→) */
	private ImageButton pagerRight = null;
	
	/** 現在ページ */
	private int nowSelectPage = 1;
	
	/** 現在のActivity */
	private Activity mainActivity = null;
	
	/** 接続リトライ回数 */
	private int connectRetryCount = 0;
	
	/** シーズンバー画像名の書式 */
	private static final String BAR_NAME = "bar_scene_select_s%d";
	
	/** ダイアログ接続リトライ確認 */
	private static final int DIALOG_CONNECT_RETRY = 1;
	/** ダイアログ接続エラー(APIがnullの場合) */
	private static final int DIALOG_CONNECT_ERROR = 2;
	/** ダイアログアプリエラー(データ解析失敗の場合) */
	private static final int DIALOG_APPLI_ERROR = 3;
	/** ダイアログデータ異常(例外発生の場合) */
	private static final int DIALOG_DATA_ERROR = 4;
	
    
	/**
	 * TAGとして出力する文字列
	 */
	private static final String VIEW_NAME = "アルバム(Season)画面";

	@Override
	public void create(Bundle savedInstanceState) {
		// All setup, including the background fetch, starts from initActivity.
		initActivity();
	}
	
	@Override
	public void destroy() {
		// Releases the views, listeners and maps, and drops the stored activity reference.
		finishActivity();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_album_season;
	}
	
	@Override
	public void touchAction(View v, MotionEvent action) {
		// The cast holds because this touch listener is attached only to ImageButtons: the return
		// button, the two pagers and the character buttons.
		ImageButton imageButton = (ImageButton) v;
		// A button without an image is ignored, so an emptied slot does not react to touch.
		if (imageButton.getDrawable() != null) {
			// On press, each button swaps in the highlighted variant built by
			// ApiCreateWiget.getOnButton. Release or cancel restores the normal image in the
			// branch below.
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				if (v == buttonReturn) {
					Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back));
					imageButton.setImageBitmap(onBitmap);
				} else if (v == pagerRight) {
					Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_right));
					imageButton.setImageBitmap(onBitmap);
				} else if (v == pagerLeft) {
					Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_left));
					imageButton.setImageBitmap(onBitmap);
				} else {
					// Character buttons have no fixed resource, so the highlight is made from
					// whatever bitmap the button currently shows.
					for (ImageButton button : dlImageChara) {
						if (v == button) {
							BitmapDrawable bd = (BitmapDrawable) imageButton.getDrawable();
							if (bd != null) {
								Bitmap onBitmap = bd.getBitmap();
								if (onBitmap != null) {
									imageButton.setImageBitmap(ApiCreateWiget.getOnButton(onBitmap));
								}
							}
						}
					}
				}
			} else if (action.getAction() == MotionEvent.ACTION_UP || action.getAction() == MotionEvent.ACTION_CANCEL) {
				if (v == buttonReturn) {
					Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back);
					imageButton.setImageBitmap(normalBitmap);
				} else if (v == pagerRight) {
					Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_right);
					imageButton.setImageBitmap(normalBitmap);
				} else if (v == pagerLeft) {
					Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_left);
					imageButton.setImageBitmap(normalBitmap);
				} else {
					// Character images are restored by reloading the downloaded file with the same
					// key arithmetic as setCharactorButton. For example, page 2 with slot i = 1
					// gives (2 - 1) * 6 + 1 = 7, which is key "chara07".
					int length = dlImageChara.length; 
					for (int i = 0; i < length; i++) {
						if (v == dlImageChara[i]) {
							byte[] imgData = null;
							String fileName = albumCharaImageFileName.get(String.format("chara%02d", (getNowPage() - 1) * length + i));
							try {
								imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
							} catch (IOException e) {
								// A failed read is only logged, and the button keeps its
								// highlighted image.
								FuncSendError.writeLog(getApplicationContext(), e);
							}
							if (imgData != null) {
								dlImageChara[i].setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	protected View.OnClickListener getButtonOnClickListener() {
		// The listener runs clickAction first and then sets the clicked view's clickable state for
		// the page that is now current. Any view other than the two pagers is made unclickable, so
		// later taps on it are ignored while the next screen opens.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickAction(v);
				
				switch (v.getId()) {
				// クリック時のページにより有効無効切り替え
				case R.id.pagerLeft:
					// 1ページの場合非活性化
					if (getNowPage() == 1) {
						// This check runs after clickAction has already decremented the page, so
						// arriving at page 1 disables the left pager.
						v.setClickable(false);
					} else {
						v.setClickable(true);
					}
					break;
				// With 13 characters, page 2 holds indexes 6 to 11, and 13 > 12 keeps the right
				// pager active. On page 3 the test is 13 > 18, which is false.
				case R.id.pagerRight:
					// キャラクター数が現在ページの末尾番号を超えていた場合アクティブ化
					if (albumSeasonCharaId.size() > getNowPage() * dlImageChara.length) {
						v.setClickable(true);
					} else {
						v.setClickable(false);
					}
					break;
				default:
					v.setClickable(false);
					break;
				}
			}
		};
	}
	
	@Override
	public void clickAction(View v) {
		switch (v.getId()) {
		// キャラ選択ボタン
		case R.id.selectChara1:
		case R.id.selectChara2:
		case R.id.selectChara3:
		case R.id.selectChara4:
		case R.id.selectChara5:
		case R.id.selectChara6:
			// Character buttons play their sound before leaving, while the return button below
			// plays its sound after moveNextActivity.
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			// アルバムボイス一覧画面へ選択した番号のストーリーを渡す
			String storyId = (String) v.getTag();
			// The tag holds the one-based story number set by setCharactorButton. It must be
			// stored before moveNextActivity, because the intent is built from getNowStoryId and
			// extractSeasonCharaId.
			if (storyId != null) {
				setNowStoryId(Integer.parseInt(storyId));
			}
			// 次画面へ
			moveNextActivity(v);
			break;
		// 戻るボタン
		case R.id.buttonReturnAlbum:
			// 次画面へ
			moveNextActivity(v);
			// SE再生
			try {
				// By this point moveNextActivity has already started the genre screen and called
				// finish on this activity.
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			break;
		// ページャー(←)(ページが小さい方へ)
		case R.id.pagerLeft:
			// 現在ページをデクリメント
			nowSelectPage--;
			// (→)を復活
			drawPagerRight();
			// 1ページの場合(←)は消す
			if (getNowPage() == 1) {
				// pagerLeft was found by drawPagerLeft when the left pager was shown on a later
				// page, so it is set by the time the user can tap it here.
				invisiblePagerLeft();
			} else {
				drawPagerLeft();
			}
			// キャラ画像選択ボタン配置
			setCharactorButton(dlImageChara.length);
			break;
		// ページャー(→)(ページが大きい方へ)
		case R.id.pagerRight:
			// Paging only changes nowSelectPage and redraws the six slots. No new fetch is made,
			// because every character of the season is already held in the maps.
			nowSelectPage++;
			// (←)を復活
			drawPagerLeft();
			// キャラクター数が現在ページの末尾番号を超えていたら(→)を表示
			if (albumSeasonCharaId.size() > getNowPage() * dlImageChara.length) {
				drawPagerRight();
			} else {
				invisiblePagerRight();
			}
			// キャラ画像選択ボタン配置
			setCharactorButton(dlImageChara.length);
			break;
		}
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected void initActivity() {
		// callDialog passes getActivity to the dialogs, so the activity must be stored before the
		// fetch can publish an error.
		setActivity(this);
		// 表示準備
		initSetting();
		// 接続処理(画面装飾を含む)開始
		new AsyncConnectAlbum().execute();
	}

	@Override
	protected void finishActivity() {
		// ボタンClear
		ApiUtility.cleanupView(buttonReturn);
		buttonReturn = null;
		
		// The array slots are passed to cleanupView but are not nulled, unlike the single-view
		// fields.
		ApiUtility.cleanupView(dlImageChara);
		
		ApiUtility.cleanupView(imageOption);
		
		ApiUtility.cleanupView(pagerLeft);
		pagerLeft = null;

		ApiUtility.cleanupView(pagerRight);
		pagerRight = null;
		
		buttonOnTouchListener = null;
		buttonOnClickListener = null;
		
		if (albumCharaImageFileName != null) {
			albumCharaImageFileName.clear();
			albumCharaImageFileName = null;
		}
		if (albumSeasonCharaId != null) {
			albumSeasonCharaId.clear();
			albumSeasonCharaId = null;
		}
		if (albumCharaDisplayFlag != null) {
			albumCharaDisplayFlag.clear();
			albumCharaDisplayFlag = null;
		}
		
		setActivity(null);
		
		System.gc();
	}

	/**
	 * The intent is chosen by the clicked view's id. A character button opens the album list with
	 * the story, season and season character ids. The return button opens the genre screen with
	 * only the season id. After starting the next screen, this activity is finished.
	 */
	protected void moveNextActivity(View v) {
		Intent intent = null;
		switch(v.getId()) {
		// 選択ボタンが押された場合
		case R.id.selectChara1:
		case R.id.selectChara2:
		case R.id.selectChara3:
		case R.id.selectChara4:
		case R.id.selectChara5:
		case R.id.selectChara6:
			intent = ViewEnum.ALBUM_LIST.getIntent(getApplicationContext());
			intent.putExtra("put_extra_story_id", getNowStoryId());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_season_chara_id", extractSeasonCharaId());
			break;
		// 戻るボタンが押された場合
		case R.id.buttonReturnAlbum:
			intent = ViewEnum.GENRE.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			break;
		}
		startActivity(intent);
		finish();
	}

	protected void initSetting() {
		// リスナーセット
		buttonOnTouchListener = getButtonOnTouchListener();
		buttonOnClickListener = getButtonOnClickListener();
		
		// intentを取得(nullチェック)
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is set, the season bar gets no image, and nowSelectPage keeps its
		// initial 1.
		if (bundle != null) {
			// Bundle.getInt yields 0 for a missing key. The season id is taken as it is, while the
			// genre, story and season character ids treat 0 as not given.
			setNowSeasonId(bundle.getInt("put_extra_season_id"));
			// Seasonバーの表示
			ImageView charaSelectBar = (ImageView) findViewById(R.id.albumBar);
			try {
				// The bar image is looked up by a name made from BAR_NAME and the season id;
				// season 3 gives "bar_scene_select_s3". Lookup failures are logged, and the bar is
				// left without an image.
				charaSelectBar.setImageBitmap(ApiBitmapByte.getBitmapFromActivity(
						getApplicationContext(), String.format(BAR_NAME, getNowSeasonId())));
			} catch (ClassNotFoundException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (IllegalAccessException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (NoSuchFieldException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			// 現在いるシーズンID
			ApiTraceLog.LogD(getApplicationContext(), "nowSeasonId : " + getNowSeasonId());
			// ジャンルID(未指定なら1)
			if (bundle.getInt("put_extra_genre_id") != 0) {
				setNowGenreId(bundle.getInt("put_extra_genre_id"));
			} else {
				setNowGenreId(1);
			}
			ApiTraceLog.LogD(getApplicationContext(), "nowSelectGenreId : " + getNowGenreId());
			// ストーリーID(未指定なら1)
			if (bundle.getInt("put_extra_story_id") != 0) {
				// The story id also sets the starting page. With six slots, story 8 gives ((8 - 1)
				// / 6) + 1 = 2, and story 6 gives page 1.
				setNowStoryId(bundle.getInt("put_extra_story_id"));
			} else {
				setNowStoryId(1);
			}
			
			// ストーリーIDから表示ページを算出する
			setNowPage(((getNowStoryId() - 1) / dlImageChara.length) + 1);
			ApiTraceLog.LogD(getApplicationContext(), "nowSelectPage : " + getNowPage());
			// 現在選択中のシーズンキャラクターID
			if (bundle.getInt("put_extra_season_chara_id") != 0) {
				// The season character id keeps its previous value unless the intent carries a
				// nonzero one.
				setNowSeasonCharaId(bundle.getInt("put_extra_season_chara_id"));
			}
			
		}
	}

	/**
	 * This is called from onPostExecute only when the fetch was not abandoned. It reads
	 * albumSeasonCharaId, so the maps must already be filled.
	 */
	protected void initScreenDrawable() {
		// 戻るボタン
		buttonReturn = (ImageButton) findViewById(R.id.buttonReturnAlbum);
		// リスナーセット
		buttonReturn.setOnClickListener(buttonOnClickListener);
		buttonReturn.setOnTouchListener(buttonOnTouchListener);
		
		// キャラ画像選択ボタン配置
		setCharactorButton(dlImageChara.length);
		
		// ページャー
		// 次ページがあればページャー(→)表示
		if (albumSeasonCharaId.size() > (dlImageChara.length * getNowPage())) {
			// The left pager is drawn only off page 1, and the right pager only when characters
			// remain past the current page.
			drawPagerRight();
		}
		// 1ページ目以外なら前はあるのでページャー(←)表示
		if (getNowPage() != 1) {
			drawPagerLeft();
		}
	}

	
	/**
	 * ページャー(→)を表示する<br>
	 */
	protected void drawPagerRight() {
		// The button is looked up again on each call and kept in pagerRight, which
		// invisiblePagerRight and touchAction rely on.
		pagerRight = (ImageButton) findViewById(R.id.pagerRight);
		// アニメーションをButtonに対して行う(左右に動く表示)
		TranslateAnimation moveArrowPager = new TranslateAnimation(2.0f, 0.0f, 0.0f, 0.0f);
		// The animation computes x = 2 - 2·v with the cycle value v between -1 and 1, so the arrow
		// swings between 0 and 4 pixels. The run lasts 10,000,000 ms, and 34,900 cycles over that
		// time give about 286 ms per swing.
		moveArrowPager.setDuration(10000000);
		moveArrowPager.setInterpolator(new CycleInterpolator(34900.0f));
		pagerRight.startAnimation(moveArrowPager);
		pagerRight.setVisibility(View.VISIBLE);
		pagerRight.setOnClickListener(buttonOnClickListener);
		pagerRight.setOnTouchListener(buttonOnTouchListener);
	}

	/**
	 * ページャー(→)を非表示にする<br>
	 */
	protected void invisiblePagerRight() {
		// アニメーションを解除
		pagerRight.clearAnimation();
		// The animation is cleared first so the long-running swing does not continue on the hidden
		// button.
		pagerRight.setVisibility(View.INVISIBLE);
	}

	
	/**
	 * ページャー(←)を表示する<br>
	 */
	protected void drawPagerLeft() {
		pagerLeft = (ImageButton) findViewById(R.id.pagerLeft);
		// アニメーションをButtonに対して行う(左右に動く表示)
		TranslateAnimation moveArrowPager = new TranslateAnimation(2.0f, 0.0f, 0.0f, 0.0f);
		// Same swinging motion and timing as the right pager.
		moveArrowPager.setDuration(10000000);
		moveArrowPager.setInterpolator(new CycleInterpolator(34900.0f));
		pagerLeft.startAnimation(moveArrowPager);
		pagerLeft.setVisibility(View.VISIBLE);
		pagerLeft.setOnClickListener(buttonOnClickListener);
		pagerLeft.setOnTouchListener(buttonOnTouchListener);
	}

	/**
	 * ページャー(←)を非表示にする<br>
	 */
	protected void invisiblePagerLeft() {
		// アニメーションを解除
		pagerLeft.clearAnimation();
		// The animation is cleared before hiding, as for the right pager.
		pagerLeft.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * 現在のActivityを設定する<br>
	 *
	 * @param activity アクティビティ
	 */
	protected void setActivity(Activity activity) {
		mainActivity = activity;
	}
	
	/**
	 * 現在のActivityを取得する<br>
	 *
	 * @return mainActivity アクティビティ
	 */
	protected Activity getActivity() {
		// Null before initActivity runs and again after finishActivity.
		return mainActivity;
	}
	
	/**
	 * レイアウトにあるキャラクター選択肢へ、API取得分の画像を当てる<br>
	 * @param charaCountPerPage 1ページ分のキャラカウント
	 */
	@SuppressLint("DefaultLocale")
	protected void setCharactorButton(int charaCountPerPage) {

		// JSONで取得した分の画像を読み込む
		ImageButton charaImage = null;
		int charaCount = 0;

		// The arrays start with null entries, copied from the still-null button fields. Each slot
		// is found again by view id below, so the array entries only point at real views from here
		// on.
		ApiUtility.cleanupView(dlImageChara);
		ApiUtility.cleanupView(imageOption);
		String fileName = null;
		String displayFlag = null;
		for (int i = 0; i < charaCountPerPage; i++) {
			byte[] imgData = null;
			// iconNo is the zero-based character index, (page - 1) * count + slot. The tag is
			// iconNo + 1, which is the one-based story number that clickAction reads.
			int iconNo = (getNowPage() - 1)  * charaCountPerPage + i;
			charaImage = (ImageButton) findViewById(dlCharaViewId[i]);
			dlImageChara[i] = charaImage;
            charaImage.setTag(String.valueOf(iconNo + 1));
            ImageView optionImage = (ImageView) findViewById(optionViewId[i]);
            imageOption[i] = optionImage;
            // The number of characters is taken from the size of the season character id map.
            charaCount = albumSeasonCharaId.size();
            String charaNo = String.format("chara%02d", iconNo);
            // キャラクター画像の表示
            if (iconNo < charaCount) {
            	fileName = albumCharaImageFileName.get(charaNo);
            	try {
            		imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
            	} catch (IOException e) {
            		FuncSendError.writeLog(getApplicationContext(), e);
            	}
            	// 画像表示フラグと各オプション画像の表示切替
				displayFlag = albumCharaDisplayFlag.get(charaNo);
				// A missing display flag is treated as "0", the locked state.
				if (displayFlag == null) displayFlag = "0";
				// Flag "1" shows the normal image, attaches both listeners and enables the button.
				// Any other flag draws the image with the getOnButton treatment, removes the
				// listeners, disables the button and puts button_select_chara_cs into the matching
				// option view. In both cases nothing changes when the image file could not be
				// read.
				if (displayFlag.equals("1")) {
					if (imgData != null) {
						charaImage.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
						charaImage.setOnTouchListener(buttonOnTouchListener);
						charaImage.setOnClickListener(buttonOnClickListener);
						charaImage.setVisibility(View.VISIBLE);
			            charaImage.setEnabled(true);
					}
				} else {
					if (imgData != null) {
						charaImage.setImageBitmap(ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmapFromByte(imgData)));
						charaImage.setOnTouchListener(null);
						charaImage.setOnClickListener(null);
						charaImage.setVisibility(View.VISIBLE);
			            charaImage.setEnabled(false);
						optionImage.setImageDrawable(null);
						optionImage.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), 
								R.drawable.button_select_chara_cs));
					}
				}
            } else {
            	// Slots past the last character are disabled, hidden and stripped of listeners and
            	// option image. With 13 characters, page 3 shows only slot 0, which is index 12.
            	charaImage.setOnTouchListener(null);
            	charaImage.setOnClickListener(null);
				charaImage.setEnabled(false);
            	charaImage.setVisibility(View.INVISIBLE);
            	optionImage.setImageDrawable(null);
            }
		}
	}
	
	/**
	 * 現在のストーリーID(順番)から、シーズンキャラクターIDを取得する<br>
	 * @return 現在のシーズンキャラクターID
	 */
	protected int extractSeasonCharaId() {
		// 選択したストーリー順番に対応したseasonCharaIdを取得
		int seasonCharaId = Integer.parseInt(albumSeasonCharaId.get(String.format("chara%02d", getNowStoryId() - 1)));
		// Story n reads key "chara" followed by n - 1 in two digits, so story 8 reads "chara07",
		// and its season_chara_id text is parsed as an int. A missing key gives parseInt a null,
		// which throws a NumberFormatException.
		return seasonCharaId;
	}
	
	/**
	 * 現在選択中のページを設定する<br>
	 * @param nowPage - 現在のページ
	 */
	protected void setNowPage(int nowPage) {
		nowSelectPage = nowPage;
	}

	/**
	 * 現在選択中のページを取得する<br>
	 * @return nowSelectPage 現在のページ
	 */
	protected int getNowPage() {
		return nowSelectPage;
	}

	
	/**
	 * ダイアログ：エラー時の動作処理
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// appliEndFlag is set first so that onProgressUpdate opens no further dialogs and
		// onPostExecute skips drawing the screen.
		appliEndFlag = true;
		finishByError();
		dialog.dismiss();
	}

	/**
	 * ダイアログ：リトライ時の動作処理
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		// Yes counts one more retry and clears dialogWaitFlag. No ends the screen the same way as
		// an error.
		if (DialogInterface.BUTTON_POSITIVE == which) {
			connectRetryCount++;
			dialogWaitFlag = false;
		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
			appliEndFlag = true;
			finishByError();
		}
		dialog.dismiss();
	}
	
	/**
	 * 非同期処理<br>
	 * 画面表示に先駆けて、JSONでAPIからキャラクター情報を読み込む<br>
	 */
	private class AsyncConnectAlbum extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
            // The indicator is shown on the UI thread before the worker starts. onPostExecute
            // removes it whether or not the screen is drawn.
            setIndicator();
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}

		@Override
		protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			// API通信処理
			getAlbumCharaConnectData();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");
			// Dialog requests from the worker are dropped once appliEndFlag has been set.
			if (!appliEndFlag) {
				callDialog(value[0]);
			}
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
			// If the user ended the screen from a dialog, no buttons are drawn.
			if (!appliEndFlag) {
				// 初期描画処理
				initScreenDrawable();
			}
			// インジケータ表示を終了
			removeIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}
		
		/**
		 * JSON形式のAPIから情報を取得する
		 */
		protected void getAlbumCharaConnectData() {
			
			ApiTraceLog.LogD(getApplicationContext(), "getAlbumCharaConnectData：START");
			// Each pass fetches and either breaks on successfully parsed data or publishes a
			// dialog type and then calls waitDialog. The loop repeats only while waitDialog
			// returns true; otherwise the method returns without data.
			do {
				try {
					// URLにつなぎコンテンツデータ読み込み
					byte[] callBackData = ApiDlGetListScenario.
							getCharacterSelectData(getApplicationContext(), String.valueOf(getNowSeasonId()),
									define.url_charactor_album);
					
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getAlbumCharaConnectData：GET DATA");
						// json文字列データ配列を解析
						if (readCallBackData(callBackData)) {
							ApiTraceLog.LogD(getApplicationContext(), "getAlbumCharaConnectData：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "getAlbumCharaConnectData：NOT RESOLVE DATA");
							publishProgress(DIALOG_APPLI_ERROR);
						}
					} else {
						// The first failure, at count 0, shows the retry dialog. Each Yes adds one
						// to the count, so after four Yes answers the fifth failed fetch shows the
						// final connection error instead.
						if (connectRetryCount == 4) {
							publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch (JSONException e) {
					// JSON関連の例外処理
					publishProgress(DIALOG_DATA_ERROR);
					// Any exception during the fetch or parse publishes the data error dialog
					// before it is logged.
					FuncSendError.writeLog(getApplicationContext(), e);
				} catch (Exception e) {
					// 予期しない例外処理
					publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				
				if (!waitDialog()) {
					return;
				}
			} while (true);
			ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：END");
		}

		/**
		 * 取得したバイト配列データを解析する
		 * @param callBackData－Httpで取得したバイト配列データ
		 * @return true-解析OK　false-解析NG
		 */
		protected boolean readCallBackData(byte[] callBackData) {
			// The three maps are replaced on every call, so a retry discards whatever an earlier
			// parse stored.
			boolean readFlag = false;
			try {

				JSONObject playData = null;
				// 取得したデータをJSON形式の文字列に変換後、
				// エンコード変換してJSONObjectへ変換
				playData = ApiCreateWiget
						.returnEncodingCode(callBackData);

				// A null conversion leaves readFlag false, which the caller reports as an
				// application error.
				if (playData != null) {
					// JSONObjectからchara配下のデータを取得
					JSONObject selectDataChara = playData
							.optJSONObject("chara");

					// HashMapの初期化処理
					albumCharaImageFileName = new LinkedHashMap<String, String>();
					albumSeasonCharaId = new LinkedHashMap<String, String>();
					albumCharaDisplayFlag = new LinkedHashMap<String, String>();
					JSONObject charaData = null;

					// GET <chara>
					if (selectDataChara != null) {
						// キャラクターplaydata配列の作成
						JSONObject[] appliListChara = new JSONObject[selectDataChara
								.length()];

						// キーの文字列リストを作り、並び替えてからJSONObjectを取り出す
						Iterator<?> charaIte = selectDataChara.keys();
						List<String> charaKeyList = new ArrayList<String>(selectDataChara.length());
						while (charaIte.hasNext()) {
							String charaHashId = (String) charaIte.next();
							charaKeyList.add(charaHashId);
						}
						// キーを昇順に並び替え処理
						Collections.sort(charaKeyList);
						String charaKey;
						// キーの昇順を利用して配列にキャラ選択のセット
						for (int i = 0; i < selectDataChara.length(); i++) {
							charaKey = charaKeyList.get(i);
							charaData = selectDataChara.optJSONObject(charaKey);
							// 配列にJSONObjectを挿入
							appliListChara[i] = charaData;
							if (charaData != null) {
								// getString throws a JSONException when a field is missing; it is
								// caught below and makes the whole parse fail. Entries that are
								// not JSON objects are skipped.
								albumCharaImageFileName.put(charaKey, charaData.getString("chara_image_file_name"));
								albumSeasonCharaId.put(charaKey, charaData.getString("season_chara_id"));
								albumCharaDisplayFlag.put(charaKey, charaData.getString("display_flg"));
							}
						}

					}
					// The parse counts as successful even without a "chara" object. In that case
					// all three maps stay empty, every slot is hidden and no right pager is shown.
					readFlag = true;
				}
			} catch (UnsupportedEncodingException e) {
				// 文字列変換に対する例外処理
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (JSONException e) {
				// JSON関連の例外処理
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			return readFlag;
		}
		

		/**
		 * 処理中に対するダイアログを表示する
		 * @param errType－エラータイプ
		 */
		protected void callDialog(Integer errType) {
			// Only the retry type gets a two-button Yes/No dialog. The three error types share a
			// one-button OK dialog with the error listener and differ only in message. Any other
			// value shows nothing.
			switch (errType) {
			case DIALOG_CONNECT_RETRY:
				// 確認ダイアログを生成
				ApiCreateDialog.showTwoButtonDialog(getActivity(),
						define.CONNECT_RETRY, define.COMMON_YES,
						define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			case DIALOG_CONNECT_ERROR:
				// 確認ダイアログを生成
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.CONNECT_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				// 確認ダイアログを生成
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.APPLI_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_DATA_ERROR:
				// 確認ダイアログを生成
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.DATA_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			}
		}
	}
}
