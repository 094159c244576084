/*
 * Shows the how-to-play page in a WebView. create calls initActivity, which runs the empty
 * initSetting and then activateWebview to build the page URL and pass it to createWebView; destroy
 * hands off to finishActivity. The client from createWebViewClient handles every link itself. Its
 * page callbacks share the inherited webDisplayFlag and webLoadFailedFlag with the error handler,
 * so a failed load keeps the WebView hidden.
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
 * 遊び方画面
 **/
public class ViewWebExplainPlaying extends VLViewWebActivity {

	/** 画面名 */
	private static final String VIEW_NAME = "遊び方画面";

	@Override
	public void create(Bundle savedInstanceState) {
				
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	/**
	 * 画面のレイアウトIDを取得します
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_explain_playing;
	}

	/**
	 * 画面名を取得します
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * 初期化
	 */
	@Override
	protected void initActivity() {

		initSetting();

		activateWebview();
	}

	/**
	 * 画面の各種設定をおこないます
	 */
	@Override
	protected void initSetting() {

	}

	/**
	 * 画面におけるBackGroundおよびTitleBar等、視覚的要素を描画・設定します。
	 */
	@Override
	protected void initScreenDrawable() {
	}

	/**
	 * WebViewを表示します
	 */
	@Override
	protected void activateWebview() {

		// The value from ApiPreferences.loadAplUid is substituted into the
		// define.url_explain_playing format string, so the requested page depends on that stored
		// value.
		String url = String.format(define.url_explain_playing, ApiPreferences.loadAplUid(getApplicationContext()));

		createWebView(R.id.explainPlayingWebView, url);
	}

	/**
	 * WebViewClientを生成します
	 * 
	 * @return WebViewClient
	 */
	@Override
	protected WebViewClient createWebViewClient() {
		WebViewClient webViewClient = new WebViewClient() {

			/**
			 * URL読込時に呼ばれるので遷移処理をここに記載
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");
				startSE(urlStr);
				int viewId = 0;
				// A nonzero id from getNextViewId means the URL maps to a native screen, so the
				// app switches activity instead of loading it. Zero keeps navigation inside the
				// WebView.
				if ((viewId = getNextViewId(urlStr)) != 0) {
					moveNextActivity(viewId);
				} else {
					webView.loadUrl(urlStr);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				// Returning true stops the WebView from loading the URL on its own, so the else
				// branch above is the only place ordinary links get loaded.
				return true;
			}

			/**
			 * ページ読込開始時に呼ばれるのでプログレス表示処理をここに記載する
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");

				int viewId = getNextViewId(url);
				if (viewId == 0) {
					setIndicator();
				}
				// After onReceivedError sets webLoadFailedFlag, later page starts leave
				// webDisplayFlag false, and this class never clears the failed flag.
				if (!webLoadFailedFlag) {
					webDisplayFlag = true;
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
			}

			/**
			 * ページ読込完了時に呼ばれるので表示処理をここに記載する
			 * 読込に失敗しているときは表示しない
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");
				// The indicator is removed only when getNextViewId returns 0, the same test
				// onPageStarted used before showing it.
				if(webDisplayFlag){
					if( webView != null){
						webView.setVisibility(View.VISIBLE);
					}
					int viewId = getNextViewId(url);

					if (viewId == 0) {

						removeIndicator();
					}
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
				webView.setVisibility(View.INVISIBLE);
				webLoadFailedFlag = true;
				webDisplayFlag = false;
				// With a limit of 5, retry counts 0 to 4 open dialog 1 and counts of 5 or more
				// open dialog 2; both get the URL that failed.
				if (webReadRetryCount < 5) {
					// リトライダイアログ
					callDialog(1, failingUrl);

				} else {
					// 回数制限到達ダイアログ
					callDialog(2, failingUrl);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
			}
		};
		return webViewClient;
	}
	
}
