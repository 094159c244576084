/*
 * English mail registration screen, chosen by ViewEnum.MAIL_RESIST when the language is English,
 * where the user types an address instead of opting in with check boxes. On creation it starts the
 * menu BGM and gets the listeners, then binds the views and pre-fills the saved address. The send
 * button validates the address with mailRegist. On success both mail flags are set to true, the
 * address is saved and the app moves to TOP; on failure the field is coloured and a one-button
 * error dialog is shown. The back and privacy buttons behave as on the non-English screen.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.renralia.activity.VLViewMailRegisterActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;

/**
 * メールアドレス登録画面(英語)
 */
public class ViewMailResistEn extends VLViewMailRegisterActivity {

	/**
	 * 画面の生成.
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		// 画面の初期化
		initActivity();
	}

	/**
	 * 画面の破棄.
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
		
		// Uses the same index pairing with buttonDrawableId as the other mail screen: return, send
		// mail, privacy.
		final int count_image_button = imageButton.length;
		for (int i = 0; i < count_image_button; i++) {
			if (v == imageButton[i]
					&& ((ImageButton) v).getDrawable() != null) {
				if (action.getAction() == MotionEvent.ACTION_DOWN) {
					// OnImageに切り替え
					Bitmap onBitmap = 
							ApiCreateWiget.getOnButton(
									ApiBitmapByte.getBitmap(getApplicationContext(), 
											buttonDrawableId[i]));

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
		// This screen has no check boxes, so every click goes straight to moveNextActivity.
		moveNextActivity(v);
	}

	/**
	 * 現在のViewNameの取得.
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/**
	 * レイアウトの取得.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_sign_up_mail_en;
	}
	
	/**
	 * 画面の初期化.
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
		
		// リスナ類の開放
		buttonOnTouchListener = null;
		buttonOnClickListener = null;
		
		System.gc();
	}
	
	/**
	 * 次の画面へ遷移.
	 * 
	 * @param v
	 * 				対象View
	 */
	protected void moveNextActivity(View v) {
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
			// Marks the privacy-policy screen as opened from mail settings, the same as the
			// non-English screen.
			intent.putExtra("put_extra_personal_info_back", "mail_setting");
			break;

		case R.id.buttonSendMail:
			// トップページへ
			if(v.isClickable()) {
				// SE再生
				try {
					ApiMediaMgr.startSoundEffect(getApplicationContext(),
							"se_01");
				} catch (IOException e) {
					FuncSendError.writeLog(getApplicationContext(), e);
				}		
				// メールアドレス登録が成功したら次のActivityへ
				// EditTextからstringとして変換
				String mailAdress = mailAddressEditText.getText()
						.toString();
				// mailRegist both validates and, when valid, saves. When it rejects the input, the
				// field already carries input_error_color, and the dialog below is shown before
				// returning without any transition.
				if(mailRegist(mailAdress)){
					// 次の画面
					intent = ViewEnum.TOP.getIntent(getApplicationContext());
				}
				else{
					// メールアドレスに半角以外の文字が含まれる場合エラーダイアログ表示
					ApiCreateDialog.showOneButtonDialog(ViewMailResistEn.this, 
							define.INCORRECT_MAIL_MSG, 
							define.COMMON_OK, 
							new ViewMailResistEn.ShowWrongMailDialogOnClickListener(v));
					// ボタン処理の戻し
					return;
				}
			}
			break;

		default:
			break;
		}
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

	// プライバシーポリシーボタン
	private ImageButton buttonPrivacy = null;
	
	// テキストエリア
	private EditText 	mailAddressEditText = null;
	
	// ボタン類の配列・ID
	private final ImageButton[] imageButton = {
		buttonReturn,
		buttonSendMail,
		buttonPrivacy
	};
	private final int[] buttonDrawableId = {
		R.drawable.button_back,
		R.drawable.button_change,
		R.drawable.button_privacy,
	};
	
	/**
	 * BGMとリスナの初期化.
	 */
	protected void initSetting() {
		// BGMの再生
		try {
			// Starts the menu background music. An IOException is only logged, so the screen still
			// opens.
			ApiMediaMgr.startMenuModeBGM(getApplicationContext(),	"bgm01");
		} catch (IOException e) {
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		
		// Listeners must be ready before initScreenDrawable attaches them.
		buttonOnTouchListener = getButtonOnTouchListener();
		buttonOnClickListener = getButtonOnClickListener();
	}
	
	/**
	 * 画面内のグラフィックの初期化.
	 */
	protected void initScreenDrawable() {
		// 戻る
		buttonReturn = (ImageButton) findViewById(R.id.buttonReturn);
		buttonReturn.setOnClickListener(buttonOnClickListener);
		buttonReturn.setOnTouchListener(buttonOnTouchListener);
		// メールアドレス
		mailAddressEditText =  
				(EditText) findViewById(R.id.mailAddressEditText);
		// Pre-fills the editable field with the last saved address so the user can correct it.
		mailAddressEditText.setText(ApiPreferences.
				loadMailAddress(getApplicationContext()));
		// プライバシーポリシーへ
		buttonPrivacy = (ImageButton) findViewById(R.id.buttonPrivacy);
		buttonPrivacy.setOnClickListener(buttonOnClickListener);
		buttonPrivacy.setOnTouchListener(buttonOnTouchListener);
		// メール送信ボタン
		buttonSendMail = (ImageButton) findViewById(R.id.buttonSendMail);
		buttonSendMail.setOnClickListener(buttonOnClickListener);
		buttonSendMail.setOnTouchListener(buttonOnTouchListener);
		// ボタン配列へ設定
		imageButton[0] = buttonReturn;
		imageButton[1] = buttonSendMail;
		imageButton[2] = buttonPrivacy;
	}
	
	/**
	 * メールアドレスを登録します。
	 * （半角文字のみの場合登録出来る）
	 * 
	 * @return 入力が正しい場合は true
	 */
	private boolean mailRegist(String mailAddress){
		boolean flag = true;
		
		if(mailAddress.getBytes().length != mailAddress.length()){
			mailAddressEditText.setBackgroundColor(getResources()
					.getColor(R.color.input_error_color));
			flag = false;
		}
		else{
			// Registering on this screen always opts into both the newsletter and character mail
			// flags.
			ApiPreferences.
			saveMailMagagineFlag(getApplicationContext(), true);
			ApiPreferences.
			saveCharaMailFlag(getApplicationContext(), true);
			// メールアドレスの保存
			ApiPreferences.saveMailAddress(getApplicationContext(), 
					mailAddressEditText.getText().toString());
		}
		
		return flag;
	}
}
