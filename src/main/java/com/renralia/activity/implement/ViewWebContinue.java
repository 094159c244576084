/*
 * Shows a web page in a WebView and turns link taps into app navigation. activateWebview builds
 * the page address from a format string and the stored user id. The WebViewClient intercepts each
 * link and reads its view_id parameter to launch the Unity screen, start a background fetch, move
 * to another activity, or load the link in place. The background task fetches character and story
 * details and parses the JSON into this activity's fields; its onPostExecute then copies those
 * fields into the intent for the character intro screen. A failed fetch shows a dialog through
 * onProgressUpdate and retries until the dialog answer stops the loop.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields filled by the link handler and by readCallBackData are read only when the next intent is
 * built, so the setters must run before createIntent or onPostExecute reads them.
 */
public class ViewWebContinue extends VLViewWebActivity {
	private static final String VIEW_NAME = "続き画面";
	/**
	 * Passed to moveNextActivity by the view_id "7" link and tested in createIntent; every other
	 * value gets the superclass intent.
	 */
	private static final int GO_TO_UNITY = -1;

	private int callBackGStoryTypeId;
	private int callBackScenarioId;
	private int callBackGenreId;
	private int callBackSeasonId;
	/**
	 * Forwarded to the intro screen as put_extra_buy_promotion_image_flag, not under a name of its
	 * own.
	 */
	private int callBackFreePlayEndFlag;
	private String productNo;
	private String itemId;
	private String storyBuyImageFileName;
	private boolean buyFlag;
	private int storyFreeDisplayFlag;

	/**
	 * Parsed JSON from the intro fetch, kept only until finishActivity clears it.
	 */
	private JSONObject selectDataChara = null;
	private JSONObject selectDataStory = null;
	private JSONObject[] selectDataStoryList = null;
	private JSONObject selectSubDataStory = null;
	private JSONObject[] selectSubDataStoryList = null;

	@Override
	public void create(Bundle savedInstanceState){
		// Activity依存処理
		initActivity();
	}

	@Override
	public void destroy(){
		// Activity依存処理
		finishActivity();
	}

	@Override
	protected int getLayoutId(){
		return R.layout.view_dl_continue;
	}

	@Override
	protected String getViewName(){
		return VIEW_NAME;
	}

	@Override
	protected void initActivity(){
		// 初期化処理
		initSetting();
		// WebViewの処理
		activateWebview();
	}

	@Override
	protected void finishActivity(){
		super.finishActivity();
		// 依存を残さないようにする変数はクリアしておく
		this.selectDataChara = null;
		// The lists are null unless readCallBackData found a "story" object, so each one is
		// checked before it is cleared.
		if(this.selectDataStoryList != null){
			int min = this.selectDataStoryList.length;
			for(int i = 0; i < min; i++){
				this.selectDataStoryList[i] = null;
			}
			this.selectDataStoryList = null;
		}
		this.selectDataStory = null;
		if(this.selectSubDataStoryList != null){
			int min = this.selectSubDataStoryList.length;
			for(int i = 0; i < min; i++){
				this.selectSubDataStoryList[i] = null;
			}
			this.selectSubDataStoryList = null;
		}
		this.selectSubDataStory = null;
		// Pairs with setActivity(this) in initSetting, so getActivity no longer returns this
		// screen once it is finished.
		setActivity(null);
	}

	@Override
	protected Intent createIntent(int nextActivity){
		Intent intent = null;
		// The scenario and story type ids were stored by the view_id "7" handler just before
		// moveNextActivity, so they are current here; menu BGM is stopped before the Unity screen
		// starts.
		if(nextActivity == GO_TO_UNITY){
			intent = ViewEnum.UNITY.getIntent(this.getApplicationContext());
			intent.putExtra("put_extra_gstory_type_id", getCallBackGStoryTypeId());
			intent.putExtra("put_extra_scenario_id", getCallBackScenarioId());
			ApiMediaMgr.stopMenuModeBGM();
		} else {
			intent = super.createIntent(nextActivity);
		}
		return intent;
	}

	/**
	 * 初期化処理
	 */
	@Override
	protected void initSetting(){
		// インスタンス保持
		this.setActivity(this);
	}

	/**
	 * 画面のDrawable差し込み処理
	 */
	@Override
	protected void initScreenDrawable(){
	}

	protected void setCallBackGStoryTypeId(int gstory_type_id){
		this.callBackGStoryTypeId = gstory_type_id;
	}

	protected int getCallBackGStoryTypeId(){
		return this.callBackGStoryTypeId;
	}

	protected void setCallBackScenarioId(int scenario_id){
		this.callBackScenarioId = scenario_id;
	}

