/*
 * Builds and shows non-cancelable AlertDialogs from the shared R.layout.dialog layout, with one or
 * two buttons and an optional title. Each method first returns without showing anything when the
 * activity is null or finishing. It then puts the message into layoutText and wires the buttons to
 * the caller's listener. The two-button form passes the same listener to both buttons, so that
 * listener must tell them apart by its which argument.
 */
package com.renralia.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renralia.g.hatsu.en.R;

/**
 * Dialogビルダー.
 */
public class ApiCreateDialog {

	/**
	 * 1つボタンのダイアログを出す.
	 *
	 * @param con Activity
	 * @param text String text
	 * @param oKtext 決定文字列
	 * @param dialogClientListener Listner
	 */
	public static void showOneButtonDialog(final Activity con, String text, String oKtext, DialogInterface.OnClickListener dialogClientListener) {

		// When this guard returns, nothing is shown and the listener is never called.
		if(con == null || con.isFinishing()) return;

		AlertDialog.Builder ab = new AlertDialog.Builder(con);
		LayoutInflater inflater = LayoutInflater.from(con);
		// With a non-null parent, two-argument inflate attaches the new view to R.id.layoutDialog
		// and returns that parent; when the activity has no such view the parent is null and the
		// inflated layout itself is returned.
		View layout = inflater.inflate(R.layout.dialog,
				(ViewGroup) con.findViewById(R.id.layoutDialog));
		TextView tv = (TextView) layout.findViewById(R.id.layoutText);
		tv.setText(text);

		// AlertDialogに設定
		ab.setView(layout);
		ab.setPositiveButton(oKtext, dialogClientListener);
		// The back key and outside touches do not close the dialog, so only a button press
		// dismisses it.
		ab.setCancelable(false);

		ab.show();

	}

	/**
	 * 2つボタンのダイアログを出す.
	 *
	 * @param con Activity
	 * @param text メッセージ
	 * @param oKtext OKボタン名
	 * @param btnText2 NGボタン名
	 * @param dialogClientListener Listner
	 */
	public static void showTwoButtonDialog(final Activity con, String text, String oKtext, String btnText2, DialogInterface.OnClickListener dialogClientListener) {

		if(con == null || con.isFinishing()) return;

		AlertDialog.Builder ab = new AlertDialog.Builder(con);
		LayoutInflater inflater = LayoutInflater.from(con);
		View layout = inflater.inflate(R.layout.dialog,
				(ViewGroup) con.findViewById(R.id.layoutDialog));
		TextView tv = (TextView) layout.findViewById(R.id.layoutText);
		tv.setText(text);

		// AlertDialogに設定
		ab.setView(layout);
		ab.setPositiveButton(oKtext, dialogClientListener);
		ab.setNegativeButton(btnText2, dialogClientListener);
		ab.setCancelable(false);

		ab.show();

	}

	/**
	 * タイトルを追加できるダイアログを出す.
	 *
	 * @param con Activity
	 * @param title タイトル
	 * @param text メッセージ
	 * @param oKtext OKボタン表示ラベル
	 * @param dialogClientListener Listner
	 */
	public static void showOneButtonWithTitleDialog(final Activity con, String title, String text, String oKtext, DialogInterface.OnClickListener dialogClientListener) {

		if(con == null || con.isFinishing()) return;


		AlertDialog.Builder ab = new AlertDialog.Builder(con);
		ab.setTitle(title);
		LayoutInflater inflater = LayoutInflater.from(con);
		View layout = inflater.inflate(R.layout.dialog,
				(ViewGroup) con.findViewById(R.id.layoutDialog));
		TextView tv = (TextView) layout.findViewById(R.id.layoutText);
		tv.setText(text);

		// AlertDialogに設定
		ab.setView(layout);
		ab.setPositiveButton(oKtext, dialogClientListener);
		ab.setCancelable(false);

		ab.show();

	}
}
