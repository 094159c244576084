/*
 * Mail registration screen used for every non-English language. It shows the stored address and
 * the two mail opt-in check boxes; on confirmation it opens the device mailer with an encoded
 * account id as the message body. initActivity wires listeners first and then looks up views,
 * because the views need the listeners. Touches swap button bitmaps through the parallel
 * imageButton and buttonDrawableId arrays, while clicks route through moveNextActivity to
 * settings, the privacy policy, or a yes/no dialog whose yes answer calls showSendMailView.
 */
package com.renralia.activity.implement;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renralia.activity.VLViewMailRegisterActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;

/**
 * メールアドレス登録画面
 */
public class ViewMailResist extends VLViewMailRegisterActivity {

	/**
	 * 画面の生成
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		// 画面の初期化
		initActivity();
	}

	/**
	 * 画面の破棄
	 */
	@Override
	public void destroy() {
		finishActivity();
	}
	
	/**
	 * ボタンにタッチした時の処理
	 */
	@Override
	public void touchAction(View v, MotionEvent action) {
		
		// Walks the buttons in step with buttonDrawableId. Index i in one array names the drawable
		// for index i in the other, so both must keep the order return, send mail, privacy.
		final int count_image_button = imageButton.length;
		for (int i = 0; i < count_image_button; i++) {
			if (v == imageButton[i]
					&& ((ImageButton) v).getDrawable() != null) {
				// Pressing shows a highlighted bitmap built from that button's drawable, and
				// releasing reloads the plain drawable. Any other action leaves the current image
				// as it is.
				if (action.getAction() == MotionEvent.ACTION_DOWN) {
					// OnImageに切り替え
					Bitmap onBitmap = ApiCreateWiget.
							getOnButton(ApiBitmapByte.getBitmap(
									getApplicationContext(),buttonDrawableId[i]));

					((ImageButton) v).setImageBitmap(onBitmap);
				} else if (action.getAction() == MotionEvent.ACTION_UP) {
					// 元に戻す
					Bitmap normalBitmap = 
							ApiBitmapByte.getBitmap(getApplicationContext(),
									buttonDrawableId[i]);

					((ImageButton) v).setImageBitmap(normalBitmap);
				}
			}
		}
	}

	/**
	 * ボタンをクリックした時の処理
	 */
	@Override
	public void clickAction(View v) {
		// キャラメール、メルマガのクリックチェック変更
		if(v.getId() == R.id.charaMailCheckBox
				|| v.getId() == R.id.mailMagagineCheckBox) {
			// Re-enables clicks on the check boxes before routing. Their ids match no case in
			// moveNextActivity, so they toggle without navigating.
			v.setClickable(true);
		}
		moveNextActivity(v);
	}

	/**
	 * 現在の画面名の取得.
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * レイアウトの取得
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_sign_up_mail;
	}
	
	/**
	 * 画面の初期化
	 */
	@Override
	protected void initActivity() {
		// 設定関係の初期化
		initSetting();
		// 画面内のドロワブルの初期化
		initScreenDrawable();
	}
	
	/**
	 * 画面の終了
	 */
	@Override
	protected void finishActivity() {
		// ボタン関係の開放
		ApiUtility.cleanupView(imageButton);
		// The check boxes are not in imageButton, so they are cleaned up and dropped separately.
		ApiUtility.cleanupView(charaMailCheckBox);
		charaMailCheckBox = null;
		ApiUtility.cleanupView(mailManagineCheckBox);
		mailManagineCheckBox = null;
		
		// リスナ類の開放
		buttonOnTouchListener = null;
		buttonOnClickListener = null;
		
		// Requests a collection after dropping the view and listener references; the VM may ignore
		// the request.
		System.gc();
	}
	
