/*
 * Shows the first-launch title screen: creation starts an AsyncTask that fetches prologue data
 * from a status web call, then wires one prologue button that opens the story screen. On the
 * worker thread, getTopConnectData loops until readCallBackData succeeds, passing each failure as
 * a dialog code through publishProgress. onProgressUpdate then shows the matching dialog on the UI
 * thread. appliRetryAction and appliEndAction change the retry count and appliEndFlag, which the
 * loop, onProgressUpdate and onPostExecute read. The type, scenario and date fields are filled on
 * the worker thread and read later by onPostExecute and moveNextActivity.
 */
package com.renralia.activity.implement;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.renralia.activity.VLViewTOPActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncV2Player;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初回起動時のタイトル画面
 *
 */
public class ViewTOPFirst extends VLViewTOPActivity {

	/** 画面名 */
	private static final String VIEW_NAME = "TOP(初回)画面";

	/** ダウンロードするプロローグのＩＤ */
	private int topPrologueTypeId;
	/**
	 * Scenario id read from the response's id key. optInt gives 0 when the key is absent, and the
	 * value is left unchanged if the parsed map is null.
	 */
	private int topPrologueScenarioId;
	/**
	 * Delivery date read from last_update. onPostExecute saves it only when loadUpdateDate reports
	 * -1, meaning no date has been saved yet.
	 */
	private int topDlLastUpdateDate;
	
	/**
	 * Listeners come from the inherited getters in initSetting and are attached to the prologue
	 * button only after the fetch completes; finishActivity drops them.
	 */
	private View.OnTouchListener buttonOnTouchListener		= null;
	private View.OnClickListener buttonOnClickListener		= null;
	
	/**　プロローグ画像ボタン		*/
	private ImageButton buttonPrologue						= null;
	
	/** アクティビティ				*/
	private Activity mainActivity = null;

	/** 接続エラーダイアログ 		*/
	private static final int DIALOG_CONNECT_RETRY			= 1;
	/**
	 * Dialog codes go from the worker loop through publishProgress to callDialog, and each selects
	 * one dialog text. Only DIALOG_CONNECT_RETRY gets a two-button dialog.
	 */
	private static final int DIALOG_CONNECT_ERROR			= 2;
	private static final int DIALOG_APPLI_ERROR				= 3;
	private static final int DIALOG_DATA_ERROR				= 4;
	
	/**
	 * Counts presses of the positive retry button; getTopConnectData compares it with 4 to choose
	 * the dialog for a failed fetch. Application and data errors leave it unchanged.
	 */
	private int connectRetryCount = 0;
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLActivity#create()
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		// initActivity starts the network fetch, so the layout's button has no listeners until
		// onPostExecute runs.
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
	 * @see com.renralia.activity.VLViewActivity#touchAction(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public void touchAction(View view, MotionEvent event) {
		// 処理なし
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewActivity#clickAction(android.view.View)
	 */
	@Override
	public void clickAction(View view) {
		moveNextActivity();
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewActivity#appliEndAction(android.content.DialogInterface, int)
	 */
	@Override
	public void appliEndAction(DialogInterface dialog, int which) {
		// Set before finishByError so that a later onProgressUpdate or onPostExecute shows no
		// dialog and skips screen setup.
		appliEndFlag = true;
		finishByError();
		
		dialog.dismiss();
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewActivity#appliRetryAction(android.content.DialogInterface, int)
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog, int which) {
		// Positive raises the retry count and clears the inherited dialogWaitFlag; negative ends
		// the app the same way as appliEndAction. Example: after four retries connectRetryCount is
		// 4, so the next failed fetch shows the one-button connect error instead.
		if (DialogInterface.BUTTON_POSITIVE == which) {
			// 再試行ボタンが押されたとき
			connectRetryCount++;
			dialogWaitFlag = false;
		} else if (DialogInterface.BUTTON_NEGATIVE == which) {
			// 終了ボタンが押されたとき
			appliEndFlag = true;
			finishByError();
		}
		
		dialog.dismiss();
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_snded_title_first;
	}
	
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewActivity#getViewName()
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}
		
	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewActivity#initActivity()
	 */
	@Override
	protected void initActivity() {
		// アクティビティを設定
		setActivity(this);
	
		// 初期化処理
		initSetting();
		
		// OP情報の取得
		new AsyncConnectTop().execute();
	}

