/*
 * Shows the maintenance page from define.url_maintenance in a WebView and decides, for each tapped
 * link, whether to open another screen or keep loading in place. create calls initActivity, which
 * runs the empty initSetting and then activateWebview, so the page is requested as the screen is
 * built. The client from createWebViewClient shares the inherited webView, load flags and retry
 * count with the activity to toggle visibility, the indicator and error dialogs.
 */
package com.renralia.activity.implement;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

public class ViewWebMaintenance extends VLViewWebActivity {

	// ///////////////////////////////////////////////////////////////////////
	/**
	 *  定数定義.
	 */
	// ///////////////////////////////////////////////////////////////////////

	/** VIEW_NAME : 画面名文字列*/
	private static final String VIEW_NAME = "メンテナンス画面";

// ********************************************
// OVERRIDE METHOD
// ********************************************

	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	/**
	 * viewNameの取得.
	 * 
	 * @return viewName
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * 画面IDを返却する.
	 * @return
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_maintenance;
	}

	/**
	 *  初期化.
	 */
	@Override
	protected void initActivity() {
		initSetting();
		activateWebview();		// Webコンテンツ読み込み

	}

	@Override
	protected void initSetting() {
		//処理なし
	}

	@Override
	protected void initScreenDrawable() {
		//処理なし
	}

	@Override
	protected void activateWebview() {
		// Webviewの作成
		createWebView(R.id.maintenanceWebView, define.url_maintenance);
	}

	@Override
	protected WebViewClient createWebViewClient() {
		// WebViewClientの実装
		return new WebViewClient() {
			// Returning true keeps the WebView from loading the URL itself, so each link is
			// handled here: a nonzero id from getNextViewId opens that screen, while 0 loads the
			// URL into webView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME + " ：shouldOverrideUrlLoading：START");

				// SEの再生
				startSE(urlStr);

				// urlから画面を特定し、その画面に遷移する
				int viewId = getNextViewId(urlStr);
				if(viewId != 0){
					// 画面遷移を行う
					moveNextActivity(viewId);
				} else {
					// 特定できない場合はそのまま画面遷移する
					webView.loadUrl(urlStr);
				}

				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME + " ：shouldOverrideUrlLoading：END");

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME + " ：onPageStarted：START");

				// インジケータの設定
				int viewId = getNextViewId(url);
				// Only URLs that map to id 0 stay in the WebView, so only they get the indicator
				// that onPageFinished later removes.
				if(viewId==0){
					setIndicator();
				}

				// 画面描画
				if(!webLoadFailedFlag){
					// This class never clears webLoadFailedFlag, so after one error, later page
					// starts leave webDisplayFlag false and the view hidden.
					webDisplayFlag = true;
				}

				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME + " ：onPageStarted：END");
			}

			@Override
			public void onPageFinished (WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME + " ：onPageFinished：START");

				// 画面描画
				if(webDisplayFlag){
					if(webView !=null){
						webView.setVisibility(View.VISIBLE);
					}

					// インジケータの削除
					int viewId = getNextViewId(url);
					if(viewId==0){
						removeIndicator();
					}
				}

				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME + " ：onPageFinished：END");
			}

			@Override
			public void onReceivedError(
					WebView view
					,int errorCode
					,String description
					, String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME + " ：onReceivedError：START");

				// 画面非表示
				webView.setVisibility(View.INVISIBLE);

				// 読み込み失敗フラグをセットする
				webLoadFailedFlag = true;
				// 画面描画フラグを下げる
				webDisplayFlag = false;

				// エラーダイアログを表示する
				if(webReadRetryCount < 5){
					// Kind 1 is chosen while webReadRetryCount is below 5 and kind 2 from then on:
					// a count of 4 gives 1, and a count of 5 gives 2.
					callDialog(1, failingUrl);
				} else {
					callDialog(2, failingUrl);
				}

				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME + " ：onReceivedError：END");
			}
		};
	}
}
