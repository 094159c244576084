/*
 * Base Activity for the game's screens, which seals every lifecycle callback and wraps each
 * subclass hook (create, restart, start, resume, pause, stop, destroy) in start/end trace logging.
 * Exceptions from a hook are caught, logged and passed to FuncSendError rather than left to crash
 * the screen. onCreate sets the layout, registers a close-system-dialogs receiver and fills the
 * static server URL fields of define before the subclass runs; onDestroy reverses the registration
 * and drops the shared progress dialog. Shared state is the static progressDialog, which one
 * screen can own at a time, and the define globals. The class also supplies a once-only
 * startActivity guard, button listeners, dialog listeners, WebView setup and focus handling that
 * starts menu BGM or routes to the error screen.
 */
package com.renralia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.renralia.api.ApiBroadcastReceiver;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.Func5Rocks;
import com.renralia.function.FuncButtonAnim;
import com.renralia.function.FuncPushOpenResult;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;
import java.util.List;

/**
 * 
 * GoogleAppstore 恋々アプリケーション共通Activityクラス
 * 
 */
public abstract class AppKoiGame extends Activity {

	/**
	 * Suffixes appended to getViewName() so each lifecycle callback writes a start, end and
	 * exception trace line under the screen's own name.
	 */
	private static final String LOG_CREATE_EXCEPTION = ".onCrete() Exception";
	private static final String LOG_CREATE_END = ".onCrete() End";
	private static final String LOG_CREATE_START = ".onCrete() Start";
	private static final String LOG_RESTART_EXCEPTION = ".onRestart() Exception";
	private static final String LOG_RESTART_END = ".onRestart() End";
	private static final String LOG_RESTART_START = ".onRestart() Start";
	private static final String LOG_START_EXCEPTION = ".onStart() Exception";
	private static final String LOG_START_END = ".onStart() End";
	private static final String LOG_START_START = ".onStart() Start";
	private static final String LOG_RESUME_EXCEPTION = ".onResume() Exception";
	private static final String LOG_RESUME_END = ".onResume() End";
	private static final String LOG_RESUME_START = ".onResume() Start";
	private static final String LOG_PAUSE_EXCEPTION = ".onPause() Exception";
	private static final String LOG_PAUSE_END = ".onPause() End";
	private static final String LOG_PAUSE_START = ".onPause() Start";
	private static final String LOG_STOP_EXCEPTION = ".onStop() Exception";
	private static final String LOG_STOP_END = ".onStop() End";
	private static final String LOG_STOP_START = ".onStop() Start";
	private static final String LOG_DESTROY_EXCEPTION = ".onDestroy() Exception";
	private static final String LOG_DESTROY_END = ".onDestroy() End";
	private static final String LOG_DESTROY_START = ".onDestroy() Start";

	// 進行中ダイアログ
	private static ProgressDialog progressDialog;

	/** ダイアログ待機制御フラグ */
	protected volatile boolean dialogWaitFlag = false;
	/** 恋々終了フラグ */
	protected volatile boolean appliEndFlag = false;
	/** activity起動二重起動防止用フラグ */
	private boolean activityStartFlag = false;
	/**
	 * Set in onCreate from resistHomeButtonReceiver and handed back to unresistHomeButtonReceiver
	 * in onDestroy; the same instance must be used for both calls.
	 */
	public ApiBroadcastReceiver appKoiGameReceive;

	/**
	 * コンストラクタ
	 */
	public AppKoiGame() {
		// Logs each stack frame whose class name contains "com.renralia.g" under the tag COVER,
		// recording which code created this Activity.
		StackTraceElement[] es = new Exception().getStackTrace();
		String packagename = "com.renralia.g";
		for (StackTraceElement e : es) {
			// A substring match, so any class whose name contains the prefix anywhere is logged,
			// not only classes directly in that package.
			if (e.getClassName().indexOf(packagename) != -1) {
				Log.d("COVER",
						new StringBuffer().append(e.getClassName()).append(".")
								.append(e.getMethodName()).append(":")
								.append(e.getLineNumber()).toString());
			}
		}
	}