	protected int getCallBackScenarioId(){
		return this.callBackScenarioId;
	}

	protected void setCallBackGenreId(int genre_id){
		this.callBackGenreId = genre_id;
	}

	protected int getCallBackGenreId(){
		return this.callBackGenreId;
	}

	protected void setCallBackSeasonId(int season_id){
		this.callBackSeasonId = season_id;
	}

	protected int getCallBackSeasonId(){
		return this.callBackSeasonId;
	}
	/**
	 * 無料配信終了フラグ
	 */
	protected void setCallBackFreePlayEndFlag(int free_play_end_flag){
		this.callBackFreePlayEndFlag = free_play_end_flag;
	}

	protected int getCallBackFreePlayEndFlag(){
		return this.callBackFreePlayEndFlag;
	}

	protected void setProductNo(String productNo){
		this.productNo = productNo;
	}
	protected String getProductNo(){
		return this.productNo;
	}
	protected void setItemId(String itemId){
		this.itemId = itemId;
	}
	protected String getItemId(){
		return this.itemId;
	}
	protected void setStoryBuyImageFileName(String imageFileName){
		this.storyBuyImageFileName = imageFileName;
	}
	protected String getStoryBuyImageFileName(){
		return this.storyBuyImageFileName;
	}
	/**
	 * @return buyFlag
	 */
	public boolean isBuyFlag() {
		return buyFlag;
	}
	/**
	 * @param buyFlag セットする buyFlag
	 */
	public void setBuyFlag(boolean buyFlag) {
		this.buyFlag = buyFlag;
	}

	/**
	 * @param displayFlag セットする storyFreeDisplayFlag
	 */
	protected void setFreeDisplayFlag(int displayFlag) {
		this.storyFreeDisplayFlag = displayFlag;
	}

	protected int getFreeDisplayFlag(){
		return this.storyFreeDisplayFlag;
	}

	/**
	 * Activity独自のWebviewパラメータ設定処理
	 */
	@Override
	protected void activateWebview(){
		String iframeURL = define.url_continue;
		// The format placeholder in the continue URL receives the user id loaded from preferences.
		String param = String.format(iframeURL, ApiPreferences.loadAplUid(this.getApplicationContext()));
		createWebView(R.id.continueWebView, param);
	}

	/**
	 * WebViewクライアント生成処理
	 */
	@Override
	protected WebViewClient createWebViewClient(){
		return new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr){
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：shouldOverrideUrlLoading：START");
				// SEの再生処理
				startSE(urlStr);
				// リクエストのURLをActivityの数値に変換
				Map<String, String> paramMap = ApiUtility.splitParameter(urlStr);
				String viewIDStr = paramMap.get("view_id");
				// 続きから 起動スタート
				if("7".equals(viewIDStr)){
					setCallBackScenarioId(Integer.parseInt(paramMap.get("scenario_id")));
					setCallBackGStoryTypeId(Integer.parseInt(paramMap.get("gstory_id")));
					moveNextActivity(GO_TO_UNITY);
				} else if("4".equals(viewIDStr)){
					setCallBackGStoryTypeId(Integer.parseInt(paramMap.get("gstory_id")));
					setCallBackFreePlayEndFlag(Integer.parseInt(paramMap.get("free_play_end_flag")));
					setCallBackGenreId(Integer.parseInt(paramMap.get("genre_id")));
					setCallBackSeasonId(Integer.parseInt(paramMap.get("season_id")));
					AsyncConnectStoryIntroFromContinue asynctask = new AsyncConnectStoryIntroFromContinue();
					asynctask.execute();
				} else if("1".equals(viewIDStr)){
					moveNextActivity(1);
				} else {
					// Any other view_id, including none, loads the link in this same WebView.
					webView.loadUrl(urlStr);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：shouldOverrideUrlLoading：END");
				// Returning true stops the WebView from loading the URL by itself, so the loadUrl
				// call above is the only way the page changes.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String urlStr, Bitmap bitmap){
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：onPageStarted：START");
				String view_id_str = ApiUtility.getParameterValue(urlStr, "view_id");
				// Links with view_id "7" or "1" leave this screen, so no indicator is shown;
				// onPageFinished uses the same test, which keeps setIndicator and removeIndicator
				// paired.
				if(!"7".equals(view_id_str) && !"1".equals(view_id_str)){
					// Indicator表示
					setIndicator();
				}
				// ロードが初めて失敗したか否かで、表示フラグを区別
				if (!webLoadFailedFlag) {
					webDisplayFlag = true;
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：onPageStarted：END");
			}

			@Override
			public void onPageFinished(WebView view, String urlStr){
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：onPageFinished：START");
				// Runs only when webDisplayFlag is set, so a page that failed keeps the invisible
				// state that onReceivedError gave it.
				if(webDisplayFlag){
					if(webView != null){
						webView.setVisibility(View.VISIBLE);
					}
					String view_id_str = ApiUtility.getParameterValue(urlStr, "view_id");
					if(!"7".equals(view_id_str) && !"1".equals(view_id_str)){
						initScreenDrawable();
						removeIndicator();
					}
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：onPageFinished：END");
			}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");

			webView.setVisibility(View.INVISIBLE);
			webLoadFailedFlag = true;
			webDisplayFlag = false;
			// Counts 0 to 4 give dialog code 1 and a count of 5 or more gives code 2, with the
			// failing URL passed along.
			if (webReadRetryCount < 5) {
				callDialog(1, failingUrl);
			} else {
				callDialog(2, failingUrl);
			}

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
		}
		};
	}

