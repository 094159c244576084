/*
 * Drives a story introduction screen: it reads the story's state from the launching intent,
 * refreshes that state from the server when needed, then loads an introduction page into a
 * WebView, and wires the back, buy, free-read and bundle buttons only after a page finishes. When
 * the intent carries no buy-button image name, AsyncConnectStorySelect fetches the season's
 * character and story JSON on a background thread. readCallBackData then copies the current
 * story's purchase values into the inherited setters, and an already-paid story skips straight to
 * the chapter screen. Page-load failures and fetch failures each get their own retry dialogs and
 * separate counters. Clicks go through moveNextActivity, which builds the target screen's intent
 * from the same inherited getters and closes this activity.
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
import android.widget.ImageView;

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
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncSetItem;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <PRE>
 * ストーリー紹介画面のActivityクラス.
 * </PRE>
 */
public class ViewStoryIntroductionSeason extends VLViewStoryIntroductionActivity {

	/**
	 * Prefixes the trace log lines of the WebView callbacks and of the lifecycle callbacks of both
	 * async tasks.
	 */
	private static final String VIEW_NAME = "ストーリー紹介画面"; //$NON-NLS-1$

	/**
	 * Both listeners are filled in initSetting from the inherited getters, attached in
	 * initScreenDrawable only to buttons that are shown and usable, and set back to null in
	 * finishActivity.
	 */
	private View.OnTouchListener buttonOnTouchListener = null;
	private View.OnClickListener buttonOnClickListener = null;
	/**
	 * Always this activity, set first thing in initActivity; the inner callDialog of
	 * AsyncConnectStorySelect reads it through getActivity() to own its dialogs.
	 */
	private Activity mainActivity = null;

	/**
	 * メニューに戻るボタン.
	 */
	private ImageButton buttonReturnStoryIntro = null;
	
	/**
	 * 購入ボタン.
	 */
	private ImageButton buttonBuyStory = null;
		
	/**
	 * 試し読みボタン.
	 */
	private ImageButton buttonReadFree = null;

	/**
	 * Next 特典のイメージ.
	 */
	private ImageView imageNext = null;
	
	/**
	 * セット商品ボタン.
	 */
	private ImageButton buttonBundle = null;

	/**
	 * ストーリー紹介画面 タイトル WEBViewオブジェクト.
	 */
	private WebView storyIntroWebView = null;

	/**
	 * リトライ回数.
	 */
	private int connectRetryCount = 0;

	/**
	 * WebリトライCount.
	 */
	private int webReadRetryCount = 0;

	/**
	 * Web画面描画フラグ.
	 */
	private boolean webDisplayFlag = true;

	/**
	 * Web画面描画fail画面表示フラグ.
	 */
	private boolean webLoadFailedFlag = true;

	/**
	 * データを取得しなおすかどうかのフラグ.
	 */
	private boolean dataDownloadedFlag = false;

	/**
	 * 購入済みフラグ.
	 */
	private boolean purchaseFlag = false;

	/**
	 * セール時の購入ボタン画像ファイル名のフォーマット.
	 */
	private static final String buyButtonSale = "button_buy_sale_g%02d.png"; //$NON-NLS-1$

	/**
	 * Delegates to initActivity, which decides between fetching data and loading the WebView.
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		this.initActivity();
	}

	/**
	 * Releases the buttons and the WebView through finishActivity.
	 */
	@Override
	public void destroy() {
		this.finishActivity();
	}

