/*
 * Runs a scenario transition as an AsyncTask behind a spinner that cannot be cancelled. The fourth
 * parameter selects the work. Any mode other than 5 stops the BGM, clears and saves the download
 * flag, rebuilds play data from the first three parameters and prepares the scenario. Mode 5 stops
 * the menu BGM and downloads the next scenario when chara_choice_flag is 0. The mode string goes
 * unchanged to onPostExecute, which picks the next screen and removes the dialog.
 */
package com.renralia.v2view;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.renralia.api.ApiMediaMgr;
import com.renralia.g.define.define;
import com.renralia.script.ScriptConvertGameData;
import com.renralia.script.ScriptPreferences;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGameMediaMgr;
import com.renralia.v2api.ApiPackageMgr;
import com.renralia.v2api.ApiPlayerExit;
import com.renralia.v2api.ApiSetStatus;

public class ViewGameProgress extends AsyncTask<String, Void, String> {

	/**
	 * Shared by every instance; null means no dialog exists.
	 */
	private static ProgressDialog progressDialog = null;

	@Override
	protected void onPreExecute() {
		/** プログレスダイアログの表示 */
		setIndicator();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		if (Integer.parseInt(params[3]) != 5) {
			/* BGM再生を停止します */
			ApiGameMediaMgr.stopSoundBgm();
			
			/** 次章ダウンロード中フラグをリセット */
			ApiGameData.dlScenarioFlag = 0;
			
			// ダウンロードフラグ領域の値を保存
			ScriptPreferences.saveDownloadScenarioFlag(ApiPackageMgr.getMainView().activity);

			ApiGameData.setFlag = 0;
			ApiSetStatus.getDlSetStatus();

			ViewGame.initPreferencePlayData(Integer.parseInt(params[0]), params[1], params[2]);

			ScriptConvertGameData.preparePlayGameScenario();
		}else{
			/* メニュー画面のBGMを停止します */
			ApiMediaMgr.stopMenuModeBGM();
			
			ApiGameData.setFlag = 1;
			ApiSetStatus.getDlSetStatus();
			
			if(Integer.parseInt(ApiGameData.chara_choice_flag) == 0){
				ViewGame.downLoadNextScenario(ApiGameData.next_scenario_id);
			}
		}	
		return params[3];
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		/*SEを有効にします*/
		ApiGameData.soundFlg = true; 
		
		/* BGM再生を停止します */
		ApiGameMediaMgr.stopSoundBgm();
		
		int _mode = Integer.parseInt(result);
		// A cleared scenario goes to review; otherwise a character choice or the end of free play
		// goes through judgeNextAction, and anything else sets game mode 5.
		if (_mode == 5) {
			if (Integer.parseInt(ApiGameData.scenario_clear_flag) == 1) {
				new ApiPlayerExit().jumpReview();
				ViewGame.relGame();
			} else {
				if (Integer.parseInt(ApiGameData.chara_choice_flag) == 1) {
					// キャラクター確定処理
					new ApiPlayerExit().judgeNextAction();
				} else {
					if (Integer.parseInt(ApiGameData.free_play_end_flag) == 1) {
						new ApiPlayerExit().judgeNextAction();	
					}else{
						// 常時はメニューに遷移
						ApiPackageMgr.getMainView().setNextGameMode(5);	
					}
				}
			}
		} else {
			/* メニュー画面への遷移を行います */
			ApiPackageMgr.getMainView().setNextGameMode(5);
		}
		System.gc();
		
		/** プログレスダイアログを消す */
		removeIndicator();
	}

	public static void setIndicator() {
		// A dialog is created only when none exists, so repeated calls do not stack dialogs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(ApiPackageMgr.getMainView().activity);
			progressDialog.setMessage(define.PROGRESS_SCREEN_MSG);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	public static void removeIndicator() {
		if (progressDialog != null) {
			// A failing dismiss is ignored; the reference is cleared either way, so the next
			// setIndicator builds a new dialog.
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
			}
			progressDialog = null;
		}
	}
}