	/* (非 Javadoc)
	 * @see com.renralia.activity.VLViewActivity#finishActivity()
	 */
	@Override
	protected void finishActivity() {
		// After teardown getActivity returns null; System.gc only requests a collection.
		buttonOnTouchListener	= null;
		buttonOnClickListener	= null;
		
		setActivity(null);
		
		System.gc();
	}
	
	
	/**
	 * 次の画面へ遷移
	 */
	protected void moveNextActivity() {
		
		// SEを鳴らす
		try {
			// A failed sound effect is only logged, so the transition still happens.
			ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
		} catch (IOException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		
		// チュートリアルフラグをPreferenceに保存
		ApiPreferences.saveTutorialFlg(getApplicationContext(),true);
		
		// 画面遷移先のActivityを指定
		Intent intent = ViewEnum.UNITY.getIntent(getApplicationContext());
		// データ受け渡し
		intent.putExtra("put_extra_gstory_type_id",topPrologueTypeId);
		// Both ids come from the last readCallBackData; if the response map was null they keep
		// their default of 0.
		intent.putExtra("put_extra_scenario_id",topPrologueScenarioId);
		// メニューBGMをストップ
		ApiMediaMgr.stopMenuModeBGM();
		// finish removes this screen after the next one starts, so Back does not return to the
		// first-launch title.
		startActivity(intent);
		
		// この画面を終了
		finish();
	}

	/**
	 * 初期化処理
	 */
	protected void initSetting() {
		// 変数等の初期化処理
		buttonOnTouchListener = getButtonOnTouchListener();
		buttonOnClickListener = getButtonOnClickListener();
	}
	
	/**
	 * 画面表示処理
	 */
	protected void initScreenDrawable() {
		// Runs only from onPostExecute when the app is not ending, so the button gets listeners
		// only after the prologue ids are known.
		buttonPrologue =  (ImageButton)findViewById( R.id.buttonPrologueFirst );
		buttonPrologue.setOnClickListener(buttonOnClickListener);
		buttonPrologue.setOnTouchListener(buttonOnTouchListener);
	}
	
	/**
	 * Holds the activity that dialogs and the player switch use. It is set in initActivity and
	 * cleared in finishActivity.
	 */
	protected void setActivity(Activity activity) {
		this.mainActivity = activity;
	}
	
	protected Activity getActivity() {
		return this.mainActivity;
	}
	
	/**
	 * onPreExecute shows the indicator and doInBackground loops in getTopConnectData.
	 * onProgressUpdate turns codes into dialogs, and onPostExecute saves the date, switches player
	 * and wires the button.
	 */
	private class AsyncConnectTop extends AsyncTask<Void,Integer,Void>{
		/* (非 Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
			// インジケータ表示
			setIndicator();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
		}
		
		/* (非 Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
			getTopConnectData();
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
			return null;
		}
		
		/* (非 Javadoc)
		 * @see android.os.AsyncTask#onProgressUpdate(Params[])
		 */
		@Override
		protected void onProgressUpdate(Integer... value) {
			// value[0] is one of the DIALOG_* codes; once the app is ending no dialog appears.
			if (!appliEndFlag) callDialog(value[0]);
		}
			
		/* (非 Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
			// When the user chose to end the app, only the indicator is removed.
			if (!appliEndFlag) {
				// 保存済みの配信日がない場合
				if ( ApiPreferences.loadUpdateDate(getApplicationContext()) == -1 ) {
					// 配信日を登録
					ApiPreferences.saveUpdateDate( getApplicationContext(), topDlLastUpdateDate );
				}
				
				// V2プレイヤーが提供されている場合
				if ( FuncV2Player.isProvide(getApplicationContext()) ) {
					FuncV2Player fp = new FuncV2Player();
					// プレイヤーダウンロードをUnSupportに設定
					fp.dlUnSupport(getActivity());
					
					// プレイヤーを切替
					fp.switchPlayer(getActivity());
					
				}

				// 画面表示処理
				initScreenDrawable();
			}

			// インジケータ消去
			removeIndicator();
			
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
		}
		
		/**
		 * <b>TITLEＷｅｂサービスを実行</b><br>
		 * <blockquote>
		 * </blockquote>
		 *
		 */
		protected void getTopConnectData() {
			ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：START");
			/*
			 * １、Ｗｅｂサービス接続
			 * ２、データチェック
			 * ３、各要素のget
			 */
			while ( true ) {
				// Each pass either breaks on a parsed response or publishes one dialog code and
				// waits. A false result from waitDialog ends the loop without data.
				try {
					//　TOPデータ取得
					byte[] callBackData = ApiDlGetStatus.getStatus(getApplicationContext());
					
					// Null data counts as a connection failure. With connectRetryCount from 0 to 3
					// the retry dialog appears, and at 4 the fixed connect error. Non-null data
					// that cannot be parsed gives the application error dialog.
					if (null != callBackData) {
						// データ正常取得時
						ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：GET DATA");
						if ( readCallBackData(callBackData) ) {
							// レスポンスの取得が正常に完了した場合
							ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：RESOLVE DATA");
							break;
						} else {
							ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：NOT RESOLVE DATA");
							publishProgress(DIALOG_APPLI_ERROR);
						}
					} else {
						// データ取得失敗時
						if( connectRetryCount == 4 ){
							// 5回目は固定文言のダイアログの表示
							publishProgress(DIALOG_CONNECT_ERROR);
						} else {
							// 通信エラー時
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch (JSONException e) {
					// データ取得失敗時
					FuncSendError.writeLog(getApplicationContext(), e);
					// A JSONException and any other exception from the fetch both log and show the
					// data error dialog, with the retry count untouched.
					publishProgress(DIALOG_DATA_ERROR);
				} catch (Exception e) {
					// データ取得失敗時
					FuncSendError.writeLog(getApplicationContext(), e);
					publishProgress(DIALOG_DATA_ERROR);
				}
				
				// ダイアログの操作を待つ
				if ( !waitDialog() ) {
					// アプリ強制終了の場合
					return;
				}
			}
			
			
			// レスポンスの取得が正常に完了した場合
			ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：END");
		}
		
		/**
		 * <b>コールバックデータの取得</b><br>
		 * <blockquote>
		 * @param callBackData
		 * @return
		 */
		protected boolean readCallBackData(byte[] callBackData) {
			// Returns true whenever decoding throws nothing, even if the map is null and no field
			// changes; only encoding or JSON failures leave it false.
			boolean result = false;
			try {
				// データをJSONに変換
				JSONObject map = ApiCreateWiget.returnEncodingCode(callBackData);
				
				// データが存在する場合
				if ( map != null ) {
					// データタイプ指定
					topPrologueTypeId = map.optInt("type");

					// データ番号
					topPrologueScenarioId = map.optInt("id");
					
					// 配信日
					topDlLastUpdateDate = map.optInt("last_update");
				}
				result = true;
			} catch (UnsupportedEncodingException e) {
				// エラーログの出力
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (JSONException e) {
				// エラーログの出力
				FuncSendError.writeLog(getApplicationContext(), e);
			} 
			
			return result;
		}
		
		/**
		 * <b>画面表示用Dialog表示処理</b><br>
		 * <blockquote></blockquote>
		 */
		protected void callDialog(Integer value) {
			// Retry uses a YES/NO dialog; the other codes use one OK button with the error
			// listener. Codes outside the four constants show nothing.
			switch (value) {
			// 通信エラー
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY
						, define.COMMON_YES
						, define.COMMON_NO
						, new AppliRetryDialogOnClickListener());
				break;
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR
						, define.COMMON_OK
						, new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR
						, define.COMMON_OK
						, new AppliErrorDialogOnClickListener());
				break;
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR
						, define.COMMON_OK
						, new AppliErrorDialogOnClickListener());
				break;
			}
		}
		
	}
	
}
