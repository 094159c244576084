/*
 * Shows the personal information page from define.url_personal_info in a WebView and redirects
 * links that resolve to view id 13 to one of two mail screens, picked by the extra the screen was
 * started with. initActivity reads the extras in initSetting before activateWebview loads the
 * page, so returnViewName and the gstory ids are set before any link is handled.
 * shouldOverrideUrlLoading passes a negative GO_TO id to moveNextActivity, and the overridden
 * createIntent turns those ids into intents that carry the saved gstory ids. The page callbacks
 * use the inherited load flags to show the view, manage the indicator and raise error dialogs.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

/**
 * 個人情報画面を実装するビュークラス
 */
public class ViewWebPersonalInfo extends VLViewWebActivity {

	// ///////////////////////////////////////////////////////////////////////
	/**
	 *  定数定義.
	 */
	// ///////////////////////////////////////////////////////////////////////

	/** VIEW_NAME : 画面名文字列*/
	private static final String VIEW_NAME = "個人情報画面";

	/** 戻る遷移時に戻る画面識別名 */
	private String returnViewName = "";

	/** 戻る遷移時にgstoryの情報を保持しておく領域 */
	private int gStoryTypeId = 0;	// gstoryタイプID
	/**
	 * Both ids are filled only when returnViewName is "mail_preread"; otherwise they stay 0 and
	 * createIntent still sends them.
	 */
	private int scenarioId = 0;		// シナリオID

	/** 戻り先IDを変換する */
	protected static final int GO_TO_MAIL_SETTING = -1;			// メール設定画面に戻る場合
	/**
	 * createIntent maps -1 to ViewEnum.MAIL_RESIST and -2 to ViewEnum.MAIL_RESIST_PREREAD;
	 * shouldOverrideUrlLoading substitutes one of them for view id 13.
	 */
	protected static final int GO_TO_MAIL_PREREAD = -2;			// メール登録(先読み)画面に戻る場合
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
		return R.layout.view_dl_personal_info;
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

	/**
	 * Expects getIntent() to carry extras. The return screen name is read every time, but the two
	 * gstory ids are read only for "mail_preread", and Bundle.getInt gives 0 for an absent key.
	 */
	@Override
	protected void initSetting() {
		// インテントの入手
		Bundle extras = getIntent().getExtras();
		// 戻り先となる画面識別文字列の入手
		returnViewName = extras.getString("put_extra_personal_info_back");
		if("mail_preread".equals(returnViewName)){
			// gstory引数の取得
			gStoryTypeId = extras.getInt("put_extra_gstory_type_id");
			scenarioId = extras.getInt("put_extra_scenario_id");
		}
	}

	@Override
	protected void initScreenDrawable() {
	}

	@Override
	protected void activateWebview() {
		// Webviewの作成
		createWebView(R.id.personalInfoWebView, define.url_personal_info);
	}

	/**
	 * Any id other than the two GO_TO constants leaves nextView null and goes to
	 * super.createIntent. The constants get a ViewEnum intent with the stored gstory ids, under
	 * the same keys initSetting reads; for example, -1 after a non-preread start sends 0 and 0.
	 */
	@Override
	protected Intent createIntent(int viewId){
		// IDで画面IDを特定
		ViewEnum nextView = null;
		switch (viewId) {
			case GO_TO_MAIL_PREREAD : nextView = ViewEnum.MAIL_RESIST_PREREAD;break;
			case GO_TO_MAIL_SETTING : nextView = ViewEnum.MAIL_RESIST;break;
		}

		Intent intent = null;
		if(nextView==null){
			intent = super.createIntent(viewId);
		} else {
			// インテントの生成
			intent = nextView.getIntent(getApplicationContext());
			// 各種パラメータの設定
			intent.putExtra("put_extra_gstory_type_id", gStoryTypeId);
			intent.putExtra("put_extra_scenario_id", scenarioId);
		}

		return intent;
	}

	@Override
	protected WebViewClient createWebViewClient() {
		// WebViewClientの実装
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME + " ：shouldOverrideUrlLoading：START");

				// SEの再生
				startSE(urlStr);

				// urlから画面を特定し、その画面に遷移する
				int viewId = getNextViewId(urlStr);
				// Id 13 is redirected: returnViewName "mail_preread" gives GO_TO_MAIL_PREREAD, and
				// any other value, including null, gives GO_TO_MAIL_SETTING. Other nonzero ids
				// pass through unchanged.
				if(viewId != 0){
					// 画面遷移を行う(メール登録画面へは戻り先に応じて振り分ける)
					if(viewId == 13){
						if("mail_preread".equals(returnViewName)){
							moveNextActivity(GO_TO_MAIL_PREREAD);
						} else {
							moveNextActivity(GO_TO_MAIL_SETTING);
						}

					} else {
						moveNextActivity(viewId);
					}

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
					// Once onReceivedError has set webLoadFailedFlag, nothing in this class clears
					// it, so the view stays hidden on later loads.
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
					// With webReadRetryCount at 4 this shows dialog kind 1; at 5 or more it shows
					// kind 2.
					callDialog(1, failingUrl);
				} else {
					callDialog(2, failingUrl);
				}

				ApiTraceLog.LogD(getApplicationContext(),VIEW_NAME + " ：onReceivedError：END");
			}
		};
	}
}
