/*
 * Shows the invitation-code page in a WebView. initActivity runs initSetting, which registers the
 * activity with setActivity. It then runs activateWebview, which formats the page URL, records it
 * in urlBackUp and loads it; finishActivity clears the registration. The WebViewClient handles all
 * links: image-download URLs open a dialog, mapped URLs open native screens, market: links open
 * the store, and the rest load in place. urlBackUp follows the last requested URL, and the error
 * dialogs use it.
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
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.util.regex.Pattern;

/**
 * 招待コード画面の表示画面
 **/
public class ViewWebInvitation extends VLViewWebActivity {

	/** 画面名 */
	private static final String VIEW_NAME = "招待コード画面";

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
		return R.layout.view_dl_invitation;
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
		// The parent teardown runs before the registration made in initSetting is removed.
		super.finishActivity();
		setActivity(null);
	}
	
	/**
	 * 画面の各種設定をおこないます
	 */
	@Override
	protected void initSetting() {
		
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

		// The value from ApiPreferences.loadAplUid is substituted into the define.url_invitation
		// format string.
		String url = String.format(define.url_invitation, ApiPreferences.loadAplUid(getApplicationContext()));
		
		// Seeding urlBackUp here lets onReceivedError pass a URL even if the first load fails.
		urlBackUp = url;
		createWebView(R.id.invitationWebView, url);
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
				// It is recorded for every link, including ones diverted to a dialog or another
				// activity.
				urlBackUp = urlStr;
				// 保存ダイアログ(画像保存)ダイアログ
				String ggl = "(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)";
				boolean inFlag = Pattern.matches(ggl, urlStr);
				if (inFlag) {
					// 画像保存ダイアログ
					callDialog(5, urlStr);
				} else if ((viewId = getNextViewId(urlStr)) != 0) {
					moveNextActivity(viewId);
				} else if(urlStr.startsWith("market:")){
					// Every market: link, whatever it names, opens one fixed Google Play listing
					// through an external ACTION_VIEW intent started in a new task.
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
				// After onReceivedError sets webLoadFailedFlag, this class never resets it, so
				// later pages are not shown.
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
				// The page becomes visible only when no error came in after onPageStarted, because
				// onReceivedError clears webDisplayFlag.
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
				// Retry counts below 5 open dialog 1 and counts of 5 or more open dialog 2. Both
				// receive urlBackUp, not failingUrl.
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
