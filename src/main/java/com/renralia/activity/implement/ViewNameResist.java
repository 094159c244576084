/*
 * Name entry screen that loads the saved last and first names into two text fields, checks them
 * when OK is tapped, and then either stores them and moves on or shows an error dialog. create
 * runs initActivity, which must call initSetting before initScreenDrawable. initSetting reads the
 * caller's put_extra_change_name_bar extra into intentFrom and builds the listeners.
 * initScreenDrawable then uses both to pick the header image, show or hide the back button and
 * attach the listeners to the buttons. intentFrom later decides in moveNextActivity whether the
 * name flow continues to the top or tutorial screen (value 1) or to the completion screen, and
 * destroy runs finishActivity to release the views.
 */
package com.renralia.activity.implement;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.VLViewNameRegisterActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncTrackRemarketing;
import com.renralia.g.define.Language;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;

/**
 * 名前入力画面クラス
 */
public class ViewNameResist extends VLViewNameRegisterActivity {
    /** 画面名 */
    private static final String VIEW_NAME = "名前入力画面";
    
    /** 最大入力文字数 */
    private static final int MAX_INPUT_WORD = 5;
    /** 最小入力文字数 */
    private static final int MIN_INPUT_WORD = 1;
    /** 最大入力文字数(英語) */
    private static final int MAX_INPUT_WORD_EN = 10;
    /** 最小入力文字数(英語) */
    private static final int MIN_INPUT_WORD_EN = 1;
    
    /** ボタンタッチリスナー */
    private View.OnTouchListener buttonOnTouchListener = null;
    /** ボタンクリックリスナー */
    private View.OnClickListener buttonOnClickListener = null;
    
    /** 名前入力部分の姓のビュー */
    private EditText editTextLastName = null;
    /** 名前入力部分の名前のビュー */
    private EditText editTextFirstName = null;
    /** OKボタン */
    private ImageButton okButton = null;
    /** 戻るボタン */
    private ImageButton backButton = null;
    /** イメージボタン用配列 */
    private final ImageButton[] imageButton = {okButton, backButton};
    /** ボタンのID(View側) */ 
    private final int[] buttonViewId = {R.id.okButton, R.id.buttonReturn};
    /** ボタンのID(Drawable側) */ 
    private final int[] buttonDrawableId = {R.drawable.button_ok, R.drawable.button_back};
    /** 遷移前の画面(1：Logo2から遷移  2：メニューから遷移) */
    private int intentFrom = 2;
    
    /**
     * create only delegates to initActivity, so all setup of listeners, extras and views happens
     * there.
     */
    @Override
    public void create(Bundle bundle) {
        initActivity();
    }
    
    @Override
    public void destroy() {
        finishActivity();
    }
    
