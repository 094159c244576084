/*
 * Shows the pre-story mail screen, where the player can open the device mailer to send a generated
 * message, read the privacy policy, or skip to the game. initActivity must run initSetting before
 * initScreenDrawable, because the second attaches the listeners the first fetches and fills the
 * array that touchAction searches. Every click goes through clickAction into moveNextActivity,
 * which plays a sound and then either opens a confirm dialog or starts the next screen and
 * finishes this one. Yes in that dialog calls showSendMailView, which stores the mail flags and
 * hands off to the mailer. The scenario and story ids read from the incoming Intent are forwarded
 * to the next screen.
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

/** ゲーム開始前に客向けにシステムからメールを送信させるための画面 */
public class ViewMailResistPreread extends VLViewMailRegisterActivity {

	/** 画面名 */
	private static final String VIEW_NAME = "メールアドレス入力画面(ストーリー読む前)";

	/** タッチイベントListenerのセット用 */
	private View.OnTouchListener buttonOnTouchListener = null;
	/** クリックイベントListenerのセット用 */
	private View.OnClickListener   buttonOnClickListener = null;
	
	/** 「送る」ボタン */
	private ImageButton buttonSendMail = null;
	/** 「メールマガジンチェックボックス」 */
	private CheckBox mailManagineCheckBox = null;
	
	
	/** 「プライバシーポリシー」ボタン */
	private ImageButton buttonPrivacy = null;
	/** 「スキップ」ボタン */
	private ImageButton buttonSkip = null;

	/** タッチイベントで使用するボタン Array */
	private final ImageButton[] imageButton = {
										buttonSendMail, 
										buttonPrivacy,
										buttonSkip
										};

	/** タッチイベントで使用するボタンリソース Array*/
	private final int[] buttonDrawableId = {
										R.drawable.button_mailsend,
										R.drawable.button_privacy,
										R.drawable.button_skip
									  };

	
	/** 現在のシナリオID */
	private int nowScenarioId = 0;

	/** 選択された下画面キャラ種別ID */
	private int nowSelectGStoryTypeId = 1;


