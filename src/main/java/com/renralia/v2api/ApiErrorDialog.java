/*
 * Chooses which dialog to show for an error id and what each button does. dialogFlg makes sure
 * only one dialog is requested until a button handler clears the flag. Ids 1001–1999 get the
 * application-error text and ids 2001–2999 the connection-error text, and their OK handler moves
 * the main view to ERROR mode. On the retry dialog, YES only sets reconnectFlg, while NO also sets
 * connectErrorFlg and resets the menu mode before switching to ERROR.
 */
package com.renralia.v2api;

import com.renralia.api.ApiMediaMgr;
import com.renralia.g.define.define;

public class ApiErrorDialog {
		
	// ダイアログ表示フラグ
	private static boolean dialogFlg = false;
	
	// ダイアログ作成
	public static void createDialog(int id) {
		// BGM stops for every id, including ids outside both ranges, for which no dialog appears.
		ApiMediaMgr.stopMenuModeBGM();

		if ((id >= 1001) && (id <= 1999)) {
			// The flag is set right after the dialog is posted, so further calls are dropped until
			// a button handler clears it.
			if (!dialogFlg) {
				ApiCommonViewDialog.showDialogNotitle(define.APPLI_ERROR, define.COMMON_OK, id);
				dialogFlg = true;
			}
		} else if ((id >= 2001) && (id <= 2999)) {
			if (!dialogFlg) {
				ApiCommonViewDialog.showDialogNotitle(define.CONNECT_ERROR, define.COMMON_YES, id);
				dialogFlg = true;
			}
		}		
	}
	
	// ダイアログメッセージ表示(エラー発生時)
	public static void createErrorDialog(int exceptionConnectTimeout, int errorCode) {
		if (!dialogFlg) {
			ApiCommonViewDialog.showDialogErrorNotitle(define.CONNECT_RETRY, define.COMMON_YES, define.COMMON_NO, errorCode);
			dialogFlg = true;
		}
	}
	
	// ダイアログのOKを押されたとき
	public static void execButton(int id) {
		dialogFlg = false;
		if ((id >= 1001) && (id <= 1999)) {
			// ゲーム終了
			ApiPackageMgr.getMainView().setNextGameMode(ApiGameData.ERROR);
		} else if ((id >= 2001) && (id <= 2999)) {
			ApiPackageMgr.getMainView().setNextGameMode(ApiGameData.ERROR);
		}
	}
	
	// リトライダイアログでNOを押されたとき
	public static void execNGErrorButton() {
		dialogFlg = false;
		ApiGameData.connectErrorFlg = true;
		ApiGameData.reconnectFlg = true;
		ApiPackageMgr.getMainView().setMenuMode(0);
		ApiPackageMgr.getMainView().setNextGameMode(ApiGameData.ERROR);
	}
	
	// リトライダイアログでYESを押されたとき
	public static void execErrorButton(int errorCode) {
		dialogFlg = false;
		ApiGameData.reconnectFlg = true;
	}
	
}
