/*
 * Shows the side-story still list in a WebView and routes the page's link taps to other screens.
 * On creation the season, story-type, story and genre ids are read from the launching intent. Only
 * the story-type id is formatted with the stored UID into the list URL, which is then loaded. Taps
 * go to dialog 5 for image downloads, to story select for view_id 10, to story intro for view_id
 * 9, and otherwise back into the same WebView. The base class's webLoadFailedFlag and
 * webDisplayFlag gate whether a finished page is shown.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.util.regex.Pattern;

/**
 * スチル一覧（番外編）(WEBビュー)画面
 */
public class ViewWebStillListExtra extends VLViewWebActivity {
    
	/**
     * 遷移元(ストーリー紹介の戻り先指定).
     */
    private static final int FROM_SEANE_LIST = 2;

	/**
	 * 画面遷移.
	 */
	private static final int GO_TO_ALBUM_STORY_SELECT = 10;
	
	/**
     * 画面遷移.
     */
    private static final int GO_TO_STORY_INTRO = 9;
	
	/*↓↓↓↓定義領域↓↓↓↓*/
	
	/** VIEW名.*/
	private static final String VIEW_NAME = "スチル一覧(番外編)画面";
	
	/** 画像ダウンロードURLのパターン.*/
	private static final String IMAGE_DOWNLOAD_URL_PATTERN = "(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)";
	
	/** ストーリー選択画面のview_id.*/
	private static final String VIEWID_ALBUM_STORY_SELECT = "10";
	
	/** ストーリー紹介画面のview_id.*/
	private static final String VIEWID_STORY_INTRO = "9";
	
	/*↑↑↑↑定義領域↑↑↑↑*/

    /*↓↓↓↓フィールド・変数定義領域↓↓↓↓*/
	
	/* シーズンID */
	private int nowSeasonId = 1;
	
	/**
	 * Each id defaults to 1, kept only when the launching intent has no extras. The story-type id
	 * is the only one used in the list URL; season, story-type and genre ids are forwarded by
	 * createIntent.
	 */
	private int nowGstoryTypeId = 1;
	
	/**
	 * Written and read through setNowStoryId and getNowStoryId; createIntent forwards neither this
	 * id nor the story id.
	 */
	private int nowSelectStoryId = 1;
	
	private int nowGenreId = 1;

	/*↑↑↑↑フィールド・変数定義領域↑↑↑↑*/

