/*
 * Shows the extra-story introduction screen. On create, the season id, story type id and origin
 * screen are read from the intent extras. A background task then fetches the story data, retrying
 * through dialogs, and copies one story's values into the inherited fields. When that task ends, a
 * WebView loads the intro page, and the back and buy buttons are drawn only after a page finishes
 * without error. Touches swap button bitmaps between pressed and normal images. Clicks play a
 * sound and open the previous list, the mail-address, Unity or billing screen, then finish this
 * one.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.renralia.activity.VLViewStoryIntroductionActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ストーリー紹介(番外編)表示Activity
 *
 */
public class ViewStoryIntroductionExtra extends VLViewStoryIntroductionActivity {
	/** ダイアログ種別：アプリケーションエラー */
	private static final int DIALOG_APPLI_ERROR = 3;
	/** ダイアログ種別：接続エラー */
	private static final int DIALOG_CONNECT_ERROR = 2;
	/** ダイアログ種別：再試行 */
	private static final int DIALOG_CONNECT_RETRY = 1;
	/** ダイアログ種別：データ障害 */
	private static final int DIALOG_DATA_ERROR = 4;
	/** 遷移元：シーン選択画面 */
	private static final int FROM_SEANE_SELECT = 2;
	/** 遷移元：ストーリー選択画面 */
	private static final int FROM_STORY_SELECT = 1;
	/** View画面名 */
	private static final String VIEW_NAME = "ストーリー紹介画面(番外編)";
	/** 購入ボタン画像（セール） */
	private static final String buyButtonSale = "button_buy_sale_g%02d.png";

	/** タッチイベント(タッチ時拡大縮小) */
	private View.OnTouchListener buttonOnTouchListener = null;
	/** クリックイベント */
	private View.OnClickListener buttonOnClickListener = null;
	/** ストーリ一紹介画面へ遷移ボタン */
	private ImageButton buttonReturnStoryIntro = null;
	/** ストーリ購入ボタン */
	private ImageButton buttonBuyStory = null;
	/** 番外編ストーリー紹介マークアップ */
	private WebView storyIntroExtraWebView = null;
	/** アプリストーリーリスト */
	private JSONObject[] appliListStory = null;
	/** 選択中のストーリーデータ */
	private JSONObject selectDataStory = null;
	/** 選択中のストーリーデータ（詳細） */
	private JSONObject selectSubDataStory = null;
	/** アプリジャンルストーリーリスト */
	private JSONObject[] appliGenreStoryList = null;

	/** メインActivityインスタンス */
	private Activity mainActivity = null;
	/** 通信再試行回数（アプリケーション起動時） */
	private int connectRetryCount = 0;
	/** 通信再試行回数（Web表示時） */
	private int webReadRetryCount = 0;
	/** web表示許可 */
	private boolean webDisplayFlag = true;
	/** Web読み込み失敗判定 */
	private boolean webLoadFailedFlag = true;


	/**
	 * 初期化呼び出し。
	 *
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		// 初期化
		this.initActivity();
	}

	/**
	 * 終了処理呼び出し。
	 *
	 */
	@Override
	public void destroy() {
		// 終了処理
		this.finishActivity();
	}