	/** {@inheritDoc} */
	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	@Override
	public void touchAction(View view, MotionEvent event) {

		// ボタン押下時の画像切替
		for(int i=0;i<imageButton.length;i++){
			// A view is matched by identity against the slots, so index i also picks its drawable
			// from buttonDrawableId; until initScreenDrawable fills the slots they are null and
			// nothing matches. Only ACTION_DOWN and ACTION_UP change the image, so a move or
			// cancel keeps the last bitmap set.
			if(view == imageButton[i]){
			//ボタン描画が行われていない時は処理を行わない
				
				if ( ((ImageButton) view).getDrawable() != null ) {
					// ボタン押下時処理
					// ACTION_MOVE タッチ位置が移動
					// ACTION_CANCEL タッチ位置が親Viewから外れた
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// 描画するボタン用のBitmap取得
						// タッチ時描画のため、ビットマップ作成
						final Bitmap bitmap = ApiCreateWiget.getOnButton(
								ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]));
						// 押下時
						// ボタン画像に指定Bitmap描画
						((ImageButton) view).setImageBitmap(bitmap);
					} 
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						// 非押下時
						// 押下された状態のBitmapを退避させるために作成したBitmapを破棄する
						// 押下が押下されていない状態のBitmap（background）に描画

						final Bitmap bitmap = ApiBitmapByte.getBitmap(
								getApplicationContext(), buttonDrawableId[i]);

						// ボタン画像に指定Bitmap描画
						((ImageButton) view).setImageBitmap(bitmap);
					}
				}
			}
		}
	}
					
	@Override
	public void clickAction(View view) {
		
		// A checkbox tap also reaches moveNextActivity, but its id matches no case there, so
		// intent stays null and only the sound effect plays; the checked state is read later in
		// showSendMailView.
		if (view
				.getId() == R.id.mailMagagineCheckBox) {
			// チェックボックス判定
			view.setClickable(true);

		}
		
		
		// 画面遷移処理へ
		moveNextActivity(view);
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected int getLayoutId() {
		// xmlから画面layoutを取得
		return R.layout.view_dl_sign_up_mail_preread;
	}

	@Override
	protected void initActivity() {
		
		// initSetting must come first: it fills the listener fields that initScreenDrawable
		// attaches, and reversed, the buttons would get null listeners.
		initSetting();
		initScreenDrawable();
		
	}

	@Override
	protected void finishActivity() {
		// 「メールマガジンチェックボックス」
		ApiUtility.cleanupView(mailManagineCheckBox);
		mailManagineCheckBox = null;
		
		// 「プライバシーポリシー」ボタン
		ApiUtility.cleanupView(buttonPrivacy);
		buttonPrivacy = null;

		// 「送る」ボタン
		ApiUtility.cleanupView(buttonSendMail);
		buttonSendMail = null;
		
		// 「スキップ」ボタン
		ApiUtility.cleanupView(buttonSkip);
		buttonSkip = null;
		
		
		buttonOnTouchListener = null;
		buttonOnClickListener = null;
		
		// ガベージコレクション
		System.gc();
	}

	/***
	 * 画面進行処理<br>
	 * タップされたViewによって、動作を変える<br>
	 * 
	 * @param view
	 *            タップされたView
	 */
	protected void moveNextActivity(View view) {

		// 次のActivity定義
		Intent intent = null;
		
		// The sound plays for every click, the checkbox included; an IOException is only logged,
		// and the click is still handled.
		try {
			// 効果音再生
			ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
		} catch (IOException e) {
			// IOExceptionエラー
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		
		switch (view
				.getId()) {
	
			// 送信ボタン押下時
			case R.id.mailRegist:

				// If the send button is not clickable, the case breaks with intent null and the
				// method returns at the null check.
				if(view
						.isClickable() == true){
					ApiCreateDialog
							.showTwoButtonDialog(this,
									define.MAILER_ACTIVATE_MSG,
									define.COMMON_YES,
									define.COMMON_NO,
									new TwoButtonDialogOnClickListener(view));

					// Returning keeps this screen open under the dialog; it moves on only from
					// Yes, through showSendMailView.
					return;
				}
				break;
			// 「プライバシーポリシー」押下時
			case R.id.privacyPolicy:
				
				// Both ids are forwarded unchanged, so the policy screen carries the same values
				// this screen received.
				intent = ViewEnum.PERSONAL_INFO.getIntent(getApplicationContext());
				// 接続先画面からの「戻る」の場合Top画面（下画面選択画面）に戻るための遷移元画面を表す文字列を識別
				intent.putExtra("put_extra_personal_info_back", "mail_preread");
				
				// ゲームストーリー選択IDを次画面のIntentセット
				intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
				
				// シナリオIDを次画面のIntentセット
				intent.putExtra("put_extra_scenario_id", getNowScenarioId());
				break;

			// スキップボタン押下時
			case R.id.notMailRegist:
				// Skipping goes straight to the Unity screen with the same ids, and the menu BGM
				// is stopped before leaving.
				intent = ViewEnum.UNITY.getIntent(getApplicationContext());
				
				// ゲームストーリー選択IDを次画面のIntentセット
				intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
				
				// シナリオIDを次画面のIntentセット
				intent.putExtra("put_extra_scenario_id", getNowScenarioId());
				
				// 再生していたBGMを停止する
				ApiMediaMgr.stopMenuModeBGM();
				
				break;
				
			default:
				break;
		}

		// A null intent means no screen change, so this screen is not finished either.
		if (intent == null) {
			return;
		}
		// finish right after startActivity keeps this screen off the back stack.
		startActivity(intent);
		
		// 現在の画面を終了させ、メモリを解放する
		finish();
	}

	/**
	 * 画面準備処理（初期設定）
	 * 
	 */
	protected void initSetting() {

		// ボタン押下時イベントListener設定
		buttonOnTouchListener = getButtonOnTouchListener();

		// ボタンクリック時イベントListener設定
		buttonOnClickListener = getButtonOnClickListener();
		
		// メイン画面選択処理で「ストーリーを始める」と選択された場合、
		// 選択されたシナリオIDを保持
		Bundle bundle = getIntent().getExtras();
		
		// Bundle値が存在確認
		if (bundle != null) {
			
			// シナリオID
			setNowScenarioId(bundle.getInt("put_extra_scenario_id"));
			// ゲームストーリー選択ID
			setNowGStoryTypeId(bundle.getInt("put_extra_gstory_type_id"));
		}
	}

	/** 画面描画処理（背景、ドロワブル等） */
	protected void initScreenDrawable() {
		
		// チェックボックス
		mailManagineCheckBox = (CheckBox)findViewById(R.id.mailMagagineCheckBox);
		// The checkbox starts from the stored magazine flag, and showSendMailView writes its state
		// back, so the choice carries over between visits.
		mailManagineCheckBox.setChecked(ApiPreferences.loadMailMagagineFlag(getApplicationContext()));
		
		// 「プライバシーポリシー」ボタン
		buttonPrivacy = (ImageButton)findViewById(R.id.privacyPolicy);
		buttonPrivacy.setOnClickListener(buttonOnClickListener);
		buttonPrivacy.setOnTouchListener(buttonOnTouchListener);
		
		// 「送る」ボタン
		buttonSendMail = (ImageButton)findViewById(R.id.mailRegist);
		buttonSendMail.setOnClickListener(buttonOnClickListener);
		buttonSendMail.setOnTouchListener(buttonOnTouchListener);

		// 「スキップ」ボタン
		buttonSkip = (ImageButton)findViewById(R.id.notMailRegist);
		buttonSkip.setOnClickListener(buttonOnClickListener);
		buttonSkip.setOnTouchListener(buttonOnTouchListener);

		// タッチイベント用の配列へ取得したボタンを設定
		imageButton[0] = buttonSendMail;
		// The array was built while these fields were still null, so its slots hold the real
		// buttons only from here on; the slot order (send, privacy, skip) must match
		// buttonDrawableId.
		imageButton[1] = buttonPrivacy;
		imageButton[2] = buttonSkip;
	}

	/**
	 * シナリオIDをセットする
	 * 
	 * @param scenarioId
	 *            シナリオID
	 */
	protected void setNowScenarioId(int scenarioId) {

		this.nowScenarioId = scenarioId;
	}

	/** 
	 * 現在のシナリオID<br>
	 * 
	 * @return int シナリオID 
	 */
	protected int getNowScenarioId() {

		return nowScenarioId;
	}

	/**
	 * ゲームストーリー選択IDをセットする
	 * 
	 * @param gstoryTypeId
	 *            ゲームストーリー選択ID
	 */
	protected void setNowGStoryTypeId(int gstoryTypeId) {

		// Bundle.getInt returns 0 for a missing key, so extras without a story id set this to 0,
		// not the field's default 1; with no extras at all, the defaults 0 and 1 remain.
		this.nowSelectGStoryTypeId = gstoryTypeId;
	}

	/**
	 * 現在のゲームストーリー選択ID<br>
	 * 
	 * @return int ゲームストーリー選択ID
	 */
	protected int getNowGStoryTypeId() {

		return nowSelectGStoryTypeId;
	}


	/**
	 * メールマガジン設定を保存し、メーラーを起動します。
	 *
	 */
	protected void showSendMailView() {

		// メール作成
		// ユーザの１意情報(aplid)を取得
		String email = ApiPreferences.loadAplUid(getApplicationContext());
		// 本文用にデータを変換
		email = ApiConnectMgr.pass(email);
		// 宛先
		Uri uri = null;
		// The recipient URI is the define.URL_MAIL_TO entry at index define.APK_CONSTRUCT_TYPE.
		// Both flags below are written before the mailer starts: the magazine flag copies the
		// checkbox, and the character mail flag is always true.
		uri = Uri.parse(define.URL_MAIL_TO[define.APK_CONSTRUCT_TYPE]);

		// チェックボックスが選択されているか
		boolean flag = mailManagineCheckBox.isChecked();
		// メールマガジン
		ApiPreferences.saveMailMagagineFlag(getApplicationContext(), flag);
		// メール連動時キャラ設定
		ApiPreferences.saveCharaMailFlag(getApplicationContext(), true);
		// インテントを生成する
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

		// The body is the stored app uid after ApiConnectMgr.pass, sent with the subject as extras
		// of an ACTION_SENDTO Intent.
		intent.putExtra(Intent.EXTRA_SUBJECT, define.MAIL_SUBJECT);
		// 本文
		intent.putExtra(Intent.EXTRA_TEXT, email);

		// FLAG_ACTIVITY_NEW_TASK で実行
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// メーラーを起動する
		startActivity(intent);

		// finishIncludeUnity follows at once, without waiting for the mail to be sent.
		finishIncludeUnity();
	}
	
	
	/** メール送信確認ダイアログのボタン押下処理 */
	private class TwoButtonDialogOnClickListener extends
			ApiDialogClickListener {

		public TwoButtonDialogOnClickListener(View view) {
			super(view);
		}

		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// positiveボタン押下時
			showSendMailView();
		}

		/**
		 * No does nothing here, so the player stays and can tap send again or skip.
		 */
		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			// negativeボタン押下時　処理なし
		}

	}
	
}
