/*
 * Shows a URL passed in the launching Intent in a full-screen WebView. initActivity first runs
 * initSetting, which reads that URL and registers the activity with setActivity. It then runs
 * activateWebview, which records the URL in urlBackUp and loads it; finishActivity undoes the URL
 * and the registration. The WebViewClient handles every link itself: image-download URLs open a
 * dialog, mapped URLs open native screens, market: links open the store, and the rest load in the
 * same WebView. urlBackUp always holds the last requested URL, so the error dialogs receive that
 * URL rather than the one the WebView reports.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.hatsu.en.R;

import java.util.regex.Pattern;

/**
 * 全画面WebViewの表示画面
 **/
public class ViewWebFullView extends VLViewWebActivity {

	/** 画面名 */
	private static final String VIEW_NAME = "全画面WebView";

	/**urlを保持する */
	private String viewUrl = null;

	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	/**
	 * 画面名を取得します
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * 画面のレイアウトIDを取得します
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_full_view;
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
	 * 終了
	 */
	@Override
	protected void finishActivity(){
		// The parent teardown runs first, then the URL and the registration made in initSetting
		// are cleared.
		super.finishActivity();
		viewUrl = null;
		setActivity(null);
	}
	
	/**
	 * 画面の各種設定をおこないます
	 */
	@Override
	protected void initSetting() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the Intent has no extras, viewUrl stays null and createWebView receives null.
			viewUrl = bundle.getString("put_extra_full_view_url");
		}
		setActivity(this);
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
		// Seeds urlBackUp, so an error on the very first load still gives onReceivedError a URL to
		// pass on.
		urlBackUp = viewUrl;
		createWebView(R.id.fullWebView, viewUrl);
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
				// 保存ダイアログ(画像保存)ダイアログ
				urlBackUp = urlStr;
				String ggl = "(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)";
				boolean inFlag = Pattern.matches(ggl, urlStr);
				if (inFlag) {
					// 画像保存ダイアログ
					callDialog(5, urlStr);
				} else if ((viewId = getNextViewId(urlStr)) != 0) {
					moveNextActivity(viewId);
				} else if(urlStr.startsWith("market:")){
					// Any market: link, whatever it names, is replaced by a fixed Google Play
					// listing opened through an external ACTION_VIEW intent in a new task.
					Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.g.hatsu.en"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					multiStartActivity(intent);
				} else {
					ApiTraceLog.LogD(getApplicationContext(), "URL:"+urlStr);
					webView.loadUrl(urlStr);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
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
				// Once webLoadFailedFlag is set, this stays skipped, so onPageFinished keeps the
				// page hidden.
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
				// Retry counts below 5 open dialog 1 and the rest open dialog 2. Both get
				// urlBackUp instead of failingUrl.
				if (webReadRetryCount < 5) {
					// リトライダイアログ
					callDialog(1, urlBackUp);

				} else {
					// 回数制限到達ダイアログ
					callDialog(2, urlBackUp);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
			}
		};
		return webViewClient;
	}
	
}
