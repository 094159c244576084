/*
 * Shows the pre-story screen where the player types an email address to register, opens the
 * privacy policy, or skips to the game. initActivity starts the menu BGM, then runs initSetting
 * before initScreenDrawable, which shows the saved address and puts the buttons into the touch
 * array. Clicks go through clickAction to moveNextActivity. An address that passes mailRegist is
 * stored with its flags, AsyncConnectTop is started to fetch status in the background with nothing
 * waiting for it, and the screen moves to Unity with the BGM stopped. A rejected address only
 * tints the field and shows a one-button dialog.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;

import org.json.JSONException;

/** ゲーム開始前に客向けにメールアドレスを登録させるための画面 */

public class ViewMailResistPrereadEn extends VLViewMailRegisterActivity {

	/** 画面名 */
	private static final String VIEW_NAME = "メールアドレス入力画面(ストーリー読む前)";
	/** メールアドレス */
	private EditText mailAddressEditText = null;
	/** タッチイベントListenerのセット用 */
	private View.OnTouchListener buttonOnTouchListener = null;
	/** クリックイベントListenerのセット用 */
	private View.OnClickListener   buttonOnClickListener = null;
	
	/** 「送る」ボタン */
	private ImageButton buttonSendMail = null;
	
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
			// Slots are matched by identity and index i picks the drawable from buttonDrawableId;
			// the slots stay null until initScreenDrawable fills them. Only ACTION_DOWN and
			// ACTION_UP swap the image.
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
		// 画面遷移処理へ
		try {
			// The catch is required because moveNextActivity declares JSONException; a caught one
			// is only printed.
			moveNextActivity(view);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	@Override
	protected int getLayoutId() {
		// xmlから画面layoutを取得
		return R.layout.view_dl_sign_up_mail_preread_en;
	}

	@Override
	protected void initActivity() {
		// The menu BGM started here is stopped again in moveNextActivity before the send and skip
		// paths leave for the Unity screen; an IOException is logged and setup still continues.
		try {
			
			// BGM再生
			ApiMediaMgr.startMenuModeBGM(getApplicationContext(), "bgm01");
			 
		 }
		 catch (IOException e) {
		   // IOExceptionエラー発生
		   //エラー情報を送信
			FuncSendError.writeLog(getApplicationContext(), e);
		 }
		 
		 // initSetting must precede initScreenDrawable, since it fills the listener fields that
		 // are attached there.
		 initSetting();
		 initScreenDrawable();
	}

	@Override
	protected void finishActivity() {
		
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
		System.gc();
	}

	/***
	 * 画面進行処理<br>
	 * タップされたViewによって、動作を変える<br>
	 * 
	 * @param view
	 *            タップされたView
	 * @throws JSONException 
	 */
	protected void moveNextActivity(View view) throws JSONException {

		// 次のActivity定義
		Intent intent = null;
		
		// The sound plays on every click; an IOException is only logged and the click is still
		// handled.
		try {
			// 効果音再生
			ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
		} catch (IOException e) {
			// IOExceptionエラー
			FuncSendError.writeLog(getApplicationContext(), e);
		}
		
		switch (view.getId()) {
	
			// 送信ボタン押下時
			case R.id.mailRegist:

				// The address is read from the field at click time, so whatever the player last
				// typed is checked.
				if(view.isClickable() == true){
					// メールアドレス
					String mail = mailAddressEditText.getText().toString();
					
					// On success, the status fetch runs on AsyncConnectTop's worker thread while
					// this screen starts the Unity Intent and finishes at once; nothing reads the
					// fetch result.
					if (mailRegist(mail)){
						// 正しい場合、スレッドを走らせて即座に次の画面へ
						new AsyncConnectTop().execute();
						intent = ViewEnum.UNITY.getIntent(getApplicationContext());
						// ゲームストーリー選択IDを次画面のIntentセット
						intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
						
						// シナリオIDを次画面のIntentセット
						intent.putExtra("put_extra_scenario_id", getNowScenarioId());
						// 再生していたBGMを停止する
						ApiMediaMgr.stopMenuModeBGM();
						
						
						
					}else{
						// 間違った場合、ダイアログを表示し終了
						ApiCreateDialog.showOneButtonDialog(this,
								define.INCORRECT_MAIL_MSG,
								define.COMMON_OK,
								new ShowWrongMailDialogOnClickListener(view));
						// Returning leaves this screen open with the field tinted by mailRegist,
						// so the player can correct the address.
						return;
					}
					
				}
				break;
			// 「プライバシーポリシー」押下時
			case R.id.privacyPolicy:
				
				// The back marker and both ids are forwarded unchanged to the policy screen.
				intent = ViewEnum.PERSONAL_INFO.getIntent(getApplicationContext());
				// 接続先画面からの「戻る」の場合Top画面（下画面選択画面）に戻るための遷移元画面を表す文字列を識別
				intent.putExtra("put_extra_personal_info_back", "mail_preread");
				intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
				intent.putExtra("put_extra_scenario_id", getNowScenarioId());
				break;

			// スキップボタン押下時
			case R.id.notMailRegist:
				// Skip reaches the same Unity screen as a valid send, but stores no address or
				// flags.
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

		// A valid send, the policy button and skip all end here: the next screen starts and this
		// one finishes, keeping it off the back stack.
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
		
		// メールアドレス入力欄
		mailAddressEditText = (EditText) findViewById(R.id.mailAddressEditText);
		// 保存済みのメールアドレスを表示
		mailAddressEditText.setText(ApiPreferences.loadMailAddress(getApplicationContext()));
		
		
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
		// The array was created while these fields were null; the slot order (send, privacy, skip)
		// must stay aligned with buttonDrawableId.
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

		// Bundle.getInt returns 0 for a missing key, so extras without a story id give 0 here
		// instead of the default 1; with no extras, 0 and 1 remain.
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
	 * メールアドレスに全角文字が含まれていないか確認し、問題なければ登録します。
	 *
	 * @param mailAddress メールアドレス
	 * @return 登録できればtrue、それ以外の時はfalse
	 */
	private boolean mailRegist(String mailAddress){
		
		// 登録が成功したかチェック
		boolean regist = false;
		// 何もいれていない場合は不正文字列なし
		// 全角文字が含まれるとき
		if (mailAddress.getBytes().length != mailAddress.length()){
			//不正文字列があり背景変更
			mailAddressEditText.setBackgroundColor(getResources().getColor(R.color.input_error_color));
		}else{
			// 登録なのでメールマガジンチェックをON
			ApiPreferences.saveMailMagagineFlag(getApplicationContext(), true);
			// メール連動時キャラ設定
			ApiPreferences.saveCharaMailFlag(getApplicationContext(), true);
			try{
			ApiPreferences.saveMailAddress(getApplicationContext(), mailAddressEditText.getText().toString());
			// regist turns true only after the save returns normally; an exception is logged
			// through ApiTraceLog.LogE and leaves it false.
			regist =true;
			}catch(Exception e){
				// 登録に失敗した場合はログを出力
				ApiTraceLog.LogE("Mail Registration Error: " + e.toString());
			}
			
		}
		// false leads moveNextActivity to the wrong-address dialog, and true leads it to the Unity
		// screen.
		return regist;
		
	}

	
	
	
	/** 非同期処理でtop画面情報を取得する */
	protected class AsyncConnectTop extends AsyncTask<Void, Integer, Void>{

		/**
		 * onPreExecute and onPostExecute only write START and END traces; the real work is in
		 * doInBackground.
		 */
		@Override
		protected void onPreExecute(){

			ApiTraceLog.LogD(getApplicationContext(),
					VIEW_NAME + " ：onPreExecute：START");

			ApiTraceLog.LogD(getApplicationContext(),
					VIEW_NAME + " ：onPreExecute：END");

		}

		@Override
		protected Void doInBackground(Void... value) {

			ApiTraceLog.LogD(getApplicationContext(),
					VIEW_NAME + " ：doInBackground：START");

			// Runs off the UI thread; the returned null result is ignored by onPostExecute.
			getTopConnectData();

			ApiTraceLog.LogD(getApplicationContext(),
					VIEW_NAME + " ：doInBackground：END");

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			ApiTraceLog.LogD(getApplicationContext(),
					VIEW_NAME + " ：onPostExecute：START");

			ApiTraceLog.LogD(getApplicationContext(),
					VIEW_NAME + " ：onPostExecute：END");

		}

		/**
		 *  非同期処理（スレッド処理）用<br>
		 *  Top画面情報を取得する。
		 *  
		 */
		protected void getTopConnectData(){

			ApiTraceLog.LogD(getApplicationContext(),
					 "getTopConnectData：START");
			
			try {
				// getApplicationContext here is the enclosing activity's, reached directly from
				// this inner class; a JSONException is sent through FuncSendError.writeLog and the
				// task still completes.
				ApiDlGetStatus.getStatus(getApplicationContext());
			} catch (JSONException e) {
				// JSON解析エラー時処理
				// エラーメッセージ送信
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			
			ApiTraceLog.LogD(getApplicationContext(),
					"getTopConnectData：END");
			
			
		}
	}
	
}
