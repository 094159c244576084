/*
 * Runs app start-up. initActivity records this activity for dialogs, runs the provider and fraud
 * checks, and launches AsyncConnectJob. That task's background loop asks for a user ID and reports
 * each failure as a dialog code through publishProgress. Once the loop ends, and unless a dialog
 * ended the app, onPostExecute runs initSetting. initSetting handles first install, update, push
 * registration, mail-link activation, first-time ad activation and ad measurement in that order.
 * Navigation to the next screen is held back when the mail or first-activation path took over, or
 * when the memory dialog is shown; its OK button moves on instead.
 */
package com.renralia.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.AdX.tag.AdXConnect;
import com.google.android.gcm.GCMRegistrar;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiMemoryCheck;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.Func5Rocks;
import com.renralia.function.FuncAppliUpdate;
import com.renralia.function.FuncCheckProvide;
import com.renralia.function.FuncClearData;
import com.renralia.function.FuncFraudCheck;
import com.renralia.function.FuncPushOpenResult;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncTrackRemarketing;
import com.renralia.function.FuncTransfer;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/** アクティビティ開始クラス */
public abstract class VLViewStartActivity extends AppKoiGame {

	/** アプリエラーダイアログのイベント種別定数 */
	private final static int DIALOG_CONNECT_RETRY = 1;
	/**
	 * Progress codes published by registerUserID and mapped to dialogs in callDialog; the four
	 * values must stay distinct.
	 */
	private final static int DIALOG_CONNECT_ERROR = 2;
	private final static int DIALOG_APPLI_ERROR = 3;
	private final static int DIALOG_DATA_ERROR = 4;

	/** 画面名称 */
	private static final String VIEW_NAME = "アプリ開始";

	/** 親アクティビティ */
	private Activity mainActivity = null;

	/** リトライ回数カウント */
	private int connectRetryCount = 0;

	/** メールアドレスのURLリンクからのアクティベート */
	private boolean activateFromMailFlag = false;

	/** 最初からのアクティベート */
	private boolean activateFirstTimeFlag = false;

	/**
	 * 画面名称取得
	 * @return 画面名称
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * BGM名取得
	 * @return BGM名
	 */
	@Override
	protected String getBgmName() {
		// No BGM name is supplied for this screen.
		return null;
	}

	/**
	 * 画面初期化処理
	 */
	@Override
	protected void initActivity() {
		// Stored so that dialogs raised from the background task's UI callbacks have an activity
		// to attach to; finishActivity clears it.
		setActivity(VLViewStartActivity.this);
		FuncCheckProvide.exexute(getApplicationContext());
		FuncFraudCheck.checkFraud(getApplicationContext(), this);
		// The network request runs off the UI thread, and the rest of start-up continues from
		// onPostExecute.
		new AsyncConnectJob().execute();
	}

	/**
	 * 画面終了処理
	 */
	@Override
	protected void finishActivity() {
		setActivity(null);
		System.gc();
	}

	/**
	 * 画面遷移処理
	 */
	protected void moveNextActivity() {
		// Chooses the 5Rocks control screen when Func5Rocks reports a provide setting, otherwise
		// the movie screen; in both cases this activity finishes.
		if(Func5Rocks.isProvideSetting(this.getApplicationContext())) {
			//5Rocks配信あり
			Intent intent = ViewEnum.FIVE_ROCKS_CONTROL.getIntent(this.getApplicationContext());
			startActivity(intent);
			finish();
		}else {
			Intent intent = ViewEnum.MOVIE.getIntent(this.getApplicationContext());
			startActivity(intent);
			finish();
		}
	}

	/**
	 * ボタン押下アクション処理(不要）
	 * @param view ViewData
	 */
	@Override
	public void touchAction(View view, MotionEvent motionEvent) { }

	/**
	 * ボタン押下処理(不要）
	 * @param view Viewデータ
	 */
	@Override
	public void clickAction(View view) { }

