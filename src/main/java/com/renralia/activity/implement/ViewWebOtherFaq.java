/*
 * Shows the other-questions page in a WebView, with the user id from ApiPreferences.loadAplUid
 * placed into its URL, and routes each tapped link either to another screen or back into the same
 * WebView. initActivity runs the empty initSetting and then activateWebview, so the URL is built
 * and loaded while the screen is created. The client returned by createWebViewClient works on the
 * inherited webView, webLoadFailedFlag, webDisplayFlag and webReadRetryCount to show the page,
 * handle the loading indicator and raise error dialogs.
 */
package com.renralia.activity.implement;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

/**
 * その他の質問画面を実装するビュークラス.
 */
public class ViewWebOtherFaq extends VLViewWebActivity {

	// ///////////////////////////////////////////////////////////////////////
	/**
	 *  定数定義.
	 */
	// ///////////////////////////////////////////////////////////////////////

	/** VIEW_NAME : 画面名文字列*/
	private static final String VIEW_NAME = "その他の質問画面";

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
	 * 画面IDを返却する.
	 * @return
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_menu_other_faq;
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

	@Override
	protected void initActivity() {
		initSetting();
		activateWebview();
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initScreenDrawable() {
	}

	/**
	 * String.format fills the template's format specifier with the stored user id; extra arguments
	 * are ignored, so a template without a specifier is used as it is.
	 */
	@Override
	protected void activateWebview() {

		// URLにユーザーIDを埋め込む
		String urlBuffer = String.format(define.url_other_faq
						,ApiPreferences.loadAplUid(getApplicationContext()));

		createWebView(R.id.otherFaqWebView, urlBuffer);
	}

	@Override
	protected WebViewClient createWebViewClient() {
		// WebViewClientの実装
		return new WebViewClient() {
			// Every URL is consumed here by returning true: a getNextViewId result of 0 means
			// reload inside webView, and anything else opens a screen.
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
				if(viewId==0){
					setIndicator();
				}

				// 画面描画
				if(!webLoadFailedFlag){
					webDisplayFlag = true;
				}

				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME + " ：onPageStarted：END");
			}

			@Override
			public void onPageFinished (WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME + " ：onPageFinished：START");

				// 画面描画
				if(webDisplayFlag){
					// Reached only when onPageStarted raised webDisplayFlag and no error has been
					// recorded since; after onReceivedError the page stays hidden and this
					// callback skips removeIndicator.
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
					// The dialog kind depends on webReadRetryCount: values 0 to 4 give kind 1, and
					// 5 and above give kind 2.
					callDialog(1, failingUrl);
				} else {
					callDialog(2, failingUrl);
				}

				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME + " ：onReceivedError：END");
			}
		};
	}
}