	/**
	 * ボタンタッチ時動作。
	 *
	 */
	@Override
	public void touchAction(View v, MotionEvent action) {
		// タッチイベント判定
		ImageButton button = null;
		// Only an ImageButton gives a non-null button, so for any other view both guards below
		// fail and the touch does nothing.
		if (v instanceof ImageButton) {
			button = (ImageButton)v;
		}

		// The back button with a drawable goes to the outer else at the end. The buy button with a
		// drawable goes to the inner else. Every other view, or a button whose drawable is null,
		// gets no change.
		if((v != this.buttonReturnStoryIntro) || (button == null) || (button.getDrawable() == null)) {
			if((v != this.buttonBuyStory) || (button == null) || (button.getDrawable() == null)) {
				// 何もしない
			} else {
				// On press the current bitmap is swapped for a pressed copy from
				// ApiCreateWiget.getOnButton. Release or cancel rebuilds the normal image by the
				// same rules initScreenDrawable uses, so the button never keeps the pressed copy
				// as its base.
				if(action.getAction() == MotionEvent.ACTION_DOWN) {
					// ボタン押下判定
					BitmapDrawable bd = (BitmapDrawable)button.getDrawable();
					if(bd != null) {
						Bitmap btn = bd.getBitmap();
						if(btn != null) {
							// 押下状態Bitmap作成
							button.setImageBitmap(ApiCreateWiget.getOnButton(btn));
						}
					}
				} else if((action.getAction() == MotionEvent.ACTION_UP) || (action.getAction() == MotionEvent.ACTION_CANCEL)) {
					// 購入済みチェックフラグ判定
					byte[] data = null;
					// Paid stories return to the fixed read-story resource, and unpaid ones reload
					// the purchase image from file.
					if(this.getPaymentFlag() != 0) {
						button.setImageBitmap(ApiBitmapByte.getBitmap(this.getApplicationContext(), R.drawable.button_storyselect_storyread_s4));
					} else {
						// イメージ名設定
						String imNm = null;
						// With sale flag 1 the name is the sale pattern filled with the genre id
						// as two digits, so genre 3 gives button_buy_sale_g03.png. Otherwise the
						// image name parsed from the server data is used.
						if(this.getStorySaleFlag() == 1) {
							// セール中
							imNm = String.format(Locale.US, buyButtonSale, this.getNowGenreId());
						} else {
							imNm = this.getBuyButtonImageName();
						}

						// A read failure is only logged. data stays null, the set below is
						// skipped, and the button keeps the pressed bitmap it got on ACTION_DOWN.
						try {
							data = ApiBitmapByte.loadFileData(this.getApplicationContext(), imNm);
						} catch (IOException e) {
							FuncSendError.writeLog(this.getApplicationContext(), e);
						}
						if(data != null) {
							button.setImageBitmap(ApiBitmapByte.getBitmapFromByte(data));
						}
					}
				}
			}

		} else {
			// The back image is loaded from resources on every event: as a pressed copy on down,
			// and unchanged on up or cancel.
			if(action.getAction() == MotionEvent.ACTION_DOWN) {
				// 押下状態Bitmap作成
				Bitmap btn = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(this.getApplicationContext(), R.drawable.button_back));
				button.setImageBitmap(btn);

			} else if((action.getAction() == MotionEvent.ACTION_UP) || (action.getAction() == MotionEvent.ACTION_CANCEL)) {
				Bitmap btn = ApiBitmapByte.getBitmap(this.getApplicationContext(), R.drawable.button_back);
				button.setImageBitmap(btn);
			}
		}
	}

	/**
	 * クリック後の動作。
	 *
	 */
	@Override
	public void clickAction(View v) {
		// クリック後、次画面へ遷移
		this.moveNextActivity(v);
	}

	/**
	 * View画面名取得
	 *
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * Layout IDを取得する
	 *
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_story_intro_extra;
	}

	/**
	 * 初期化処理
	 *
	 */
	@Override
	protected void initActivity() {

		// Activity設定
		this.setActivity(this);

		// 初期設定
		this.initSetting();

		// ストーリーデータ取得の非同期通信
		AsyncConnectStorySelect connect = new AsyncConnectStorySelect();
		// The fetch runs off the main thread. Its onPostExecute starts the WebView, so the buttons
		// are drawn only after both the data and the page have loaded.
		connect.execute(new Void[0]);
	}

	/***
	 * 終了処理
	 *
	 */
	@Override
	protected void finishActivity() {
		// リソース解放
		ApiUtility.cleanupView(this.buttonReturnStoryIntro);
		// Each view is passed to ApiUtility.cleanupView and then nulled, so after destroy this
		// instance keeps no reference to the layout's buttons.
		this.buttonReturnStoryIntro = null;
		ApiUtility.cleanupView(this.buttonBuyStory);
		this.buttonBuyStory = null;

		// Every slot of both JSON arrays is nulled before the array field itself is dropped.
		if(this.appliListStory != null) {
			int length = this.appliListStory.length;
			for(int inc=0; inc<length; inc++) {
				this.appliListStory[inc] = null;
			}
			this.appliListStory = null;
		}
		this.selectDataStory = null;
		if(this.appliGenreStoryList != null) {
			int length = this.appliGenreStoryList.length;
			for(int inc=0; inc<length; inc++) {
				this.appliGenreStoryList[inc] = null;
			}
			this.appliGenreStoryList = null;
		}
		this.selectSubDataStory = null;
		this.buttonOnTouchListener = null;
		this.buttonOnClickListener = null;

		// 番外編ストーリーの破棄を行う
		if(this.storyIntroExtraWebView != null) {
			// The WebView is removed from context-menu registration before its cleanup, and only
			// if activateWebView ever created it.
			unregisterForContextMenu(this.storyIntroExtraWebView);
			ApiUtility.cleanupView(this.storyIntroExtraWebView);
			this.storyIntroExtraWebView = null;
		}
		// Activity設定
		this.setActivity(null);

		// メモリ解放
		System.gc();
	}

	/**
	 * クリックした場所により、画面遷移します。
	 *
	 */
	protected void moveNextActivity(View v){
		// クリックしたイベントによる処理
		if(v.isClickable()) {
			// Only clickable views act. The view id picks the target intent, and after the switch
			// the activity starts it and finishes itself, so a handled click always leaves this
			// screen.
			Intent newIntent = null;
			switch(v.getId()) {
			case R.id.buttonReturnStoryIntro:
				// バックボタン
				// 再生音:se_02
				try {
					// A sound failure is logged only and does not stop the navigation below.
					ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_02");
				} catch (IOException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				}
				// Intent判定
				if(this.getNowIntentFrom() == FROM_STORY_SELECT) {
					// ストーリー選択画面へ遷移
					newIntent = ViewEnum.STORY_SELECT.getIntent(this.getApplicationContext());
					// The back target depends on the origin read in initSetting: 1 returns to
					// story select and 2 to album story select. Both get the season and story type
					// ids passed back.
					newIntent.putExtra("put_extra_season_id", this.getNowSeasonId());
					newIntent.putExtra("put_extra_gstory_type_id", this.getNowGStoryTypeId());
				} else if(this.getNowIntentFrom() == FROM_SEANE_SELECT) {
					// アルバムストーリー選択画面へ遷移
					newIntent = ViewEnum.ALBUM_STORY_SELECT.getIntent(this.getApplicationContext());
					// The album screen gets the same two extras under the same keys as the story
					// select branch.
					newIntent.putExtra("put_extra_season_id", this.getNowSeasonId());
					newIntent.putExtra("put_extra_gstory_type_id", this.getNowGStoryTypeId());
				}
				break;

			case R.id.buyOrPaidButton:
				// 再生音:se_01
				try {
					// A failed purchase sound is logged only, as with the back button.
					ApiMediaMgr.startSoundEffect(this.getApplicationContext(), "se_01");
				} catch (IOException e) {
					FuncSendError.writeLog(this.getApplicationContext(), e);
				}

				// 購入済みチェックフラグ判定
				if(this.getPaymentFlag() != 0) {
					// A stored mail address that is null or no longer than explorer (0) sends the
					// user to mail registration before reading. Otherwise Unity opens and the menu
					// BGM stops. Both paths get the story type and the scenario id parsed from the
					// stored string.
					int explorer = 0;
					if(ApiPreferences.loadMailAddress(this.getApplicationContext()) == null || ApiPreferences.loadMailAddress(this.getApplicationContext()).length() <= explorer) {
						// メールアドレス設定画面へ遷移
						newIntent = ViewEnum.MAIL_RESIST_PREREAD.getIntent(this.getApplicationContext());
					} else {
						// 購入済：ユニティ画面へ遷移
						newIntent = ViewEnum.UNITY.getIntent(this.getApplicationContext());
						// メニュー画面BGM停止要求
						ApiMediaMgr.stopMenuModeBGM();
					}
					// ストーリータイプID
					newIntent.putExtra("put_extra_gstory_type_id", this.getNowGStoryTypeId());
					// ストーリータイプID保存
					FuncPreferences.saveNowGStoryTypeId(this.getApplicationContext(), this.getNowGStoryTypeId());
					// 選択ストーリー(シナリオ)ID
					newIntent.putExtra("put_extra_scenario_id", Integer.parseInt(this.getBuyStoryScenarioId()));

				} else {
					// 遷移先:課金画面(Intent生成)
					newIntent = ViewEnum.BILLING.getIntent(this.getApplicationContext());
					// ストーリータイプID
					newIntent.putExtra("put_extra_gstory_type_id", this.getNowGStoryTypeId());
					// 選択商品番号
					newIntent.putExtra("put_extra_product_number", this.getBuyStoryProductNumber());
					// 選択アイテムID
					newIntent.putExtra("put_extra_item_id", "ggl" + define.AD_ACTION_KEY_PARAM + this.getBuyStoryItemId());
					// シーズンID
					newIntent.putExtra("put_extra_season_id", this.getNowSeasonId());
					// ジャンルID
					newIntent.putExtra("put_extra_genre_id", this.getNowGenreId());
					// 購入ボタン画像用設定
					newIntent.putExtra("put_extra_buy_button", this.getBuyButtonImageName());
					// 購入可能フラグ
					newIntent.putExtra("put_extra_buy_flag", this.isBuyFlag());
					// フリー開放フラグ
					newIntent.putExtra("put_extra_free_display_flag", this.getFreeDisplayFlag());
					// 紹介画面タイプ
					newIntent.putExtra("put_extra_story_intro_back", this.getNowIntentFrom());
					// メニュー画面BGM停止要求
					ApiMediaMgr.stopMenuModeBGM();
				}
				// Unpaid stories go to billing. The extras carry the product number, the item id
				// built from ggl, define.AD_ACTION_KEY_PARAM and the item id, plus the season,
				// genre, button image, buy and free flags, and the origin under
				// put_extra_story_intro_back, the key initSetting reads.
				break;
			default:
				break;
			}
			// Activity呼び出し
			this.startActivity(newIntent);
			// アクティビティ終了
			this.finish();
		}
	}

	/**
	 * 初期設定処理。
	 *
	 */
	protected void initSetting() {
		// タッチ時拡大縮小設定
		this.buttonOnTouchListener = getButtonOnTouchListener();
		// クリック時挙動設定
		this.buttonOnClickListener = getButtonOnClickListener();

		// Intentによる遷移情報取得
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the three values keep their inherited state. With extras, a missing key
		// reads as 0 through Bundle.getInt, which matches neither origin constant.
		if(bundle != null) {
			// 選択されたシーズンID取得
			this.setNowSeasonId(bundle.getInt("put_extra_season_id"));
			// 選択されたストーリータイプID取得
			this.setNowGStoryTypeId(bundle.getInt("put_extra_gstory_type_id"));
			// インテント元画面取得
			this.setNowIntentFrom(bundle.getInt("put_extra_story_intro_back"));
		}
	}

	/**
	 * アクティビティ画面設定処理。
	 *
	 */
	protected void initScreenDrawable() {
		// ボタン設定(バック)
		this.buttonReturnStoryIntro = (ImageButton)this.findViewById(R.id.buttonReturnStoryIntro);
		// The back button always gets both listeners. The buy button below gets them only when it
		// is paid, or unpaid and buyable.
		this.buttonReturnStoryIntro.setOnClickListener(this.buttonOnClickListener);
		this.buttonReturnStoryIntro.setOnTouchListener(this.buttonOnTouchListener);
		this.buttonReturnStoryIntro.setVisibility(View.VISIBLE);

		// 購入ボタン
		this.buttonBuyStory = (ImageButton)this.findViewById(R.id.buyOrPaidButton);

		// 購入済みチェックフラグ判定
		byte[] imgData = null;
		// For an unpaid story the purchase image is chosen by the same sale-or-default rule as
		// touchAction. A paid story shows the fixed read-story image and always gets listeners.
		if(this.getPaymentFlag() == 0){
			// イメージ名設定
			String imNm = null;
			if(this.getStorySaleFlag() == 1) {
				// セール中
				imNm = String.format(Locale.US, buyButtonSale, this.getNowGenreId());
			} else {
				imNm = this.getBuyButtonImageName();
			}
			try {
				imgData = ApiBitmapByte.loadFileData(this.getApplicationContext(), imNm);
			} catch (IOException e) {
				FuncSendError.writeLog(this.getApplicationContext(), e);
			}
			// If the image file could not be read, no bitmap is set here, but the button is still
			// made visible below.
			if(imgData != null) {

				// A story that cannot be bought shows the ApiCreateWiget.getNotBuyButton version
				// and gets no listeners here, so touching it neither changes the image nor
				// navigates.
				if(this.isBuyFlag() == true) {
					// 購入可能
					this.buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
				} else {
					// 購入不可
					this.buttonBuyStory.setImageBitmap(ApiCreateWiget.getNotBuyButton(ApiBitmapByte.getBitmapFromByte(imgData)));
				}
			}
			if(this.isBuyFlag() == true) {
				// クリック可能時のみ設定
				this.buttonBuyStory.setOnClickListener(this.buttonOnClickListener);
				this.buttonBuyStory.setOnTouchListener(this.buttonOnTouchListener);
			}
		} else {
			this.buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmap(this.getApplicationContext(), R.drawable.button_storyselect_storyread_s4));
			this.buttonBuyStory.setOnClickListener(this.buttonOnClickListener);
			this.buttonBuyStory.setOnTouchListener(this.buttonOnTouchListener);
		}
		this.buttonBuyStory.setVisibility(View.VISIBLE);
	}

	/**
	 * インテントしたメインActivityの設定。
	 *
	 */
	protected void setActivity(Activity activity) {
		// mainActivity is set to this activity in initActivity and cleared in finishActivity. The
		// fetch task's dialogs use it as their owner through getActivity.
		this.mainActivity = activity;
	}

	/**
	 * インテントしたメインActivityの取得。
	 *
	 */
	protected Activity getActivity() {
		return this.mainActivity;
	}

	/**
	 * WebView設定・読み込み開始。
	 *
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void activateWebView() {

		// 設定
		this.storyIntroExtraWebView = this.createDefaultSettingWebView(R.id.storyIntroExtraWebView);

		// WebViewClient設定
		this.storyIntroExtraWebView.setWebViewClient(this.createWebViewClient());

		// Web読み込み
		String extraStoryIntroUrl = String.format(define.url_story_intro, this.getNowGStoryTypeId(), this.getNowSeasonId());
		// The URL is define.url_story_intro formatted with the story type id and then the season
		// id. The story type id may have been overwritten by readCallBackData from the server
		// data.
		this.storyIntroExtraWebView.loadUrl(extraStoryIntroUrl);
	}

	/**
	 * Web読み込み時設定(処理)。
	 *
	 */
	private WebViewClient createWebViewClient() {
		// Context設定
		WebViewClient wClient = new WebViewClient(){

			/**
			 * Web読み込み中設定。
			 *
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				// Each link navigation passes its URL to startSE and is reloaded in this same
				// WebView. Returning true tells WebView the load was handled here.
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "shouldOverrideUrlLoading：START");

				// SE再生
				startSE(urlStr);

		        // URL読み込み
				storyIntroExtraWebView.loadUrl(urlStr);
		        ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "shouldOverrideUrlLoading：END");
				return true;
			}

			/**
			 * web読み込み開始後設定。
			 *
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// webLoadFailedFlag starts true, so the first load relies on webDisplayFlag's
				// initial true. After an error, display comes back only once a retry has cleared
				// the failed flag before reloading.
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageStarted：START");
				// 読み込み失敗でなければ表示許可
				if(!webLoadFailedFlag) {
					webDisplayFlag = true;
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageStarted：END");
			}

			/**
			 * web読み込み完了後設定。
			 *
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				// After onReceivedError the display flag is false. A page that ended in error
				// therefore stays hidden, the buttons are not drawn and the loading indicator
				// stays up. Every page that finishes while display is allowed redraws the buttons.
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageFinished：START");
				// WebViewの設定
				if(webDisplayFlag) {
					// WebView表示設定
					if(storyIntroExtraWebView != null) {
						storyIntroExtraWebView.setVisibility(View.VISIBLE);
						// 画面描画
						initScreenDrawable();
					}
					// ローディング表示中止
					removeIndicator();
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPageFinished：END");
			}

			/**
			 * web読み込みエラー時動作。
			 *
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// webReadRetryCount rises only when the user answers Yes, so counts 0 to 4 offer a
				// retry, and the error after the fifth reload shows the final connection error.
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onReceivedError：START");
				// WebView非表示
				storyIntroExtraWebView.setVisibility(View.INVISIBLE);
				// エラーが発見された場合非表示に設定
				webLoadFailedFlag = true;
				webDisplayFlag = false;
				// エラー回数
				if(webReadRetryCount < 5) {
					// 再試行させる
					callDialog(DIALOG_CONNECT_RETRY, failingUrl);
				} else {
					// エラー終了
					callDialog(DIALOG_CONNECT_ERROR, failingUrl);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onReceivedError：END");
			}
		};
		return  wClient;
	}

	/**
	 * ダイアログ呼出し。
	 *
	 */
	protected void callDialog(Integer value, String url){
		// This overload serves web load errors only. Values other than retry and connection error
		// show nothing. The fetch task has its own one-argument version.
		switch(value){
		case DIALOG_CONNECT_RETRY:
			// 再試行
			DialogInterface.OnClickListener listener = new WebRetryDialogOnClickListener(url);
			// The listener keeps the failing URL, so Yes reloads that exact page instead of the
			// starting intro URL.
			ApiCreateDialog.showTwoButtonDialog(this, define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, listener);
			break;
		case DIALOG_CONNECT_ERROR:
			// 接続エラー
			DialogInterface.OnClickListener cListener = new WebErrorDialogOnClickListener();
			ApiCreateDialog.showOneButtonDialog(this, define.CONNECT_ERROR, define.COMMON_OK, cListener);
			break;
		default:
			break;
		}
	}

	/**
	 * ストーリー紹介 DB書き込み通信の開始。
	 *
	 */
	protected void connectDB() {
		// Sends the receipt-finish request in the background. That task then opens the Unity
		// screen whether or not the request succeeded.
		new AsyncConnectWrittingDbDebug().execute(new Void[0]);
	}

	/**
	 * Web読み込みエラー動作（ダイアログ）。
	 *
	 */
	private class WebErrorDialogOnClickListener extends ApiDialogClickListener {

		/**
		 * OK on the final web connection error removes the loading indicator and ends the screen
		 * through finishByError.
		 */
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// ローディング表示中止
			removeIndicator();
			// エラー終了
			finishByError();
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			// 処理なし
		}
	}

	/**
	 * Web読み込み再試行動作（ダイアログ）。
	 *
	 */
	private class WebRetryDialogOnClickListener extends ApiDialogClickListener {
		/** 再読み込み用URL */
		private String retryUrl = null;

		/**
		 * コンストラクタ。
		 *
		 */
		public WebRetryDialogOnClickListener(String urlStr) {
			super();
			// The URL is kept per dialog, so each retry reloads the page that failed most
			// recently.
			this.retryUrl = urlStr;
		}

		/**
		 * Yes counts the retry and clears webLoadFailedFlag before reloading, so the next
		 * onPageStarted allows display again.
		 */
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// 再接続
			webReadRetryCount++;
			webLoadFailedFlag = false;
			// 再度読み込み
			storyIntroExtraWebView.loadUrl(this.retryUrl);
		}

		/**
		 * No ends the screen the same way as OK on the final error dialog.
		 */
		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			// ローディング表示中止
			removeIndicator();
			// エラー終了
			finishByError();
		}
	}

	/**
	 * ストーリーサムネイル準備非同期通信。
	 * 						  -> ストーリー選択画面リスト取得
	 */
	private class AsyncConnectStorySelect extends AsyncTask<Void, Integer, Void> {
		/**
		 * 処理前動作。
		 *
		 */
		@Override
		protected void onPreExecute() {
			// In this class the indicator shown here is removed only in onPageFinished or when a
			// web error dialog ends the screen.
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPreExecute：START");
			// ローディング表示
			setIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPreExecute：END");
		}

		/**
		 * 非同期通信処理
		 *
		 */
		@Override
		protected Void doInBackground(Void... params) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "doInBackground：START");
			// 値取得
			getStorySelectConnectData();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "doInBackground：END");
			return null;
		}

		/**
		 * 上記関数制御中に随時呼出し。
		 *
		 */
		@Override
		protected void onProgressUpdate(Integer... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onProgressUpdate：START");

			// Progress values are dialog kinds, shown on the UI thread. They are skipped once
			// appliEndFlag is set by appliEndAction or by No in appliRetryAction.
			if(!appliEndFlag) {
				// アプリケーション終了判定
				callDialog(value[0]);
			}

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onProgressUpdate：END");
		}

		/**
		 * 非同期通信後動作。
		 *
		 */
		@Override
		protected void onPostExecute(Void unused) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPostExecute：START");

			// If the app was ended during the fetch, the WebView is never started.
			if(!appliEndFlag) {
				// さらに次処理を接続
				activateWebView();
			}

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPostExecute：END");
		}

		/**
		 * ストーリーサムネイル準備取得・取得設定。
		 *
		 */
		protected void getStorySelectConnectData() {
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：START");

			// The loop repeats until a response parses. Each failure publishes a dialog kind and
			// then calls waitDialog, and a false result ends the task without loading anything.
			while(true) {
				// 例外処理
				try {
					// サーバーと通信し、データを取得
					byte[] data = ApiDlGetListScenario.getStoryIntroData(getApplicationContext(), String.valueOf(getNowSeasonId()), String.valueOf(getNowGStoryTypeId()), define.url_story_select_extra);
					// A null response counts as a connection failure. connectRetryCount, raised by
					// each Yes in appliRetryAction, shows the retry dialog for counts 0 to 3 and
					// the final error at exactly 4, so the fifth consecutive null ends with the
					// error dialog.
					if(data != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：GET DATA");
						// JSONデータの解析
						if(readCallBackData(data)) {
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：NOT RESOLVE DATA");
							// アプリケーションエラーダイアログ表示
							publishProgress(DIALOG_APPLI_ERROR);
						}
					} else {
						if(connectRetryCount == 4) {
							// エラー終了
							publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							// リトライ判定
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch (JSONException e) {
					// データ障害(エラー処理)
					publishProgress(DIALOG_DATA_ERROR);

					// ログの出力
					FuncSendError.writeLog(getApplicationContext(), e);

				} catch (Exception e) {
					// データ障害(エラー処理)
					publishProgress(DIALOG_DATA_ERROR);

					// ログの出力
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				// Every failure path reaches this wait, including a parse that returned false and
				// an exception.
				boolean waitResult = waitDialog();
				// 待機処理
				if(!waitResult) {
					// リトライ回数終了処理
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：END");
		}

		/**
		 * JSONデータから詳細情報取得・保存
		 *
		 */
		protected boolean readCallBackData(byte[] data) {
			// Returns false only on an encoding or JSON exception, such as a missing key in
			// getString. A null result, no story object or no usable genre still return true.
			// Exceptions not caught here, such as NumberFormatException from parseInt or a genre
			// without story_list, reach the caller's generic catch as a data error.
			boolean succeededFlag = false;
			try{
				JSONObject resultData = ApiCreateWiget.returnEncodingCode(data);
				// JSONデータが存在する場合
				if(resultData != null){
					// ストーリーリスト取得
					selectDataStory = resultData.optJSONObject("story");
					if(selectDataStory != null) {
						// 何個がオブジェクトが来ているか判定
						int length = selectDataStory.length();
						appliListStory = new JSONObject[length];
						appliGenreStoryList = new JSONObject[length];

						// ジャンルIDのキーを取得して昇順に並べる
						final List<String> extraGenreKeyList = new ArrayList<String>(length);
						// The genre keys are sorted as strings, so a key of 10 comes before 9.
						for(Iterator<String> storyGenreIte = selectDataStory.keys();storyGenreIte.hasNext();) {
							String storyGenreHashId = storyGenreIte.next();
							extraGenreKeyList.add(storyGenreHashId);
						}
						Collections.sort(extraGenreKeyList);

						// ジャンルID毎の相当ループ
						for(int inc = 0; inc < length; inc++) {
							// The first genre with a non-null object in sorted key order is the
							// only one used. The method returns true right after it.
							appliListStory[inc] = selectDataStory.optJSONObject(extraGenreKeyList.get(inc));
							if(appliListStory[inc] != null) {
								// 購入済シナリオ判定設定
								appliGenreStoryList[inc] = appliListStory[inc].optJSONObject("story_list");
								// ストーリーIDのキーを取得して昇順に並べる
								final List<String> extraGenreKeyStoryList = new ArrayList<String>(length);
								for(Iterator<String> extraGenreStoryIte = appliGenreStoryList[inc].keys();extraGenreStoryIte.hasNext();) {
									String storyGenreStoryHashId = extraGenreStoryIte.next();
									extraGenreKeyStoryList.add(storyGenreStoryHashId);
								}
								Collections.sort(extraGenreKeyStoryList);

								// ストーリーID毎の相当ループ
								int sLength = extraGenreKeyStoryList.size();
								// Each story in that genre writes the same inherited fields, so
								// the values kept are those of the last story key in sorted order.
								for(int cnt = 0; cnt < sLength; cnt++) {
									selectSubDataStory = appliGenreStoryList[inc].optJSONObject(extraGenreKeyStoryList.get(cnt));
									if(selectSubDataStory != null) {
										setNowGStoryTypeId(Integer.parseInt(selectSubDataStory.getString("gstory_type_id")));
										setNowGenreId(Integer.parseInt(appliListStory[inc].getString("m_genre_id")));
										setPaymentFlag(Integer.parseInt(selectSubDataStory.getString("payment_flag")));
										setBuyButtonImageName(selectSubDataStory.getString("story_buy_image_file_name"));
										// Any non-zero buy_flag makes the story buyable.
										setBuyFlag((selectSubDataStory.getInt("buy_flag") != 0) ? true : false);
										setBuyStoryScenarioId(selectSubDataStory.getString("scenario_id"));
										setBuyStoryProductNumber(selectSubDataStory.getString("product_number"));
										setBuyStoryItemId(selectSubDataStory.getString("item_id"));
										setFreeDisplayFlag(Integer.parseInt(selectSubDataStory.getString("free_display_flag")));
										setStorySaleFlag(Integer.parseInt(selectSubDataStory.getString("sale_flag")));
									}
								}
								// 最初に存在したジャンルのみ反映
								return true;
							}
						}
					}
				}
				// Reached when there was no decoded result, no story object, or no genre object.
				// All of these count as success.
				succeededFlag = true;
			}catch (UnsupportedEncodingException e) {
				// ログの出力
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (JSONException e) {
				// ログの出力
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			return succeededFlag;
		}

		/**
		 * ダイアログ呼出。
		 *
		 */
		protected void callDialog(Integer value){
			// These are the fetch-side dialogs, owned by getActivity(). Retry uses
			// AppliRetryDialogOnClickListener, and the three error kinds share
			// AppliErrorDialogOnClickListener.
			switch(value){
			case DIALOG_CONNECT_RETRY:
				// 再試行
				DialogInterface.OnClickListener listener = new AppliRetryDialogOnClickListener();
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, listener);
				break;
			case DIALOG_CONNECT_ERROR:
				// 接続エラー
				DialogInterface.OnClickListener cListener = new AppliErrorDialogOnClickListener();
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK, cListener);
				break;
			case DIALOG_APPLI_ERROR:
				// アプリケーション内エラー
				DialogInterface.OnClickListener aListener = new AppliErrorDialogOnClickListener();
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK, aListener);
				break;
			case DIALOG_DATA_ERROR:
				// データ障害
				DialogInterface.OnClickListener dListener = new AppliErrorDialogOnClickListener();
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK, dListener);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * ストーリー紹介 DB書き込み
	 *
	 */
	private class AsyncConnectWrittingDbDebug extends AsyncTask<Void, Void, Void> {
		/**
		 * 処理前動作。
		 *
		 */
		@Override
		protected void onPreExecute() {
			// Nothing is prepared before the request. Only trace logs are written.
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPreExecute：START");
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPreExecute：END");
		}

		/**
		 * 非同期通信処理
		 *
		 */
		@Override
		protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "doInBackground：START");

			// リクエストURL作成
			StringBuffer request = new StringBuffer();
			// The uid and product number pairs are appended directly after the base constant, so
			// any query separator has to come from that constant.
			request.append(define.url_comfirm_ggl_receipt_finish);
			request.append("dlap_uid=");
			request.append(ApiPreferences.loadAplUid(getApplicationContext()));
			request.append("&product_number=");
			request.append(getBuyStoryProductNumber());
			// A request failure is only logged. onPostExecute still runs and opens the Unity
			// screen.
			try {
				// Http通信(非表示)実施
				ApiConnectMgr.httpGetData(request.toString(), false, 0);
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "doInBackground：END");
			return null;
		}

		/**
		 * 上記関数制御中に随時呼出し。
		 *
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onProgressUpdate：START");
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onProgressUpdate：END");
		}

		/**
		 * 非同期通信後動作。
		 *
		 */
		@Override
		protected void onPostExecute(Void unused) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPostExecute：START");

			// データ通信終了後、ユニティ画面へ遷移
			Intent newIntent = ViewEnum.UNITY.getIntent(getApplicationContext());

			// ストーリータイプID
			newIntent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			// 選択ストーリー(シナリオ)ID
			newIntent.putExtra("put_extra_scenario_id", Integer.parseInt(getBuyStoryScenarioId()));

			// 画面遷移
			// メニュー画面BGM停止要求
			ApiMediaMgr.stopMenuModeBGM();
			// Opens Unity with the same extras as the paid branch of moveNextActivity, but does
			// not save the story type to preferences.
			startActivity(newIntent);
			// アクティビティ終了
			finish();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：" + "onPostExecute：END");
		}
	}

	/**
	 * Setting appliEndFlag first makes any later onProgressUpdate or onPostExecute of the fetch
	 * task skip its dialog and the WebView.
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// フラグ設定
		appliEndFlag = true;
		this.finish();
		dialog.dismiss();
	}

	/**
	 * BUTTON1 counts a connection retry and clears the inherited dialogWaitFlag. BUTTON2 marks the
	 * app as ending and exits through finishByError.
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		// フラグ設定
		if(DialogInterface.BUTTON1 == which){
			// 再接続
			connectRetryCount++;
			dialogWaitFlag = false;
		}else if(DialogInterface.BUTTON2 == which){
			// フラグ設定
			appliEndFlag = true;
			// エラー終了
			finishByError();
		}
		// The dialog is dismissed for every button, including ones that match neither branch.
		dialog.dismiss();
	}
}