	/**
	 * 画面専用処理（オーバーライド用）
	 */
	protected void initSetting() {
		//新規インストール時の処理
		FuncClearData.checkFirstStart(getApplicationContext());

		//アプリアップデート実行（最新判断とファイル削除)
		this.appliUpdate();

		//フラグを初期化
		ApiPreferences.saveAppliNewsFlag(getApplicationContext(), 0);

		//Unityフラグを初期化
		ApiPreferences.saveUnityActivateFlg(getApplicationContext(), false);

		//GCM名寄せ前実装
		this.setAndroidGCM();

		//アクティベートチェック
		this.checkActivateFromWeb();

		//最初からのアクティベートチェック
		this.checkFirstActivate();

		//広告チェック
		this.checkAd();
	}

	/**
	 * 親アクティビティ設定
	 * @param activity Activityオブジェクト
	 */
	protected void setActivity(Activity activity) {
		mainActivity = activity;
	}

	/**
	 * 親アクティビティ取得
	 * @return Activityオブジェクト
	 */
	protected Activity getActivity() {
		return mainActivity;
	}

	/**
	 * アプリアップデート実行
	 */
	private void appliUpdate() {
		if (!FuncAppliUpdate.checkUpdate(getApplicationContext())) {
			//更新なし
			ApiTraceLog.LogD(getApplicationContext(), "更新なし");
		} else {
			//更新あり
			FuncAppliUpdate.rewritePref(getApplicationContext());
		}
	}

	/**
	 * 残りメモリチェック
	 * @return メモリチェックダイアログを表示した場合true
	 */
	protected boolean checkRemainMemory() {
		ApiTraceLog.LogD(getApplicationContext(), "checkRemainMemory：START");
		boolean result = false;
		// When remainingMemoryCheck returns true, a one-button dialog is shown and its OK calls
		// moveNextActivity. Returning true tells onPostExecute not to navigate itself.
		if (ApiMemoryCheck.remainingMemoryCheck()) {
			ApiCreateDialog.showOneButtonDialog(this.getActivity(),
					define.CONNECT_MEMORY_CHECK, define.COMMON_OK,
					new ShowMemoryCheckOnClickListener());
			result = true;
		}else {
			ApiTraceLog.LogD(getApplicationContext(), "checkRemainMemory：END");
			result = false;
		}
		return result;
	}

