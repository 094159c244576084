/*
 * Builds and shows the app's untitled alert dialogs by posting the build onto the main view's
 * handler, so the dialog is created where that handler runs rather than on the caller's thread.
 * The one-button dialog sends its button to ApiErrorDialog.execButton with the given id. The
 * two-button retry dialog sends its positive button to execErrorButton and its negative button to
 * execNGErrorButton. Both dialogs are cancelable, and dismissing one with back runs none of those
 * handlers, so ApiErrorDialog's dialogFlg stays set.
 */
package com.renralia.v2api;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class ApiCommonViewDialog {

	// 拡張後のダイアログクラス(タイトル無し)
	public static void showDialogNotitle(final String msg, final String OK, final int id) {
		 // The builder needs the main view's activity as its context; msg, OK and id are final so
		 // the posted runnable can capture them.
		 ApiPackageMgr.getMainView().mHandler.post(new Runnable() {
			 public void run() {
				 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ApiPackageMgr.getMainView().activity);
		         alertDialogBuilder.setMessage(msg);
		         alertDialogBuilder.setPositiveButton(OK,
		                 new DialogInterface.OnClickListener() {
		                     public void onClick(DialogInterface dialog,
		                             int which) {
		                    	 // execButton clears the dialog flag and picks the next game mode
		                    	 // from the range the id falls in.
		                    	 ApiErrorDialog.execButton(id);
		                     }
		                 });
		         alertDialogBuilder.setCancelable(true);
		         AlertDialog alertDialog = alertDialogBuilder.create();
		         alertDialog.show();
			}
		 });
	}
	
	// 拡張後のダイアログクラス(リトライダイアログ)
	public static void showDialogErrorNotitle(final String msg, final String OK, final String NG, final int errorCode) {
		 ApiPackageMgr.getMainView().mHandler.post(new Runnable() {
			 public void run() {
				 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ApiPackageMgr.getMainView().activity);
		         alertDialogBuilder.setMessage(msg);
		         alertDialogBuilder.setPositiveButton(OK,
		                 new DialogInterface.OnClickListener() {
		                     public void onClick(DialogInterface dialog,
		                             int which) {
		                    	 ApiErrorDialog.execErrorButton(errorCode);
		                     }
		                 });
		         alertDialogBuilder.setNegativeButton(NG,
		                 new DialogInterface.OnClickListener() {
		                     public void onClick(DialogInterface dialog,
		                             int which) {
		                    	 // The negative button gives up on retrying: execNGErrorButton
		                    	 // records the connection error and moves the game to ERROR mode.
		                    	 ApiErrorDialog.execNGErrorButton();
		                     }
		                 });
		         alertDialogBuilder.setCancelable(true);
		         AlertDialog alertDialog = alertDialogBuilder.create();
		         alertDialog.show();
			}
		 });
	}
}