	/**
	 * onCreate
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Runs before anything else because Activity requires super.onCreate, and
		// getApplicationContext and setContentView below depend on it.
		super.onCreate(savedInstanceState);
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ LOG_CREATE_START);
		try {
			// A layout id of 0 means no layout is set here, leaving the subclass to set its own
			// content in create.
			final int layoutid = getLayoutId();
			if (layoutid != 0) {
				setContentView(layoutid);
			}
			// Registered on the application context, so onDestroy must unregister with the
			// application context too, which it does.
			this.appKoiGameReceive = resistHomeButtonReceiver(getApplicationContext());
			// URL setup must come before create so the define URL fields are filled when the
			// subclass first uses them.
			selectActualOrTest();
			// エラーメール送付初期設定
			FuncSendError.setup(getApplicationContext());
			// Runs last inside the try, so an exception from any earlier step skips the subclass
			// create entirely; the error is only logged and reported, and the Activity stays open.
			create(savedInstanceState);
		} catch (final Exception e) {
			ApiTraceLog
					.LogD(getApplicationContext(), getViewName()
							+ LOG_CREATE_EXCEPTION);
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		// Clears the double-launch guard; since it is reached even after an exception, a screen
		// whose create failed can still start another Activity.
		activityStartFlag = false;
		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_CREATE_END);
	}

	/**
	 * onRestart
	 */
	@Override
	public final void onRestart() {
		super.onRestart();
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ LOG_RESTART_START);
		try {
			restart();
		} catch (final Exception e) {
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ LOG_RESTART_EXCEPTION);
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_RESTART_END);
	}

	/**
	 * onStart
	 */
	@Override
	public final void onStart() {
		super.onStart();
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ LOG_START_START);
		// Sits outside the try, so an exception from doControl or the process query leaves onStart
		// instead of being reported through FuncSendError.
		Func5Rocks.doControl(checkRunningAppProcess(), isScreenOn());
		try {
			start();
		} catch (final Exception e) {
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ LOG_START_EXCEPTION);
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_START_END);
	}

	/**
	 * onResume
	 */
	@Override
	public final void onResume() {
		super.onResume();
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ LOG_RESUME_START);
		try {
			resume();
		} catch (final Exception e) {
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ LOG_RESUME_EXCEPTION);
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_RESUME_END);
	}

	/**
	 * onPause
	 */
	@Override
	public final void onPause() {
		super.onPause();
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ LOG_PAUSE_START);
		// Same call as in onStart and onStop; it receives the foreground state and the screen
		// state queried at this moment.
		Func5Rocks.doControl(checkRunningAppProcess(), isScreenOn());
		try {
			// Watch Power
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// When the screen has gone off, menu BGM is stopped and the running flag cleared
			// before the subclass pause runs; with the screen on, only pause is called.
			boolean isScreenOn = pm.isScreenOn();
			if (isScreenOn == false) {
				// スクリーンオフ時。 メニューBGMがあった場合に停止する
				ApiMediaMgr.stopMenuModeBGM();
				FuncPushOpenResult.setRunningFlag(getApplicationContext(),
						false);
			}
			ApiTraceLog.LogD(getApplicationContext(), "isScreenOn:"
					+ isScreenOn);
			pause();
		} catch (final Exception e) {
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ LOG_PAUSE_EXCEPTION);
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_PAUSE_END);
	}

	/**
	 * onStop
	 */
	@Override
	public final void onStop() {
		super.onStop();
		ApiTraceLog
				.LogD(getApplicationContext(), getViewName() + LOG_STOP_START);
		Func5Rocks.doControl(checkRunningAppProcess(), isScreenOn());
		try {
			// A second, separate process query from the one just passed to doControl; false means
			// the package is not at foreground importance, so BGM is stopped and the running flag
			// cleared.
			if (checkRunningAppProcess() == false) {
				// アプリがバックエンドに回った場合BGMがあった場合に停止する
				ApiMediaMgr.stopMenuModeBGM();
				FuncPushOpenResult.setRunningFlag(getApplicationContext(),
						false);
			}
			stop();
		} catch (final Exception e) {
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ LOG_STOP_EXCEPTION);
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		ApiTraceLog.LogD(getApplicationContext(), getViewName() + LOG_STOP_END);
	}

	/**
	 * onDestroy
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ LOG_DESTROY_START);
		try {
			// progressDialog is static and shared by all screens, so it is dismissed only when
			// this Activity owns it; destroying another screen leaves a dialog shown by a
			// different screen in place.
			if (progressDialog != null
					&& progressDialog.getOwnerActivity() == this) {
				removeIndicator();
			}
			// If unregistering throws, destroy() below is skipped and the exception is reported by
			// the catch.
			unresistHomeButtonReceiver(getApplicationContext(),
					this.appKoiGameReceive);
			destroy();
		} catch (final Exception e) {
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ LOG_DESTROY_EXCEPTION);
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ LOG_DESTROY_END);
	}

	/**
	 * Only this single-argument overload is guarded: the first call sets the flag and launches,
	 * and every later call on the same instance is logged and dropped, because the flag is cleared
	 * only at the end of onCreate.
	 */
	@Override
	public void startActivity(Intent intent) {
		if (activityStartFlag) {
			ApiTraceLog.LogD(getApplicationContext(), getViewName()
					+ " activity多重起動防止");
		} else {
			activityStartFlag = true;
			super.startActivity(intent);
		}
	}

	/**
	 * 二重起動防止フラグを使わないstartActivity
	 * 
	 * @param intent
	 */
	public void multiStartActivity(Intent intent) {
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ " activity多重起動許可");
		// Goes straight to the framework launch, neither checking nor setting activityStartFlag,
		// so it works even after the guard has tripped.
		super.startActivity(intent);
	}

	/**
	 * 個別の画面処理
	 */
	public void create(final Bundle savedInstanceState) {

	}

	/** onRestart時処理 */
	@Deprecated
	public void restart() {

	}

	/** onStart時処理 */
	@Deprecated
	public void start() {

	}

	/** onResume時処理 */
	public void resume() {

	}

	/** onPause時処理 */
	public void pause() {

	}

	/** onStop時処理 */
	@Deprecated
	public void stop() {

	}

	/** onDestroy時処理 */
	public void destroy() {

	}

	/**
	 * 画面表示ごとの処理を記述してください
	 */
	/**
	 * ビュー名
	 * 
	 * @return ビュー名
	 */
	protected abstract String getViewName();

	/**
	 * 画面のレイアウトID
	 * 
	 * @return 画面のレイアウトID
	 */
	protected abstract int getLayoutId();

	/**
	 * 初期処理
	 */
	protected abstract void initActivity();

	/**
	 * 終了処理
	 */
	protected abstract void finishActivity();

	/**
	 * BGMを取得
	 * 
	 * @return BGMの名前
	 */
	protected abstract String getBgmName();

	/**
	 * オンタッチイベント
	 * 
	 * @param view
	 * @param action
	 */
	protected abstract void touchAction(View view, MotionEvent action);

	/**
	 * オンクリックイベント
	 * 
	 * @param view
	 */
	protected abstract void clickAction(View view);

	/** 実機・テスト用URL表示フラグ */
	protected void selectActualOrTest() {
		// APK_CONSTRUCT_TYPE indexes every *_LIST array below, picking one set of entries per
		// build type; the chosen URL_DOMAIN_LIST entry is a format string filled with the
		// sub-domain and then the domain read here, with "v3/ggl" appended.
		define.CONTENTS_SUB_DOMAIN = getString(R.string.contents_sub_domain);
		define.CONTENTS_DOMAIN = getString(R.string.contents_domain);
		define.URL_DOMAIN = String.format(
				define.URL_DOMAIN_LIST[define.APK_CONSTRUCT_TYPE],
				define.CONTENTS_SUB_DOMAIN, define.CONTENTS_DOMAIN)
				+ "v3/ggl";
		// String.format with no arguments only processes escapes, so the chosen entry must hold no
		// specifier that needs an argument, or a MissingFormatArgumentException is thrown.
		define.URL_SUPPORT_DOMAIN = String
				.format(define.URL_SUPPORT_LIST[define.APK_CONSTRUCT_TYPE])
				+ "hatsu_en" + "/" + "v3/ggl";
		define.URL_VIEW_LICENSE_DOMAIN = String
				.format(define.URL_VIEW_LICENSE_DOMAIN_LIST[define.APK_CONSTRUCT_TYPE]);
		define.PREF_USERID = define.PREF_USERID_LIST[define.APK_CONSTRUCT_TYPE];

		// 広告URL
		define.URL_AD = define.URL_AD_LIST[define.APK_CONSTRUCT_TYPE]
				+ "hatsu_en"
				+ "/v3/cgi-bin/ad_install_conversion/ad_install_conversion.cgi";
		// Must run after the domain fields above are assigned, because every connect URL is built
		// by concatenating onto them.
		setConnectUrl();

	}

	/**
	 * 接続URL
	 */
	protected void setConnectUrl() {
		// Most URLs are URL_DOMAIN plus a fixed path; the %s and %d placeholders stay in the
		// string for later formatting. For example, url_chapter formatted with "abc", 2 and 5 ends
		// in "view_chapter.cgi?dlap_uid=abc&season_id=2&gstory_id=5".
		define.url_get_status = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_status2.cgi";
		define.url_charactor_select = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_season_story.cgi";
		define.url_story_select_extra = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_story_for_genre.cgi";
		define.url_story_select_from_unity = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_story.cgi";
		define.url_get_userId = define.URL_DOMAIN
				+ "/cgi-bin/appli/transfer_user_id_create.cgi";
		define.url_charactor_album = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_chara_for_season.cgi";
		define.url_image_dl = define.URL_DOMAIN + "/init/";
		define.url_download_list = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_download_list.cgi";
		define.url_season_list_data = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_get_season.cgi";
		define.url_chapter = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_chapter.cgi?dlap_uid=%s&season_id=%d&gstory_id=%d";
		define.url_continue = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_continue.cgi?dlap_uid=%s";
		define.url_album_list = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_still_list.cgi?dlap_uid=%s&season_id=%d&season_chara_id=%d";
		define.url_album_list_extra = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_still_list_extra.cgi?dlap_uid=%s&gstory_id=%d";
		define.url_data_transfer = define.URL_DOMAIN
				+ "/cgi-bin/appli/transfer_playhistory.cgi?dlap_uid=%s";
		define.url_explain_playing = define.URL_DOMAIN
				+ "/cgi-bin/inquire/view_question.cgi?tf=question_1";
		// Unlike its neighbours this one is built on URL_SUPPORT_DOMAIN, so it follows the support
		// list entry rather than the content domain.
		define.url_inquire = define.URL_SUPPORT_DOMAIN
				+ "/cgi-bin/view_inquire.cgi?dlap_uid=%s";
		define.url_other_faq = define.URL_DOMAIN
				+ "/cgi-bin/inquire/view_question.cgi?tf=question_2&dlap_uid=%s";
		define.url_invitation = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_invite.cgi?dlap_uid=%s";
		define.url_ahead_ticket_complete = define.URL_DOMAIN
				+ "/php/billing/comfirm_ggl_receipt.php/?";
		define.url_news = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_pg.cgi?tf=%s&dlap_uid=%s";
		define.url_floor_plan = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_pg.cgi?tf=plot_s%d&dlap_uid=%s";
		define.url_appli_name_link = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_pg.cgi?tf=%s&dlap_uid=%s";
		define.url_personal_info = define.URL_DOMAIN
				+ "/cgi-bin/inquire/view_question.cgi?tf=mailregist_privacy";
		define.url_appli_check_status = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_check_status.cgi";
		define.url_maintenance = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_maintenance.cgi";
		define.url_send_error = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_send_error.cgi";
		define.url_story_intro = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_chara_profile.cgi?gstory_id=%d&season_id=%d";
		define.url_get_lead_link = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_lead_get_link_info.cgi";
		define.url_get_udid = define.URL_DOMAIN
				+ "/cgi-bin/appli/identify_device.cgi";
		define.url_campaign = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_campaign.cgi?&dlap_uid=%s";
		// プッシュ通知用開封通知
		define.url_push_open_result = define.URL_DOMAIN
				+ "/cgi-bin/appli/push_open_result.cgi";
		// クライアントサードパーティ不正対策
		define.url_transfer_error_log = define.URL_DOMAIN
				+ "/cgi-bin/appli/transfer_illegal_user_handler.cgi";
		// 評価誘導パネル
		define.url_quality_review = define.URL_DOMAIN
				+ "/cgi-bin/appli/view_quality_review.cgi?dlap_uid=%s&scenario_id=%s";
		// 規約同意画面
		define.url_policy_view_license = define.URL_VIEW_LICENSE_DOMAIN
				+ "/cgi-bin/view_license.cgi?from=%s";
		// Both policy view URLs use URL_VIEW_LICENSE_DOMAIN, while the agreement check and
		// registration URLs that follow use URL_DOMAIN.
		define.url_policy_view_privacy = define.URL_VIEW_LICENSE_DOMAIN
				+ "/cgi-bin/view_policy.cgi?from=%s";
		define.url_policy_check_agreement = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_check_agreement.cgi";
		define.url_policy_reg_agreement = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_reg_agreement.cgi";
		// 課金レシート確認
		define.url_comfirm_ggl_receipt_start = define.URL_DOMAIN
				+ "/php/billing/comfirm_ggl_receipt_start.php";
		define.url_comfirm_ggl_receipt_finish = define.URL_DOMAIN
				+ "/php/billing/comfirm_ggl_receipt_finish.php";
		// プッシュ通知用デバイス登録
		define.url_appli_reg_device_ex = define.URL_DOMAIN
				+ "/cgi-bin/appli/appli_reg_device_ex.cgi";
		// Called after every URL field is assigned, so init sees the complete set for the current
		// build type.
		define.init(getApplicationContext());

	}

	/**
	 * 恋々のアプリがバックグラウンドに行っていないかをチェックする メソッド
	 * 
	 * 
	 * @return boolean
	 */
	protected boolean checkRunningAppProcess() {
		// Stays false unless a matching process entry is found, so an empty process list reports
		// the app as not in the foreground.
		boolean ret = false;
		ApiTraceLog.LogD(getApplicationContext(), getViewName()
				+ "：checkRunningAppProcess");

		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfoList = am
				.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
			// Matches the process whose name equals the package name at importance 100, the value
			// of RunningAppProcessInfo.IMPORTANCE_FOREGROUND; any other process of the app, or any
			// lower importance, does not count.
			if (info.processName.equals(getPackageName())
					&& info.importance == 100) {
				ApiTraceLog.LogD(getApplicationContext(), getViewName()
						+ ":app is FOREGROUND");
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Activity終了
	 */
	protected void finishIncludeUnity() {
		// Asks the Unity object "_main" to run its Quit method; an UnsatisfiedLinkError from a
		// missing native library is swallowed, and finally runs finish and Func5Rocks.finish
		// whether or not the message got through.
		try {
			UnityPlayer.UnitySendMessage("_main", "Quit", "unityfinish");
		} catch (UnsatisfiedLinkError e) {
			// Unityのネイティブライブラリが無い場合は無視
		} finally {
			finish();
			Func5Rocks.finish();
		}
	}

	/**
	 * エラー発生時の処理
	 */
	protected void finishByError() {
		// Uses multiStartActivity so the error screen still opens after an earlier launch has
		// tripped the startActivity guard.
		final Intent intent = ViewEnum.ERROR.getIntent(getApplicationContext());
		multiStartActivity(intent);
		finish();
	}

	/**
	 * 進捗ダイアログ設定
	 */
	protected void setIndicator() {
		// Acts only when no dialog exists in any screen; if another screen's dialog is still
		// stored, this call shows nothing.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setOwnerActivity(this);
			progressDialog.setMessage(define.PROGRESS_SCREEN_MSG);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			// A freshly built dialog is not yet showing, so show() runs on each creation.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}

		}
	}

	/**
	 * 設定した進捗ダイアログを除去
	 */
	protected void removeIndicator() {
		// The field is cleared even when dismiss throws IllegalArgumentException, letting the next
		// setIndicator build a new dialog.
		if (progressDialog != null) {
			ApiTraceLog.LogD(getApplicationContext(),
					"AppKoiGame.progressDialog" + progressDialog);
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// dismiss時の例外は無視する
			}
			progressDialog = null;
		}
	}

	/**
	 * ハードの戻るボタンのイベントハンドラ
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ApiTraceLog.LogD(getApplicationContext(), "onKeyDown");
		// The Back key opens the end-confirmation dialog; for every key code the method returns
		// false and never calls super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ApiCreateDialog.showTwoButtonDialog(AppKoiGame.this,
					define.COMMON_END, define.COMMON_YES, define.COMMON_NO,
					new HardBackButtonOnClickListener());
			// 戻る無効
		}
		return false;

	}

	/**
	 * Webダイアログのボタンアクション
	 * 
	 * @param type
	 *            Web遷移先の種類
	 */
	protected void webConnectDialogAction(int type) {
		// 継承先でオーバーライドする
		ApiTraceLog.LogD(getApplicationContext(), "" + type);

	}

	/**
	 * 恋々終了ダイアログのボタンアクションイベント
	 * 
	 * @param dialog
	 * @param which
	 */
	protected void appliEndAction(DialogInterface dialog, int which) {
		// 継承先でオーバーライドする
		ApiTraceLog.LogD(getApplicationContext(),
				dialog.toString() + ":" + which);
	}

	/**
	 * リトライダイアログのボタンアクションイベント
	 * 
	 * @param dialog
	 * @param which
	 */
	protected void appliRetryAction(DialogInterface dialog, int which) {
		// 継承先でオーバーライドする
		ApiTraceLog.LogD(getApplicationContext(),
				dialog.toString() + ":" + which);
	}

	/**
	 * タッチアニメーション用のOnTouchListenerを返す.<br>
	 * リスナー内でオーバーライドしたtouchActionメソッドを呼び出す.
	 * 
	 * @return OnTouchListener
	 */
	protected View.OnTouchListener getButtonOnTouchListener() {
		// Order per event: the repeat-tap check, then the subclass touchAction, then the press
		// animation. Returning false leaves the event unconsumed, so the view's click handling
		// still runs.
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent action) {
				// ボタン連打防止
				ApiUtility.checkButtonTouch(action.getAction(), v);

				touchAction(v, action);
				FuncButtonAnim.buttonTouchAnimation(getApplicationContext(), v,
						action);
				return false;
			}
		};
	}

	/**
	 * 連打防止用のOnClickListenerを返す.<br>
	 * リスナー内でオーバーライドしたclickActionメソッドを呼び出す.
	 * 
	 * @return OnClickListener
	 */
	protected View.OnClickListener getButtonOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickAction runs first, then the view is made unclickable; nothing in this class
				// sets it back to clickable.
				clickAction(v);

				// 連打防止
				v.setClickable(false);

			}
		};
	}

	/**
	 * homeボタンのレシーバ登録
	 */
	protected static ApiBroadcastReceiver resistHomeButtonReceiver(
			Context context) {
		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast by the system when, among other cases, the Home
		// key is pressed.
		ApiBroadcastReceiver appKoiGameReceive = new ApiBroadcastReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(appKoiGameReceive, iFilter);
		return appKoiGameReceive;
	}

	/**
	 * homeボタンのレシーバ削除
	 */
	protected static void unresistHomeButtonReceiver(Context context,
			ApiBroadcastReceiver appKoiGameReceive) {
		// Must be given the exact instance returned by resistHomeButtonReceiver.
		context.unregisterReceiver(appKoiGameReceive);
	}

	/**
	 * リンク先の中身をチェックし、外部リンクかどうかの判断を行う 引数：Urlの文字列
	 * 返り値：外部リンクならtrue,内部の画面を開くならfalseを返す。
	 */
	protected boolean checkOutsideLink(String url) {
		/** 広告URL */
		for (String checkUrl : define.URL_AD_LIST) {
			// 上記のURLを含む場合は外部リンクとしない
			if (url.contains(checkUrl)) {
				// Returns false as soon as the URL contains any ad-list entry; url must be
				// non-null, since contains is called on it directly.
				return false;
			}
		}
		/** 外部リンク */
		for (String checkUrl : define.EXTERNAL_LINK_URL) {
			// 上記のURLを含む場合は外部リンクとしない
			if (url.contains(checkUrl)) {
				return false;
			}
		}
		// Reached only when no entry of either list occurs anywhere in the URL; for example, a URL
		// containing an EXTERNAL_LINK_URL entry returns false.
		return true;
	}

	/**
	 * フルビューリンクかどうかチェックする
	 * 
	 * @param url
	 * @return
	 */
	protected boolean checkFullViewLink(String url) {
		boolean result = false;
		// A plain substring test, so "full_view=ON" anywhere in the URL, including inside a longer
		// parameter name, yields true.
		if (url.contains("full_view=ON")) {
			result = true;
		}
		return result;
	}

	/**
	 * アプリ名リンクかどうかチェックする
	 * 
	 * @param url
	 * @return
	 */
	protected boolean checkAppliNameLink(String url) {
		boolean result = false;
		// Also a plain substring test: the text may appear as a parameter name, a value or part of
		// the path.
		if (url.contains("judge_app_scheme")) {
			result = true;
		}
		return result;
	}

	/**
	 * 恋々終了ダイアログが消えるのを待つためにループを実行
	 */
	protected boolean waitDialog() {
		// Stays true unless appliEndFlag is seen while waiting, so the caller can tell that the
		// end path was taken.
		boolean result = true;
		try {
			dialogWaitFlag = true;
			Thread.sleep(1000);
			// Spins without sleeping until another thread clears dialogWaitFlag or sets
			// appliEndFlag; both are volatile so those writes become visible here. Calling this on
			// the thread that clears the flags would never return.
			while (dialogWaitFlag) {
				if (appliEndFlag) {
					result = false;
					break;
				}
			}
			// The extra second is paid only on the normal path; an interrupt skips it and returns
			// the current result, which is true if the interrupt came during the first sleep.
			if (result) {
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		return result;
	}

	/**
	 * WebViewの基本的な設定 設定している内容は以下の通り 1.JavaScriptの有効化 2.スクロールバーの非表示化 3.キャッシュ クリア
	 * 4.プラグインの有効化
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected WebView createDefaultSettingWebView(int id) {
		// id must name a WebView in the current layout; a missing id gives null and a
		// NullPointerException on the next line, and another view type gives a ClassCastException.
		WebView webView = (WebView) findViewById(id);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);

		// キャッシュを使わない
		webView.clearCache(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// プラグインの有効化
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// ズームコントローラーは無効にする
		webView.getSettings().setBuiltInZoomControls(false);

		return webView;
	}

	/**
	 * SE再生処理
	 * 
	 * @param url
	 */
	protected void startSE(String url) { // セットSEを再生する。
		// パラメータが設定されていなければ空文字が返る
		String value = ApiUtility.getParameterValue(url, "se_id");
		// SEなにも設定されてない場合はなにもしない。
		if (!"".equals(value)) {
			String seName ;
			try {
				// Maps se_id 1 to "se_01" and 2 or any other integer to "se_02"; for example
				// "se_id=7" plays "se_02".
				int seInt = Integer.parseInt(value);
				switch(seInt){
				case 1:
					seName = "se_01";
					break;
				case 2:
					seName = "se_02";
					break;
				default:
					seName = "se_02";
				}
			} catch (NumberFormatException e) {
				// A non-numeric se_id such as "abc" returns without playing anything or reporting.
				return;
			}
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), seName);
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}

		}
	}

	/**
	 * ウィンドウのフォーカス変化時の処理
	 * 
	 * @param hasFocus
	 *            フォーカスフラグ
	 * @see windowFocus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Delegates to windowFocus so subclasses can change focus handling while the framework
		// callback is still called first.
		windowFocus(hasFocus);
	}

	/**
	 * フォーカス取得時にUIDを確認し、メニューBGMを再生する
	 * 
	 * @param hasFocus
	 *            フォーカスフラグ
	 */
	protected void windowFocus(boolean hasFocus) {
		if (hasFocus) {
			// Only gaining focus does work; losing focus falls through with no action.
			Func5Rocks.doControl(checkRunningAppProcess(), isScreenOn());
			String swUid = ApiPreferences.loadAplUid(getApplicationContext());
			// An empty stored UID sends the user to the error screen and finishes this one, so no
			// BGM starts and the running flag is left untouched.
			if ("".equals(swUid)) {
				// UIDが取得できない場合はエラー画面へ
				finishByError();
			} else {
				// The running flag is set true before BGM starts; a null or empty getBgmName
				// leaves music alone, and an IOException from starting it is ignored.
				FuncPushOpenResult.setRunningFlag(getApplicationContext(), true);
				String bgm = getBgmName();
				if (bgm != null && !"".equals(bgm)) {
					try {
						ApiMediaMgr.startMenuModeBGM(getApplicationContext(),
								bgm);
					} catch (IOException e) {
					}
				}
			}
		}
	}

	// 画面がオンかどうか
	protected boolean isScreenOn() {
		// Same PowerManager check that onPause performs inline; it is passed to doControl from
		// onStart, onPause, onStop and windowFocus.
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	/**
	 * アプリエラーダイアログのボタンリスナー
	 * 
	 */
	public class AppliErrorDialogOnClickListener extends ApiDialogClickListener {
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// Only the positive button acts, routing to appliEndAction, which subclasses override.
			appliEndAction(dialog, which);
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			// 処理なし
		}
	};

	/**
	 * リトライダイアログのボタンリスナー
	 * 
	 */
	public class AppliRetryDialogOnClickListener extends
			ApiDialogClickListener {
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// Both buttons call appliRetryAction, so the subclass must use which to tell them
			// apart.
			appliRetryAction(dialog, which);
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			appliRetryAction(dialog, which);
		}
	};

	/**
	 * Web遷移ダイアログのボタンリスナー
	 * 
	 */
	public class WebSiteOnClickListener extends ApiDialogClickListener {
		/**
		 * Each constructor passes its arguments straight to ApiDialogClickListener; the buttonType
		 * it stores is what clickPositive hands to webConnectDialogAction.
		 */
		public WebSiteOnClickListener(int buttonType) {
			super(buttonType);
		}

		public WebSiteOnClickListener(View webView) {
			super(webView);
		}

		public WebSiteOnClickListener(int buttonType, View webView) {
			super(buttonType, webView);
		}

		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// buttonType is the field inherited from ApiDialogClickListener, which can differ per
			// dialog depending on the constructor used.
			webConnectDialogAction(buttonType);
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			// 処理なし
		}
	};

	/**
	 * ハード戻るボタンのダイアログのボタンリスナー
	 * 
	 */
	private class HardBackButtonOnClickListener extends ApiDialogClickListener {
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// BGM is stopped before the Activity and Unity are finished, and the running flag is
			// cleared last.
			ApiMediaMgr.stopMenuModeBGM();
			finishIncludeUnity();
			FuncPushOpenResult.setRunningFlag(getApplicationContext(), false);
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			// 処理なし
		}
	};

}