    /**
     * ボタンに対する押下時のアクション。
     * 
     * @param view タッチされたビュー
     * @param motion MotionEvent
     */
    @Override
    public void touchAction(View view, MotionEvent motion) {
        // imageButton, buttonViewId and buttonDrawableId are parallel by index (0 is OK, 1 is
        // back), so the loop finds which slot holds the touched view and uses the same index to
        // pick its image; a touch on the back button, for example, uses button_back.
        final int length = imageButton.length;
        for (int i = 0; i < length; i++) {
            
            // Skips slots that are not the touched view, and also a view whose drawable is null,
            // so only the matching button that shows an image is redrawn.
            if (view != imageButton[i] || ((ImageButton) view).getDrawable() == null) {
                continue;
            }
            // ACTION_DOWN swaps in the pressed variant that ApiCreateWiget.getOnButton builds from
            // the normal image, and ACTION_UP reloads the normal image; any other action leaves
            // the current image unchanged.
            if (motion.getAction() == MotionEvent.ACTION_DOWN) {
                // ボタンを押した際に状態を保持する用(タッチ中)
                final Bitmap onBitmap =
                        ApiCreateWiget.getOnButton(
                                ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]));
                ((ImageButton) view).setImageBitmap(onBitmap);
                
            } else if (motion.getAction() == MotionEvent.ACTION_UP) {
                // ボタンを離した際に状態を戻す用(タッチ無し)
                final Bitmap normalBitmap =
                        ApiBitmapByte.getBitmap(getApplicationContext(), buttonDrawableId[i]);
                ((ImageButton) view).setImageBitmap(normalBitmap);
            }
        }
    }
    
    @Override
    public void clickAction(View view) {
        
        // Dispatches by view id, so a view that reaches here without the OK or back id does
        // nothing.
        switch (view.getId()) {
            case R.id.okButton:
                clickOk(view);
                break;
            case R.id.buttonReturn:
                clickBack();
                break;
            default:
                break;
        }
    }
    
    /**
     * OKボタンをクリックした時の処理
     * @param view viewオブジェクト
     */
    private void clickOk(View view){
     // ボタン効果音
        try {
            // A failure to play the sound is only logged, so the name check below still runs.
            ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
        } catch (IOException e) {
            FuncSendError.writeLog(getApplicationContext(), e);
        }
        // Both values pass through ApiUtility.trimSpace before they are checked and saved, so the
        // checks and the stored names use the trimmed text.
        final String lastName = ApiUtility.trimSpace(editTextLastName.getText().toString());
        final String firstName = ApiUtility.trimSpace(editTextFirstName.getText().toString());
        
        String wrongNameMessage = null;
        // In the English build each check uses the non-short-circuit &, so both fields are checked
        // and both get their background set even when the first one fails. The width message is
        // set first, and the length message is used only when there is no width error. For last
        // name "José" and first name "", the width check fails on "José" and the length check
        // fails on "", and the dialog shows INCORRECT_NAME_ERROR_MSG.
        if (define.LANGUAGE == Language.ENGLISH) {
            // 全角チェックを英語版のみに設定
            if(!(checkNameWidth(lastName,editTextLastName) & checkNameWidth(firstName,editTextFirstName))) {
                wrongNameMessage = define.INCORRECT_NAME_ERROR_MSG;
            }
            if (define.LANGUAGE == Language.ENGLISH && !(inputStringCheckerEn(lastName, editTextLastName) & inputStringCheckerEn(firstName, editTextFirstName))) {
                // (姓と名両方)チェック用
                if (wrongNameMessage == null) {
                    wrongNameMessage = define.INCORRECT_NAME_MSG;
                }
            }
        }else{
            // Other languages check only the character count, again on both fields because of &.
            if (define.LANGUAGE != Language.ENGLISH && !(inputStringChecker(lastName, editTextLastName) & inputStringChecker(firstName, editTextFirstName))) {
                // (姓と名両方)チェック用
                wrongNameMessage = define.INCORRECT_NAME_MSG;
            }
        }
        
        // Any failure stops here without saving. The dialog is shown only while the tapped view is
        // clickable, and the return happens either way.
        if (wrongNameMessage != null) {
            if (view.isClickable()) {
                ApiCreateDialog.showOneButtonDialog(ViewNameResist.this,
                        wrongNameMessage, define.COMMON_OK, new ShowWrongNameDialogOnClickListener(view));
            }
            return;
        }
        // 名前を保存
        ApiPreferences.savePlayLastName(getApplicationContext(), lastName);
        // Both names are saved before leaving, so a later visit to this screen shows them through
        // the preference loaders used in initScreenDrawable.
        ApiPreferences.savePlayFirstName(getApplicationContext(), firstName);
        moveNextActivity();
    }
    
    /**
     * 戻るボタンをクリックした時の処理
     */
    private void clickBack(){
     // ボタン効果音
        try {
            // As with OK, a sound failure is only logged, and the move to the settings screen
            // still happens.
            ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
        } catch (IOException e) {
            FuncSendError.writeLog(getApplicationContext(), e);
        }
        // The back button always leads to the settings screen, and finish removes this screen so
        // the system back key does not return to it.
        final Intent intent = ViewEnum.SETTING.getIntent(getApplicationContext());
        startActivity(intent);
        finish();
    }
    
    @Override
    protected String getViewName() {
        return VIEW_NAME;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_dl_sign_up_name;
    }
    
    /**
     * 初期化処理<br>
     * １．リスナ設定<br>
     * ２．遷移元に応じた画像とボタンの設定<br>
     */
    @Override
    protected void initActivity() {

        // リスナー等の設定
        initSetting();
        
        // アクティビティ別に画像を変えて表示。ボタンのセッティングもこの中でやる。
        initScreenDrawable();
        
    }
    
    /**
     * Releases the text fields and the buttons in imageButton through ApiUtility.cleanupView,
     * drops the field references and listeners, then requests garbage collection. After this the
     * two EditText fields are null.
     */
    @Override
    protected void finishActivity() {
        ApiUtility.cleanupView(editTextLastName);
        editTextLastName = null;
        ApiUtility.cleanupView(editTextFirstName);
        editTextFirstName = null;
        ApiUtility.cleanupView(imageButton);
        buttonOnTouchListener = null;
        buttonOnClickListener = null;
        System.gc();
    }
    
    /**
     * 次のActivityへ移動
     */
    protected void moveNextActivity() {
        Intent intent = null;
        // Value 1 marks a start from the Logo2 screen. The tutorial flag then chooses between the
        // top screen and the tutorial-first top screen, and only the tutorial path first makes a
        // remarketing tracking call. Any other value, including the menu value 2, goes to the
        // completion screen.
        if (getIntentFrom() == 1) {
            // Logo2画面からの遷移の場合
            if (ApiPreferences.loadTutorialFlg(getApplicationContext())) {
                // トップへ遷移
                intent = ViewEnum.TOP.getIntent(getApplicationContext());
            } else {
                // 外部測定箇所(名前入力完了時)
                FuncTrackRemarketing.tracking(getApplicationContext(), "hatsu-en_username");
                // チュートリアルへ遷移
                intent = ViewEnum.TOP_FIRST.getIntent(getApplicationContext());
            }
        } else {
            intent = ViewEnum.NAME_RESIST_COMPLEATE.getIntent(getApplicationContext());
            // Passes intentFrom on under the same key that initSetting reads, so the completion
            // screen can show the matching header image.
            intent.putExtra("put_extra_change_name_bar", getIntentFrom());
        }
        startActivity(intent);
        // finish closes this screen after starting the next one, so back navigation does not
        // return to name entry.
        finish();
    }

    /**
     * アクティビティの設定初期化（別アクティビティで画像を変えたい場合はオーバーライドしてね）
     */
    protected void initSetting() {
        // 各ボタンにおける、処理を決めるリスナを設定する
        buttonOnTouchListener = getButtonOnTouchListener();
        buttonOnClickListener = getButtonOnClickListener();
        
        // 呼び出し元情報の取得
        final Bundle extras = getIntent().getExtras();
        // Without extras, intentFrom keeps its default of 2, the menu case. With extras that lack
        // this key, Bundle.getInt returns 0.
        if (extras != null) {
            setIntentFrom(extras.getInt("put_extra_change_name_bar"));
        }
        
    }
    
    /**
     * 遷移元によって画像を変えるための処理を行う(各ボタンの設定も同時に行う)
     */
    protected void initScreenDrawable() {
        // イメージビューを取得
        final ImageView nameBar = (ImageView) findViewById(R.id.nameBar);
        // The back button is looked up as an ImageView here only to change its visibility; the
        // loop below fetches the same view again as an ImageButton.
        final ImageView barBackButton = (ImageView) findViewById(R.id.buttonReturn);
        // イメージビューをセット
        if (getIntentFrom() == 1) {
            // Logo2画面からの遷移の場合は「名前入力」を描画
            nameBar.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.bar_name));
            // From Logo2 the back button is hidden, so OK is the only way forward.
            barBackButton.setVisibility(View.INVISIBLE);
        } else if (getIntentFrom() == 2) {
            // メニュー画面からの遷移の場合は「名前変更」を描画
            nameBar.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.bar_setting_name));
            // From the menu the back button is shown. For a value that is neither 1 nor 2, neither
            // branch runs, and the bar image and back button visibility stay as the layout defines
            // them.
            barBackButton.setVisibility(View.VISIBLE);
        }
        
        // 各ボタンに対して、リスナーとその他設定色々をセット
        editTextLastName = (EditText) findViewById(R.id.editTextLastName);
        // Each field starts with the last saved name, so changing a name begins from its current
        // value.
        editTextLastName.setText(ApiPreferences.loadPlayLastName(getApplicationContext()));
        // 最大文字数
        editTextLastName.setHint(define.NAME_LENGTH);
        editTextFirstName = (EditText) findViewById(R.id.editTextFirstName);
        editTextFirstName.setText(ApiPreferences.loadPlayFirstName(getApplicationContext()));
        // 最大文字数
        editTextFirstName.setHint(define.NAME_LENGTH);
        
        // The array's two slots start as null because the okButton and backButton fields are still
        // null when it is built. This loop fills the slots by index from buttonViewId, and
        // touchAction relies on that to match views.
        int length = imageButton.length;
        
        for (int i =0; i < length; i++) {

            // ボタンを取得してリスナーを設定
            imageButton[i] = (ImageButton) findViewById(buttonViewId[i]);
            // Setting a click listener also makes the button clickable, which clickOk checks
            // before it shows its dialog.
            imageButton[i].setOnClickListener(buttonOnClickListener);
            imageButton[i].setOnTouchListener(buttonOnTouchListener);
        }

    }
    
    /**
     * 遷移元を設定する<br>
     * @param intentFrom 呼び出し元
     */
    protected void setIntentFrom(int intentFrom) {
        this.intentFrom = intentFrom;
    }
    
    /**
     * 遷移元を取得する<br>
     * @return 呼び出し元
     */
    protected int getIntentFrom() {
        return this.intentFrom;
    }
    
    /**
     * 入力された文字数が適正か
     * @param inputName 
     * @param editText
     * @return false：不正, true:問題なし 
     */
    protected boolean inputStringChecker(String inputName, EditText editText){
        // Counts UTF-16 chars with an allowed range of 1 to 5, so "あいうえお" passes, "あいうえおか" fails
        // and an empty string fails the minimum.
        boolean checkFlg = true;
        // 文字数チェック
        if (MIN_INPUT_WORD <= inputName.length() && inputName.length() <= MAX_INPUT_WORD) {
            setNormalBackgroundColor(editText);
            ApiTraceLog.LogD(getApplicationContext(), "適正な名前です。");
        }else{
            // On failure the background becomes round_corner tinted with input_error_color through
            // SRC_IN, unlike setErrorBackgroundColor, which sets a flat colour.
            final Drawable drawable = getResources().getDrawable(R.drawable.round_corner);
            drawable.setColorFilter(getResources().getColor(R.color.input_error_color), PorterDuff.Mode.SRC_IN);
            editText.setBackgroundDrawable(drawable);
            ApiTraceLog.LogD(getApplicationContext(), "文字の長さが不正です。");
            checkFlg = false;
        }
        
        return checkFlg;
    }
    
    /**
     * 入力された文字のバイト数が適正か(英語版)
     * @param inputName
     * @return false：不正, true:問題なし
     */
    protected boolean inputStringCheckerEn(String inputName, EditText editText){
        // Counts the bytes from getBytes() in the platform default charset, UTF-8 on Android, with
        // an allowed range of 1 to 10. "Alexander" (9 bytes) passes and "Christopher" (11 bytes)
        // fails. Only a failure changes the background; a pass keeps whatever checkNameWidth set.
        boolean checkFlg = true;
        // 強制的にString->byte[]に変更し、文字数で判断。
        // "abcあ"の場合,length=4,getBytes().length=6となる。
        final int length = inputName.getBytes().length;
        
        if (length < MIN_INPUT_WORD_EN || MAX_INPUT_WORD_EN < length) {
            // 文字数を超えていた場合はここに引っ掛かる
            setErrorBackgroundColor(editText);
            ApiTraceLog.LogD(getApplicationContext(), "文字の長さが不正です。");
            checkFlg = false;
            
        }
        
        return checkFlg;
    }
    
    /**
     * 全角がないかチェックする
     * @param inputName ユーザが入力した文字列
     * @param editText 名前入力部分のビュー（背景色変更用）
     * @return true:チェック通った(全角無し) false:全角有り
     */
    protected boolean checkNameWidth(String inputName,EditText editText){
        // Any character that takes more than one byte in the default charset makes the byte count
        // exceed the char count, so "Zoë" (3 chars, 4 bytes in UTF-8) fails while plain ASCII
        // passes. An empty name passes here and is left to the length check.
        boolean nameFlg = true;
        if(inputName.length() != inputName.getBytes().length){
            setErrorBackgroundColor(editText);
            ApiTraceLog.LogD(getApplicationContext(), "全角の名前です。");
            return false;
        }else{
            // A pass clears the error background, so a field corrected since the last tap loses
            // its error colour.
            setNormalBackgroundColor(editText);
            ApiTraceLog.LogD(getApplicationContext(), "適正文字(半角)の名前です。");
        }
        return nameFlg;
    }
    
    /**
     * テキストエディットの背景色変更
     * @param editText ビュー
     */
    protected void setNormalBackgroundColor(EditText editText){
        // Passing null removes the background drawable entirely rather than restoring the one the
        // layout defined.
        editText.setBackgroundDrawable(null);
    }
    /**
     * テキストエディットの背景色をエラー時の色変更
     * @param editText
     */
    protected void setErrorBackgroundColor(EditText editText){
        editText.setBackgroundColor(getResources().getColor(R.color.input_error_color));
    }
    
    /**
     * 不正な名前が入った場合のダイアログのリスナ
     */
    private class ShowWrongNameDialogOnClickListener extends ApiDialogClickListener {

        /**
         * Constructor<br>
         * @param view Dialogを表示する前に押されたView
         */
        @SuppressWarnings("synthetic-access")
        public ShowWrongNameDialogOnClickListener(View view){
            super(view);
        }

        /**
         * Both dialog handlers are empty, so choosing a button adds no action of its own here.
         */
        @Override
        protected void clickPositive(DialogInterface dialog, int which) {
            // 何も無し
        }
        @Override
        protected void clickNegative(DialogInterface dialog, int which) {
            // 何も無し
        }
    }
    
}