	/**
	 * 次の画面へ遷移.
	 */
	protected void moveNextActivity(View v) {
		// Stays null for any view without a transition, and the null check below then returns
		// without starting or finishing anything.
		Intent intent = null;
		switch(v.getId()) {
		case R.id.buttonReturn:
			// 前の画面へ戻る
			// SE再生
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(),
						"se_02");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			intent = ViewEnum.SETTING.getIntent(getApplicationContext());
			break;

		case R.id.buttonPrivacy:
			// プライバシーポリシーへ遷移
			// SE再生
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(),
						"se_01");
			} catch (IOException e) {
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			intent = ViewEnum.PERSONAL_INFO.getIntent(getApplicationContext());
			// Marks the privacy-policy screen as opened from mail settings.
			intent.putExtra("put_extra_personal_info_back", "mail_setting");
			break;

		case R.id.buttonSendMail:
			// メール起動
			if(v.isClickable()) {
				// SE再生
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(),
							"se_01");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				// The actual transition happens later, in the dialog listener, so this returns
				// before the finish below. When the button is not clickable, the case breaks with
				// intent still null and nothing happens.
				ApiCreateDialog.showTwoButtonDialog(ViewMailResist.this,
						define.MAILER_ACTIVATE_MSG, 
						define.COMMON_YES, 
						define.COMMON_NO, 
						new TwoButtonDialogOnClickListener(v));
				// ボタン処理の戻し
				return;
			}
			break;

		default:
			break;
		}
		if (intent == null) {
			return;
		}
		// Starts the next screen and then finishes this one, so back does not return here.
		startActivity(intent);
		finish();
	}
	
	/* 変数 */
	
	/** 現在の画面 */
	private static final String VIEW_NAME = "メールアドレス入力画面";
	
	// メンバリスナ
	private View.OnTouchListener buttonOnTouchListener = null;
	private View.OnClickListener buttonOnClickListener = null;
	
	// ボタン
	private ImageButton buttonReturn = null;
	private ImageButton buttonSendMail = null;
	// チェックボックス
	private CheckBox mailManagineCheckBox = null;
	private CheckBox charaMailCheckBox = null;
	// プライバシーポリシーボタン
	private ImageButton buttonPrivacy = null;

	// ボタン類の配列・ID
	private final ImageButton[] imageButton = {
		buttonReturn,
		buttonSendMail,
		buttonPrivacy
	};
	/**
	 * The imageButton array above is built while the button fields are still null, so its slots
	 * hold null until initScreenDrawable assigns them. This array holds the drawable for each slot
	 * at the same index.
	 */
	private final int[] buttonDrawableId = {
		R.drawable.button_back,
		R.drawable.button_change,
		R.drawable.button_privacy,
	};
	
	/**
	 * 2択ダイアログ処理
	 * メーラ起動のOK、NG時に押される処理
	 *
	 */
	private class TwoButtonDialogOnClickListener extends ApiDialogClickListener {
		public TwoButtonDialogOnClickListener(View v) {
			super(v);
		}
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// Yes opens the mailer; the empty clickNegative means No just closes the dialog and
			// leaves the user here.
			showSendMailView();
		}
		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
		}
	}
	
	/**
	 * リスナの初期化
	 */
	protected void initSetting() {
		// Listeners come from the parent and must exist before initScreenDrawable attaches them to
		// the buttons.
		buttonOnTouchListener = getButtonOnTouchListener();
		buttonOnClickListener = getButtonOnClickListener();
	}
	
	/**
	 * 画面内のグラフィックの初期化
	 */
	protected void initScreenDrawable() {
		// 戻る
		buttonReturn = (ImageButton) findViewById(R.id.buttonReturn);
		buttonReturn.setOnClickListener(buttonOnClickListener);
		buttonReturn.setOnTouchListener(buttonOnTouchListener);
		// メールアドレス
		final TextView mailAddressTextView =
				(TextView) findViewById(R.id.mailAddressTextView);
		// Pre-fills the saved address as read-only text; this form has no editable address field.
		mailAddressTextView.setText(ApiPreferences.
				loadMailAddress(getApplicationContext()));
		// キャラクター設定
		charaMailCheckBox = (CheckBox) findViewById(R.id.charaMailCheckBox);
		// Restores the saved opt-in states; they are written back only in showSendMailView.
		charaMailCheckBox.setChecked(ApiPreferences.
				loadCharaMailFlag(getApplicationContext()));
		// メルマガ設定
		mailManagineCheckBox = (CheckBox) findViewById(R.id.mailMagagineCheckBox);
		mailManagineCheckBox.setChecked(ApiPreferences.
				loadMailMagagineFlag(getApplicationContext()));
		// プライバシーポリシーへ
		buttonPrivacy = (ImageButton) findViewById(R.id.buttonPrivacy);
		buttonPrivacy.setOnClickListener(buttonOnClickListener);
		buttonPrivacy.setOnTouchListener(buttonOnTouchListener);
		// メール送信ボタン
		buttonSendMail = (ImageButton) findViewById(R.id.buttonSendMail);
		buttonSendMail.setOnClickListener(buttonOnClickListener);
		buttonSendMail.setOnTouchListener(buttonOnTouchListener);
		// ボタン配列に実体をセット
		imageButton[0] = buttonReturn;
		imageButton[1] = buttonSendMail;
		imageButton[2] = buttonPrivacy;
	}
	
	/**
	 * 端末のメーラーでメール送信
	 */
	protected void showSendMailView() {
		// aplUidを暗号化
		final String encoded_account = ApiConnectMgr.pass(
				ApiPreferences.loadAplUid(getApplicationContext()));
		// 送信先
		final Uri uri = Uri.parse(
				define.URL_MAIL_TO[define.APK_CONSTRUCT_TYPE]);

		// メルマガフラグの取得
		boolean checked = mailManagineCheckBox.isChecked();
		// Flags are saved only when the user confirms sending; leaving through back or privacy
		// discards check box changes.
		ApiPreferences.saveMailMagagineFlag(getApplicationContext(), checked);
		// キャラクター設定フラグの取得
		boolean charaChecked = charaMailCheckBox.isChecked();
		ApiPreferences.saveCharaMailFlag(getApplicationContext(), charaChecked);

		// メール送信用のインテントを設定
		Intent intent = new Intent(
				android.content.Intent.ACTION_SENDTO, uri);
		// 件名
		intent.putExtra(Intent.EXTRA_SUBJECT,
				define.MAIL_SUBJECT);
		// 本文に暗号化したaplUidセット
		intent.putExtra(Intent.EXTRA_TEXT, encoded_account);

		// Starts the mailer as a new task, separate from this screen's task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// メール送信画面の表示
		startActivity(intent);
		// 端末アプリ終了
		finishIncludeUnity();
	}
	
}
