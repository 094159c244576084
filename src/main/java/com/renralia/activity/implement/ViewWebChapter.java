/*
 * Shows a chapter list in a WebView, with the URL built from the stored user id and the season and
 * story type ids from the intent. shouldOverrideUrlLoading intercepts page links: view_id 7 opens
 * the story screen or mail registration, view_id 3 opens character selection, download URLs go to
 * a dialog, and others load in place. When the intent carries a next-free flag of 1, a popup
 * appears after each shown page and WebView clicks stay off until its OK button clears the flag.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * <b>チャプター画面</b><br>
 * <blockquote></blockquote>
 *
 */
public class ViewWebChapter extends VLViewWebActivity {
	
	/** 画面名 */
	private static final String VIEW_NAME = "チャプター画面";
	
	/**
	 * Screen codes that createIntent maps to target screens; any other code falls through to the
	 * base class.
	 */
	private static final int GO_TO_MAIL_RESIST = 2;
	private static final int GO_TO_UNITY = 3;
	private static final int GO_TO_STORY_SELECT = 4;
	
	private View.OnTouchListener buttonOnTouchListener	= null;
	private View.OnClickListener buttonOnClickListener	= null;
	
	/** 選択中のシーズンＩＤ */
	private int nowSeasonId;
	
	/** 選択中のＧストーリータイプＩＤ */
	private int nowSelectGStoryTypeId;
	
	/** 次の場面が無料かどうかのフラグ */
	private int nextFreeFlag;
	
	/** 呼び出し先から戻って来た時のシナリオＩＤ */
	private int callBackScenarioId;
	
	/** 呼び出し先から戻って来た時のジャンルＩＤ */
	private String callBackGenreId;
	
	
	/** ポップアップ画像			 */
	private ImageView popUpImage						= null;
	
	/** ＯＫボタン				 */
	private ImageButton popUpButtonOk					= null;
	
	/** 背景を黒くする画像			 */
	private ImageView blackPermeationBg					= null;
	