	/**
	 * コンテンツアクティベート時に特殊処理
	 */
	protected void checkActivateFromWeb() {
		ApiTraceLog.LogD(getApplicationContext(), "checkActivateFromWeb：START");
		Intent intent = getIntent();
		String action = intent.getAction();
		// Only a launch that carries an action is examined, and only ACTION_VIEW reads the URI.
		if (action != null) {
			ApiTraceLog.LogD(getApplicationContext(), "checkActivateFromWeb：action != null");
			if (Intent.ACTION_VIEW.equals(action)) {
				ApiTraceLog.LogD(getApplicationContext(), "checkActivateFromWeb：Intent.ACTION_VIEW.equals( action )");

				String uri = intent.getData().toString();
				ApiTraceLog.LogD(getApplicationContext(), "checkActivateFromWeb：uri.startsWith( getString( R.string.contents_package ) )");

				String address = uri.substring(uri.indexOf("//") + 2);
				ApiTraceLog.LogD(getApplicationContext(), "uri = " + uri);
				ApiTraceLog.LogD(getApplicationContext(), "Mail Address = " + address);
				// Without an "@", nothing is saved and the flag stays false, so start-up navigates
				// normally.
				if (address.indexOf("@") != -1) {
					ApiPreferences.saveMailAddress(getApplicationContext(), address);
					ApiCreateDialog.showOneButtonWithTitleDialog(this.getActivity(),
							define.MAIL_REGISTRATION_COMPLETE,address,
							define.COMMON_OK, new ShowSavedMailDialogOnClickListener());
					// Stops onPostExecute from navigating, because the dialog's OK does it.
					this.activateFromMailFlag = true;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "checkActivateFromWeb：END");
		}
	}

	/**
	 * 最初からアクティベート処理
	 */
	protected void checkFirstActivate() {
		ApiTraceLog.LogD(getApplicationContext(), "checkFirstActivate：START");
		// Runs only while the first-activate preference is false; it is saved as true below, so
		// the ad page opens once.
		if (!(ApiPreferences.loadFirstActivateFlg(getApplicationContext()))) {

			JSONObject jsonObject = new JSONObject();
			String adValue = "";
			try {
				jsonObject.put("appver", ApiUtility.getApplicationVersion(getApplicationContext()));
				jsonObject.put("dlap_uid", ApiPreferences.loadAplUid(getApplicationContext()));
				// The JSON with app version and stored UID is passed through ApiConnectMgr.pass
				// and sent as the ada query parameter. On a JSONException the error is logged and
				// the page still opens.
				adValue = ApiConnectMgr.pass(jsonObject.toString());
			} catch (JSONException exception) {
				FuncSendError.writeLog(getApplicationContext(), exception);
			}

			Intent adIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(define.URL_AD + "?ada=" + adValue));
			// 戻るの場合のintent設定
			adIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(adIntent);
			ApiPreferences.saveFirstActivateFlg(getApplicationContext(), true);
			this.activateFirstTimeFlag = true;


			// finish() only marks the activity to close; the rest of this method still runs, and
			// activateFirstTimeFlag keeps onPostExecute from navigating.
			finish();
		}

		//チュートリアルフラグの場合通電させる
		if(ApiPreferences.loadTutorialFlg(getApplicationContext())) {
			ApiPreferences.saveInitMovieFlg(getApplicationContext(), true);
		}

		//リマーケティングタグ送信
		FuncTrackRemarketing.tracking(getApplicationContext(), "hatsu-en_starting");

		//UserIDログ出力
		ApiPreferences.loadAplUid(getApplicationContext());

		ApiTraceLog.LogD(getApplicationContext(), "checkFirstActivate：END");

	}

	/**
	 * 広告の計測
	 */
	protected void checkAd() {
		ApiTraceLog.LogD(getApplicationContext(), "checkAd-x：START");

		//広告（アクティベートチェック）
		Context context = getApplicationContext();
		// checkFirstActivate must run before this; the second argument is false exactly when this
		// launch opened the first-activation page.
		AdXConnect.getAdXConnectInstance( context, !this.activateFirstTimeFlag, 0);

		//広告（イベントチェック）
		String eventCode = "Launch";
		AdXConnect.getAdXConnectEventInstance(context, eventCode, "", "");
		ApiTraceLog.LogD(getApplicationContext(), "checkAd-x：END");
	}

