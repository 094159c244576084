/*
 * Runs a startup download screen: a background task checks the app's status and policy consent
 * with the server, then routes to maintenance, a forced-update prompt, the policy consent dialogs
 * or the file download. The status task parses server flags into fields that its onPostExecute
 * reads to pick one path. The download path runs a list task, which compares server file versions
 * with stored ones, and hands the newer files to a download task; that task saves each file and
 * its version, then moves to the next screen. All network loops share connectRetryCount and the
 * inherited waitDialog and appliEndFlag, and report both percentages and dialog codes through
 * publishProgress.
 */
package com.renralia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.Func5Rocks;
import com.renralia.function.FuncFilenameExtension;
import com.renralia.function.FuncGetUserEx;
import com.renralia.function.FuncSecureUdid;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;
import com.renralia.vlink.sdk.VLinkManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VLViewDLActivity extends AppKoiGame {

	private final static String VIEW_NAME = "初回ダウンロード画面";
	
	private final static int MIN_PERCENT_VALUE = 0;
	/**
	 * One publishProgress channel carries both percentages and the dialog codes 201 to 204. Values
	 * 0 to 98 are shown as they are, 100 is shown as full, 101 to 199 are clamped to 99, and
	 * values above 200 open a dialog.
	 */
	private final static int PRE_MAX_PERCENT_VALUE = 99;
	private final static int MAX_PERCENT_VALUE = 100;
	private final static String NOW_PERCENT = "%";
	private final static String PRE_MAX_PERCENT = "99%";
	private final static String MAX_PERCENT = "100%";
	/**
	 * Every policy fragment is shown under this one tag; each step dismisses the current fragment
	 * before showing the next.
	 */
	private final static String POLICY_DIALOG = "policy_dialog";
	private ProgressBar dlProgressBar;
	private TextView percent = null;
	private TextView dlListText;
	private TextView updateText;

	/**
	 * Set by the download task only after every file in its list has been fetched. Its
	 * onPostExecute needs this true before it saves the first-download flag and leaves the screen.
	 */
	private boolean dldata_compleate_flg = false;
	/**
	 * Read only by the list task's progress handler. True shows the DOWNLOADING label with the
	 * update notice; false shows NOW_LOADING and hides the notice.
	 */
	private boolean updateTextChangeFlag = false;
	
	// フラグ・カウント変数群
	private int connectRetryCount = 0; //接続リトライの回数
	/**
	 * These flags are filled from the server's status JSON, where 1 means on. The status task's
	 * onPostExecute tests maintenance first, then forced update, then policy consent, so with
	 * maintenanceFlag 1 and forceUpdateFlag 1 the maintenance screen wins.
	 */
	private int forceUpdateFlag = 0; // 本体バージョンチェックフラグ
	private int maintenanceFlag = 0; // メンテナンスオンオフフラグ
	private int agreementFlag = 0; // 本体ポリシーチェックフラグ
	
	// ダイアログ種類
	private static final int FU_DIALOG_CONNECT_RETRY = 201; //接続リトライダイアログ表示
	private static final int FU_DIALOG_CONNECT_ERROR = 202; //接続エラーダイアログ表示
	private static final int FU_DIALOG_APPLI_ERROR = 203;  //アプリエラーダイアログ表示
	private static final int FU_DIALOG_DATA_ERROR = 204;  //データエラーダイアログ表示
	/**
	 * 300 is shown only by the status task's onPostExecute; 400 is shown there and by the policy
	 * agree handler, never from a worker loop.
	 */
	private static final int FU_DIALOG_FORCE_UPDATE = 300;  //アカウントあるが本体バージョンが古い場合の強制アップデート
	private static final int FU_DIALOG_FIRST_DL = 400;	 //アカウントあるが初回ダウンロードをしていない場合
	/**
	 * 500 to 504 are the policy steps; each one opens a new PolicyDialog of that type.
	 */
	private static final int FU_DIALOG_POLICY_CHECK = 500;  //ポリシー同意ダイアログ表示
	private static final int FU_DIALOG_POLICY_VIEW_LICENSE = 501;  //使用許諾画面表示
	private static final int FU_DIALOG_POLICY_AGREEMENT = 502;  //同意ボタン押下確認
	private static final int FU_DIALOG_POLICY_DISAGREEMENT = 503;  //非同意ボタン押下確認
	private static final int FU_DIALOG_POLICY_VIEW_PRIVACY_POLICY = 504;  //プライバシーポリシー画面表示
	
	/**
	 * These codes share the values 201 to 204 with the FU_ codes. A FIRST_DL_ code published by
	 * the status task therefore opens the matching FU_ case in callDialog, while the download
	 * tasks send the same numbers to callFirstDlDialog.
	 */
	private static final int FIRST_DL_DIALOG_CONNECT_RETRY = 201; //接続リトライダイアログ表示
	private static final int FIRST_DL_DIALOG_CONNECT_ERROR = 202; //接続エラーダイアログ表示
	private static final int FIRST_DL_DIALOG_APPLI_ERROR = 203;  //アプリエラーダイアログ表示
	private static final int FIRST_DL_DIALOG_DATA_ERROR = 204;  //データエラーダイアログ表示
	
	/**
	 * Set to this screen in initSetting and cleared in finishActivity; the error and retry dialogs
	 * are built on it through getActivity().
	 */
	private Activity mainActivity = null;
	
	/**
	 * These are kept on the activity rather than in PolicyDialog because each step builds a new
	 * fragment.
	 */
	private boolean tempTermsFlag = false;	//ポリシー同意ダイアログ内の利用規約確認チェックボックス状態保持変数
	private boolean tempPrivacyPolicyFlag = false;	// ポリシー同意ダイアログ内のプライバシーポリシー確認チェックボックス状態保持変数

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected String getBgmName() {
		return null;
	}

	@Override
	protected void initActivity() {
		initSetting();
	}

	@Override
	protected void finishActivity() {
		// Once these fields are nulled, a progress update that still arrives throws inside its try
		// block, and the handler's NullPointerException catch returns early.
		this.dlProgressBar = null;
		this.percent = null;
		this.dlListText = null;
		this.updateText = null;
		setActivity(null);
		System.gc();
	}

	/**
	 * The policy dialogs are left out of the saved state: they cannot be rebuilt from it, and the
	 * status check that a rebuilt screen starts again shows the current one anew.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.remove("android:fragments");
	}
	
    /**
     * 次画面へ移動する
     */
    protected void moveNextActivity() {
        // The first-download flag must be 1 and both stored names non-empty; the tutorial flag
        // then picks TOP, with the download-finished extra, or TOP_FIRST. Any other case,
        // including an empty first or last name, goes to NAME_RESIST with the name-bar extra set
        // to 1.
        Intent intent;
        if(ApiPreferences.loadFirstDownloadFlag(getApplicationContext())==1){
        	if (!"".equals(ApiPreferences.loadPlayFirstName(getApplicationContext()))
        	&& !"".equals(ApiPreferences.loadPlayLastName(getApplicationContext()))) {
        		if (ApiPreferences.loadTutorialFlg(getApplicationContext())) {
        			// Top画面
        			intent = ViewEnum.TOP.getIntent(getApplicationContext());
        			intent.putExtra("put_extra_dl_finish_flag", true);
        		} else {
        			// Top画面(Tutorial)
        			intent = ViewEnum.TOP_FIRST.getIntent(getApplicationContext());
        		}
        	} else {
        		// 本名登録 画面
        		intent = ViewEnum.NAME_RESIST.getIntent(getApplicationContext());
                intent.putExtra("put_extra_change_name_bar", 1);
        	}
        } else {
    		// 本名登録 画面
    		intent = ViewEnum.NAME_RESIST.getIntent(getApplicationContext());
            intent.putExtra("put_extra_change_name_bar", 1);
        }
    	// The next screen is started before this one finishes and the indicator is removed.
    	startActivity(intent);
        
    	finish();
    	removeIndicator();
    }
	
	/** {@inheritDoc} */
	@Override
	public void touchAction(View v, MotionEvent event) {
		//  無処理
	}

	/** {@inheritDoc} */
	@Override
	public void clickAction(View v) {
		//  無処理
	}

	/** {@inheritDoc} */
	@Override
	protected abstract int getLayoutId();
	/**
	 * 処理スレッドを起動し、実処理を開始する。
	 */
	protected void initSetting(){
		//画面の初期化
		setActivity(this);
		// The indicator is removed later by one of these: the status task's maintenance,
		// forced-update or policy branch, the list task once it has files, or moveNextActivity.
		setIndicator();
		// The status task calls initScreenDrawable in its onPreExecute, so the views are looked up
		// before any progress arrives.
		new ViewCheckAppliStatus().execute();
	}

	/**画面の初期化を行う。 */
	protected void initScreenDrawable() {
		//プログレスバーの設定
		this.dlProgressBar = (ProgressBar) findViewById(R.id.progressBarNormal);
		// All four views start hidden. The list task shows the percent, list text and bar only
		// when there are files to download, and the progress handlers toggle the update text.
		this.dlProgressBar.setVisibility(View.INVISIBLE);
		//ﾊﾟｰｾﾝﾃｰｼﾞの設定
		this.percent = (TextView) findViewById(R.id.percent);
		this.percent.setVisibility(View.INVISIBLE);
		this.dlListText = (TextView) findViewById(R.id.dlListText);
		this.dlListText.setText(define.NOW_LOADING);
		this.dlListText.setVisibility(View.INVISIBLE);
		this.updateText = (TextView) findViewById(R.id.update);
		this.updateText.setText(define.NEW_DATA_UPDATE);
		this.updateText.setVisibility(View.INVISIBLE);
	}
	
	/**for画像DLの表示切替 */
	protected void setUpdateTextChangeFlag(boolean flag) {
		updateTextChangeFlag = flag;
	}

	protected boolean getUpdateTextChangeFlag() {
		return updateTextChangeFlag;
	}

	protected void setActivity(Activity activity) {
		mainActivity = activity;
	}

	protected Activity getActivity() {
		return mainActivity;
	}
	
	/** アプリ終了ダイアログ押下時の処理 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
    	// The end flag is set before finishing so that handlers which test appliEndFlag skip their
    	// dialogs and navigation.
    	appliEndFlag = true;
		finishByError();
		dialog.dismiss();
	}

	/** 接続リトライダイアログ押下時の処理 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		// Yes or OK counts one more retry and clears the inherited dialogWaitFlag. No ends the app
		// by error. Every button press dismisses the dialog.
		if( DialogInterface.BUTTON_POSITIVE == which ) {
			connectRetryCount++ ;
	        dialogWaitFlag = false;
		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
	     	appliEndFlag = true;
	     	finishByError();
		}
  		dialog.dismiss();
	}
	
	/**
	 * Used by the policy registration, list and download tasks. Unlike callDialog, its retry
	 * prompt labels the positive button COMMON_OK, not COMMON_YES. It handles only codes 201 to
	 * 204 and ignores all others.
	 */
	protected void callFirstDlDialog(Integer dialogType) {
		switch (dialogType) {
		// 接続リトライ画面の表示
		case FIRST_DL_DIALOG_CONNECT_RETRY:
			ApiCreateDialog.showTwoButtonDialog(getActivity(),define.CONNECT_RETRY, define.COMMON_OK, define.COMMON_NO, new AppliRetryDialogOnClickListener());
			break;
		// 接続エラー画面の表示
		case FIRST_DL_DIALOG_CONNECT_ERROR:
			ApiCreateDialog.showOneButtonDialog(getActivity(),define.CONNECT_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
			break;
		// アプリの内部エラーを通知
		case FIRST_DL_DIALOG_APPLI_ERROR:
			ApiCreateDialog.showOneButtonDialog(getActivity(),define.APPLI_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
			break;
		// 受信データが上手く読み取れない場合
		case FIRST_DL_DIALOG_DATA_ERROR:
			ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
			break;
		default:
			break;
		}
	}
	
	/********************************************************/
	/*
	/*****************初回ダウンロード用****************************/
	/********************************************************/


	private class ViewCheckAppliStatus extends AsyncTask<Void, Integer, Void> {
		/**
		 * Taken from the activity in onPostExecute just before the first policy dialog; every
		 * later policy step shows its fragment through this same manager.
		 */
		FragmentManager fragmentManager;

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：START");

			//画面の初期化
			initScreenDrawable();
			
			ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：END");
	    }

		@Override
		protected Void doInBackground(Void... params) {
			// Runs the two server checks one after the other on the worker thread. Each loops
			// until its response parses or waitDialog returns false, and the second runs even if
			// the first gave up.
			ApiTraceLog.LogD(getApplicationContext(), "doInBackground：START");

			// フェイズ１　--- アプリが起動出来るかどうかの確認 -----------------------
			//人的な呼び出しエラーか否か(強制アップデートか否か)、メンテナンスは無いか否かの確認
			forceUpdateVersionCheck();

			// フェイズ２　--- ポリシー同意確認 ---------------------------------------
			policyAgreementCheck();
			//---------------------------------------------------------------------
		 	ApiTraceLog.LogD(getApplicationContext(), "doInBackground：END");
		
		 	return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：START");
		    if(!appliEndFlag){
                // Every value the two checks publish is a dialog code from 201 to 204, shown
                // through callDialog unless the app is ending.
                if ( values[0] > 200 ) {
					// エラーダイアログの表示
					callDialog(values[0]);
				}
		    }
		    ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：START");

			// Nothing is routed when the app is ending by error; otherwise only one of the four
			// branches below runs.
			if(!appliEndFlag){
				// アプリダウンロード完了後は強制アップデートフラグの確認
				if (maintenanceFlag==1){									// メンテナンスフラグが「ON」
					removeIndicator();
					Intent introIntent = ViewEnum.MAINTENANCE.getIntent(getApplicationContext());
					startActivity(introIntent);
					finishIncludeUnity();
					
				} else if (forceUpdateFlag==1){							// 強制アップデートフラグが「ON」の場合
                    removeIndicator();
					callDialog(FU_DIALOG_FORCE_UPDATE);
					
				} else if (agreementFlag==1){							// ポリシー同意フラグが「ON」の場合
                    removeIndicator();
                    // The manager must be set before callDialog builds any PolicyDialog, since
                    // every policy step shows its fragment through it.
                    fragmentManager = getFragmentManager();
					callDialog(FU_DIALOG_POLICY_CHECK);
					
				} else {													// それ以外の場合
					// VLINK起動用
					VLinkManager.accessVLinkAPI(getActivity(), "25", "80", ApiPreferences.loadAplUid(getApplicationContext()));
					
	 				// The same VLink access and registrations run again in the policy agree
	 				// handler, so both routes reach the download step the same way.
	 				FuncSecureUdid.registerUDID(getApplicationContext());	//secure udid登録
	 				FuncGetUserEx.registrationUserEx(getApplicationContext());	// ユーザ情報登録
	 				
	 				// With the first-download flag at 1 the list task starts at once. Otherwise
	 				// the user first sees the first-download prompt, whose OK starts the same
	 				// task.
	 				if(ApiPreferences.loadFirstDownloadFlag(getApplicationContext())==1){	//すでにデータＤＬが完了している場合
	 			        new AsyncGetFileDownloadList().execute();
	 				} else {																//データＤＬが一度も完了されていない場合
	 					callDialog(FU_DIALOG_FIRST_DL);
					}
				}
		    }
			
			ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：END");
		}

		/** 強制アップデートバージョンチェック */
		protected void forceUpdateVersionCheck() {
			ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：START");

			// Each pass asks the server once, and a parsed response breaks out. A null response,
			// an unparsed one or an exception publishes a dialog code and then calls waitDialog;
			// true repeats the request.
			while (true) {
				try {
					byte[] callBackData = ApiDlGetStatus.getAppliStatus(getApplicationContext());
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：GET DATA");
						if (readCallBackVersionData(callBackData)) {
							ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：NOT RESOLVE DATA");
							// 人的な呼び出しエラーが発生した場合は「本体バージョンチェックに失敗しました」とエラーを返す。
							publishProgress(FIRST_DL_DIALOG_APPLI_ERROR);
						}
					}else {
						ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：CONNECT ERROR");
						// connectRetryCount rises by one for each accepted retry prompt, and when
						// it equals 4 the connection-error dialog replaces the retry prompt. It is
						// not reset between the status and policy checks, so retries accepted in
						// the first count toward the second.
						if (connectRetryCount == 4) {
							publishProgress(FIRST_DL_DIALOG_CONNECT_ERROR);
						} else {
							publishProgress(FIRST_DL_DIALOG_CONNECT_RETRY);
						}
					}
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					// サーバから受け取ったデータが想定と違う為ＤＬ中断
					publishProgress(FIRST_DL_DIALOG_DATA_ERROR);
				}
				boolean retryFlag = waitDialog();
				if (retryFlag == false) {
					// A false waitDialog ends this check without the end log; doInBackground still
					// goes on to the policy check.
					return;
				}
			}

			ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：END");
		}

		/** ポリシー同意確認 */
		protected void policyAgreementCheck() {
			while (true) {
				try {
					// Same loop as the status check but against the policy request. The response
					// goes through readCallBackVersionData, so it updates the same three flags.
					byte[] callBackData = ApiDlGetStatus.checkPolicyAgreement(getApplicationContext());
					if (callBackData != null) {
						if (readCallBackVersionData(callBackData)) {
							break;
						} else {
							// 人的な呼び出しエラーが発生した場合は「本体ポリシー同意確認に失敗しました」とエラーを返す。
							publishProgress(FIRST_DL_DIALOG_APPLI_ERROR);
						}
					} else {
						if (connectRetryCount == 4) {
							publishProgress(FIRST_DL_DIALOG_CONNECT_ERROR);
						} else {
							publishProgress(FIRST_DL_DIALOG_CONNECT_RETRY);
						}
					}
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					// サーバから受け取ったデータが想定と違う為ＤＬ中断
					publishProgress(FIRST_DL_DIALOG_DATA_ERROR);
				}
				boolean retryFlag = waitDialog();
				if (retryFlag == false) {
					break;
				}
			}
		}

		/** サーバーから本体ステータス情報を読み込む
		 * @param callBackData */
		protected boolean readCallBackVersionData(byte[] callBackData) throws UnsupportedEncodingException, JSONException {
			boolean resolveFlag = false;
			JSONObject callBackJSON;

			// A null decoded object leaves resolveFlag false, which the caller reports as an app
			// error before asking waitDialog whether to retry.
			callBackJSON = ApiCreateWiget.returnEncodingCode(callBackData);
			if (callBackJSON != null) {
				// optInt yields 0 for a missing key. The later call from the policy check
				// therefore overwrites forceUpdateFlag, and outside debug builds maintenanceFlag,
				// with whatever its response holds; if those keys are absent, both become 0.
				forceUpdateFlag = callBackJSON.optInt(define.UPDATEFLAG_PARAM);
				ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
				ApiTraceLog.LogV(getApplicationContext(), "forceUpdateFlag:" + forceUpdateFlag);
				ApiTraceLog.LogV(getApplicationContext(), "*********************************");

				// デバッグアプリでは無視。
				if(!ApiTraceLog.isDebuggable(getApplicationContext())){
					maintenanceFlag = callBackJSON.optInt(define.MAINTENANCE_PARAM);
				}
				ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
				ApiTraceLog.LogV(getApplicationContext(), "maintenanceFlag:" + maintenanceFlag);
				ApiTraceLog.LogV(getApplicationContext(), "*********************************");

				// agreementFlag changes only when the key is present, so a response without it
				// keeps the value from the earlier check.
				if (callBackJSON.has(define.AGREEMENT_PARAM)) {
					agreementFlag = callBackJSON.optInt(define.AGREEMENT_PARAM);
					ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
					ApiTraceLog.LogV(getApplicationContext(), "agreementFlag:" + agreementFlag);
					ApiTraceLog.LogV(getApplicationContext(), "*********************************");
				}
				resolveFlag = true;
			}
			return resolveFlag;
		}
		

		
		// ダイアログ表示
		protected void callDialog(Integer dialogType) {
			// Codes 201 to 204 show retry or error prompts, and 300 and 400 show one-button
			// prompts. Codes 500 to 504 each build a new PolicyDialog shown through
			// fragmentManager; any other code does nothing.
			switch (dialogType) {
			// 接続リトライ画面の表示
			case FU_DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());
				break;
			// 接続エラー画面の表示
			case FU_DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			// アプリの内部エラーを通知
			case FU_DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			// 受信データが上手く読み取れない場合
			case FU_DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR, define.COMMON_OK, new AppliErrorDialogOnClickListener());
				break;
			case FU_DIALOG_FORCE_UPDATE:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.FORCEUPDATE_MSG, define.COMMON_OK,  new ForceUpdateDialogOnClickListener());
				break;
			case FU_DIALOG_FIRST_DL:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.FIRST_GAMEDATA_DOWNLOAD, define.COMMON_OK,  new FirstDlOnClickListener());
				break;
			case FU_DIALOG_POLICY_CHECK:
		        // 同意書ダイアログ表示
		        PolicyDialog checkDialog = new PolicyDialog(FU_DIALOG_POLICY_CHECK);
		        checkDialog.show(fragmentManager, POLICY_DIALOG);
				break;
			case FU_DIALOG_POLICY_VIEW_LICENSE:
		        // 使用許諾手順画面ダイアログ表示
			    PolicyDialog licenseDialog = new PolicyDialog(FU_DIALOG_POLICY_VIEW_LICENSE);
		        licenseDialog.show(fragmentManager, POLICY_DIALOG);
				break;
			case FU_DIALOG_POLICY_AGREEMENT:
		        // 同意確認ダイアログ表示
		        PolicyDialog agreeDialog = new PolicyDialog(FU_DIALOG_POLICY_AGREEMENT);
		        agreeDialog.show(fragmentManager, POLICY_DIALOG);
				break;
			case FU_DIALOG_POLICY_DISAGREEMENT:
		        // 非同意確認ダイアログ表示
		        PolicyDialog disagreeDialog = new PolicyDialog(FU_DIALOG_POLICY_DISAGREEMENT);
		        disagreeDialog.show(fragmentManager, POLICY_DIALOG);
				break;
			case FU_DIALOG_POLICY_VIEW_PRIVACY_POLICY:
		        // プライバシーポリシー画面ダイアログ表示
			    PolicyDialog privacyPolicyDialog = new PolicyDialog(FU_DIALOG_POLICY_VIEW_PRIVACY_POLICY);
			    privacyPolicyDialog.show(fragmentManager, POLICY_DIALOG);
				break;
			default:
				break;
			}

		}
		
		 /**
	     * 強制アップデート時ダイアログ（OKボタン選択時）
	     */
	    private class ForceUpdateDialogOnClickListener extends ApiDialogClickListener {

	    	/** {@inheritDoc} */
			@Override
	        protected void clickPositive(DialogInterface dialog, int which) {

	        	// dialogWaitFlag is cleared, the store page opens as a new task, and then this
	        	// screen finishes and Func5Rocks.finish is called.
	        	dialogWaitFlag = false;
	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.g.hatsu.en"));
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		
	    		// GooglePlayへ遷移
	    		multiStartActivity(intent);
	    		finish();
	    		Func5Rocks.finish();
	        }

	    	/** 何もしない */
			@Override
	        protected void clickNegative(DialogInterface dialog, int which) {
	        	//  無処理
	        }
	    }
		
		 /**
	     * 初回ダウンロード未完了時ダイアログ（OKボタン選択時）
	     */
	    private class FirstDlOnClickListener extends ApiDialogClickListener {

	    	/** {@inheritDoc} */
			@Override
	        protected void clickPositive(DialogInterface dialog, int which) {

	        	// OK starts the file list task, which resets connectRetryCount before fetching.
	        	new AsyncGetFileDownloadList().execute();
	        }

	    	/** 画面を終了する */
			@Override
	        protected void clickNegative(DialogInterface dialog, int which) {
	    		finish();
				Func5Rocks.finish();
	        }
	    }
	    
	    /**
		 * ダイアログ使用許諾ライセンス表示
		 */
		private class PolicyDialog extends DialogFragment {
			private CheckBox termsCheckBox = null;
			private CheckBox privacyPolicyCheckBox = null;
			private int dialogType = 0;

			/**
			 * The type chooses the layout and button handlers in onCreateDialog; it is held only
			 * in this field, not in fragment arguments.
			 */
			public PolicyDialog(int dialogType) {
				this.dialogType = dialogType;
			}

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {

				// getActivity here is DialogFragment's own method, which hides the outer class's
				// getActivity; the same holds in the click handlers below.
				Dialog dialog = new Dialog(getActivity());
				// Window features must be requested before setContentView below, or the framework
				// throws.
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

				// Each type sets its own layout and wires its own buttons. The license and privacy
				// views share one layout and differ only in the URL template they load.
				if (dialogType == FU_DIALOG_POLICY_CHECK) {

					dialog.setContentView(R.layout.view_dl_popup_policy_check);

					// 同意書確認ダイアログボタンリスナーの登録
					policyCheckDialogClickListener(dialog);

				} else if (dialogType == FU_DIALOG_POLICY_VIEW_LICENSE) {

					dialog.setContentView(R.layout.view_dl_popup_policy_license);

					// ライセンス・ポリシー確認ダイアログボタンリスナーの登録
					policyLicenseDialogClickListener(dialog);

					WebView webView = new WebView(getActivity());
					webView = (WebView) dialog.findViewById(R.id.webView_policy);
					// The template is filled with the string "hatsu_en" through String.format, and
					// the page loads into the layout's web view.
					webView.loadUrl(String.format(define.url_policy_view_license, "hatsu_en"));

				} else if (dialogType == FU_DIALOG_POLICY_AGREEMENT) {

					dialog.setContentView(R.layout.view_dl_popup_policy_agreement);

					// 同意確認ダイアログボタンリスナーの登録
					policyAgreementDialogClickListener(dialog);

					//テキストサイズの調整
					TextView oTextView = (TextView) dialog.findViewById(R.id.textView_agreement);
					// The size is ApiUtility.setScaleSize applied to a base of 12, set in sp
					// units.
					float textSize = ApiUtility.setScaleSize(getApplicationContext(), 12);
					ApiTraceLog.LogD(getApplicationContext(), "textSize: " + textSize);
					oTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

				} else if (dialogType == FU_DIALOG_POLICY_DISAGREEMENT) {

					dialog.setContentView(R.layout.view_dl_popup_policy_disagreement);

					// 非同意確認ダイアログボタンリスナーの登録
					policyDisagreementDialogClickListener(dialog);

					//テキストサイズの調整
					TextView oTextView = (TextView) dialog.findViewById(R.id.textView_disagreement);
					float textSize = ApiUtility.setScaleSize(getApplicationContext(), 12);
					ApiTraceLog.LogD(getApplicationContext(), "textSize: " + textSize);
					oTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				} else if (dialogType == FU_DIALOG_POLICY_VIEW_PRIVACY_POLICY) {
					// The privacy view reuses the license layout and its close handler, so closing
					// it also returns to the check dialog.
					dialog.setContentView(R.layout.view_dl_popup_policy_license);

					// ライセンス・ポリシー確認ダイアログボタンリスナーの登録
					policyLicenseDialogClickListener(dialog);

					WebView webView = new WebView(getActivity());
					webView = (WebView) dialog.findViewById(R.id.webView_policy);
					webView.loadUrl(String.format(define.url_policy_view_privacy, "hatsu_en"));
				}
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				setCancelable(false);	// ダイアログ閉じれない
				return dialog;
			}
			
			@Override
			public void onActivityCreated(Bundle savedInstanceState)
			{
				super.onActivityCreated(savedInstanceState);

				Dialog dialog = getDialog();

				// Widens the dialog window to the display's full width and height in pixels. It
				// runs here because getDialog returns the dialog only after onCreateDialog has
				// built it.
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				lp.width = metrics.widthPixels;
				lp.height = metrics.heightPixels;
				dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) lp);
			}

			private void policyCheckDialogClickListener(final Dialog dialog) {
				// Each button dismisses this fragment first, then shows the next step through the
				// task's callDialog.
				dialog.findViewById(R.id.imgButton_policyButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss(); // ダイアログを消す
						callDialog(FU_DIALOG_POLICY_VIEW_LICENSE);
					}
				});

				dialog.findViewById(R.id.imgButton_privacyPolicyButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss(); // ダイアログを消す
						callDialog(FU_DIALOG_POLICY_VIEW_PRIVACY_POLICY);
					}
				});

				dialog.findViewById(R.id.imgButton_agreeButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss(); // ダイアログを消す
						callDialog(FU_DIALOG_POLICY_AGREEMENT);
					}
				});

				// 利用規約の確認チェックボックス
				termsCheckBox = (CheckBox) dialog.findViewById(R.id.termsCheckBox);
				// The ticks are restored from the activity fields, so returning from the license
				// or privacy view keeps them.
				termsCheckBox.setChecked(tempTermsFlag);
				termsCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 
						// Each click copies the new state to the activity field, then redraws the
						// agree button's enabled look.
						tempTermsFlag = termsCheckBox.isChecked();
						setCheckBoxCheckedImage(dialog);
					}
				});
				 
				// プライバシーポリシーの確認チェックボックス
				privacyPolicyCheckBox = (CheckBox) dialog.findViewById(R.id.privacyPolicyCheckBox);
				privacyPolicyCheckBox.setChecked(tempPrivacyPolicyFlag);
				privacyPolicyCheckBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 
						tempPrivacyPolicyFlag = privacyPolicyCheckBox.isChecked();
						setCheckBoxCheckedImage(dialog);
					}
				});
				
				// Applied once at build time so the agree button matches the restored ticks before
				// any click. With both fields false, it starts greyed and unclickable.
				setCheckBoxCheckedImage(dialog);
			}

			/**
			 * ライセンス・ポリシー確認ダイアログボタンリスナーの登録
			 */
			private void policyLicenseDialogClickListener(final Dialog dialog) {
				dialog.findViewById(R.id.imgButton_closeButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						dismiss(); // ダイアログを消す
						callDialog(FU_DIALOG_POLICY_CHECK); // 親のダイアログに戻る
					}
				});
			}
			/**
			 * 同意確認ダイアログボタンリスナーの登録
			 */
			private void policyAgreementDialogClickListener(final Dialog dialog) {
				dialog.findViewById(R.id.imgButton_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss(); // ダイアログを消す
						// Registration runs on its own task and is not awaited; the steps below go
						// on at once on the main thread.
						new AsyncRegPolicyAgreement().execute(); // ポリシー同意登録

						// VLINK起動用
						VLinkManager.accessVLinkAPI(getActivity(), "25", "80", ApiPreferences.loadAplUid(getApplicationContext()));

		 				// Secure UDID、ユーザ情報の登録
						FuncSecureUdid.registerUDID(getApplicationContext());	//secure udid登録
		 				FuncGetUserEx.registrationUserEx(getApplicationContext());	// ユーザ情報登録

						// Same branch as the status task's final path: a stored first-download
						// flag of 1 fetches the list, and anything else shows the first-download
						// prompt.
						if(ApiPreferences.loadFirstDownloadFlag(getApplicationContext())==1){	//すでにデータＤＬが完了している場合

							new AsyncGetFileDownloadList().execute();
						} else {
							// データＤＬが一度も完了されていない場合
							callDialog(FU_DIALOG_FIRST_DL);
						}
					}
				});
				}
			/**
			 * 非同意確認ダイアログボタンリスナーの登録
			 */
			private void policyDisagreementDialogClickListener(final Dialog dialog) {
				dialog.findViewById(R.id.imgButton_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss(); // ダイアログを消す
						// Confirming the disagreement returns to the check dialog; nothing is sent
						// to the server.
						callDialog(FU_DIALOG_POLICY_CHECK); // 親のダイアログに戻る
					}
				});
			}

			/**
			 * チェックボックスの状態によりボタンをグレーアウト
			 */
			private void setCheckBoxCheckedImage(final Dialog dialog) {
				// The agree button is clickable only with both boxes ticked. Otherwise it is made
				// unclickable and greyed by a multiply filter that scales each colour channel by
				// about 127/255.
				if (termsCheckBox.isChecked() && privacyPolicyCheckBox.isChecked()) {
					dialog.findViewById(R.id.imgButton_agreeButton).setClickable(true);
					ImageView agreeButton = (ImageView) dialog.findViewById(R.id.imgButton_agreeButton);
					agreeButton.clearColorFilter();
				} else {
					dialog.findViewById(R.id.imgButton_agreeButton).setClickable(false);
					ImageView agreeButton = (ImageView) dialog.findViewById(R.id.imgButton_agreeButton);
					agreeButton.setColorFilter(Color.argb(255, 127, 127, 127), PorterDuff.Mode.MULTIPLY);
				}
			}
		}

	}
	
	/** ポリシー同意登録処理クラス
	 * */
	private class AsyncRegPolicyAgreement extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			policyAgreementReg();

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Dialog codes are dropped once the app is ending.
			if (!appliEndFlag) {
				callFirstDlDialog(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		/**ポリシー同意を登録 */
		protected void policyAgreementReg() {
			while (true) {
				try {
					// Any non-null response counts as success; its body is not read.
					byte[] callBackData = ApiDlGetStatus.regPolicyAgreement(getApplicationContext());
					if (callBackData != null) {
						break;
					} else {
						if (connectRetryCount == 4) {
							publishProgress(FIRST_DL_DIALOG_CONNECT_ERROR);
						} else {
							publishProgress(FIRST_DL_DIALOG_CONNECT_RETRY);
						}
					}
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					// サーバから受け取ったデータが想定と違う為ＤＬ中断
					publishProgress(FIRST_DL_DIALOG_DATA_ERROR);
				}
				boolean retryFlag = waitDialog();
				if (retryFlag == false) {
					break;
				}
			}
		}
     }
	
	/** 初回ダウンロードリスト取得処理クラス
	 * */
	private class AsyncGetFileDownloadList extends AsyncTask<Void, Integer, Boolean>{

		/**
		 * Null until a response decodes. After that it holds only entries whose server version is
		 * newer than the stored one, so an empty list means every file is current.
		 */
		private List<JSONObject> fileList = null;

		/**
	     * 処理の前に呼び出される。
		 **/
		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onPreExecute：START");

			// Each download step starts with a fresh retry count, so retries accepted during the
			// status checks do not count here.
			connectRetryCount = 0;

			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onPreExecute：END");
		}
		/**
	     * 処理を実行する。
		 **/
		@Override
		protected Boolean doInBackground(Void... param) {
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-doInBackground：START");

			getFileList();
			
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-doInBackground：END");

			// The Boolean result is always false; onPostExecute decides from fileList instead.
			return false;
		}
		/**
	     * 処理の途中経過、状態を通知される。
		 **/
		@Override
		protected void onProgressUpdate(Integer... values) {
			// getFileList publishes only the codes 201 to 204, which match none of the percentage
			// branches below. They still pass through the label switch before reaching
			// callFirstDlDialog.
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onProgressUpdate：START");

			// パーセントの表記の変更
			if ( values[0] == MAX_PERCENT_VALUE ) {
				// 100％時の処理
				try {
					dlProgressBar.setProgress(MAX_PERCENT_VALUE);
					percent.setText(MAX_PERCENT);
				} catch (NullPointerException e) {
					// dlProgressBar, percentがNULLの場合によろしく
					return;
				}
            } else if ( values[0] > PRE_MAX_PERCENT_VALUE && values[0] < 200 ) {
				// 100%直前からエラーまでの処理
				try {
					dlProgressBar.setProgress(PRE_MAX_PERCENT_VALUE);
					percent.setText(PRE_MAX_PERCENT);
				} catch (NullPointerException e) {
					// dlProgressBar, percentがNULLの場合によろしく
					return;
				}
			} else if ( values[0] < PRE_MAX_PERCENT_VALUE ) {
				// 100%直前までの処理
				try {
					dlProgressBar.setProgress(values[0]);
					percent.setText(values[0] + NOW_PERCENT);
				} catch (NullPointerException e) {
					// dlProgressBar, percentがNULLの場合によろしく
					return;
				}
			}
			// ステージ画像と画像一覧画像とデータ一覧と別々に処理する為
			if(getUpdateTextChangeFlag()){
				try {
					dlListText.setText(define.DOWNLOADING);
					updateText.setVisibility(View.VISIBLE);
				} catch (NullPointerException e) {
					// dlProgressBar, percentがNULLの場合によろしく
					return;
				}
			} else {
				try {
					dlListText.setText(define.NOW_LOADING);
					updateText.setVisibility(View.INVISIBLE);
				} catch (NullPointerException e) {
					// dlProgressBar, percentがNULLの場合によろしく
					return;
				}
			}

			if (values[0] > 200 ) {
				callFirstDlDialog(values[0]);
			}
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onProgressUpdate：END");
		}

		/**
	     * 処理が終わると呼び出される。
		 * リスト取得後ファイルのダウンロードを開始する
		 **/
		@Override
		protected void onPostExecute(Boolean result) {
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onPostExecute：START");
			super.onPostExecute(result);

			if (!appliEndFlag) {
				// An empty list (every file already current) skips the download and goes straight
				// to the next screen.
				if(fileList!=null && fileList.size()>0){
					// リスト取得成功時は画像ＤＬクラスを開始
					removeIndicator();
					// プログレスバーの設定
					try {
						// Any exception while showing the views, such as a null view after
						// finishActivity, is ignored so the download still starts.
						percent.setVisibility(View.VISIBLE);
						dlListText.setVisibility(View.VISIBLE);
						dlProgressBar.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
					// The download task receives this same list and carries the flow on from here.
					new AsyncFileDownload(fileList).execute();
				} else {
					moveNextActivity();
				}
			}

			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onPostExecute：END");
		}
		/**ファイルのDLリストを取得 */
		protected void getFileList() {
			ApiTraceLog.LogD(getApplicationContext(), "getFirstDownloadData：START");

			// A null response shows the retry or connection-error prompt. A response that decodes
			// to nothing, or an exception such as a bad version number, shows the data-error
			// prompt. waitDialog then decides whether to ask again.
			while (true) {
				try {
					byte[] callBackData = ApiDlGetStatus.getFirstDlData(getApplicationContext());
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getFirstDownloadData：GET DATA");
						readCallBackFirstDlData(callBackData);
						// The loop ends here only when the JSON decoded to a list.
						if (fileList != null) {
							break;
						}
						publishProgress(FIRST_DL_DIALOG_DATA_ERROR);
					} else {
						// Here the test is >= 4, so once the count reaches 4 every further null
						// response shows the connection-error dialog.
						if (connectRetryCount >= 4) {
							publishProgress(FIRST_DL_DIALOG_CONNECT_ERROR);
						} else {
							publishProgress(FIRST_DL_DIALOG_CONNECT_RETRY);
						}
					}
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					// サーバから受け取ったデータが想定と違う為ＤＬ中断
					publishProgress(FIRST_DL_DIALOG_DATA_ERROR);
				}
				boolean retryFlag = waitDialog();
				if (retryFlag == false) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getFirstDownloadData：END");
		}
		/** 取得したデータリストをJSON変換しリストを保存
		 * @param callBackData*/
		protected void readCallBackFirstDlData(byte[] callBackData) throws UnsupportedEncodingException, JSONException {
				JSONObject callBackJSON = ApiCreateWiget.returnEncodingCode(callBackData);
				if (callBackJSON != null) {
					// callBackJSON is passed to FuncFilenameExtension.addFilenameExtension before
					// any entry is read, so the file_name values below are those present after
					// that call.
					FuncFilenameExtension.addFilenameExtension(getApplicationContext(), callBackJSON);	// 拡張子判別
					// A new list replaces any list left by an earlier attempt, so a retry does not
					// add entries twice.
					fileList = new ArrayList<JSONObject>();

					// 独自条件で昇順ソート実装(JSONより)
					int index_max = callBackJSON.length();
					ApiTraceLog.LogD(getApplicationContext(), "firstDlData=" + index_max);

					// 0からnum-1までのjsonObjectの格納配列を定義
					JSONObject[] jArray = new JSONObject[index_max];

					String dKey;
					JSONObject obj = null;

					//string_listに全てのファイル名を入れる。
					Iterator<String> iterator = callBackJSON.keys();
					// Keys are sorted as strings, so "a10", "a2" and "b1" come out in that order:
					// digits inside keys compare by character, not by numeric value.
					List<String> string_list = new ArrayList<String>(index_max);
					while( iterator.hasNext() ){
						string_list.add(iterator.next());
					}
					//キーで昇順ソートする
					Collections.sort(string_list);

					//取り出し・表示する
					for ( int i = 0; i < index_max; i++ ) {
						dKey = string_list.get( i );
						// A key whose value is not a JSON object yields null and is skipped.
						obj = callBackJSON.optJSONObject(dKey);
						jArray[i] = obj;
						if(obj!=null){
							ApiTraceLog.LogV(getApplicationContext(), "****************getDL*****************");
							// getString throws JSONException for a missing file_name or ver; that
							// ends this read, and getFileList's catch shows the data-error prompt.
							ApiTraceLog.LogV(getApplicationContext(), "img_thum_story[" + i + "] :" + obj.getString("file_name"));
							ApiTraceLog.LogV(getApplicationContext(), "version[" + i + "] :" + obj.getString("ver"));
							ApiTraceLog.LogV(getApplicationContext(), "**************************************");
							// An entry is queued only when its stored version is lower than the
							// server's: stored 3 with ver "5" is queued, while stored 5 with ver
							// "5" is not. A non-numeric ver throws NumberFormatException, which
							// getFileList turns into a data-error prompt.
							if(ApiPreferences.loaddlDataVer(getApplicationContext(),obj.getString("file_name"))<Integer.parseInt(obj.getString("ver"))){
								ApiTraceLog.LogV(getApplicationContext(), "更新します");
								fileList.add(obj);
							}
						}
					}
				}
		}
		
		
	}
	
	/**
	 * 初回時ＤＬクラス
	 * 
	 **/
	private class AsyncFileDownload extends AsyncTask<Void, Integer, Void> {

		/**
		 * Holds only the entries the list task found outdated, in sorted key order; each must
		 * carry file_name and ver strings.
		 */
		private List<JSONObject> downloadList = null;

		/**
		 * コンストラクタ
		 * @param downloadList
		 */
		public AsyncFileDownload(List<JSONObject> downloadList) {
			this.downloadList = downloadList;
		}

		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), "FileDownload-onPreExecute：START");

			// Reset again so retries spent fetching the list do not count against the files. It is
			// not reset between files, so retries accepted for one file count toward the next.
			connectRetryCount = 0;
			
			ApiTraceLog.LogD(getApplicationContext(), "FileDownload-onPreExecute：END");
		}

		@Override
		protected Void doInBackground(Void... param) {
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-doInBackground：START");

			int num = downloadList.size();
			int count = 16;
			
			// Files are fetched one at a time in list order. Each getData call returns once that
			// file is saved or waitDialog returns false.
			for ( int i = 0; i < num; i++ ) {
				getData(downloadList.get(i));
				// Only appliEndFlag stops the loop; a getData call that gave up while the flag is
				// clear moves on to the next file.
				if (appliEndFlag) {
					return null;
				}
				// Each file's value is its starting share plus one file's share divided by a
				// countdown from 16 that stops at 1, truncated to int. With 4 files the values are 0+25/16→1,
				// 25+25/15→26, 50+25/14→51 and 75+25/13→76.
				publishProgress((int) ((float) i / num * 100.0F + 1.0F / num * 100.0F / count));
				if (count > 1) {
					count--;
				}
			}
			// データ取得完了
			dldata_compleate_flg = true;
			ApiTraceLog.LogV(getApplicationContext(), "データダウンロード完了");
			
			// The final 100 is published after the completion flag is set, so the bar shows 100%
			// before onPostExecute leaves the screen.
			publishProgress(MAX_PERCENT_VALUE);

			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-doInBackground：END");

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onProgressUpdate：START");

			// パーセントの表記の変更
			if(!appliEndFlag){
				// Unlike the list task, every branch here, dialogs included, is skipped once the
				// app is ending.
				if ( values[0] == MAX_PERCENT_VALUE ) {
					// 100％時の処理
					try {
						dlProgressBar.setProgress(MAX_PERCENT_VALUE);
						percent.setText(MAX_PERCENT);
						dlListText.setText(define.NOW_LOADING);
						updateText.setVisibility(View.INVISIBLE);
					} catch (NullPointerException e) {
						// dlProgressBar, percentがNULLの場合によろしく
						return;
					}
				} else if ( values[0] == 0 ){
					// データが存在しない場合の直後
					try {
						// With 7 or more files the first value truncates to 0; for 7 files,
						// 100/7/16 is about 0.89. That value lands in this branch, which shows
						// NOW_LOADING instead of the downloading label.
						dlProgressBar.setProgress(values[0]);
						percent.setText(values[0] + NOW_PERCENT);
						dlListText.setText(define.NOW_LOADING);
						updateText.setVisibility(View.INVISIBLE);
					} catch (NullPointerException e) {
						// dlProgressBar, percentがNULLの場合によろしく
						return;
					}
	            } else if ( values[0] > PRE_MAX_PERCENT_VALUE && values[0] < 200 ) {
					// 100%直前からエラーまでの処理
					try {
						dlProgressBar.setProgress(PRE_MAX_PERCENT_VALUE);
						percent.setText(PRE_MAX_PERCENT);
					} catch (NullPointerException e) {
						// dlProgressBar, percentがNULLの場合によろしく
						return;
					}
				} else if ( values[0] < PRE_MAX_PERCENT_VALUE ) {
					// 100%直前までの処理
					try {
						// Values 1 to 98 show the percentage with the DOWNLOADING label and the
						// update notice; 99 itself matches none of these branches and leaves the
						// display as it was.
						dlProgressBar.setProgress(values[0]);
						percent.setText(values[0] + NOW_PERCENT);
						dlListText.setText(define.DOWNLOADING);
						updateText.setVisibility(View.VISIBLE);
					} catch (NullPointerException e) {
						// dlProgressBar, percentがNULLの場合によろしく
						return;
					}
				}

				if (values[0] > 200 ) {
					callFirstDlDialog(values[0]);
				}
			}
			
			
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onPostExecute：START");
			super.onPostExecute(result);

			// The first-download flag is saved and the screen left only when every file has
			// finished and the app is not ending.
			if(!appliEndFlag && dldata_compleate_flg){
				// ﾀﾞｳﾝﾛｰﾄﾞ完了後は遷移先に応じて遷移させる処理を行う
				ApiPreferences.saveFirstDownloadFlag(getApplicationContext());
				moveNextActivity();
			}

			ApiTraceLog.LogD(getApplicationContext(), "FileDownloadList-onPostExecute：END");
		}
		
		/**ファイルのダウンロード */
		protected void getData(JSONObject jody) {
			ApiTraceLog.LogD(getApplicationContext(), "getData");
			byte[] callBackData = null;
			// Retries the same file until a non-null body has been saved or waitDialog returns
			// false.
			while (true) {
				try {
					callBackData = ApiGetBinaryFromServer.getBinaryFromImgName(jody.getString("file_name"));
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getData DATA");
						// The version is stored before the bytes are written. If the write throws,
						// the catch shows the data-error prompt, and a retry fetches the file
						// again.
						ApiPreferences.savedlDataVer(getApplicationContext(),jody.getString("file_name"), Integer.parseInt(jody.getString("ver")));
						ApiBitmapByte.saveFileData(getApplicationContext(), jody.getString("file_name"), callBackData);
						break;
					} else {
						// Uses >= 4 like the list step, with the count carried over from file to
						// file.
						if (connectRetryCount >= 4) {
							publishProgress(FIRST_DL_DIALOG_CONNECT_ERROR);
						} else {
							publishProgress(FIRST_DL_DIALOG_CONNECT_RETRY);
						}
					}
				} catch (Exception e) {
					FuncSendError.writeLog(getApplicationContext(), e);
					// サーバから受け取ったデータが想定と違う為ＤＬ中断
					publishProgress(FIRST_DL_DIALOG_DATA_ERROR);
				}
				boolean retryFlag = waitDialog();
				if (retryFlag == false) {
					return;
				}
			}
			ApiTraceLog.LogD(getApplicationContext(), "getDownloadListData：END");
		}
	}
}
