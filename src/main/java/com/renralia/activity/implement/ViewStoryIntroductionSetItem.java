/*
 * Shows a story's set-item introduction page in a WebView and offers a button to buy the set item.
 * Launch extras fill the inherited story state; if they carry no buy-button image name, a
 * background task refetches the character and story lists first, then either jumps straight to the
 * chapter screen (already paid) or loads the page. The buttons are only built once the page
 * finishes loading, and load or fetch failures open retry or error dialogs that count attempts in
 * fields shared between the callbacks and the background loop. A separate task sends a
 * receipt-finish notice and then opens the chapter screen.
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
 * Screen behaviour comes from the lifecycle hooks of the inherited activity, which call create,
 * destroy, touchAction and clickAction; the buy and back flows lead to the billing, chapter or
 * stored story screens.
 */
public class ViewStoryIntroductionSetItem extends VLViewStoryIntroductionActivity {
	

    /**
     * Value returned by getViewName for the parent activity.
     */
    private static final String VIEW_NAME = "セットアイテム紹介画面";

    /**
     * Dialog codes shared by both callDialog methods; the web version handles only the first two,
     * the fetch task handles all four.
     */
    private static final int DIALOG_CONNECT_RETRY = 1;
    private static final int DIALOG_CONNECT_ERROR = 2;
    private static final int DIALOG_APPLI_ERROR = 3;
    private static final int DIALOG_DATA_ERROR = 4;


    /**
     * Sale button file pattern; genre id 3 formats to "button_buy_sale_g03.png" and genre id 12 to
     * "button_buy_sale_g12.png".
     */
    private static final String buyButtonSale = "button_buy_sale_g%02d.png";


    /**
     * Static link to the screen, set when the buy confirmation opens and cleared in
     * finishActivity.
     */
    public static Activity saveActivity = null;
    
    /**
     * Fetched in initSetting and attached in initScreenDrawable, so initSetting must run first.
     */
    private View.OnTouchListener buttonOnTouchListener = null;
    private View.OnClickListener buttonOnClickListener = null;
    

    /**
     * Activity the fetch task uses as the parent for its dialogs; set just before the task starts.
     */
    private Activity mainActivity = null;
    
    //画面の初期化項目
    private ImageButton buttonReturnStoryIntro = null;
    /**
     * Only gets listeners when the buy flag is true, so a non-buyable button ignores touches and
     * clicks.
     */
    private ImageButton buttonBuyStory = null;
    
    /**
     * Released in finishActivity; touchAction uses local bitmaps of the same names instead.
     */
    protected Bitmap normalBitmap = null;
    protected Bitmap onBitmap = null;
    
    
    //WebView関連
    private WebView storyIntroWebView = null;
    /**
     * Raised on each positive answer in appliRetryAction; once it exceeds 5, a failed fetch shows
     * the error dialog instead of the retry dialog.
     */
    private int connectRetryCount = 0;
    /**
     * Raised on each web retry; errors while it is below 5 offer a retry, so at most five reloads
     * are offered.
     */
    private int webReadRetryCount = 0;
    /**
     * Gates onPageFinished; an error clears it and onPageStarted sets it again only after a retry
     * has cleared webLoadFailedFlag.
     */
    private boolean webDisplayFlag = true;
    /**
     * Starts true, so onPageStarted leaves webDisplayFlag alone until a retry resets this flag.
     */
    private boolean webLoadFailedFlag = true;
    /**
     * Set in initSetting when the buy-button extra is null or empty; makes initActivity refetch
     * data before showing the page.
     */
    private boolean dataDownloadedFlag = false;
    /**
     * Set by readCallBackData when payment_flag is 1; onPostExecute then skips the page and opens
     * the chapter screen.
     */
    private boolean purchaseFlag = false;

	/**
	 * Startup delegates to initActivity.
	 */
	@Override
	public void create(final Bundle savedInstanceState) {
		initActivity();
	}

	/**
	 * Teardown releases views, bitmaps and the static link through finishActivity.
	 */
	@Override
	public void destroy() {
		finishActivity();
	}
	