	/**
	 * 続き画面→キャラ絵・シナリオ詳細取得AsyncTask
	 *
	 */
	private class AsyncConnectStoryIntroFromContinue extends AsyncTask<Void, Integer, Void>{

		/**
		 * 非同期処理開始前処理
		 * ロード中Indicator表示
		 */
		@Override
		protected void onPreExecute(){
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：onPreExecute：START");
			setIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：onPreExecute：END");
		}

		/**
		 * 非同期処理
		 */
		@Override
		protected Void doInBackground(Void... value){
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：doInBackground：START");
			getStorySelectConnectData();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：doInBackground：END");
			return null;
		}

		/**
		 * 非同期処理進捗更新
		 */
		@Override
		protected void onProgressUpdate(Integer... value){
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：onProgressUpdate：START");
			// Once appliEndFlag is set, no error dialog is shown.
			if (!appliEndFlag) {
				callDialog(value[0]);
			}
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：onProgressUpdate：END");
		}
		/**
		 * 非同期処理後処理
		 * ロード中Indicator停止
		 */
		@Override
		protected void onPostExecute(Void v){
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：onPostExecute：START");
			// Every purchase and display value was set by readCallBackData during the fetch;
			// finish removes this screen so back navigation skips it.
			if (!appliEndFlag) {
				Intent intent = ViewEnum.CHARACTER_INTRO.getIntent(getApplicationContext());
				intent.putExtra("put_extra_season_id", getCallBackSeasonId());
				intent.putExtra("put_extra_genre_id", getCallBackGenreId());
				intent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());
				intent.putExtra("put_extra_gstory_type_id", getCallBackGStoryTypeId());
				intent.putExtra("put_extra_buy_button", getStoryBuyImageFileName());
				intent.putExtra("put_extra_buy_flag", isBuyFlag());
				intent.putExtra("put_extra_product_number", getProductNo());
				intent.putExtra("put_extra_item_id", getItemId());
				intent.putExtra("put_extra_buy_promotion_image_flag", getCallBackFreePlayEndFlag());
				startActivity(intent);
				finish();
			}
			// Runs whether or not the intent was started, and so pairs with setIndicator in
			// onPreExecute.
			removeIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME +" ：onPostExecute：END");
		}

		/**
		 * キャラ絵・シナリオ詳細取得処理
		 */
		protected void getStorySelectConnectData(){
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：START");
			// Each pass ends in one of two ways: a parse that succeeds breaks out, or a dialog
			// code is published (1 or 2 for no response, 3 for a failed parse, 4 for any
			// exception).
			while(true){
				try{
					// Character_詳細問い合わせ処理
					byte[] connectData;
					connectData = ApiDlGetListScenario.getCharacterIntroData(getApplicationContext(), String.valueOf(getCallBackGStoryTypeId()), define.url_story_select_from_unity);
					// レスポンスがnullでないか＝通信が正常に完了しているか判定
					if(connectData != null){
						ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：GET DATA");
						// 返ってきたデータを解析する
						if(readCallBackData(connectData)){
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：RESOLVE DATA");
							// レスポンス解析結果が成功ならループ終了
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：NOT RESOLVE DATA");
							publishProgress(3);
						}
					} else {
						// 接続リトライ回数の判定
						if(connectRetryCount == 4){
							// リトライ回数超過(エラー)
							publishProgress(2);
						} else{
							// リトライ回数以内
							publishProgress(1);
						}
					}
				} catch(JSONException je){
					FuncSendError.writeLog(getApplicationContext(), je);
					publishProgress(4);
				} catch(Exception e){
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(4);
				}
				// ここまで来る＝エラーダイアログが起動されている
				// ダイアログの応答結果によっては処理を終了
				if(!waitDialog()){
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：END");
		}

		/**
		 * キャラ絵・シナリオ詳細取得結果時コールバック処理
		 * @param connectData
		 */
		protected boolean readCallBackData(byte[] connectData){
			// JSONObject用変数
			JSONObject jsonValuesObj;

			try{
				// returnEncodingCode can throw UnsupportedEncodingException, which is logged and
				// turned into a false result.
				jsonValuesObj = ApiCreateWiget.returnEncodingCode(connectData);
				// Chara詳細情報取得
				if(jsonValuesObj != null){
					//キャラデータ
					selectDataChara = jsonValuesObj.optJSONObject("chara");
					//キャラデータ捕まえたときだけキーの取得
					List<String> charaKeyStrList = null;
					if(selectDataChara != null){
						Iterator<String> charaHashIDKeys = selectDataChara.keys();
						charaKeyStrList = new ArrayList<String>(selectDataChara.length());
						while(charaHashIDKeys.hasNext()){
							String charaHashIDKey = charaHashIDKeys.next();
							charaKeyStrList.add(charaHashIDKey);
						}
						// Chara keys are sorted as strings, so "10" comes before "2", and this
						// order sets the matching order below.
						Collections.sort(charaKeyStrList);
					}

					//ストーリーデータ
					selectDataStory = jsonValuesObj.optJSONObject("story");
					//ストーリーデータ捕まえたときだけキーの取得
					if(selectDataStory != null){
						// One slot per story key, filled in sorted key order; slot i holds the
						// value for the i-th sorted key.
						selectDataStoryList = new JSONObject[selectDataStory.length()];
						Iterator<String> storyGenreHashIDKeys = selectDataStory.keys();

						List<String> storyGenreKeyStrList = new ArrayList<String>(selectDataStory.length());
						while(storyGenreHashIDKeys.hasNext()){
							String storyGenreHashIDKey = storyGenreHashIDKeys.next();
							storyGenreKeyStrList.add(storyGenreHashIDKey);
						}
						Collections.sort(storyGenreKeyStrList);

						int storyGenreKeyListLen = selectDataStory.length();
						for(int i = 0; i < storyGenreKeyListLen; i++){
							selectDataStoryList[i] = selectDataStory.optJSONObject(storyGenreKeyStrList.get(i));
							if(charaKeyStrList != null){
								int storyCharaKeyListLen = charaKeyStrList.size();
								for (int j = 0; j < storyCharaKeyListLen; j++) {
									// Each story entry is searched for each chara key, and every
									// hit overwrites the purchase fields, so the last hit in
									// sorted order wins; if story keys "a" and "b" both contain
									// chara key "x", the values from "b" remain.
									selectSubDataStory = selectDataStoryList[i].optJSONObject(charaKeyStrList.get(j));
									if(selectSubDataStory != null){
										selectSubDataStoryList = new JSONObject[storyCharaKeyListLen];
										selectSubDataStoryList[j] = selectSubDataStory;
										// グローバルに画像ファイル名・売り物フラグ
										setStoryBuyImageFileName(selectSubDataStory.getString("story_buy_image_file_name"));
										// A buy_flag of 0 gives false and any other integer gives
										// true; a missing key throws JSONException and the method
										// returns false.
										setBuyFlag((selectSubDataStory.getInt("buy_flag") == 0)? false: true);
										// free_display_flag is read as a string and then parsed,
										// so a value that is not numeric throws
										// NumberFormatException, which the caller catches and
										// reports as code 4.
										setFreeDisplayFlag(Integer.parseInt(selectSubDataStory.getString("free_display_flag")));
										setProductNo(selectSubDataStory.getString("product_number"));
										setItemId(selectSubDataStory.getString("item_id"));
									}
								}
							}
						}
					}
				}
				// Also true when the root object is null or lacks "chara" or "story", in which
				// case the purchase fields keep their earlier values.
				return true;
			} catch(UnsupportedEncodingException uee){
				FuncSendError.writeLog(getApplicationContext(), uee);
			} catch(JSONException je){
				FuncSendError.writeLog(getApplicationContext(), je);
			}
			// Reached only after one of the two caught exceptions, and it makes the caller publish
			// code 3.
			return false;
		}

		/**
		 * ダイアログコール処理
		 * @param statusCD
		 */
		protected void callDialog(Integer statusCD){
			// ダイアログコール処理
			switch(statusCD){
			// Only the retry case offers yes and no; codes 2 to 4 show a single OK button with an
			// error listener and differ only in their message.
			case 1:
				// 接続リトライ確認ダイアログ
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			case 2:
				// 接続リトライエラーダイアログ
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			case 3:
				// データ解析エラー時ダイアログ
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			case 4:
				// Character詳細問い合わせ処理でのエラーダイアログ
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			default:
				break;
			}
		}
	}
}