	@Override
	public void touchAction(View v, MotionEvent action) {
		// Gives press feedback: on ACTION_DOWN the button's image is replaced with the pressed
		// version from ApiCreateWiget.getOnButton, and on ACTION_UP or ACTION_CANCEL the normal
		// image is restored. A view that is not an ImageButton leaves button null and matches no
		// branch.
		ImageButton button = null;
		if (v instanceof ImageButton) {
			button = (ImageButton) v;
		}
		// The back and free-read buttons use bundled drawables, so both the pressed and the normal
		// state are rebuilt from the same resource.
		if (v == this.buttonReturnStoryIntro && button != null && button.getDrawable() != null) {
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(
						getApplicationContext(), R.drawable.button_back));
				button.setImageBitmap(onBitmap);
			} else if (action.getAction() == MotionEvent.ACTION_UP || action.getAction() == MotionEvent.ACTION_CANCEL) {
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_back);
				button.setImageBitmap(normalBitmap);
			}
		/**
		 * 購入ボタン
		 */
		} else if (v == this.buttonBuyStory && button != null && button.getDrawable() != null) {
			// The buy button's image comes from a downloaded file, so the pressed state is derived
			// from whatever bitmap is currently shown.
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				BitmapDrawable bd = (BitmapDrawable)button.getDrawable();
				Bitmap onBitmap = null;
				if (bd != null) {
					onBitmap = bd.getBitmap();
					if (onBitmap != null) {
						button.setImageBitmap(ApiCreateWiget.getOnButton(onBitmap));
					}
				}
			} else if (action.getAction() == MotionEvent.ACTION_UP || action.getAction() == MotionEvent.ACTION_CANCEL) {
				// The normal image is restored from the file rather than a resource; the touch
				// listener is attached only when isBuyFlag() is true, so the plain image, not the
				// not-buyable variant, is the one to restore.
				byte[] imgData = null;
				String fileName;
				// During a sale the file name is built from the genre id, e.g. genre 3 gives
				// button_buy_sale_g03.png; Locale.US keeps the digits ASCII.
				if (this.getStorySaleFlag() == 1){
					fileName = String.format(Locale.US, buyButtonSale, this.getNowGenreId());
				} else{
					fileName = this.getBuyButtonImageName();
				}
				// A read failure is only logged, and the button then keeps the pressed image.
				try {
					imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					//画像表示はエラーダイアログなしの表示だけ行う
				}
				if (imgData != null) {
					this.buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
				}
			}
		/**
		 * 試し読みボタン
		 */
		} else if (v == this.buttonReadFree && button != null && button.getDrawable() != null) {
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(
						getApplicationContext(), R.drawable.button_free));
				button.setImageBitmap(onBitmap);
			} else if (action.getAction() == MotionEvent.ACTION_UP || action.getAction() == MotionEvent.ACTION_CANCEL) {
				Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_free);
				button.setImageBitmap(normalBitmap);
			}
		/**
		 * セット商品ボタン
		 */
		} else if (v == this.buttonBundle && button != null && button.getDrawable() != null) {
			// Same press handling as the buy button.
			if (action.getAction() == MotionEvent.ACTION_DOWN) {
				BitmapDrawable bd = (BitmapDrawable)button.getDrawable();
				Bitmap onBitmap = null;
				if (bd != null) {
					onBitmap = bd.getBitmap();
					if (onBitmap != null) {
						button.setImageBitmap(ApiCreateWiget.getOnButton(onBitmap));
					}
				}
			} else if (action.getAction() == MotionEvent.ACTION_UP || action.getAction() == MotionEvent.ACTION_CANCEL) {
				byte[] imgData = null;
				// The restore image is the same FuncSetItem file that initScreenDrawable loads.
				String fileName = FuncSetItem.getButtonSetItemFileName();
				try {		
				imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					//画像表示はエラーダイアログなしの表示だけ行う
				}
				if (imgData != null) {
					this.buttonBundle.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
				}
			}
		}
	}

	@Override
	public void clickAction(View v) {
		// All clicks go through moveNextActivity, which switches on the view id.
		this.moveNextActivity(v);
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected int getLayoutId() {
		// Layout that provides every view id looked up in initScreenDrawable and activateWebView.
		return R.layout.view_dl_stroy_intro_season;
	}

	@Override
	protected void initActivity() {
		// Must come before anything that shows dialogs through getActivity().
		setActivity(this);
		// Reads the intent extras first, because dataDownloadedFlag is only decided there.
		this.initSetting();

		// True when the intent carried a null or empty buy-button image name, meaning the purchase
		// values must be fetched; with no extras at all the flag stays false and the WebView loads
		// directly.
		if (this.dataDownloadedFlag) {
			ApiTraceLog.LogD(this.getApplicationContext(),"データ取得しなおし"); //$NON-NLS-1$
			/**
			 * 購入ボタン画像名を受け取っていない場合はデータを取得しなおす.
			 */
			AsyncConnectStorySelect connectFp = new AsyncConnectStorySelect();
			// Runs the fetch off the UI thread; its onPostExecute either jumps to the chapter
			// screen or calls activateWebView.
			connectFp.execute();
		} else  {
			ApiTraceLog.LogD(this.getApplicationContext(),"WebView起動"); //$NON-NLS-1$
			// Buttons are wired later, in onPageFinished, not here.
			activateWebView();
		}
	}

	@Override
	protected void finishActivity() {
		// Each view is cleaned and its field nulled, so after teardown the identity checks in
		// touchAction no longer match any view.
		ApiUtility.cleanupView(this.buttonReturnStoryIntro);
		this.buttonReturnStoryIntro = null;
		ApiUtility.cleanupView(this.buttonReadFree);
		this.buttonReadFree = null;
		ApiUtility.cleanupView(this.buttonBuyStory);
		this.buttonBuyStory = null;
		ApiUtility.cleanupView(this.buttonBundle);
		this.buttonBundle = null;
		this.buttonOnTouchListener = null;
		this.buttonOnClickListener = null;
		// The WebView is null when it was never created, e.g. when the fetch path ended before
		// activateWebView ran.
		if(null != this.storyIntroWebView) {
			unregisterForContextMenu(this.storyIntroWebView);
			ApiUtility.cleanupView(this.storyIntroWebView);
			this.storyIntroWebView = null;
		}
		System.gc();
	}

	/**
	 * クリックイベントに対応する画面へ遷移.
	 *
	 * @param v クリックされたView
	 */
	protected void moveNextActivity(View v) {

		// Non-clickable views are ignored. Each case plays a sound effect (a failure is only
		// logged) and builds the intent for the target screen from the inherited getters; after
		// the switch this activity starts it and finishes itself.
		if(v.isClickable()) {

			Intent intent = null;

			switch (v.getId()) {

			case R.id.buttonReturnStoryIntro:

				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02" );// ボタンSE //$NON-NLS-1$
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}

				// Back carries the season, genre and story type ids to the character selection
				// screen.
				intent = ViewEnum.CHARACTER_SELECT.getIntent(getApplicationContext());
				//travel値の受け渡し
				intent.putExtra("put_extra_season_id", getNowSeasonId()); //$NON-NLS-1$
				intent.putExtra("put_extra_genre_id", getNowGenreId()); //$NON-NLS-1$
				intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId()); //$NON-NLS-1$
				break;

			case R.id.buttonBuyStory:

				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01" );// ボタンSE //$NON-NLS-1$
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}

				// The billing screen receives the full purchase state, including the sale flag and
				// the bundle display flag, and the menu BGM is stopped before leaving.
				intent = ViewEnum.BILLING.getIntent(getApplicationContext());
				// 引数を用意する
				intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId()); //$NON-NLS-1$
				intent.putExtra("put_extra_product_number", getBuyStoryProductNumber()); //$NON-NLS-1$
				intent.putExtra("put_extra_item_id", getBuyStoryItemId()); //$NON-NLS-1$
				intent.putExtra("put_extra_season_id", getNowSeasonId()); //$NON-NLS-1$
				intent.putExtra("put_extra_genre_id", getNowGenreId()); //$NON-NLS-1$
				intent.putExtra("put_extra_buy_button", getBuyButtonImageName()); //$NON-NLS-1$

				intent.putExtra("put_extra_buy_flag", isBuyFlag()); //$NON-NLS-1$
				intent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag()); //$NON-NLS-1$
				// セット商品購入ボタンをBilling画面に持っていく値
				intent.putExtra("put_extra_set_item_display_flag", getSetItemDisplayFlag()); //$NON-NLS-1$
				intent.putExtra("put_extra_sale_flag",getStorySaleFlag()); //$NON-NLS-1$

				ApiMediaMgr.stopMenuModeBGM();
				break;

			case R.id.buttonReadFree:

				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01" );// ボタンSE //$NON-NLS-1$
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}

				// Free reading opens the chapter screen with the app uid from preferences plus the
				// season and story type ids.
				intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
				// 引数を用意する
				intent.putExtra("put_extra_dlap_uid", ApiPreferences.loadAplUid(getApplicationContext())); //$NON-NLS-1$
				intent.putExtra("put_extra_season_id", getNowSeasonId()); //$NON-NLS-1$
				intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId()); //$NON-NLS-1$

				break;
			case R.id.buttonBundle:
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01" );// ボタンSE //$NON-NLS-1$
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				// The bundle path stores the current story values in FuncSetItem and then, in that
				// order, takes the intent from FuncSetItem.getSetItemIntentData.
				FuncSetItem.setStoryIntentData(this.getApplicationContext(),getNowSeasonId(),getNowGStoryTypeId(),getBuyButtonImageName()
						,isBuyFlag(),getBuyStoryProductNumber(),getBuyStoryItemId(),getFreeDisplayFlag(),getSetItemDisplayFlag(), getStorySaleFlag());
				
				intent = FuncSetItem.getSetItemIntentData(); 
				break;
			default:

				break;
			}
			this.startActivity(intent);
			this.finish();
		}
	}

	/**
	 * 各種初期化用メソッド.
	 */
	protected void initSetting() {

		// Listeners are fetched here but only attached in initScreenDrawable.
		buttonOnTouchListener = this.getButtonOnTouchListener();
		buttonOnClickListener = this.getButtonOnClickListener();

		// Missing int and string extras read as 0 and null, and the buy flag defaults to false.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.setNowSeasonId(extras.getInt("put_extra_season_id")); //$NON-NLS-1$
			this.setNowGenreId(extras.getInt("put_extra_genre_id")); //$NON-NLS-1$
			this.setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id")); //$NON-NLS-1$
			
			// A null or empty name marks the data as incomplete and sends initActivity down the
			// fetch path; the name is still stored as received, and readCallBackData overwrites it
			// for an unpaid story.
			String buyButtonImageName = extras.getString("put_extra_buy_button"); //$NON-NLS-1$
			if (buyButtonImageName == null || "".equals(buyButtonImageName)){ //$NON-NLS-1$
				this.dataDownloadedFlag = true;
			}				
			
			this.setBuyButtonImageName(buyButtonImageName);
			this.setBuyFlag(extras.getBoolean("put_extra_buy_flag",false)); //$NON-NLS-1$
			this.setBuyStoryProductNumber(extras.getString("put_extra_product_number"));	//$NON-NLS-1$
			this.setBuyStoryItemId(extras.getString("put_extra_item_id"));	//$NON-NLS-1$
			this.setFreeDisplayFlag(extras.getInt("put_extra_free_display_flag",0)); //$NON-NLS-1$
			this.setNowSeasonCharaId(extras.getInt("put_extra_season_chara_id",0)); //$NON-NLS-1$
			this.setBuyPromotionFlag(extras.getInt("put_extra_buy_promotion_image_flag",0)); //$NON-NLS-1$
			this.setSetItemDisplayFlag(extras.getInt("put_extra_set_item_display_flag",0)); //$NON-NLS-1$
			this.setStorySaleFlag(extras.getInt("put_extra_sale_flag",0)); //$NON-NLS-1$
		}
	}

	/**
	 * Called from onPageFinished each time a page finishes while webDisplayFlag is true, so it can
	 * run more than once per visit; each run looks the views up again and reloads images from the
	 * current purchase state.
	 */
	protected void initScreenDrawable() {
		
		// Back is always visible and active.
		this.buttonReturnStoryIntro = (ImageButton) findViewById(R.id.buttonReturnStoryIntro);
		this.buttonReturnStoryIntro.setOnClickListener(this.buttonOnClickListener);
		this.buttonReturnStoryIntro.setOnTouchListener(this.buttonOnTouchListener);
		this.buttonReturnStoryIntro.setVisibility(View.VISIBLE);

		this.buttonReadFree = (ImageButton) findViewById(R.id.buttonReadFree);
		// Free reading is shown only when the flag is exactly 1; otherwise its image and both
		// listeners are cleared, so the drawable check in touchAction and click handling both skip
		// it.
		if (this.getFreeDisplayFlag() == 1){
			this.buttonReadFree.setOnClickListener(this.buttonOnClickListener);
			this.buttonReadFree.setOnTouchListener(this.buttonOnTouchListener);
			this.buttonReadFree.setVisibility(View.VISIBLE);
		} else{
			this.buttonReadFree.setImageBitmap(null);
			this.buttonReadFree.setOnClickListener(null);
			this.buttonReadFree.setOnTouchListener(null);
			this.buttonReadFree.setVisibility(View.INVISIBLE);
		}
		
		this.buttonBundle = (ImageButton) findViewById(R.id.buttonBundle);
		// Any positive set item display flag shows the bundle button; if its image file cannot be
		// read, the current image stays but the button is still enabled.
		if (this.getSetItemDisplayFlag() > 0) {
			byte[] imgDataBundle = null;
			String fileNameBundle = FuncSetItem.getButtonSetItemFileName();
			/**
			 * セット商品ボタンの画像ファイルを取得する。
			 */
			try {		
				imgDataBundle = ApiBitmapByte.loadFileData(getApplicationContext(), fileNameBundle);
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
				//画像表示はエラーダイアログなしの表示だけ行う
			}
	
			if (imgDataBundle != null) {
				this.buttonBundle.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgDataBundle));
			}
			this.buttonBundle.setOnClickListener(this.buttonOnClickListener);
			this.buttonBundle.setOnTouchListener(this.buttonOnTouchListener);
			this.buttonBundle.setVisibility(View.VISIBLE);
		} else {
			this.buttonBundle.setImageBitmap(null);
			this.buttonBundle.setOnClickListener(null);
			this.buttonBundle.setOnTouchListener(null);
			this.buttonBundle.setVisibility(View.INVISIBLE);
		}
		
		this.imageNext = (ImageView) findViewById(R.id.imageNext);
		// The Next promotion image is shown only when the promotion flag is exactly 1.
		if (this.getBuyPromotionFlag() == 1) {
			this.imageNext.setVisibility(View.VISIBLE);
		} else {
			this.imageNext.setVisibility(View.INVISIBLE);
		}
		
		this.buttonBuyStory = (ImageButton) findViewById(R.id.buttonBuyStory);
		byte[] imgData = null;
		String fileName;
		// The sale image is used, per genre, only when the sale flag is exactly 1; otherwise the
		// image name received or fetched is used.
		if (this.getStorySaleFlag() == 1){
		/**
		 * セール中はジャンルごとのセール用購入ボタン画像を使う。
		 */
			fileName = String.format(Locale.US, buyButtonSale, this.getNowGenreId());
		} else{
		/**
		 * 通常の購入ボタン画像を使う。
		 */
			fileName = this.getBuyButtonImageName();
		}
		try {
			imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
		} catch (IOException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
			//画像表示はエラーダイアログなしの表示だけ行う
		}

		// If the file cannot be read, the buy button keeps its existing image.
		if (imgData != null) {
			// A story that cannot be bought gets the not-buyable variant from
			// ApiCreateWiget.getNotBuyButton.
			if (isBuyFlag()) {
				this.buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
			} else {
				/**
				 * 購入できない時は購入不可用の画像にする。
				 */
				this.buttonBuyStory.setImageBitmap(ApiCreateWiget.getNotBuyButton(ApiBitmapByte.getBitmapFromByte(imgData)));
			}
		}
		// Listeners are attached only when buying is allowed, so a not-buyable button gets no
		// touch or click handling from this run.
		if (isBuyFlag()) {
			this.buttonBuyStory.setOnClickListener(this.buttonOnClickListener);
			this.buttonBuyStory.setOnTouchListener(this.buttonOnTouchListener);
		}

	}

	/**
	 * ストーリー紹介画面 世代、章、話のURLをロードさせる.
	 */
	@SuppressLint("SetJavaScriptEnabled")
    protected void activateWebView() {

		// ストーリー紹介画面 タイトル WEBViewにURLをロードさせる準備.
		this.storyIntroWebView =  createDefaultSettingWebView(R.id.storyIntroWebView);
		// The custom client keeps link navigation inside this WebView and drives the indicator and
		// the retry dialogs.
		this.storyIntroWebView.setWebViewClient(createWebViewClient());

		// The template is filled with the story type id first and the season id second; this order
		// must match the placeholders in define.url_story_intro.
		String newsUrl =String.format( define.url_story_intro, this.getNowGStoryTypeId(), this.getNowSeasonId());
		this.storyIntroWebView.loadUrl(newsUrl);
	}

	/**
	 * WebViewClientオブジェクト生成
	 *
	 * @return WebViewClient
	 */
	private WebViewClient createWebViewClient() {

		// webDisplayFlag and webLoadFailedFlag together decide whether a finished load reveals the
		// page. Both start true, so the first load shows. An error sets display false and failed
		// true; a retry clears failed, so the next onPageStarted turns display back on.
		return new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				// Plays the effect for the link, loads the link in this same WebView and returns
				// true, so the WebView does not handle the URL itself.
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：shouldOverrideUrlLoading：START"); //$NON-NLS-1$
				// 効果音.
				startSE(urlStr);

				// リンク先へ遷移.
				storyIntroWebView.loadUrl(urlStr);
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：shouldOverrideUrlLoading：END"); //$NON-NLS-1$
				return true;
			}


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The indicator is raised on every page start but lowered in onPageFinished only
				// when the page is to be shown, so after an error it stays up until a dialog
				// button is pressed.
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onPageStarted：START"); //$NON-NLS-1$

				// プログレスダイアログ起動.
				setIndicator();

				// webLoadFailedFlag is false only from a retry until the next error, so this
				// re-enables display for retried loads; on the first load display is already true.
				if (!webLoadFailedFlag) {
					// 表示をONにする.
					webDisplayFlag = true;
				}

				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onPageStarted：END"); //$NON-NLS-1$
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onPageFinished：START"); //$NON-NLS-1$
				// After an error, display is false, so a failing page neither shows nor lowers the
				// indicator; the retry or error dialog handles that.
				if (webDisplayFlag) {
					// Webを表示させる.
					if (storyIntroWebView != null) {
						storyIntroWebView.setVisibility(View.VISIBLE);
						// Buttons are wired, or wired again, only once a page has been displayed.
						initScreenDrawable();
					}
					// プログレスダイアログ終了.
					removeIndicator();
				}
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onPageFinished：END"); //$NON-NLS-1$
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Hides the page, then shows the retry dialog while webReadRetryCount is below 5.
				// Each Yes adds one, so failures one to five offer a retry and the sixth shows the
				// error dialog.
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onReceivedError：START"); //$NON-NLS-1$
				// Webを非表示にする.
				storyIntroWebView.setVisibility(View.INVISIBLE);

				// 表示をOFFにする.
				webLoadFailedFlag = true;
				webDisplayFlag = false;

				if (webReadRetryCount < 5) {
					// リトライダイアログ表示.
					callDialog(DIALOG_CONNECT_RETRY, failingUrl);
				} else {
					// エラーダイアログ表示.
					callDialog(DIALOG_CONNECT_ERROR, failingUrl);
				}
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onReceivedError：END"); //$NON-NLS-1$
			}
		};
	}


	/**
	 * アプリケーションで使用するダイアログを表示.
	 *
	 * @param value
	 */
	protected void callDialog(Integer value, String url) {
		// Dialogs for WebView failures; the retry listener keeps the failing URL so it can reload
		// it. Other values do nothing.
		switch (value) {
		case DIALOG_CONNECT_RETRY:
			/* リトライダイアログ(はい,いいえ) */
			ApiCreateDialog.showTwoButtonDialog(this,
					define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO,
					new WebRetryDialogOnClickListener(url));
			break;
		case DIALOG_CONNECT_ERROR:
			/* 接続エラーダイアログ(OK) */
			ApiCreateDialog.showOneButtonDialog(this,
					define.CONNECT_ERROR, define.COMMON_OK,
					new WebErrorDialogOnClickListener());

			break;
		default:
			break;
		}
	}
	
	/**
	 * 購入完了をサーバーへ通知するAsyncTaskを起動する.
	 */
	protected void connectDB() {
		// Starts the purchase-completion notification; its onPostExecute opens the chapter screen.
		AsyncConnectWrittingDbDebug task = new AsyncConnectWrittingDbDebug();
		task.execute();
	}

	/**
	 * メインActivityを設定する.
	 *
	 * @param activity メインActivity
	 */
	protected void setActivity(Activity activity){
		this.mainActivity = activity;
	}

	/**
	 * メインActivityを取得する.
	 *
	 * @return メインActivity
	 */
	protected Activity getActivity(){
		return this.mainActivity;
	}

	/*
	 * ##########################################################################################################################
	 * ##########################################################################################################################
	 * イベントリスナー内クラス定義エリア
	 * ##########################################################################################################################
	 * ##########################################################################################################################
	 */

    // 汎用のダイアログ定数
	private static final int DIALOG_CONNECT_RETRY = 1;
	/**
	 * These values travel through publishProgress to AsyncConnectStorySelect.callDialog and are
	 * also used by the outer callDialog, so they must stay distinct.
	 */
	private static final int DIALOG_CONNECT_ERROR = 2;
	private static final int DIALOG_APPLI_ERROR = 3;
	private static final int DIALOG_DATA_ERROR = 4;

	/**
	 * 購入完了をサーバーへ通知してチャプター画面へ遷移するAsyncTaskクラス.
	 */
	private class AsyncConnectWrittingDbDebug extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onPreExecute：START"); //$NON-NLS-1$
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onPreExecute：END"); //$NON-NLS-1$
		}
		
		@Override
		protected Void doInBackground(Void... value) {
			//購入完了をサーバーへ通知する
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：doInBackground：START"); //$NON-NLS-1$
			// Builds a GET URL from define.url_comfirm_ggl_receipt_finish followed by the dlap_uid
			// and product_number parameters.
			StringBuffer sb = new StringBuffer();
			sb.append(define.url_comfirm_ggl_receipt_finish);
			sb.append("dlap_uid="); //$NON-NLS-1$
			sb.append(ApiPreferences.loadAplUid(getApplicationContext()));
			sb.append("&product_number="); //$NON-NLS-1$
			sb.append(getBuyStoryProductNumber());
			// An IOException is only logged, so onPostExecute opens the chapter screen whether or
			// not the request succeeded.
			try {
				ApiConnectMgr.httpGetData(sb.toString(), false, 0);
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：doInBackground：END"); //$NON-NLS-1$
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onProgressUpdate：START"); //$NON-NLS-1$
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onProgressUpdate：END"); //$NON-NLS-1$
		}

		@Override
		protected void onPostExecute(Void value) {
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onPostExecute：START"); //$NON-NLS-1$
			
			// Opens the chapter screen with the season and story type ids, stops the menu BGM and
			// closes this screen.
			Intent intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
			// 引数を用意する

			intent.putExtra("put_extra_season_id", getNowSeasonId()); //$NON-NLS-1$
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId()); //$NON-NLS-1$
			
			//メニューのBGMを止める
			ApiMediaMgr.stopMenuModeBGM();
			startActivity(intent);
			finish();

			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onPostExecute：END"); //$NON-NLS-1$
		}
	}

	/**
	 * ストーリーセレクト画面 通信用非同期タスク.
	 */
	private class AsyncConnectStorySelect extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onPreExecute：START"); //$NON-NLS-1$
			// The indicator stays up through every retry until onPostExecute removes it.
			setIndicator();
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onPreExecute：END"); //$NON-NLS-1$
		}

		@Override
		protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：doInBackground：START"); //$NON-NLS-1$
			// Loops on the background thread until the data is read or a dialog ends the wait.
			getStorySelectConnectData();
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：doInBackground：END"); //$NON-NLS-1$
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onProgressUpdate：START"); //$NON-NLS-1$
			// onProgressUpdate runs on the UI thread, which is where the dialog is shown; nothing
			// is shown once appliEndFlag has been set by an end or a No action.
			if (!appliEndFlag) {
				callDialog(value[0]);
			}
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onProgressUpdate：END"); //$NON-NLS-1$
		}

		@Override
		protected void onPostExecute(Void value) {
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onPostExecute：START"); //$NON-NLS-1$
			// If the user already ended the screen, no navigation happens, but the indicator is
			// still removed below.
			if (!appliEndFlag) {

				//購入済みの場合はチャプター画面へ遷移する
				if (purchaseFlag) {
					// purchaseFlag is set by readCallBackData when payment_flag is 1; paid stories
					// skip the introduction and go straight to the chapter screen.
					Intent intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
					// 引数を用意する
					intent.putExtra("put_extra_season_id", getNowSeasonId()); //$NON-NLS-1$
					intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId()); //$NON-NLS-1$
					startActivity(intent);
					finish();
				} else {
					/**
					 * 未購入の場合はWebViewを起動する。
					 */
					activateWebView();
				}
			}
			removeIndicator();
			ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME +" ：onPostExecute：END"); //$NON-NLS-1$
		}

		/**
		 * キャラクターセレクト画面 通信処理.
		 */
		protected void getStorySelectConnectData() {
			ApiTraceLog.LogD(getApplicationContext(),"getStorySelectConnectData：START"); //$NON-NLS-1$

			// Each pass requests the data, reports any failure through publishProgress, then calls
			// the inherited waitDialog; a false return ends the method without data, and a true
			// one repeats the request. Only readable data breaks out of the loop.
			while (true) {
				try {

					// 通信.
					final byte[] callBackData = ApiDlGetListScenario.getCharacterSelectData(getApplicationContext(),
							String.valueOf(getNowSeasonId()), define.url_charactor_select);

					// A null response leads to the retry dialog while connectRetryCount is at most
					// 5, and to the error dialog once it reaches 6.
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(),"getStorySelectConnectData：GET DATA"); //$NON-NLS-1$
						// コールバックデータリード.
						if (this.readCallBackData(callBackData)) {
							ApiTraceLog.LogD(getApplicationContext(),"getStorySelectConnectData：RESOLVE DATA"); //$NON-NLS-1$
							break;
						} else {
							// Data that arrived but could not be read shows the app-data error
							// dialog.
							ApiTraceLog.LogD(getApplicationContext(),"getStorySelectConnectData：NOT RESOLVE DATA"); //$NON-NLS-1$
							// アプリ内のデータ異常エラーダイアログ出力.
							this.publishProgress(DIALOG_APPLI_ERROR);
						}
					} else {
						if (connectRetryCount > 5) {
							// エラーダイアログ表示.
							this.publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							// リトライダイアログ出力.
							this.publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch (JSONException e) {
					// 汎用のデータエラーを出力.
					this.publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(),e);
				} catch (Exception e) {
					// 汎用のデータエラーを出力.
					this.publishProgress(DIALOG_DATA_ERROR);
					FuncSendError.writeLog(getApplicationContext(),e);
				}
				// Reached after every failure; success breaks out before it.
				if (!waitDialog()) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(),"getStorySelectConnectData：END"); //$NON-NLS-1$
		}

	    /**
	     * サーバーから取得したJSONデータをマップに格納する.
	     *
	     * @param callBackData JSONデータ
	     * @return FALSE：失敗（アプリ内のデータ異常時のみ）  TRUE：成功
	     */
		protected boolean readCallBackData(byte[] callBackData) {
			// Starts true, so a null result from ApiCreateWiget.returnEncodingCode still counts as
			// success with nothing changed, and onPostExecute then loads the WebView. Any
			// exception, including a missing chara or story object, turns it to false.
			boolean result = true;
			try{

				JSONObject playData = ApiCreateWiget.returnEncodingCode(callBackData);
				if(playData != null) {

					// キャラクターselect全部
					JSONObject selectDataChara = playData.optJSONObject("chara"); //$NON-NLS-1$
					if(selectDataChara == null){
						throw new IllegalStateException("selectDataChara not found."); //$NON-NLS-1$
					}

					// ストーリーselect全部
					JSONObject selectDataStory = playData.optJSONObject("story"); //$NON-NLS-1$
					if(selectDataStory == null){
						throw new IllegalStateException("selectDataStory not found."); //$NON-NLS-1$
					}

					// キャラクターselect全部
					int selectDataCharaLength = selectDataChara.length();
					// Character ids from chara are collected and sorted as strings, so "10" sorts
					// before "9"; the story loop walks them in that order.
					Iterator<String> charaIte = selectDataChara.keys();
					List<String> seasonCharaIdList = new ArrayList<String>(selectDataCharaLength);
					String key;
					while (charaIte.hasNext()) {
						key = (String) charaIte.next();
						seasonCharaIdList.add(key);
					}
					Collections.sort(seasonCharaIdList);

					/**
					 * 共通
					 */
					// ストーリーselect全部
					int selectDataStoryLength = selectDataStory.length();
					// Story keys are collected and sorted as strings in the same way.
					Iterator<String> storyGenreIte = selectDataStory.keys();
					List<String> storyGenreKeyList = new ArrayList<String>(selectDataStoryLength);
					String storyGenreKey;
					while (storyGenreIte.hasNext()) {
						storyGenreKey = (String) storyGenreIte.next();
						storyGenreKeyList.add(storyGenreKey);
					}
					Collections.sort(storyGenreKeyList);

					// ストーリー
					JSONObject appliListStory[] = null;
					JSONObject appliSubListStory[] = null;

					// ストーリーマップ
					Map<String, String> storyGenreId = null;
					Map<String, String> storyMappingGenre = null;
					Map<String, String> storyDisplayFlag = null;
					Map<String, String> storyGstoryTypeId = null;
					Map<String, String> storyPaymentFlag = null;
					Map<String, String> storyBuyImageFileName = null;
					Map<String, Boolean> storyBuyFlag = null;
					Map<String, String> storyFreeFlag = null;
					Map<String, String> storyBuyProductNumber = null;
					Map<String, String> storyBuyItemId = null;
					Map<String, String> storySaleFlag = null;

					try {
						//初期設定
						String saveMapkey = ""; //$NON-NLS-1$
						String savecharaKey = ""; //$NON-NLS-1$

						// データリード.
						appliListStory = new JSONObject[selectDataStoryLength];

						// LinkedHashMapを使って順序を保証する
						storyGenreId = new LinkedHashMap<String, String>();
						storyMappingGenre = new LinkedHashMap<String, String>();
						storyDisplayFlag = new LinkedHashMap<String, String>();
						storyGstoryTypeId = new LinkedHashMap<String, String>();
						storyPaymentFlag = new LinkedHashMap<String, String>();
						storyBuyImageFileName = new LinkedHashMap<String, String>();
						storyBuyFlag = new LinkedHashMap<String, Boolean>();
						storyFreeFlag = new LinkedHashMap<String, String>();
						storyBuyProductNumber = new LinkedHashMap<String, String>();
						storyBuyItemId = new LinkedHashMap<String, String>();
						// 半額フラグ
						storySaleFlag = new LinkedHashMap<String, String>();
						// Each story key's object maps character ids to per-story records, and
						// only the characters present under that key are read. Every record field
						// is read with getString or getInt, so a missing field throws and the
						// whole parse fails.
						for( int i = 0; i < selectDataStoryLength; i++) {
							// 世代、章、話キー取得
							storyGenreKey = (String) storyGenreKeyList.get(i);
							// ストーリーselectリスト　世代、章、話リスト取得
							appliListStory[i] = selectDataStory.optJSONObject(storyGenreKey);
							if (appliListStory[i] != null) {
								appliSubListStory = new JSONObject[selectDataCharaLength];
								String genreIdValue = appliListStory[i].getString("m_genre_id"); //$NON-NLS-1$
								storyGenreId.put(storyGenreKey
												, genreIdValue);
								// Reverse map from m_genre_id to story key; a later key with the
								// same genre id replaces an earlier one.
								storyMappingGenre.put(genreIdValue, storyGenreKey);

								List<String> charaList = new ArrayList<String>();

								for(int j = 0; j < selectDataCharaLength; j++) {
									// キャラクターIDキー取得
									key = seasonCharaIdList.get(j);
									// ストーリーselectリスト　キャラクターIDリスト取得
									appliSubListStory[j] = appliListStory[i].optJSONObject(key);

									if(appliSubListStory[j]!=null){

										// Entries are keyed as storyKey-charaId, e.g. story key 3
										// and character 12 give "3-12".
										StringBuffer sb = new StringBuffer();
										sb.append(storyGenreKey);
										sb.append("-"); //$NON-NLS-1$
										sb.append(key);
										String mapKey = sb.toString();

										charaList.add(key);
										// データリード　世代、章、キャラクター、ストーリーIDリスト
										storyDisplayFlag.put(mapKey
												, appliSubListStory[j].getString("display_flg")); //$NON-NLS-1$
										// 現在のストーリーのキーを保存
										String gStoryId = appliSubListStory[j].getString("gstory_type_id"); //$NON-NLS-1$
										// Remembers the record whose gstory_type_id matches the
										// current story. If several match, the last one in sort
										// order wins; if none match, saveMapkey stays empty.
										if(getNowGStoryTypeId() == Integer.valueOf(gStoryId)) {
											saveMapkey = mapKey;
											savecharaKey = key;
										}

										storyGstoryTypeId.put(mapKey
												, appliSubListStory[j].getString("gstory_type_id")); //$NON-NLS-1$

										storyPaymentFlag.put(mapKey
												, appliSubListStory[j].getString("payment_flag")); //$NON-NLS-1$
										storyBuyImageFileName.put(mapKey
												, appliSubListStory[j].getString("story_buy_image_file_name")); //$NON-NLS-1$
										//未購入時UI処理用
										storyBuyFlag.put(mapKey
												, appliSubListStory[j].getInt("buy_flag") != 0); //$NON-NLS-1$
										//試し読み表示フラグ
										storyFreeFlag.put(mapKey,appliSubListStory[j].getString("free_display_flag")); //$NON-NLS-1$
										//ストーリー用商品番号取得
										storyBuyProductNumber.put(mapKey,appliSubListStory[j].getString("product_number")); //$NON-NLS-1$
										//ストーリー用アイテムID取得
										storyBuyItemId.put(mapKey,appliSubListStory[j].getString("item_id")); //$NON-NLS-1$
										// 半額フラグ
										storySaleFlag.put(mapKey,appliSubListStory[j].getString("sale_flag")); //$NON-NLS-1$
									}
								}
							}
						}

						/**
						 * ジャンルID 8 のストーリーからセット商品のキーを求める
						 */
						FuncSetItem.setStoryItemKey(storyMappingGenre.get(String.valueOf(8)), savecharaKey);
						
						// FuncSetItem derives the bundle map key from the story key whose
						// m_genre_id is 8 and the current character key, then sets the bundle flag
						// from the display flags.
						String mapSetItemKey = FuncSetItem.getStoryItemKey();
					    FuncSetItem.setSetItemFlag(getApplicationContext(),getNowGenreId(),storyDisplayFlag,mapSetItemKey);
					    
						int SetItemFlag = FuncSetItem.getSetItemFlag();
						/**
						 * セット商品ボタンを表示する場合。
						 */
						if (SetItemFlag > 0) {		    		
							// When the flag is positive, the bundle story's values are stored in
							// FuncSetItem for the bundle button; parseInt throws if the key has no
							// entry, which fails the whole parse.
							FuncSetItem.setSetItemIntentData(getApplicationContext()
								, getNowSeasonId()
								, Integer.parseInt(storyGstoryTypeId.get(mapSetItemKey))
								, storyBuyImageFileName.get(mapSetItemKey)
								, storyBuyFlag.get(mapSetItemKey)
								, storyBuyProductNumber.get(mapSetItemKey)
								, storyBuyItemId.get(mapSetItemKey)
								, Integer.parseInt(storyFreeFlag.get(mapSetItemKey))
								, SetItemFlag
								, getStorySaleFlag());
						}
						
						//購入済みかどうかの判定
						int paymentFlag = Integer.parseInt(storyPaymentFlag.get(saveMapkey));
						// With no matching record, saveMapkey is empty, the lookup yields null and
						// parseInt throws, so the parse is reported as failed. A payment_flag of 1
						// marks the story as paid; any other value refreshes the buy button name,
						// buy flag, product number, item id, free-read, bundle and sale flags that
						// initScreenDrawable reads.
						if (paymentFlag == 1) {
							purchaseFlag = true;
						} else {
							//購入ボタン画像名を再設定
							setBuyButtonImageName(storyBuyImageFileName.get(saveMapkey));
							//購入状態変更
							setBuyFlag(storyBuyFlag.get(saveMapkey));
							//商品番号設定
							setBuyStoryProductNumber(storyBuyProductNumber.get(saveMapkey));
							//アイテムID設定
							setBuyStoryItemId(storyBuyItemId.get(saveMapkey));
							//試し読み表示ON/OFF
							setFreeDisplayFlag(Integer.valueOf(storyFreeFlag.get(saveMapkey)));
							// おまけ商品の購入ボタンがON/OFFのFlag
							setSetItemDisplayFlag(SetItemFlag);
							// 半額フラグ
							setStorySaleFlag(Integer.valueOf(storySaleFlag.get(saveMapkey)));
						}
					} catch (IllegalStateException e) {
						// Both catches log the error and report failure; the caller then shows the
						// app-data error dialog.
						result = false;
						FuncSendError.writeLog(getApplicationContext(),e);
					} catch (Exception e) {
						result = false;
						FuncSendError.writeLog(getApplicationContext(),e);
					}
				}
			} catch (Exception e) {
				// Missing chara or story objects are thrown before the inner try and are caught
				// here, as are decoding failures.
				result = false;
				FuncSendError.writeLog(getApplicationContext(),e);
			}
			return result;
		}

	    /**
	     * アプリケーションで使用するダイアログを表示.
	     *
	     * @param value
	     */
		protected void callDialog(Integer value) {
			// Dialogs for the fetch loop, owned by getActivity(); their button handling goes
			// through AppliRetryDialogOnClickListener and AppliErrorDialogOnClickListener.
			switch (value) {
			case DIALOG_CONNECT_RETRY:
				/* リトライダイアログ(はい,いいえ) */
				ApiCreateDialog.showTwoButtonDialog(getActivity(),
						define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO,
						new AppliRetryDialogOnClickListener());
				break;
			case DIALOG_CONNECT_ERROR:
				/* 接続エラーダイアログ(OK) */
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.CONNECT_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				/* アプリ内のデータ異常ダイアログ(OK) */
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.APPLI_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;

			case DIALOG_DATA_ERROR:
				/* データエラーダイアログ(OK) */
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.DATA_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			default:
				break;
			}
		}
	}

    // ##########################################################################################################################
    // ####################################################### ダイアログイベントリスナー #######################################################
    // ##########################################################################################################################

	/**
	 * Webリトライダイアログイベントリスナー.
	 */
	private class WebRetryDialogOnClickListener extends ApiDialogClickListener {

		/**
		 * The URL that failed, reloaded when Yes is pressed.
		 */
		private String retryUrl;

		private WebRetryDialogOnClickListener(String url) {
			retryUrl = url;
		}
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// The count goes up before the reload, so onReceivedError sees the new total; clearing
			// webLoadFailedFlag lets onPageStarted show the retried page.
			webReadRetryCount ++;
			webLoadFailedFlag = false;
			storyIntroWebView.loadUrl(retryUrl);
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			// No gives up: the indicator left up by the failed load is removed and the screen ends
			// through finishByError.
			removeIndicator();
			finishByError();
		}
	}

	/**
	 * Webエラーダイアログイベントリスナー.
	 */
	private class WebErrorDialogOnClickListener extends ApiDialogClickListener {

		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// OK on the error dialog ends the screen the same way; the negative handler is empty
			// because this dialog has one button.
			removeIndicator();
			finishByError();
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
		}
	}
	/**
	 * リトライダイアログ時にOK/キャンセルが押された場合に呼び出される.
	 * DialogInterface.OnClickListener
	 *
	 * @param dialog ダイアログインターフェイス
	 * @param which 押されたボタン
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		// Yes counts a fetch retry and clears dialogWaitFlag. No sets appliEndFlag, so the task's
		// UI callbacks skip dialogs and navigation, and then ends the screen through
		// finishByError. Either way the dialog is dismissed.
		if (DialogInterface.BUTTON_POSITIVE == which) {
			connectRetryCount++;
			dialogWaitFlag = false;
		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
			appliEndFlag = true;
			this.finishByError();
		}
		dialog.dismiss();
	}

	/**
	 * エラーダイアログ時にOKが押された場合に呼び出される.
	 * DialogInterface.OnClickListener
	 *
	 * @param dialog ダイアログインターフェイス
	 * @param which 押されたボタン
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// Setting appliEndFlag first stops onPostExecute from navigating after this finish.
		appliEndFlag = true;
		this.finish();
		dialog.dismiss();
	}
}
