/*
 * Runs the data-transfer page in a WebView and handles what its links ask for. The start URL is
 * built from the stored UID passed through ApiConnectMgr.pass and kept in urlBackUp; each
 * intercepted link overwrites it, and the error dialogs receive it. A link moves to another screen
 * when getNextViewId returns non-zero, and mailto: links start an ACTION_SENDTO activity and close
 * this screen. A transfer URL carrying old_uid= has that UID stored before the WebView loads it,
 * and anything else reloads in place. The season, story-type and callback fields are not set
 * during creation.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.activity.VLViewWebActivity;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncTransfer;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

/**
 * データ引き継ぎ(WEBビュー)画面.
 */
public class ViewWebTransfer extends VLViewWebActivity {

	/*↓↓↓↓定義領域↓↓↓↓*/

	/** VIEW名.*/
	private static final String VIEW_NAME = "データ引き継ぎ画面";

	/*↑↑↑↑定義領域↑↑↑↑*/

    /*↓↓↓↓フィールド・変数定義領域↓↓↓↓*/

	/* シーズンID */
	private int nowSeasonId = 1;

	/* 選択GストリID */
	private int nowSelectGStoryTypeId = 1;

	/** 画面遷移から戻る場合にのみ使用.*/
    private String callBackScenarioId;
    /** 画面遷移から戻る場合にのみ使用.*/
    private String callBackGenreId;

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
		return R.layout.view_dl_transfer;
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
		// initSetting is empty, so no intent extras are read and the id fields keep their
		// defaults.
		initSetting();

        // WEB画面のアクティベート処理
        activateWebview();

		return;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initSetting() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initScreenDrawable() {
	}

	/*↑↑↑↑画面構築・破棄・指定処理↑↑↑↑*/

	/*↓↓↓↓getter/setter↓↓↓↓*/

	protected void setNowSeasonId(int seasonId) {
		this.nowSeasonId = seasonId;
	}
	protected int getNowSeasonId() {
		return nowSeasonId;
	}

	protected void setNowGStoryTypeId(int gstoryTypeId) {
		this.nowSelectGStoryTypeId = gstoryTypeId;
	}
	protected int getNowGStoryTypeId() {
		return nowSelectGStoryTypeId;
	}

    protected void setCallBackScenarioId(String gscenarioId) {
        this.callBackScenarioId = gscenarioId;
    }
    protected String getCallBackScenarioId() {
        return callBackScenarioId;
    }

    protected void setCallBackGenreId(String genreId) {
        this.callBackGenreId = genreId;
    }
    protected String getCallBackGenreId() {
        return callBackGenreId;
    }

	/*↑↑↑↑getter/setter↑↑↑↑*/

	/*↓↓↓↓WEBビュー処理↓↓↓↓*/

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void activateWebview() {
		// urlBackUp is filled before createWebView, so an error on the very first load still has a
		// URL for the dialogs.
		String url = String.format(define.url_data_transfer,
				 ApiConnectMgr.pass(ApiPreferences.loadAplUid(getApplicationContext())));

		// リトライ用にURLを保持
		urlBackUp = url;
		createWebView(R.id.transferWebView, url);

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

				// ＳＥ再生
				startSE(url);

				// RollBack用のＵＲＬをバックアップ
				urlBackUp = url;

				// 画面ＩＤを取得
				int nextId = getNextViewId(url);

				// A non-zero id from getNextViewId takes precedence over the mailto: and transfer
				// checks. onPageStarted and onPageFinished repeat the same call to skip the
				// indicator for these URLs.
				if (nextId != 0) {
					// 他の画面へ移動する場合
					moveNextActivity(nextId);
				} else if (url.startsWith("mailto:")) {
					// メール送信要求であれば、メーラーを呼び出し
					Uri uri = Uri.parse(url);
					// ACTION_SENDTO with the mailto: URI is handed to whatever activity handles
					// it, and this screen then closes through finishIncludeUnity.
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(it);
                    finishIncludeUnity();
				}
				else if (isTransferPlayHistoryUrl(url) && url.contains("old_uid=")) {
					// 引き継ぎ元のUIDを保存し、読込はWebViewに任せる
					String aplUid = url.split("old_uid=")[1].split("&")[0];
					// The value is the text between old_uid= and the next &; for
					// ...&old_uid=123&x=1 that gives 123. Neither split argument has regex
					// meaning, so both match literally. The new UID is stored first, and
					// FuncTransfer's saved main and sub ids are then re-saved under it.
					ApiPreferences.saveAplUid(getApplicationContext(), aplUid);
					// 不正プレイチェック用ファイルも引き継いだUIDに合わせる
					FuncTransfer.savePreferTxtUserTransferId(getApplicationContext(), aplUid,
							FuncTransfer.loadTransferMainId(getApplicationContext()), FuncTransfer.loadTransferSubId(getApplicationContext()));
					// Returning false lets the WebView load the transfer URL itself, unlike every
					// other branch, which returns true. The END log is skipped on this path.
					return false;
				}
				else {
					// ＷＥＢ表示URL変更
					webView.loadUrl(url);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：shouldOverrideUrlLoading：END");

				return true;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPageStarted：START");

				// 他の画面へ移動しないのであればインジケータを表示
				int nextId = getNextViewId(url);
				// The indicator is shown only when the URL stays on this screen, the same test
				// onPageFinished uses to remove it.
				if (nextId == 0) {
					setIndicator();
				}
				// After a failed load webDisplayFlag stays false, so onPageFinished leaves the
				// WebView hidden and the indicator in place.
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

					// 他の画面へ移動しないのであればインジケータを消す
					int nextId = getNextViewId(url);
					if (nextId == 0) {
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
				// Unlike the still-list screens, the dialogs get urlBackUp, the last intercepted
				// or initial URL, not failingUrl. Retry dialog 1 is shown while webReadRetryCount
				// is below 5, and error dialog 2 from then on.
				webLoadFailedFlag = true;
				webDisplayFlag = false;

				// WEBビューのリトライ回数を確認
				if (webReadRetryCount < 5) {
					// 回数に満たない場合リトライダイアログを表示
					callDialog(1, urlBackUp);
				} else {
					// 回数を超えた場合エラーダイアログを表示
					callDialog(2, urlBackUp);
				}
				ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onReceivedError：END");
			}

		};
	}

	/**
	 * 引き継ぎ処理のURLかどうかを判定する.
	 * @param url 判定するURL
	 * @return URLがドメイン配下の引き継ぎ処理であればtrue
	 */
	private static boolean isTransferPlayHistoryUrl(String url) {
		// A null URL gives false before any string work.
		if (url == null) {
			return false;
		}
		String target = define.URL_DOMAIN + "/cgi-bin/appli/transfer_playhistory.cgi?transfer_uid=";
		if (url.startsWith(target)) {
			return true;
		}
		// equalsIgnoreCase also accepts HTTPS, and the prefix reuses the scheme exactly as written
		// in the URL, so the case still lines up in startsWith.
		String scheme = Uri.parse(url).getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& url.startsWith(scheme + "://" + target);
	}

	/*↑↑↑↑WebViewClient関連処理↑↑↑↑*/

}