	/*↓↓↓↓アプリケーションステータス関連処理↓↓↓↓*/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void create(Bundle savedInstanceState) {
        initActivity();
        return;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void destroy() {
        finishActivity();
        return;
	}
	
	/*↑↑↑↑アプリケーションステータス関連処理↑↑↑↑*/

	/*↓↓↓↓画面構築・破棄・指定処理↓↓↓↓*/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_album_list_extra;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initActivity() {
		// initSetting must run first, because activateWebview reads the story-type id it fills in.
		initSetting();
		activateWebview();
		return;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void finishActivity() {
		// setActivity(null) undoes the setActivity(this) made in initSetting, after the base
		// class's teardown.
		super.finishActivity();
		setActivity(null);
		return;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Intent createIntent(int intentId) {
		Intent intent = null;

		// 次画面処理
		switch (intentId) {
		case GO_TO_ALBUM_STORY_SELECT:
			// Story select receives the story-type, season and genre ids under the same keys this
			// screen reads in initSetting.
			intent = ViewEnum.ALBUM_STORY_SELECT.getIntent(getApplicationContext());
			intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_genre_id", getNowGenreId());
			break;
		case GO_TO_STORY_INTRO:
			// Story intro gets the same three ids plus put_extra_story_intro_back set to
			// FROM_SEANE_LIST, the value 2.
			intent = ViewEnum.STORY_INTRO.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
	    	intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
	    	intent.putExtra("put_extra_story_intro_back", FROM_SEANE_LIST);
	    	intent.putExtra("put_extra_genre_id", getNowGenreId());
			break;
			
		default:
			intent = super.createIntent(intentId);
			break;
		}
		return intent;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initSetting() {
		setActivity(this);
		
		Bundle extra = getIntent().getExtras();
		// With extras present, Bundle.getInt returns 0 for any missing key, replacing the default
		// 1.
		if (extra != null) {
			setNowSeasonId(extra.getInt("put_extra_season_id"));		
			setNowGStoryTypeId(extra.getInt("put_extra_gstory_type_id"));
			// put_extra_story_id lands in nowSelectStoryId by way of setNowStoryId.
			setNowStoryId(extra.getInt("put_extra_story_id"));
			setNowGenreId(extra.getInt("put_extra_genre_id"));
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initScreenDrawable() {
	}
	
	/*↑↑↑↑画面構築・破棄・指定処理↑↑↑↑*/
	
	/*↓↓↓↓getter/setter↓↓↓↓*/
	
	protected void setNowSeasonId(int nowSeasonId) {
		this.nowSeasonId = nowSeasonId;
	}
	protected int getNowSeasonId() {
		return nowSeasonId;
	}
	protected void setNowStoryId(int nowStoryId) {
		this.nowSelectStoryId = nowStoryId;
	}
	protected int getNowStoryId() {
		return nowSelectStoryId;
	}
	protected void setNowGenreId(int genreId) {
		this.nowGenreId = genreId;
	}
	protected int getNowGenreId() {
		return nowGenreId;
	}
	protected void setNowGStoryTypeId(int nowGstoryTypeId) {
		this.nowGstoryTypeId = nowGstoryTypeId;
	}
	protected int getNowGStoryTypeId() {
		return nowGstoryTypeId;
	}
	/*↑↑↑↑getter/setter↑↑↑↑*/
	
	/*↓↓↓↓WEBビュー処理↓↓↓↓*/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void activateWebview() {
		
		// Only the UID and story-type id fill define.url_album_list_extra, in that order. Season,
		// story and genre ids stay local and are used only on transitions.
		String url = String.format(define.url_album_list_extra,
				 ApiPreferences.loadAplUid(getApplicationContext()),
				 getNowGStoryTypeId());

		createWebView(R.id.albumExtraWebView, url);
		
		return;
	}
	
	/*↑↑↑↑WEBビュー処理↑↑↑↑*/
	
	/*↓↓↓↓WebViewClient関連処理↓↓↓↓*/

	/**
	 * {@inheritDoc}
	 */
	@Override
protected WebViewClient createWebViewClient() {
		
		return new WebViewClient() {

			/**
			 * {@inheritDoc}
			 */
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");
				// ret is never changed, so every branch returns true and the WebView never follows
				// a link on its own.
				boolean ret = true;

				// ＳＥ再生
				startSE(url);

				// view_id is read before the download check, though only the later branches use
				// it. Comparing the literals first makes a null result give false.
				String viewId = ApiUtility.getParameterValue(url, "view_id");
				if(Pattern.matches(IMAGE_DOWNLOAD_URL_PATTERN, url)) {
					// URLが画像のダウンロードの場合
					callDialog(5, url);

					// Early return: a download URL never reaches the view_id routing below and is
					// never loaded into the WebView.
					ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
					return ret;
				}
				
				// view_id 10 and 9 leave this screen through the matching createIntent cases. Any
				// other value, including none, reloads the URL in this WebView.
				if(VIEWID_ALBUM_STORY_SELECT.equals(viewId)){
					// ストーリー選択
					moveNextActivity(GO_TO_ALBUM_STORY_SELECT);
				}	
				else if(VIEWID_STORY_INTRO.equals(viewId)){
					// ストーリー紹介
					moveNextActivity(GO_TO_STORY_INTRO);
				}
				else{
					webView.loadUrl(url);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				
				return ret;
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");

				String viewId = ApiUtility.getParameterValue(url, "view_id");
				// URLが画像のダウンロードでない場合、インジケータを表示
				if((!Pattern.matches(IMAGE_DOWNLOAD_URL_PATTERN, url)) && (!VIEWID_ALBUM_STORY_SELECT.equals(viewId)) 
						&& (!VIEWID_STORY_INTRO.equals(viewId))){
					// Uses the same three-part test as onPageFinished, so the indicator is removed
					// only for loads that showed it. For example, a URL with view_id=9 shows none,
					// because the screen is switched instead of loaded.
					setIndicator();
				}
				// After a failed load webDisplayFlag stays false, so onPageFinished neither shows
				// the WebView nor removes the indicator.
				if (!webLoadFailedFlag) {
					webDisplayFlag = true;
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");

				if (webDisplayFlag) {
					if (webView != null) {
						webView.setVisibility(WebView.VISIBLE);
					}
					
					String viewId = ApiUtility.getParameterValue(url, "view_id");
					
					// URLが画像のダウンロードでない場合、インジケータを消去
					if((!Pattern.matches(IMAGE_DOWNLOAD_URL_PATTERN, url)) && (!VIEWID_ALBUM_STORY_SELECT.equals(viewId)) 
							&& (!VIEWID_STORY_INTRO.equals(viewId))){
						removeIndicator();
					}
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
				
				// ＷＥＢを非表示にして、WEB読込失敗フラグをＯＮ
				webView.setVisibility(WebView.INVISIBLE);
				// Both flags are set before any dialog, so a later page-finished callback for this
				// load keeps the WebView hidden.
				webLoadFailedFlag = true;
				// With webReadRetryCount at 0 to 4, retry dialog 1 is offered with failingUrl;
				// from 5 on, error dialog 2 is shown instead.
				webDisplayFlag = false;
				
				// WEBビューのリトライ回数を確認
				if (webReadRetryCount < 5) {
					// 回数に満たない場合リトライダイアログを表示
					callDialog(1, failingUrl);
				} else {
					// 回数を超えた場合エラーダイアログを表示
					callDialog(2, failingUrl);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
			}
			
		};
	}
	
	/*↑↑↑↑WebViewClient関連処理↑↑↑↑*/

}
