/*
 * Shows the inquiry page in a WebView. create goes through initActivity, which runs the empty
 * initSetting and then activateWebview to format the URL and pass it to createWebView with the
 * otherFaqWebView id; destroy calls finishActivity. The WebViewClient routes every link itself.
 * Its page callbacks use the inherited webDisplayFlag and webLoadFailedFlag, and the error handler
 * clears and sets them so that a failed page stays invisible.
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
 * お問い合わせ画面
 **/
public class ViewWebInquire extends VLViewWebActivity {

	/** 画面名 */
	private static final String VIEW_NAME = "インクワイア画面";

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
		return R.layout.view_dl_menu_other_faq;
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

		// define.url_inquire is a format string filled with the value from
		// ApiPreferences.loadAplUid, so the requested page depends on that stored value.
		String url = String.format(define.url_inquire, ApiPreferences.loadAplUid(getApplicationContext()));

		createWebView(R.id.otherFaqWebView, url);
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
				// getNextViewId returning nonzero means the link maps to a native screen, which is
				// opened instead. Otherwise the link is loaded in the same WebView.
				if ((viewId = getNextViewId(urlStr)) != 0) {
					moveNextActivity(viewId);
				} else {
					webView.loadUrl(urlStr);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				// Returning true tells the WebView the app handled the link, which is why ordinary
				// links are loaded explicitly above.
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
				// A load already marked as failed must not become visible, so only a clean start
				// enables display.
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
				// The indicator check repeats onPageStarted's, so one shown for a WebView page is
				// removed here.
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
				// Dialog 1 opens while webReadRetryCount is 0 to 4 and dialog 2 from 5 on; each
				// gets the failing URL.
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