	/**
	 * Defaults used when the intent lacks extras: season 1, story type 1, popup off.
	 * callBackGenreId stays null until a view_id 3 link sets it.
	 */
	public ViewWebChapter() {
		buttonOnTouchListener	= null;
		buttonOnClickListener	= null;
		
		nowSeasonId = 1;
		nowSelectGStoryTypeId = 1;
		nextFreeFlag = 0;
		callBackScenarioId = 0;
		callBackGenreId = null;
		
		
		popUpImage = null;
		popUpButtonOk = null;
		blackPermeationBg = null;
	}
	
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLActivity#create()
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLActivity#destroy()
	 */
	@Override
	public void destroy() {
		finishActivity();
	}
	
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#clickAction(android.view.View)
	 */
	@Override
	public void clickAction(View view) {
		// The OK button acts only while the popup flag is 1; the tapped view is made clickable
		// again in every case.
		if (view.getId() == R.id.buttonOk) {
			if ( getNextFreeFlag() == 1 ) {
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				// ポップアップ表示を外す
				popUpImage.setVisibility(View.INVISIBLE);
				// Clearing the flag after hiding the overlay lets shouldOverrideUrlLoading handle
				// links again. It also stops onPageFinished from showing the popup again.
				popUpButtonOk.setVisibility(View.INVISIBLE);
				blackPermeationBg.setVisibility(View.INVISIBLE);
				popUpButtonOk.setOnClickListener(null);
				popUpButtonOk.clearAnimation();
				
				// webviewでクリック処理
				webView.setClickable(true);
				
				// 無料フラグを解除
				setNextFreeFlag(0);
			}
		}
		view.setClickable(true);
	}
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_chapter;
	}
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#getViewName()
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#initActivity()
	 */
	@Override
	protected void initActivity() {
		// 初期化処理
		initSetting();
		
		activateWebview();
	}
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#finishActivity()
	 */
	@Override
	protected void finishActivity() {
		// Base teardown runs first, then the popup image and button are cleaned and nulled.
		super.finishActivity();
		
		buttonOnTouchListener	= null;
		buttonOnClickListener	= null;
		
		ApiUtility.cleanupView(popUpImage);
		popUpImage = null;
		ApiUtility.cleanupView(popUpButtonOk);
		popUpButtonOk = null;
		
		setActivity(null);
	}
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#createIntent(int)
	 */
	@Override
	protected Intent createIntent(int nextActivity) {
		Intent intent;
		
		// Example: a view_id 7 link with scenario_id 12 and gstory_id 2 arrives here with those
		// values for mail registration or the story screen.
		if (nextActivity == GO_TO_MAIL_RESIST) {
			intent = ViewEnum.MAIL_RESIST_PREREAD.getIntent(getApplicationContext());
			intent.putExtra("put_extra_gstory_type_id",getNowGStoryTypeId());
			intent.putExtra("put_extra_scenario_id",getCallBackScenarioId());
			
		} else if (nextActivity == GO_TO_UNITY) {
			intent = ViewEnum.UNITY.getIntent(getApplicationContext());
			intent.putExtra("put_extra_gstory_type_id",getNowGStoryTypeId());
			intent.putExtra("put_extra_scenario_id",getCallBackScenarioId());
			// メニューBGMをストップ
			ApiMediaMgr.stopMenuModeBGM();
		} else if (nextActivity == GO_TO_STORY_SELECT) {
			// Needs a numeric genre id: Integer.valueOf throws NumberFormatException if
			// callBackGenreId is null or not a number, which is the case when no view_id 3 link
			// has set it.
			intent = ViewEnum.CHARACTER_SELECT.getIntent(getApplicationContext());
			// データ受け渡し
			intent.putExtra( "put_extra_season_id", getNowSeasonId() );
			// ジャンルID
			intent.putExtra( "put_extra_genre_id", Integer.valueOf(getCallBackGenreId()).intValue() );
			intent.putExtra("put_extra_gstory_type_id",getNowGStoryTypeId());
		} else {
			intent = super.createIntent(nextActivity);
		}
		
		return intent;
	}
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#initSetting()
	 */
	@Override
	protected void initSetting() {
		setActivity(this);
		
		buttonOnTouchListener = getButtonOnTouchListener();
		buttonOnClickListener = getButtonOnClickListener();
		
		// Bundle.getInt returns 0 for a missing key, so extras without a season id replace the
		// default 1 with 0. The free flag is read only when its key exists and otherwise stays 0.
		Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			// データ受け渡し
			// シーズンID
			setNowSeasonId(extras.getInt("put_extra_season_id"));
			// Ｇストーリータイプ
			setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id"));
			// 次の場面が無料かどうかのフラグ（1の場合、ポップアップを表示する）
			if ( extras.get("put_extra_next_free_flag") != null ) {
				setNextFreeFlag(extras.getInt("put_extra_next_free_flag"));
			}
		}

	}
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#initScreenDrawable()
	 */
	@Override
	protected void initScreenDrawable() {
		// 次の場面が無料の場合、ポップアップを表示する
		if ( getNextFreeFlag() == 1) {
			// ポップアップ背景
			popUpImage = (ImageView)findViewById( R.id.freeBg );
			// initScreenDrawable runs from onPageFinished for every shown page, so while the flag
			// is 1 the popup views are found and made visible again on each load.
			popUpImage.setVisibility(View.VISIBLE);
			// ポップアップＯＫボタン
			popUpButtonOk = (ImageButton)findViewById( R.id.buttonOk );
			popUpButtonOk.setVisibility(View.VISIBLE);
			popUpButtonOk.setOnClickListener(buttonOnClickListener);
			popUpButtonOk.setOnTouchListener(buttonOnTouchListener);
			
			// 黒い背景
			blackPermeationBg = (ImageView)findViewById( R.id.imageBlackPermeation );
			blackPermeationBg.setVisibility(View.VISIBLE);
			
		}

	}

	/**
	 * <b>シーズンID セッター</b><br>
	 * <blockquote>
	 * @param seasonId セット対象のシーズンID
	 */
	protected void setNowSeasonId(int seasonId) {
		this.nowSeasonId = seasonId;
	}
	
	/**
	 * <b>シーズンID ゲッター</b><br>
	 * <blockquote>
	 * @return シーズンID
	 */
	protected int getNowSeasonId() {
		return this.nowSeasonId;
	}

	/**
	 * <b>Ｇストーリータイプ セッター</b><br>
	 * <blockquote>
	 * @param gstoryTypeId Ｇストーリータイプセット対象のＩＤ
	 */
	protected void setNowGStoryTypeId(int gstoryTypeId) {
		this.nowSelectGStoryTypeId = gstoryTypeId;
	}
	
	/**
	 * <b>Ｇストーリータイプ ゲッター</b><br>
	 * <blockquote>
	 * @return Ｇストーリータイプ
	 */
	protected int getNowGStoryTypeId() {
		return this.nowSelectGStoryTypeId;
	}
	
	
	/**
	 * <b>ポップアップの出力制御</b><br>
	 * <blockquote>
	 * @param flg ポップアップを出力するフラグ
	 */
	protected void setNextFreeFlag(int flg) {
		this.nextFreeFlag = flg;
	}
	
	/**
	 * <b>ポップアップのフラグ 取得</b><br>
	 * <blockquote>
	 * @return ポップアップ出力決定フラグ
	 */
	protected int getNextFreeFlag() {
		return this.nextFreeFlag;
	}
	
	/**
	 * <b>コールバック先シナリオID セッター</b><br>
	 * <blockquote>
	 * @param callBackScenarioId 呼び出し先から戻って来た時のシナリオＩＤ
	 */
	protected void setCallBackScenarioId(int callBackScenarioId) {
		this.callBackScenarioId = callBackScenarioId;
	}
	
	/**
	 * <b>コールバック先シナリオID ゲッター</b><br>
	 * <blockquote>
	 * @return コールバック先シナリオID
	 */
	protected int getCallBackScenarioId() {
		return this.callBackScenarioId;
	}
	
	/**
	 * <b>コールバック先ジャンルID セッター</b><br>
	 * <blockquote>
	 * @param genreId 呼び出し先から戻って来た時のジャンルＩＤ
	 */
	protected void setCallBackGenreId(String genreId) {
		this.callBackGenreId = genreId;
	}
	
	/**
	 * <b>コールバック先ジャンルID ゲッター</b><br>
	 * <blockquote>
	 * @return コールバック先ジャンルID
	 */
	protected String getCallBackGenreId() {
		return this.callBackGenreId;
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#activateWebview()
	 */
	@Override
	protected void activateWebview() {
		// CHAPTER_URL生成
		String chapterUrl = String.format(define.url_chapter
										, ApiPreferences.loadAplUid(getApplicationContext())
									    , getNowSeasonId()
										, getNowGStoryTypeId());
		
		// define.url_chapter takes three values in order: stored user id, season id, story type
		// id.
		createWebView(R.id.chapterWebView, chapterUrl);
	}
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebActivity#settingWebView()
	 */
	@Override
	protected void settingWebView() {
		// 次の場面が無料の場合、ポップアップ表示中のためクリックを無効にする
		if ( getNextFreeFlag() == 1) {
			// webviewのクリック操作不可
			webView.setClickable(false);
		}
	}
		
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewWebView#createWebViewClient()
	 */
	@Override
	protected WebViewClient createWebViewClient() {
		// Replaces the base client so link routing, the loading indicator and error dialogs follow
		// this screen's rules.
		return new WebViewClient() {
			/* (非 Javadoc)
			 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView myWebView, String urlStr) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：START");
				// While the popup flag is nonzero no link is handled, but the method still returns
				// true, so the tap does nothing.
				if ( getNextFreeFlag() == 0 ) {
					// ポップアップ表示中でない場合、通常通り処理を行う
					
					// ボタンのSE
					startSE(urlStr);
					
					// ＷｅｂＶｉｅｗから送られてきたパラメータ
					Map<String, String> paramMap = ApiUtility.splitParameter(urlStr);
					
					// ＷｅｂＶｉｅｗに書き出されたパラメータリスト
					String viewId = paramMap.get("view_id");
					
					// ファイルダウンロードの場合
					if ( Pattern.matches("(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)", urlStr) ) {
						// Web URLをそのまま代入
						callDialog(5,urlStr);
						// Download links go to the inherited callDialog with the URL and are never
						// loaded in the WebView.
						return true;
					}
					
					// Needs numeric scenario_id and gstory_id parameters; Integer.parseInt throws
					// NumberFormatException when either is missing or not a number. The story type
					// id is both kept here and saved to preferences.
					if ( "7".equals(viewId) ) {
						// 選択したシナリオのIDを格納
						setCallBackScenarioId(Integer.parseInt(paramMap.get("scenario_id")));
						setNowGStoryTypeId(Integer.parseInt(paramMap.get("gstory_id")));
						FuncPreferences.saveNowGStoryTypeId(getApplicationContext(), Integer.parseInt(paramMap.get("gstory_id")));
						
						// A stored mail address that is non-null and non-empty skips registration
						// and goes straight to the story screen.
						if ( ApiPreferences.loadMailAddress(getApplicationContext()) != null && ApiPreferences.loadMailAddress(getApplicationContext()).length() > 0  ) {
							// アドレスが存在するとき
							moveNextActivity(GO_TO_UNITY);
						} else {
							// アドレスが存在しないとき
							moveNextActivity(GO_TO_MAIL_RESIST);
						}
						
					} else if ("3".equals(viewId)) {
						setCallBackGenreId(paramMap.get("genre_id"));
						moveNextActivity(GO_TO_STORY_SELECT);
					} else {
						// 次のURLを読み込みに行く
						webView.loadUrl(urlStr);
					}
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");
				// URLの読み込みはここで処理済み
				return true;
			}
			
			/* (非 Javadoc)
			 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");
				
				// 画面遷移用のview_idのとき、インジケータを表示しない
				String paramStr = ApiUtility.getParameterValue(url, "view_id");
				// Loads with view_id 7 or 3 get no indicator, since shouldOverrideUrlLoading
				// routes those links to other screens.
				if ( !("7".equals(paramStr) || "3".equals(paramStr)) ) {
					// インジケータ表示
					setIndicator();
				}
				// While the inherited webLoadFailedFlag is set, a page start does not mark the
				// page for display, so onPageFinished keeps it hidden.
				if ( !webLoadFailedFlag ) {
					webDisplayFlag = true;
				}
				
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：END");
			}
			
			/* (非 Javadoc)
			 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：START");
				
				// Only pages marked for display in onPageStarted become visible and get the popup
				// setup.
				if ( webDisplayFlag ) {
					// ページ表示設定
					if ( webView != null ) {
						webView.setVisibility(View.VISIBLE);
						// ポップアップ表示設定
						initScreenDrawable();
					}
					
					// 画面遷移用のview_idのとき、インジケータを削除しない
					String paramStr = ApiUtility.getParameterValue(url, "view_id");
					// Matches onPageStarted: view_id 7 or 3 loads never showed the indicator, so
					// they do not remove it.
					if ( !( "7".equals(paramStr) || "3".equals(paramStr) ) ) {
						// インジケータ削除
						removeIndicator();
					}
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageFinished：END");
			}
			
			/* (非 Javadoc)
			 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：START");
				//　Webviewの表示は行わない設定
				webView.setVisibility(View.INVISIBLE);
				// The failed flag stops later onPageStarted calls from marking pages for display.
				// The cleared display flag stops the failing page from being shown.
				webLoadFailedFlag	= true;
				webDisplayFlag		= false;
				
				// webReadRetryCount values 0 to 4 show the retry dialog, and from 5 on the error
				// dialog appears. The counter is not changed in this class.
				if ( webReadRetryCount < 5 ) {
					// 5回未満なので、リトライボタンのダイアログ表示
					callDialog(1,failingUrl);
				} else {
					// 上限に達したのでエラーダイアログ表示
					callDialog(2,failingUrl);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
			}
			
		};
	}
}
