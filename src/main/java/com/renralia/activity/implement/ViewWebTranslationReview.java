/*
 * Shows the translation quality review web page for one scenario and turns the page's navigations
 * into native screen moves. initSetting reads ids from the launching Intent's extras.
 * activateWebview then formats the page URL from the stored user id and scenario id and loads it.
 * The WebViewClient keeps every navigation in-app: a URL with close=ON records completion when
 * completed=ON is also present and leaves for returnViewId, permitted URLs load in the same view,
 * and others are dropped. webDisplayFlag, webLoadFailedFlag and urlBackUp are shared with the base
 * class and steer visibility, the loading indicator and the error dialogs.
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
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncTranslationReview;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

public class ViewWebTranslationReview extends VLViewWebActivity {
	// 現在選択中のストーリーID
	private int nowSelectGStoryTypeId = 1;

	// 現在のシナリオID
	private int nowScenarioId = 1;

	// 無料フラグ
	private int nextFreeReadFlag = 0;

	// 遷移先シーズンID
	private int nextSeasonId = 1;

	// チャプター用
	private int nextGenreId = 1;
	private int nextSelectGStoryTypeId = 1;

	// 品質評価画面コールバック用シナリオID
	private int callBackScenarioId = 0;
	private String callBackGenreId = null;

	/**
	 * Screen id passed to moveNextActivity when the page sends close=ON; it stays 0 unless the
	 * launching Intent carries return_view_id.
	 */
	private int returnViewId = 0;

	// 画面表示名
	private static final String VIEW_NAME="翻訳クオリティレビュー画面";

	// 品質評価URL
	final String qualityReviewUrl = null;

	// 品質評価画面の「戻る」押下時
	private static final String URL_PARAM_CLOSE = "close=ON";

	// 品質評価画面のクリアチェック送信時
	private static final String URL_PARAM_COMPLETED = "completed=ON";

	// webViewで許可するドメイン
	private static final String WEBVIEW_PERMIT_DOMAIN ="http://"
			+ define.CONTENTS_SUB_DOMAIN;

	// 許可するスキーマ
	private static final String WEBVIEW_PERMIT_SCHEME ="com.renralia.g.ouji2.en";



	// 画面遷移先
	private static final int GO_TO_CHAPTER = 5;

	/**
	 * URLが許可ドメイン・スキーマで始まるか判定
	 *
	 * @param urlStr URL
	 * @return 許可されている場合true
	 */
	private static boolean isPermittedUrl(String urlStr) {
		// A null URL is never permitted.
		if (urlStr == null) {
			return false;
		}
		// The colon is appended so only URLs whose scheme is exactly the app scheme match, for
		// example "com.renralia.g.ouji2.en:open" passes but "com.renralia.g.ouji2.enx:open" does
		// not.
		if (urlStr.startsWith(WEBVIEW_PERMIT_SCHEME + ":")) {
			return true;
		}
		if (!urlStr.startsWith(WEBVIEW_PERMIT_DOMAIN)) {
			return false;
		}
		// A prefix ending in "/" already closes the host name, so any URL that starts with it is
		// accepted.
		if (WEBVIEW_PERMIT_DOMAIN.endsWith("/")) {
			return true;
		}
		// The character after the prefix must be '.', '/', '?' or '#', or nothing may follow at all:
		// the prefix is the first label of the server's host name.
		String rest = urlStr.substring(WEBVIEW_PERMIT_DOMAIN.length());
		return rest.isEmpty() || "./?#".indexOf(rest.charAt(0)) >= 0;
	}

	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
		// Clears the registration made by setActivity(this) in initSetting, after the base class
		// has done its own teardown.
		setActivity(null);
		// Only requests a collection run; the runtime decides whether one happens.
		System.gc();
	}

	/**
	 * 画面遷移用Intentを選択して返却
	 *
	 * @param nextActivity
	 *            nextActivity
	 * @return intent
	 */
	@Override
	protected Intent createIntent(int nextActivity) {
		Intent intent = null;

		switch (nextActivity) {
		case GO_TO_CHAPTER:
			// Only GO_TO_CHAPTER is handled here; the chapter screen receives the season, the next
			// story type and the free flag from this screen's fields.
			intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id",
					this.getNextSeasonId());
			// Sent under put_extra_gstory_type_id, although initSetting reads the incoming next
			// story type from next_gstory_type_id, so the key names differ between what this
			// screen receives and what it sends.
			intent.putExtra("put_extra_gstory_type_id",
					this.getNextGStoryTypeId());
			intent.putExtra("put_extra_next_free_flag",
					this.getNextFreePlayFlag());

			break;

		default:
			// Every other screen id is resolved by the base class.
			intent = super.createIntent(nextActivity);
			break;

		}

		return intent;
	}

	/**
	 * 画面レイアウトID取得
	 *
	 * @return layoutId
	 */

	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_translation_review;
	}

	/**
	 * 画面名取得
	 *
	 * @return viewName
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * Activity初期化
	 */
	@Override
	protected void initActivity() {
		// initSetting must run first, because activateWebview formats the URL from nowScenarioId,
		// which is only filled from the Intent extras there.
		initSetting();
		activateWebview();
	}


	@Override
	protected void initScreenDrawable() {
		// WebViewの画面初期化不要にて、オーバーライド
	}

	// ゲッター・セッター群
	protected void setNowGStoryTypeId(int nowSelectGStoryTypeId) {
		this.nowSelectGStoryTypeId = nowSelectGStoryTypeId;
	}

	protected int getNowGStoryTypeId() {
		return nowSelectGStoryTypeId;
	}

	protected void setNowScenarioId(int scenarioId) {
		this.nowScenarioId = scenarioId;
	}

	protected int getNowScenarioId() {
		return nowScenarioId;
	}

	protected void setNextGenreId(int genreId) {
		this.nextGenreId = genreId;
	}

	protected int getNextGenreId() {
		return nextGenreId;
	}

	protected void setNextSeasonId(int seasonId) {
		this.nextSeasonId = seasonId;
	}

	protected int getNextSeasonId() {
		return nextSeasonId;
	}

	protected void setNextGStoryTypeId(int gstoryTypeId) {
		this.nextSelectGStoryTypeId = gstoryTypeId;
	}

	protected int getNextGStoryTypeId() {
		return nextSelectGStoryTypeId;
	}

	protected void setNextFreePlayFlag(int freePlayFlag) {
		this.nextFreeReadFlag = freePlayFlag;
	}

	protected int getNextFreePlayFlag() {
		return nextFreeReadFlag;
	}

	protected void setCallBackScenarioId(int callbackScenarioId) {
		this.callBackScenarioId = callbackScenarioId;
	}

	protected int getReturnViewId() {
		return returnViewId;
	}

	protected void setReturnViewId(int viewId) {
		this.returnViewId = viewId;
	}

	protected int getCallBackScenarioId() {
		return callBackScenarioId;
	}

	protected void setCallBackGenreId(String callbackGenreId) {
		this.callBackGenreId = callbackGenreId;
	}

	protected String getCallBackGenreId() {
		return callBackGenreId;
	}

	@Override
	protected void initSetting() {

		setActivity(this);
		Bundle extras = this.getIntent().getExtras();

		// Without extras every field keeps its initializer (1, or 0 for returnViewId); with
		// extras, any absent key reads as 0 because Bundle.getInt defaults to 0, so a missing
		// put_extra_season_id gives nextSeasonId 0, not 1.
		if (extras != null) {
			this.setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id"));
			this.setNowScenarioId(extras.getInt("put_extra_scenario_id"));
			this.setNextSeasonId(extras.getInt("put_extra_season_id"));
			this.setNextGStoryTypeId(extras.getInt("next_gstory_type_id"));
			this.setNextFreePlayFlag(extras.getInt("put_extra_next_free_flag"));

		    this.setReturnViewId(extras.getInt("return_view_id"));



		}


	}


	@Override
	protected void activateWebview() {
		// 実urlの作成
		final String qualityReviewUrl = String.format(
					define.url_quality_review,
					ApiPreferences.loadAplUid(getApplicationContext()),
					this.getNowScenarioId());

		ApiTraceLog.LogD(getApplicationContext(),
				"URL " + qualityReviewUrl);

		// Stored in the base class's urlBackUp so onReceivedError can hand the same URL to its
		// retry dialog; shouldOverrideUrlLoading later replaces it with each navigated URL.
		super.urlBackUp = qualityReviewUrl;

		createWebView(R.id.webviewurl, qualityReviewUrl);

	}

	@Override
	protected void settingWebView() {
		// ViewのVisibilityの設定(不可視に設定、Webの初期読み込み中は不可視)
		webView.setVisibility(View.INVISIBLE);
			// Both backgrounds are hidden with the WebView, so nothing shows until onPageFinished
			// or a non-close navigation makes them visible.
			findViewById(R.id.bg_review).setVisibility(View.INVISIBLE);
			findViewById(R.id.bg_layout).setVisibility(View.INVISIBLE);
	}

	@Override
	protected WebViewClient createWebViewClient() {
		// Every branch of shouldOverrideUrlLoading returns true, so the WebView never navigates by
		// itself; a URL is shown only when the permitted branch loads it explicitly, and any other
		// URL is just recorded in urlBackUp and dropped.
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：shouldOverrideUrlLoading：START");

				// SEを鳴らす
				startSE(urlStr);

				// クローズ処理ではない場合
				if (!urlStr.contains(URL_PARAM_CLOSE)) {
					// webviewを可視状態にする
					findViewById(R.id.bg_review).setVisibility(View.VISIBLE);
					findViewById(R.id.bg_layout).setVisibility(View.VISIBLE);

				}

				// 現在のURLを常に更新
				ViewWebTranslationReview.this.urlBackUp = urlStr;

				// クローズ処理(Native遷移を行う)
				if (urlStr.contains(URL_PARAM_CLOSE)) {
					//クリアチェック判定
					if (urlStr.contains(URL_PARAM_COMPLETED)) {
						//クリアチェック済み
						FuncTranslationReview.saveQualityReviewFlag(getApplicationContext(),  getNowGStoryTypeId(), true);
					}
					//前画面に戻る
					moveNextActivity(getReturnViewId());
					// Returning here keeps the WebView from loading the close URL; the saved flag
					// is keyed by nowSelectGStoryTypeId, and completed=ON without close=ON records
					// nothing.
					return true;

				}
				// 許可ドメイン・スキーマの場合
				else if (isPermittedUrl(urlStr)) {
					// webviewでリンク先のページをロードする
					webView.loadUrl(urlStr);

					return true;
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：shouldOverrideUrlLoading：END");

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String urlStr, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPageStarted：START");

				// A non-zero id from getNextViewId skips the indicator here, and onPageFinished
				// repeats the same test, so the indicator is set and removed only for pages that
				// give id 0.
				int intoViewId = getNextViewId(urlStr);
				// WebView→Native遷移時は、indicator呼び出さない
				if (intoViewId == 0) {
					// インジケータの設定
					setIndicator();
				}

				// エラーが発生していない場合は表示フラグを立てる
				if (!webLoadFailedFlag) {
					// While webLoadFailedFlag is set, page starts no longer raise this flag, so
					// onPageFinished does not reveal the page.
					webDisplayFlag = true;
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPageStarted：END");
			}

			@Override
			public void onPageFinished(WebView view, String urlStr) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPageFinished：START");

				// Webviewが可視状態の時に処理する
				if (webDisplayFlag) {

					// クローズ処理以外はWebviewを可視状態にする
					if (!urlStr.contains(URL_PARAM_CLOSE) && webView != null) {
						// A page that finishes with close=ON stays hidden because the screen is
						// being left for a native one.
						webView.setVisibility(View.VISIBLE);
							findViewById(R.id.bg_review).setVisibility(View.VISIBLE);
							findViewById(R.id.bg_layout).setVisibility(View.VISIBLE);
					}

					int intoViewId = getNextViewId(urlStr);
					// WebView→Native遷移時は、indicator解除しない
					if (intoViewId == 0) {
						// インジケータの解除
						removeIndicator();
					}
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onPageFinished：END");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onReceivedError：START");

				// 読み込みエラー時はWebviewを不可視にする
				webView.setVisibility(View.INVISIBLE);
					findViewById(R.id.bg_review).setVisibility(View.INVISIBLE);
					findViewById(R.id.bg_layout).setVisibility(View.INVISIBLE);
				// The failure flag stops onPageStarted from raising webDisplayFlag again, and
				// clearing webDisplayFlag makes onPageFinished skip both the reveal and the
				// indicator removal.
				webLoadFailedFlag = true;
				// Dialog type 1 is used while webReadRetryCount is 0 to 4 and type 2 from 5 on, so
				// a count of 4 still gets type 1; both receive urlBackUp, the last URL recorded.
				webDisplayFlag = false;

				// リトライ Webviewの読み込み回数が5回未満
				if (webReadRetryCount < 5) {
					// エラーコールバック
					callDialog(1, urlBackUp);
				}
				// NG Webviewの読み込み回数が5回以上
				else {
					// エラーコールバック
					callDialog(2, urlBackUp);
				}

				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME
						+ " ：onReceivedError：END");
			}

		};
	}
}