    /**
     * Gives both image buttons pressed and released looks; only the back button and the buy button
     * react, and only when they already show a drawable.
     */
    @Override
    public void touchAction(final View v, final MotionEvent event) {
        final ImageButton btn;
        if(v instanceof ImageButton) {
            btn = (ImageButton) v;
        } else {
            btn = null;
        }
        // The back button rebuilds both states from the same resource each time, so nothing is
        // cached between touches.
        if(v == buttonReturnStoryIntro && btn != null && null != btn.getDrawable()) {
        	if(event.getAction() == MotionEvent.ACTION_DOWN) {
                final Bitmap onBitmap = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_back));
                btn.setImageBitmap(onBitmap);
            } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                final Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(),R.drawable.button_back);
                btn.setImageBitmap(normalBitmap);
            }
        } else if(v == buttonBuyStory && btn != null && null != btn.getDrawable()) {
            // On press the buy button darkens whatever bitmap it currently shows; the release
            // branch below restores it by reloading the file, because the pressed bitmap has
            // replaced the original.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                final BitmapDrawable bd = (BitmapDrawable) btn.getDrawable();
                if(null != bd) {
                    final Bitmap onBitmap = bd.getBitmap();
                    if(null != onBitmap) {
                        btn.setImageBitmap(ApiCreateWiget.getOnButton(onBitmap));
                    }
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            	// Chooses the same file name as initScreenDrawable (sale pattern when the sale
            	// flag is 1, otherwise the stored name), so the restored image matches the one
            	// first shown.
            	byte[] imgData = null;
            	String fileName = null;
            	if(getStorySaleFlag() == 1) {
            			fileName = String.format(Locale.US, buyButtonSale, getNowGenreId());
            	}
            	else {
            		fileName = getBuyButtonImageName();
            	}
        		// A read failure is logged and the button keeps its pressed image.
        		try {
            		imgData = ApiBitmapByte.loadFileData(getApplicationContext(),fileName);
            	} catch (final IOException e) {
            		FuncSendError.writeLog(getApplicationContext(),e);
            	}
            	if(null != imgData ) {
            		buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
            	}
            }
        }
    }

	/**
	 * Every click goes through moveNextActivity, which picks the action from the view id.
	 */
	@Override
	public void clickAction(final View v) {
		moveNextActivity(v);
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_story_intro_set_item;
	}

    /**
     * initSetting must run first because it decides dataDownloadedFlag from the launch extras.
     */
    @Override
    protected void initActivity(){
    	initSetting();
		//購入ボタンの情報がなければデータを取得しなおす
    	if(dataDownloadedFlag){
        	ApiTraceLog.LogD(getApplicationContext(), "データ取得しなおし");
        	// The fetch task's dialogs use getActivity, so the activity is stored before the task
        	// starts.
        	setActivity( this );
			AsyncConnectStorySelect connectStorySelect = new AsyncConnectStorySelect();
			connectStorySelect.execute();
    	}else{
        	ApiTraceLog.LogD(getApplicationContext(), "WebView起動");
    		//画面遷移処理
    		activateWebView();
    	}
    }
    
    /**
     * Drops references to views, bitmaps and listeners so the finished screen can be collected;
     * the WebView is unregistered from the context menu before it is cleaned up.
     */
    @Override
    protected void finishActivity(){
    	//レイアウトを解除
    	ApiUtility.cleanupView(buttonReturnStoryIntro);
    	buttonReturnStoryIntro = null;
    	ApiUtility.cleanupView(buttonBuyStory);
    	buttonBuyStory = null;
    	
    	ApiUtility.cleanupBitmap(onBitmap);
    	onBitmap = null;
    	ApiUtility.cleanupBitmap(normalBitmap);
    	normalBitmap = null;

    	buttonOnTouchListener = null;
    	buttonOnClickListener = null;
    	if(null != storyIntroWebView) {
        	//WebViewを解除
    		unregisterForContextMenu(storyIntroWebView);
    		ApiUtility.cleanupView(storyIntroWebView);
    		storyIntroWebView = null;
    	}
    	// Clearing the static link keeps it from holding this finished screen.
    	saveActivity = null;
    	System.gc();    	
    }
    
    /**
     * Back plays se_02 and moves to the stored story intent; buy plays se_01 and only opens a
     * confirmation, with TwoButtonDialogSetItemOnClickListener doing the navigation.
     */
    protected void moveNextActivity(final View v) {
    	// Views made non-clickable are ignored even when their listener fires.
    	if (!v.isClickable()) {
            return;
    	}
    	Intent intent = null;
    	switch (v.getId()) {
    	case R.id.buttonReturnStoryIntro:
        	try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			} catch (final IOException e) {
				FuncSendError.writeLog(getApplicationContext(),e);
			}
        	
        	// Story screen intent that readCallBackData, or earlier work, saved in FuncSetItem for
        	// the back button.
        	intent = FuncSetItem.getStoryIntentData();

            break;
        // A failure to play the sound effect is logged and does not stop the purchase prompt.
        case R.id.buttonBuyStory:
        	try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (final IOException e) {
				FuncSendError.writeLog(getApplicationContext(),e);
			}
			saveActivity = this;
			ApiCreateDialog.showTwoButtonDialog(ViewStoryIntroductionSetItem.this, define.BUYS_SET_ITEM_TITLE_MSG,
					define.COMMON_YES, define.COMMON_NO,new TwoButtonDialogSetItemOnClickListener(v));
           	// Return here keeps the screen open while the confirmation dialog is up; only the back
           	// branch reaches the start-and-finish below.
           	return;
    	}
       	this.startActivity(intent);
        this.finish();
    	}
    
   
    
    /**
     * Intentの受け渡し情報を取得
     */
    protected void initSetting(){
    	// Listeners must exist before initScreenDrawable attaches them.
    	buttonOnTouchListener = getButtonOnTouchListener();
    	buttonOnClickListener = getButtonOnClickListener();
        
        // Without extras every story field keeps its inherited value and dataDownloadedFlag stays
        // false.
        final Bundle extras = getIntent().getExtras();
        if(null != extras) {
        	setNowSeasonId(extras.getInt("put_extra_season_id"));
        	setNowGenreId(extras.getInt("put_extra_genre_id"));
        	setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id"));
        	final String buyButton = extras.getString("put_extra_buy_button");
        	// A missing or empty image name counts as "no buy data", which triggers the refetch in
        	// initActivity; the value is still stored as given.
        	if(buyButton == null || "".equals(buyButton)){
        		dataDownloadedFlag = true;
        	}
        	setBuyButtonImageName(buyButton);
        	// Missing keys default to false, null or 0, and getInt without a default also yields 0
        	// for the three ids above.
        	setBuyFlag(extras.getBoolean("put_extra_buy_flag", false));
        	setBuyStoryProductNumber(extras.getString("put_extra_product_number"));
        	setBuyStoryItemId(extras.getString("put_extra_item_id"));
        	setFreeDisplayFlag(extras.getInt("put_extra_free_display_flag",0));
        	setNowSeasonCharaId(extras.getInt("put_extra_season_chara_id",0));
        	setBuyPromotionFlag(extras.getInt("put_extra_buy_promotion_image_flag",0));
        	setSetItemDisplayFlag(extras.getInt("put_extra_set_item_display_flag",0));
        	setStorySaleFlag(extras.getInt("put_extra_sale_flag",0));
		}
    }
    
    /**
     * Runs from onPageFinished, so the buttons are looked up and wired each time a page finishes
     * while display is enabled.
     */
    protected void initScreenDrawable(){
    	//画像等の初期化処理
    	
    	//戻るボタン押下処理
    	buttonReturnStoryIntro = (ImageButton)findViewById(R.id.buttonReturnStoryIntro);
    	buttonReturnStoryIntro.setOnClickListener(buttonOnClickListener);
    	buttonReturnStoryIntro.setOnTouchListener(buttonOnTouchListener);
    	buttonReturnStoryIntro.setVisibility(View.VISIBLE);
    	
        //購入ボタン押下処理
    	buttonBuyStory = (ImageButton)findViewById(R.id.buttonBuyStory);
    	// The sale image replaces the stored name when the sale flag is 1, e.g. genre 5 gives
    	// "button_buy_sale_g05.png".
    	byte[] imgData = null;
    	String fileName = null;
    	//セール画像が設定されている場合
    	if(getStorySaleFlag() == 1) {
    			fileName = String.format(Locale.US, buyButtonSale, getNowGenreId());
    	}
    	else {
    		fileName =  getBuyButtonImageName();
    	}
    	try {
    		imgData = ApiBitmapByte.loadFileData(getApplicationContext(),fileName);
    	} catch (final IOException e) {
    		FuncSendError.writeLog(getApplicationContext(),e);
    	}
    	// Buyable stories show the image as loaded; others get the not-buy styling from
    	// ApiCreateWiget; with no image data the button keeps its layout image.
    	if(null != imgData) {
    		if(isBuyFlag()) {
                buttonBuyStory.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
    		}
    		else {
    			buttonBuyStory.setImageBitmap(ApiCreateWiget.getNotBuyButton(ApiBitmapByte.getBitmapFromByte(imgData)));
    		}
    	}
    	// Listeners are attached only when buyable, so a non-buyable button stays inert.
    	if(isBuyFlag()) {
	    	buttonBuyStory.setOnClickListener(buttonOnClickListener);
	    	buttonBuyStory.setOnTouchListener(buttonOnTouchListener);
    	}
    	
    }


    /**
     * Creates the page view and loads the introduction URL formatted from the gstory type id and
     * the season id, in that order.
     */
    @SuppressLint("SetJavaScriptEnabled")
	protected void activateWebView() {
    	
    	//アプリのWebViewを追加
    	storyIntroWebView = createDefaultSettingWebView(R.id.storyIntroWebView);
    	storyIntroWebView.setWebViewClient(createWebViewClient());
       	// Arguments are passed in the order the format string expects: gstory type id first, then
       	// season id.
       	String newsUrl = String.format(define.url_story_intro,getNowGStoryTypeId(),getNowSeasonId());
       	storyIntroWebView.loadUrl(newsUrl);
    	

    }
    
    /**
     * Builds the client that routes link loads, the loading indicator, button setup and error
     * dialogs.
     */
    private WebViewClient createWebViewClient() {
    	WebViewClient webViewClient = new WebViewClient() {          
            // Plays the sound effect tied to the URL, then loads it in the same view; returning
            // true stops the default handling, so navigation stays inside this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {  
            	ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：shouldOverrideUrlLoading：START");
            	//SEタグの処理
        		startSE( urlStr );

            	//return true:自動でページ遷移しなくなる　false:自動でページ遷移する
            	storyIntroWebView.loadUrl(urlStr);
            	ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：shouldOverrideUrlLoading：END");  
                return true;  
            }

            /**
            * ロードの開始通知
            *
            */
           @Override
           public void onPageStarted(WebView view, String url, Bitmap favicon ) {
           	// Shows the indicator at each page start; onPageFinished removes it only when display
           	// is enabled.
           	ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onPageStarted：START");

           	setIndicator();

           	// After a retry has cleared webLoadFailedFlag, this re-enables display for the
           	// reloaded page.
           	if(!webLoadFailedFlag){
       			webDisplayFlag = true;
       		}
           	ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onPageStarted：END");
           }
           
           /**
           * はじめのドキュメント(HTML)が読み込まれたあとに実行
           *
            */
           @Override
           public void onPageFinished(WebView view, String url ) {
           	ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onPageFinished：START");
           	// Skipped after an error, so the hidden view stays hidden and the indicator stays up
           	// until the dialog is answered.
           	if(webDisplayFlag){
           		//Webの内容を表示
           		 if(null != storyIntroWebView) {
                 	storyIntroWebView.setVisibility(View.VISIBLE);
                 	// Buttons are built only after a successful load, so they cannot be used
                 	// before the page shows.
                 	initScreenDrawable();
           		 }
           		removeIndicator();
           	}
           	ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onPageFinished：END");
           }

           //エラー処理
           @Override
           public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
           	// Hides the page and blocks display, then offers a retry while webReadRetryCount is
           	// below 5; on the sixth error a one-button error dialog ends the screen.
           	ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onReceivedError：START");
           	//Webを非表示
           	storyIntroWebView.setVisibility(View.INVISIBLE);
           	// Both flags are set so a late onPageFinished for the failed load does not reveal the
           	// page.
           	webLoadFailedFlag = true;
       		webDisplayFlag = false;
           	// ダイアログを表示
               if(webReadRetryCount < 5){
            	   // The failing URL is carried to the retry listener, which reloads that exact
            	   // address.
            	   callDialog(DIALOG_CONNECT_RETRY, failingUrl);
               }else{
            	   callDialog(DIALOG_CONNECT_ERROR, failingUrl);
               }
               ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onReceivedError：END");
           }   
       };	
       return webViewClient;
    }

    
    /**
     * Web-load dialogs; codes other than retry and connect error show nothing.
     */
    protected void callDialog(final Integer value,final String url) {
		switch (value) {
		case DIALOG_CONNECT_RETRY:
			ApiCreateDialog.showTwoButtonDialog(ViewStoryIntroductionSetItem.this, define.CONNECT_RETRY,
					define.COMMON_YES, define.COMMON_NO,
					new WebRetryDialogOnClickListener(url));
			break;

		case DIALOG_CONNECT_ERROR:
			ApiCreateDialog.showOneButtonDialog(this, define.CONNECT_ERROR,
					define.COMMON_OK, new  WebErrorDialogOnClickListener());
			break;

		default:
			break;
		}
    }
    
    
    
    
    /**
     * Starts the receipt-finish notice; its onPostExecute then leaves for the chapter screen.
     */
    protected void connectDB() {
		new AsyncConnectWrittingDbDebug().execute();
    }

    /**
     * Set just before the fetch task runs; the task's callDialog uses it as the dialog parent.
     */
    protected void setActivity(final Activity activity) {
    	mainActivity = activity;
    }
    
    protected Activity getActivity() {
    	return mainActivity;
    }

    /**
     * Marks the screen as ended so the fetch task's onPostExecute skips its navigation, then
     * finishes and closes the dialog.
     */
    @Override
    public void appliEndAction(final DialogInterface dialog, final int which) {
        // Set before finish so a task still running sees the screen as ended.
        appliEndFlag = true;
        // activity終了
        finish();
        // ダイアログ破棄
        dialog.dismiss();    	
    }

    /**
     * Answer to the fetch task's retry dialog: positive adds one to connectRetryCount (toward the
     * limit of 5 checked in the fetch loop) and clears dialogWaitFlag; negative clears it too and
     * leaves through finishByError.
     */
    @Override
    public void appliRetryAction(final DialogInterface dialog,  final int which) {
		if (DialogInterface.BUTTON_POSITIVE == which) {
			// リトライ
			connectRetryCount++;
			dialogWaitFlag = false;
		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
			// ストップ
			dialogWaitFlag = false;
			finishByError();
		}
		// ダイアログ破棄
		dialog.dismiss();
    }
    
    
	/*
	 * Story画面選択の通信用AsyncTask
	 */
	private class AsyncConnectStorySelect extends AsyncTask<Void, Integer, Void>{
		
		

		/**
		 * Shows the indicator while the lists are fetched; onPostExecute removes it.
		 */
		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onPreExecute：START");
			setIndicator();
			ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onPreExecute：END");
		}

		/**
		 * Runs the blocking fetch loop off the UI thread; dialogs are raised through
		 * publishProgress.
		 */
		@Override
		protected Void doInBackground(final Void... value) {
			ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：doInBackground：START");
           	getStorySelectConnectData();
			ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：doInBackground：END");
			return null;    		
    	}
    	
        /**
         * Runs on the UI thread, so dialogs requested by the loop are shown here.
         */
        @Override
        protected void onProgressUpdate(final Integer... value) {
        	ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onProgressUpdate：START");
            callDialog(value[0]);
            ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onProgressUpdate：END");
        }
    	

    	/**
    	 * Does nothing once appliEndFlag is set; otherwise a paid story goes to the chapter screen
    	 * and an unpaid one loads the introduction page.
    	 */
    	@Override
    	protected void onPostExecute(final Void value) {
    		if(!appliEndFlag) {
    			ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onPostExecute：START");
    			//購入済みならチャプター画面へ遷移
    			if(purchaseFlag) {
    		        // The chapter screen gets the main gstory type id from FuncSetItem rather than
    		        // the current one.
    		        final Intent intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
    				intent.putExtra("put_extra_season_id",getNowSeasonId());
    				intent.putExtra("put_extra_gstory_type_id",FuncSetItem.getMainGStoryTypeId());
    				startActivity(intent);
    				finish();
    			}
    			else {
    				//Webの初期処理
    				activateWebView();
    			}
    			// Runs on the non-paid path too, after activateWebView has started its own
    			// indicator.
    			removeIndicator();
    			ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onPostExecute：END");
    		}
    	}


        /**
         * Loops until one fetch parses, or until waitDialog returns false, in which case it
         * returns without finishing.
         */
        protected void getStorySelectConnectData() {
        	ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：START");
        	// Each failure publishes a dialog code and then waits in waitDialog before trying
        	// again.
        	while(true){
                // キャラクター選択データを取得
            	try {

                    // Requests the character select data for the current season.
                    byte[] callBackData = ApiDlGetListScenario.getCharacterSelectData(getApplicationContext(),
                    		String.valueOf(getNowSeasonId()), define.url_charactor_select);
                    if(null != callBackData) {
                    	// A parse failure from readCallBackData shows the application error
                    	// dialog.
                    	ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：GET DATA");
                    	//読み込んだ情報を展開
                    	if(readCallBackData(callBackData)) {
	                    	 ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：RESOLVE DATA");
							break;
                    	}else{
                    		ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：NOT RESOLVE DATA");
							//データ解析に失敗 ダイアログを表示
                            publishProgress(DIALOG_APPLI_ERROR);
						}
                    }else{
                        // A null response counts as a connection failure; with connectRetryCount 0
                        // to 5 the user is offered a retry, and at 6 or more the error dialog is
                        // shown.
                        if (connectRetryCount > 5) {
                            //通信に失敗 ダイアログを表示
                            publishProgress(DIALOG_CONNECT_ERROR);
                        } else {
                            //データ取得失敗 ダイアログを表示
                            publishProgress(DIALOG_CONNECT_RETRY);
                        }
                    }
            	} catch (final JSONException e) {
            		//データ取得に失敗 ダイアログを表示
                    publishProgress(DIALOG_DATA_ERROR);
            		FuncSendError.writeLog(getApplicationContext(),e);
            	} catch (final Exception e) {
            		//データ取得に失敗 ダイアログを表示
                    publishProgress(DIALOG_DATA_ERROR);
            		FuncSendError.writeLog(getApplicationContext(),e);
            	}
                // ダイアログが終了するまで待機
                if (!waitDialog()) {
                    // A false result from waitDialog ends the loop with no data, though
                    // onPostExecute still runs.
                    return;
                }
        	}
        	ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：END");
        	
        }

        /**
         * Parses the response, picks the entry for the current gstory type id, stores the
         * back-button story intent in FuncSetItem, and either marks the story paid or loads the
         * buy-button fields and the set-item intent; any exception is logged and yields false.
         */
        protected boolean readCallBackData(final byte[] callBackData) {
        	boolean result = false;
			try{

    		JSONObject selectDataChara;
    		JSONObject selectDataStory;
    		JSONObject[] appliListStory;
    		JSONObject[] appliSubListStory;

    		
    		// パースし情報を変数に代入
    		final JSONObject playData = ApiCreateWiget.returnEncodingCode(callBackData);
    		//取得したデータを解析
	        if (playData != null) {
	        	
	        	// A missing chara or story object throws and is caught below, so the method
	        	// returns false.
	        	selectDataChara = playData.optJSONObject("chara");
	            if (null == selectDataChara) {
	                throw new IllegalStateException("selectDataChara not found.");
	            }
	            
	        	selectDataStory = playData.optJSONObject("story");
	            if (null == selectDataStory) {
	                throw new IllegalStateException("selectDataStory not found.");
	            }

	        	String mapStoryKey = "";
	        	String saveMapkey = "";
	        	String savecharaKey = "";
	        	
	        	// Character keys are sorted as strings, so "10" comes before "2"; the story keys
	        	// below are sorted the same way.
	        	final int selectDataCharaLength = selectDataChara.length();
				final Iterator<String> charaIte = selectDataChara.keys();
				List<String> seasonCharaIdList = new ArrayList<String>(selectDataCharaLength);
				while (charaIte.hasNext()) {
					seasonCharaIdList.add(charaIte.next());
				}
				// Sorting makes the nested loops visit entries in a fixed order, which decides
				// which match saveMapkey keeps.
				Collections.sort(seasonCharaIdList);
				
				final int selectDataStoryLength = selectDataStory.length();
				final Iterator<String> storyGenreIte = selectDataStory.keys();
				List<String> storyGenreKeyList = new ArrayList<String>(selectDataStoryLength);
				while (storyGenreIte.hasNext()) {
					storyGenreKeyList.add(storyGenreIte.next());
				}
				// Story keys sorted as strings, for the outer loop.
				Collections.sort(storyGenreKeyList);

				// One slot per story key; entries that are not objects stay null.
				appliListStory = new JSONObject[selectDataStoryLength];
				//表示キーを登録
				final Map<String, String> storyGenreId= new LinkedHashMap<String, String>();
				final Map<String, String> storyMappingGenre= new LinkedHashMap<String, String>();
				final Map<String, String> storyDisplayFlag = new LinkedHashMap<String, String>();
				final Map<String, String> storyGstoryTypeId = new LinkedHashMap<String, String>();
				final Map<String, String> storyPaymentFlag = new LinkedHashMap<String, String>();
				final Map<String, String> storyBuyImageFileName = new LinkedHashMap<String, String>();
				final Map<String, Boolean> storyBuyFlag = new LinkedHashMap<String, Boolean>();
				final Map<String, String> storyFreeFlag = new LinkedHashMap<String, String>();
				final Map<String, String> storyBuyProductNumber = new LinkedHashMap<String, String>();
				final Map<String, String> storyBuyItemId = new LinkedHashMap<String, String>();
				final Map<String, String> storySaleFlag = new LinkedHashMap<String, String>();
				
				
				//データを登録させる　入れ子構造のループ
				for (int i = 0; i < selectDataStoryLength; ++i) {
					// optJSONObject gives null for a missing or non-object value, and such genres
					// are skipped.
					final String genreKey = storyGenreKeyList.get(i);
					final JSONObject appliStory = selectDataStory.optJSONObject(genreKey);
					appliListStory[i] = appliStory;   //決められた数以下の場合nullが格納される

					if (null != appliStory) {
						appliSubListStory = new JSONObject[selectDataCharaLength];
						// Records the genre id for each key and the reverse map, which is later
						// looked up by genre id "1" and "8".
						final String genreIdValue = appliStory.getString("m_genre_id");
						storyGenreId.put(genreKey,genreIdValue);
						// A repeated genre id keeps the key seen last.
						storyMappingGenre.put(genreIdValue,genreKey);
		
						final List<String> charaList = new ArrayList<String>();
						for (int j = 0; j < selectDataCharaLength; ++j) {
							final String charaKey = seasonCharaIdList.get(j);
							final JSONObject subListStory = appliStory.optJSONObject(charaKey);
							appliSubListStory[j] = subListStory;   //決められた数以下の場合nullが格納される
		
							if (null != subListStory) {
			    			// Map keys join the genre key and character key, e.g. genre "3" and
			    			// character "12" give "3-12".
			    			final StringBuffer key = new StringBuffer();    			
				    		key.append(genreKey).append("-").append(charaKey);
				    		final String mapKey = key.toString();
				    		charaList.add(charaKey);
				    		// 表示フラグを登録
			            	storyDisplayFlag.put(mapKey, subListStory.getString("display_flg"));
			            	final String gStoryId = subListStory.getString("gstory_type_id");
			            	// When several entries carry the current gstory type id, the last one
			            	// in sorted order wins; with no match saveMapkey and savecharaKey stay
			            	// empty.
			            	if(getNowGStoryTypeId() == Integer.valueOf(gStoryId)) {
			            		saveMapkey = mapKey;
			            		savecharaKey = charaKey;
			            	}
			            	storyGstoryTypeId.put(mapKey, subListStory.getString("gstory_type_id"));
			            	storyPaymentFlag.put(mapKey, subListStory.getString("payment_flag"));
			            	storyBuyImageFileName.put(mapKey,subListStory.getString("story_buy_image_file_name"));
			            	storyBuyFlag.put(mapKey, (subListStory.getInt("buy_flag") != 0));
			            	storyFreeFlag.put(mapKey,subListStory.getString("free_display_flag"));
				    		storyBuyProductNumber.put(mapKey, subListStory.getString("product_number"));
				    		storyBuyItemId.put(mapKey, subListStory.getString("item_id"));
				    		storySaleFlag.put(mapKey, subListStory.getString("sale_flag"));
		            	}
					}
		    	}
				
				}
				//戻るボタン用にストーリー画面の遷移情報を保存
				FuncSetItem.setStoryItemKey(storyMappingGenre.get(String.valueOf(1)),savecharaKey);
				// The combined key is read back from FuncSetItem and used for every lookup below.
				mapStoryKey = FuncSetItem.getStoryItemKey();
				FuncSetItem.setSetItemFlag(getApplicationContext(), 1,storyDisplayFlag,mapStoryKey);
		        // Integer.parseInt throws on a null from a missing key; the catch turns that into
		        // false and the fetch loop shows the application error dialog.
		        FuncSetItem.setStoryIntentData(getApplicationContext(), getNowSeasonId(),
		        		Integer.parseInt(storyGstoryTypeId.get(mapStoryKey)),
		        		storyBuyImageFileName.get(mapStoryKey), storyBuyFlag.get(mapStoryKey),
		        		storyBuyProductNumber.get(mapStoryKey), storyBuyItemId.get(mapStoryKey),
		        		Integer.parseInt(storyFreeFlag.get(mapStoryKey)),FuncSetItem.getSetItemFlag(),
		        		Integer.parseInt(storySaleFlag.get(mapStoryKey)));
				
			   	// Payment flag 1 only sets purchaseFlag; any other value copies the matched
			   	// entry's buy fields into the screen state.
			   	final int paymentFlag = Integer.parseInt(storyPaymentFlag.get(mapStoryKey));
	        	if(paymentFlag == 1){
		        	//購入フラグ
		        	purchaseFlag = true;
		        }else{
		        	// These use saveMapkey, the entry matching the current gstory type id, not the
		        	// back-button key.
		        	setBuyButtonImageName(storyBuyImageFileName.get(saveMapkey));
		        	setBuyFlag(storyBuyFlag.get(saveMapkey));
		        	setBuyStoryProductNumber(storyBuyProductNumber.get(saveMapkey));
		        	setBuyStoryItemId(storyBuyItemId.get(saveMapkey));
		        	setFreeDisplayFlag(Integer.valueOf(storyFreeFlag.get(saveMapkey)));
		        	//セットアイテムが未購入の場合は購入ボタンの情報を設定
					FuncSetItem.setStoryItemKey(storyMappingGenre.get(String.valueOf(8)),savecharaKey);
					// Set-item display flag for the current genre, stored back on the screen and
					// passed with the buy fields to setSetItemIntentData.
					FuncSetItem.setSetItemFlag(getApplicationContext(), getNowGenreId(),storyDisplayFlag,FuncSetItem.getStoryItemKey());
					setSetItemDisplayFlag( FuncSetItem.getSetItemFlag());
			        FuncSetItem.setSetItemIntentData(getApplicationContext(), getNowSeasonId(), getNowGStoryTypeId(),
			        		getBuyButtonImageName(), isBuyFlag(), getBuyStoryProductNumber(), getBuyStoryItemId(),
			        		getFreeDisplayFlag(),getSetItemDisplayFlag(), getStorySaleFlag());
		        }
	        }
			
	    	// Also reached when the parsed object is null, so that case reports success with no
	    	// fields changed.
	    	result = true;
		} catch (Exception e) {
			FuncSendError.writeLog(getApplicationContext(),e);
		}
		// False only when an exception was thrown and logged above.
		return result;
        }
        

        
        /**
         * Fetch-task dialogs parented on getActivity; retry uses AppliRetryDialogOnClickListener,
         * and the three error codes share AppliErrorDialogOnClickListener with different messages.
         */
        protected void callDialog(final Integer value) {
        	switch (value) {
    		case DIALOG_CONNECT_RETRY:
    			ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());
    			break;

    		case DIALOG_CONNECT_ERROR:
    			ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
    			break;

    		case DIALOG_APPLI_ERROR:
    			ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
    			break;

    		case DIALOG_DATA_ERROR:
    			ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
    			break;
    			
    		default:
    			break;
    		}
        }
    }
	
	/**
	 * レシート確認完了の通知用 AsyncTask
	 */
	private class AsyncConnectWrittingDbDebug extends AsyncTask<Void, Void, Void> {

    	/**
    	 * Only logs; no indicator is shown during the notice.
    	 */
    	@Override
    	protected void onPreExecute() {
    		ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onPreExecute：START");
        	ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onPreExecute：END");
            }

    	@Override
    	protected Void doInBackground(final Void... value) {
    		ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：doInBackground：START");
    		// Builds the GET URL from the base plus "dlap_uid=<uid>&product_number=<number>", e.g.
    		// uid "abc" and product "p1" append "dlap_uid=abc&product_number=p1".
    		final StringBuffer sb = new StringBuffer();
    		sb.append(define.url_comfirm_ggl_receipt_finish);
        	sb.append("dlap_uid=").append(ApiPreferences.loadAplUid(getApplicationContext())).append("&");
        	sb.append("product_number=").append(getBuyStoryProductNumber());


			// A failed request is only logged; onPostExecute still opens the chapter screen.
			try {
	        	ApiConnectMgr.httpGetData(sb.toString(),false, 0);
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(),e);
			}
        	
			ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：doInBackground：END");
				return null;
            }
    	
        @Override
        protected void onProgressUpdate(final Void... value) {
        	ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onProgressUpdate：START");
        	ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onProgressUpdate：END");
            }
    	
		
    	/**
    	 * Always stops the menu BGM and moves to the chapter screen with the season and main
    	 * gstory type id, whatever the request outcome.
    	 */
    	@Override
    	protected void onPostExecute(final Void value) {
    		ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onPostExecute：START");
	        	// Same extras as the paid path in AsyncConnectStorySelect.
	        	final Intent intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
				intent.putExtra("put_extra_season_id",getNowSeasonId());
				intent.putExtra("put_extra_gstory_type_id",FuncSetItem.getMainGStoryTypeId());
            	// The BGM is stopped before the chapter screen starts.
            	ApiMediaMgr.stopMenuModeBGM();
				startActivity(intent);
      		  	finish();
    			ApiTraceLog.LogD(getApplicationContext(), "セットアイテム紹介画面 ：onPostExecute：END");
    	}
	}
	

	    	/**
	     * ダイアログを追加しWebへ遷移
		 * 接続ボタン onClick
		 */
	    private class WebRetryDialogOnClickListener extends ApiDialogClickListener {
			
			/**
			 * URL that failed, reloaded as-is on retry.
			 */
			private String retryUrl;
			
			/**
			 * Takes the failing URL from onReceivedError.
			 */
			private WebRetryDialogOnClickListener(String url) {
				retryUrl = url;
			}

			/**
			 * Counts the retry, clears webLoadFailedFlag so the next onPageStarted re-enables
			 * display, and reloads the failed URL.
			 */
			@Override
			protected void clickPositive(DialogInterface dialog,
					int which) {
				// Each accepted retry moves webReadRetryCount toward the cutoff of 5 checked in
				// onReceivedError.
				webReadRetryCount++;
				webLoadFailedFlag = false;
				storyIntroWebView.loadUrl(retryUrl);
			}

			/**
			 * Declining removes the indicator left up by the failed load and ends the screen
			 * through finishByError.
			 */
			@Override
			protected void clickNegative(DialogInterface dialog,
					int which) {
				removeIndicator();
				finishByError();
			}
	    	
	    }
	    
		/*
		 * エラーダイアログ
		 */
	    private class WebErrorDialogOnClickListener extends ApiDialogClickListener {
	    	
			/**
			 * OK removes the indicator and ends the screen through finishByError.
			 */
			@Override
			protected void clickPositive(DialogInterface dialog,
					int which) {
				removeIndicator();
				finishByError();
			}

			/**
			 * Left empty; the dialog is built with a single button.
			 */
			@Override
			protected void clickNegative(DialogInterface dialog,
					int which) {
				
			}

	    }
	
	    
		/**
		 * 
		 * セットアイテム購入処理
		 * 
		 */
		private class TwoButtonDialogSetItemOnClickListener extends ApiDialogClickListener {
			
			/**
			 * Passes the tapped buy button to the base listener.
			 */
			public TwoButtonDialogSetItemOnClickListener(View view) {
				super(view);
			}

			/**
			 * Yes opens the billing screen with the current story state as extras and finishes
			 * this screen.
			 */
			@Override
			protected void clickPositive(DialogInterface dialog, int which) {
				// Extra keys match those initSetting reads, except the sale, season character and
				// promotion flags, which are not passed.
				final Intent intent = ViewEnum.BILLING.getIntent(getApplicationContext());
	        	intent.putExtra("put_extra_gstory_type_id",getNowGStoryTypeId());
	        	intent.putExtra("put_extra_product_number",getBuyStoryProductNumber());
	        	intent.putExtra("put_extra_item_id",getBuyStoryItemId());
	    		intent.putExtra("put_extra_season_id",getNowSeasonId());
				intent.putExtra("put_extra_genre_id",getNowGenreId());
		        intent.putExtra("put_extra_buy_button",getBuyButtonImageName());
                intent.putExtra("put_extra_buy_flag",isBuyFlag());
                intent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());
                intent.putExtra("put_extra_set_item_display_flag",getSetItemDisplayFlag());

            	// BGM is stopped before the billing screen starts.
            	ApiMediaMgr.stopMenuModeBGM();
        		startActivity(intent);
        		finish();
			}

			/**
			 * No does nothing else, so the user stays on this screen.
			 */
			@Override
			protected void clickNegative(DialogInterface dialog, int which) {
				
			}
		}

}
