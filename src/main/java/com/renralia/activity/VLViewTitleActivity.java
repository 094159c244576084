/*
 * Title screen that loops a fade-in on the start image. A click on the title image opens the
 * first-download screen and closes this one. initActivity fetches the click listener first, then
 * startAnimation attaches it and starts the loop, and finishActivity drops the listener.
 */
package com.renralia.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.renralia.g.hatsu.en.R;

public abstract class VLViewTitleActivity extends AppKoiGame {

	private static final String VIEW_NAME = "タイトルスクリーン画面";
	
	/**
	 * Pause in milliseconds between the end of one fade-in run and the start of the next.
	 */
	private static final int START_IMAGE_VIEW_DURATION = 2000;
	
	private View.OnClickListener imageOnClickListener = null;
	
	@Override
	protected abstract int getLayoutId();

	@Override
	public void touchAction(View v, MotionEvent event) {
	}

	@Override
	public void clickAction(View v) {

		moveNextActivity();
	}

	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}         

	@Override
	protected String getBgmName() {                 
		// Returns null, where the other screens in this package return bgm01.
		return null;                         
	}

	/**
	 * The listener must be fetched before startAnimation attaches it to the title image, or the
	 * image would get a null listener.
	 */
	@Override
	protected void initActivity() {
		
		// 初期設定
		initSetting();	        	
		
		// アニメーション開始
		startAnimation();
	}

	@Override
	protected void finishActivity() {

		// ボタンのリスナーを解除
		imageOnClickListener = null;
	
		System.gc();
	}

	//画面遷移
	protected void moveNextActivity() {
		//初回ダウンロード画面へ
    	Intent intent = ViewEnum.FIRST_DOWNLOAD.getIntent(getApplicationContext());
        startActivity(intent);
        // finish closes the title screen once the next screen has been started.
        finish();
	}
	
	/**
	 * 画面の初期設定
	 */
    protected void initSetting(){
    	// 画像ボタンのリスナーを取得します。
    	imageOnClickListener = getButtonOnClickListener();
    }
	
    /**
     * タイトル画面の開始画像のアニメーションを開始します。
	 */
	protected void startAnimation(){
		
	   	// アニメーション　タイトル画像
	    ImageView viewTitle = (ImageView) findViewById(R.id.titleBg);
    	viewTitle.setOnClickListener(imageOnClickListener);
    	
	    final ImageView startImageView =(ImageView)findViewById(R.id.startImageView);
		
		final Animation fadeInFastLoop = AnimationUtils.loadAnimation(this.getApplicationContext() ,  R.anim.fade_in_fast_loop);
		fadeInFastLoop.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// 処理無し
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				// 処理無し
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Each end posts a restart of the same animation 2000 ms later, so the fade-in
				// repeats endlessly with a pause between runs.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if (startImageView != null) {
							startImageView.startAnimation(fadeInFastLoop);
						}
					}
				}, START_IMAGE_VIEW_DURATION);
				
			}
		});
        startImageView.startAnimation(fadeInFastLoop);
        
	}

}