	/**
	 * Android GCM 設定
	 */
	protected void setAndroidGCM() {
		ApiTraceLog.LogD(getApplicationContext(), "setAndroidGCM:START");
		Intent intent = getIntent();
		// A launch from a push notification cancels the notification posted under
		// R.string.app_name and reports the open through FuncPushOpenResult.
		if (intent.getBooleanExtra("notification", false)) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.string.app_name);
			FuncPushOpenResult.isInActiveSendFlag(getApplicationContext());
			ApiTraceLog.LogD(getApplicationContext(), "notification cleared");
		}
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		final String regId = GCMRegistrar.getRegistrationId(this);

		ApiTraceLog.LogD(getApplicationContext(), "regId:" + regId);
		// An empty registration ID means none exists yet, so registration is started; otherwise
		// the existing ID is stored as the push token.
		if (regId.equals("")) {
			// Automatically registers application on startup.
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			ApiTraceLog.LogD(getApplicationContext(), "registered now");
		} else {
			// Device is already registered on GCM.
			ApiPreferences.savePushToken(getApplicationContext(), regId);
			ApiTraceLog.LogD(getApplicationContext(), "Already registered");
		}

		GCMRegistrar.onDestroy(this);

		ApiTraceLog.LogD(getApplicationContext(), "setAndroidGCM:END "
				+ regId);
	}

	/**
	 * ダイアログクリック処理（終了）
	 * @param dialog ダイアログ
	 * @param whichButton ボタン種別
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int whichButton) {
		// Setting appliEndFlag stops onProgressUpdate from showing more dialogs and stops
		// onPostExecute from continuing start-up.
		appliEndFlag = true;
		finishByError();
		dialog.dismiss();
	}

	/**
	 * ダイアログクリック処理（リトライ）
	 * @param dialog ダイアログ
	 * @param whichButton ボタン種別
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int whichButton) {

		// Yes counts one more retry and clears dialogWaitFlag; No ends the app in the same way as
		// appliEndAction.
		if (DialogInterface.BUTTON_POSITIVE == whichButton) {
			//リトライ
			connectRetryCount++;
			dialogWaitFlag = false;

		} else if (DialogInterface.BUTTON_NEGATIVE == whichButton) {
			//終了
			appliEndFlag = true;
			finishByError();
		}

		dialog.dismiss();
	}

	/**
	 * レイアウトID取得処理
	 * @return レイアウトID
	 */
	@Override
	protected abstract int getLayoutId();

	/**
	 * 【内部クラス】画面専用処理
	 */
	protected class AsyncConnectJob extends AsyncTask<Void, Integer, Void> {

		/**
		 * 画面の表示準備
		 */
		@Override
		protected void onPreExecute() {
		}

		/**
		 * 裏側の処理（ユーザ要求操作＋JSON受け取り）
		 */
		@Override
		protected Void doInBackground(Void... value) {
			// Runs on the AsyncTask background thread, so dialogs are raised only through
			// publishProgress.
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：START");

			//ロード処理
			registerUserID();

			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：END");
			return null;
		}

		/**
		 * 表側の処理（ダイアログ起動命令）
		 */
		@Override
		protected void onProgressUpdate(Integer... value) {
			// Runs on the UI thread; once the user has chosen to end, later codes show nothing.
			if(appliEndFlag == false) {
				this.callDialog(value[0]);
			}
		}

		/**
		 * 後処理
		 */
		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：START");
			//画面表示
			if(appliEndFlag == false) {
				// initSetting runs only after the user ID request, so its steps, such as
				// checkFirstActivate, read the UID saved by readCallBackData.
				initSetting();
				FuncPushOpenResult.setRunningFlag(getApplicationContext(), true);
				FuncPushOpenResult.inActiveSendPushResult(getApplicationContext());

				// Mail-link and first-activation launches leave navigation to their own dialog or
				// ad page.
				if (!activateFromMailFlag && !activateFirstTimeFlag) {
					if (!checkRemainMemory()) {
						moveNextActivity();
					}
				}
			}

			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：END");
		}

		/**
		 * User ID 登録処理
		 */
		protected void registerUserID() {
			ApiTraceLog.LogD(getApplicationContext(), "registerUserID：START");

			String uid = ApiPreferences.loadAplUid(getApplicationContext());

			// When FuncTransfer.isValidateIllegalPlay returns false for the stored UID, no request
			// is made and start-up goes straight to onPostExecute.
			if (!FuncTransfer.isValidateIllegalPlay(getApplicationContext(), uid)) {
				ApiTraceLog.LogD(getApplicationContext(), "registerUserID：END");
				return;
			}

			// Repeats the request while waitDialog() returns true; a successful parse returns out
			// of the loop instead.
			do {
				try {
					int error = 0;
					//ユーザ要求処理
					byte[] callBackData = ApiDlGetStatus.getUserId(getApplicationContext(), uid);
					//ユーザ要求処理ＯＫ
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(), "registerUserID：GET DATA");

						if (readCallBackData(callBackData)) {
							//JSON解析OK
							ApiTraceLog.LogD(getApplicationContext(), "registerUserID：RESOLVE DATA");
							ApiTraceLog.LogD(getApplicationContext(), "registerUserID：END");
							return;
						}else {
							//JSON解析NG（エラーデータ）
							ApiTraceLog.LogD(getApplicationContext(), "registerUserID：NOT RESOLVE DATA");
							error = DIALOG_APPLI_ERROR;
							publishProgress(Integer.valueOf(error));
						}
						//ユーザ要求処理NG（通信エラー）
					} else {
						// connectRetryCount starts at 0 and rises by one with each Yes, so failed
						// requests one to four offer a retry. The fifth failed request, at count
						// 4, shows the final connect error instead.
						if (connectRetryCount == 4) {
							error = DIALOG_CONNECT_ERROR;
							publishProgress(Integer.valueOf(error));
						}else {
							error = DIALOG_CONNECT_RETRY;
							publishProgress(Integer.valueOf(error));
						}
					}
				} catch (Exception exception) {
					// Any exception thrown in this attempt is logged and reported as a data error.
					FuncSendError.writeLog(getApplicationContext(), exception);
					//ユーザ要求処理NG（データエラー）
					publishProgress(Integer.valueOf(DIALOG_DATA_ERROR));
				}

			}while(VLViewStartActivity.this.waitDialog());
		}

		/**
		 * JSON解析処理
		 * @param callBackData JSONテキストデータ
		 * @return 解析成功時true
		 */
		protected boolean readCallBackData(byte[] callBackData) {
			try {
				JSONObject jsonObject = ApiCreateWiget.returnEncodingCode(callBackData);
				// A null result from the decoder counts as a parse failure.
				if (jsonObject == null) {
					return false;
				}
				//User Id を保存
				ApiPreferences.saveAplUid(getApplicationContext(), jsonObject
						.getJSONObject("data00").getString("dlap_uid"));

				// The UID is saved before the transfer IDs are read. If main_id or sub_id is
				// missing, the new UID stays stored but false is returned, which raises the
				// appli-error dialog.
				FuncTransfer.savePreferTxtUserTransferId(getApplicationContext(),
						jsonObject.getJSONObject("data00").getString("dlap_uid"),
						jsonObject.getJSONObject("data00").getString("main_id"),
						jsonObject.getJSONObject("data00").getString("sub_id"));
				return true;
            } catch (UnsupportedEncodingException exception) {
        		FuncSendError.writeLog(getApplicationContext(), exception);
            } catch (JSONException exception) {
        		FuncSendError.writeLog(getApplicationContext(), exception);
            }

			//解析エラー
			return false;

		}

		/**
		 * ダイアログの実行
		 * @param value エラー種別
		 */
		protected void callDialog(Integer value) {
			// An unknown code shows nothing.
			switch (value) {
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(),
						define.CONNECT_RETRY, define.COMMON_YES,
						define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.CONNECT_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.APPLI_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.DATA_ERROR, define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 【内部クラス】ダイアログクリック（OK）ボタン処理
	 */
	private class ShowMemoryCheckOnClickListener extends ApiDialogClickListener {

		/** ダイアログクリック（OK）ボタンアクション */
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// OK on the memory dialog continues to the next screen.
			moveNextActivity();
		}

		/**
		 * Nothing to do, since the dialog built in checkRemainMemory has only one button.
		 */
		@Override
		protected void clickNegative(DialogInterface dialog, int which) { }
	}

	/**
	 * 【内部クラス】ダイアログクリック（OK）ボタン処理(URLアクティベート）
	 */
	protected class ShowSavedMailDialogOnClickListener extends ApiDialogClickListener {

		/** ダイアログクリック（OK）ボタンアクション */
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// OK on the mail-registration dialog continues start-up, which onPostExecute skipped
			// for mail-link launches.
			moveNextActivity();
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) { }
	}

}
