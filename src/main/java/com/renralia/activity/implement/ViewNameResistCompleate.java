/*
 * Completion screen shown after a name is saved, with a header image and a single OK button.
 * initSetting reads the put_extra_change_name_bar value that the name entry screen passes on and
 * builds the listeners. initScreenDrawable then uses that value to pick the header image and
 * attaches the listeners to the OK button. The value changes only the image: any click goes to
 * moveNextActivity, which picks the top or tutorial screen from the saved tutorial flag and closes
 * this screen.
 */
package com.renralia.activity.implement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.VLViewNameRegisterActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiPreferences;
import com.renralia.g.hatsu.en.R;

/**
 * 名前入力「完了」画面クラス
 */
public class ViewNameResistCompleate extends VLViewNameRegisterActivity {
    /** 画面名 */
    private static final String VIEW_NAME = "名前入力完了画面";
    
    /** ボタンタッチリスナー */
    private View.OnTouchListener buttonOnTouchListener = null;
    /** ボタンクリックリスナー */
    private View.OnClickListener buttonOnClickListener = null;
    
    
    /** 遷移前の画面(1：Logo2から遷移  2：メニューから遷移) */
    private int intentFrom = 2;
    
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
        
          // Each view that reaches here is cast to ImageButton and drawn with button_ok, since the
          // OK button is the only view given the touch listener. ACTION_DOWN shows the pressed
          // variant and ACTION_UP restores the normal image.
          if (((ImageButton) view).getDrawable() != null) {
              if (motion.getAction() == MotionEvent.ACTION_DOWN) {
                  // ボタンを押した際に状態を保持する用(タッチ中)
                  final Bitmap onBitmap =
                          ApiCreateWiget.getOnButton(
                                  ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_ok));
                  ((ImageButton) view).setImageBitmap(onBitmap);
                  
              } else if (motion.getAction() == MotionEvent.ACTION_UP) {
                  // ボタンを離した際に状態を戻す用(タッチ無し)
                  final Bitmap normalBitmap =
                          ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_ok);
                  ((ImageButton) view).setImageBitmap(normalBitmap);
              }
          }
          

    }
    
    @Override
    public void clickAction(View view){
        // There is no id check, so a click on any view carrying this screen's click listener moves
        // on.
        moveNextActivity();
    }
    
    @Override
    protected String getViewName() {
        return VIEW_NAME;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_dl_sign_up_name_compleate;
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
    
    @Override
    protected void finishActivity() {
        // Only the listener references are dropped; the OK button is a local variable in
        // initScreenDrawable and is not kept in a field.
        buttonOnTouchListener = null;
        buttonOnClickListener = null;
        System.gc();
    }
    
    /**
     * 次のActivityへ移動
     */
    protected void moveNextActivity() {
        Intent intent = null;
        // The tutorial flag alone decides the target here; intentFrom plays no part.
        if (ApiPreferences.loadTutorialFlg(getApplicationContext())) {
            // トップへ遷移
            intent = ViewEnum.TOP.getIntent(getApplicationContext());
        } else {
            // チュートリアルへ遷移
            intent = ViewEnum.TOP_FIRST.getIntent(getApplicationContext());
        }
        startActivity(intent);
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
        // Without extras, intentFrom stays 2 and the menu-change header is used. With extras that
        // lack the key, getInt gives 0, and neither header branch below runs.
        if (extras != null) {
            setIntentFrom(extras.getInt("put_extra_change_name_bar"));
        }
        
    }
    
    /**
     * 遷移元によって画像を変えるための処理を行う(ボタンの設定も同時に行う)
     */
    protected void initScreenDrawable() {
        // イメージビューを取得
        final ImageView nameBar = (ImageView) findViewById(R.id.nameBar);
        
        // イメージビューをセット
        if (getIntentFrom() == 1) {
            // Logo2画面からの遷移の場合は「名前入力」を描画
            nameBar.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.bar_name));
        } else if (getIntentFrom() == 2) {
            // メニュー画面からの遷移の場合は「名前変更」を描画
            nameBar.setImageBitmap(ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.bar_setting_name));
        }

        ImageButton okButton = (ImageButton) findViewById(R.id.okButton);
        // Setting the click listener also makes the OK button clickable.
        okButton.setOnClickListener(buttonOnClickListener);
        okButton.setOnTouchListener(buttonOnTouchListener);
        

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
}
