/*
 * Shows a push message as a full-screen system overlay window built from stored header text, body
 * text and an image. onStart saves the three push extras to preferences and calls createLayout.
 * createLayout inflates a portrait or landscape layout, scales text sizes to the screen, fills the
 * content from preferences through setContent and adds the view to the WindowManager. A
 * configuration change rebuilds the view while isInit is set. Either button stops the service, and
 * onDestroy then removes the view and blanks the stored values.
 */
package com.renralia.function;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiTraceLog;
import com.renralia.g.hatsu.en.R;
import com.renralia.g.hatsu.en.ViewStart;

public class FuncRichPushLayerService extends Service{
	
	/**
	 * Current overlay view; createLayout replaces it and onDestroy removes it from the window
	 * manager.
	 */
	private View view = null;
	
	/**
	 * Set once an overlay has been drawn; blocks a second push from replacing it until the service
	 * is destroyed.
	 */
	private boolean isInit = false;
	
	
	/**
	 * Text sizes used as they are when the reference dimension is exactly 480.
	 */
	private static final int DEF_TEXT_HEADER_SIZE = 16;
	private static final int DEF_TEXT_BODY_SIZE = 12;
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- start. rich push started:" + isInit);
		
		if(intent == null){
			return;
		}
		// GCMから来た値を取得する
		String message = intent.getStringExtra("message");
		String body_message = intent.getStringExtra("body_message");
		String img_name = intent.getStringExtra("img_name");
		
		// 初期化判断
		if((message == null) || "".equals(message) || (body_message == null) || "".equals(body_message) || (img_name == null) || "".equals(img_name)){
			// Any missing or empty value ends the call; this also absorbs the extras-free start
			// that createLayout issues.
			ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- required not found. end.");
			return;
			
		}else if(!isInit){
			isInit = true;
		}else{
			// An overlay is already showing, so the new push is dropped and the current overlay
			// stays.
			return;
		}
		
		// Saved before drawing because setContent, and any later rebuild, read the content from
		// preferences rather than from the intent.
		FuncPreferences.savePushMessage(getApplicationContext(), message);
		FuncPreferences.savePushMessageBody(getApplicationContext(), body_message);
		FuncPreferences.savePushImage(getApplicationContext(), img_name);
		
		createLayout();
		ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- end.");
	}

	@Override
	public void onDestroy() {
		ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- onDestroy.");
		super.onDestroy();
		isInit = false;
		// Blanks the stored push content at the same time the overlay window is removed.
		destroyPushInfo();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.removeView(view);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- change screen config start.");
		
		switch (getResources().getConfiguration().orientation) {
			case (Configuration.ORIENTATION_LANDSCAPE):
				ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- Screen: landscape.");
				break;
			case (Configuration.ORIENTATION_PORTRAIT):
				ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- Screen: portrait.");
				break;
		}
		
		// Rebuilds only while an overlay is showing, so the layout matching the new orientation is
		// inflated.
		if(isInit){
			createLayout();
		}
		ApiTraceLog.LogD(getApplicationContext(), "FuncRichPushLayerService -- change screen config end.");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void createLayout(){

		// Removes the previous window first so a rebuild does not leave the old overlay on screen.
		if(view != null){
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			wm.removeView(view);
		}
		
		final Context context = getApplicationContext();
		// Created on the calling thread; the service callbacks that reach here run on the main
		// thread, so click work posted to this handler runs there.
		final Handler mHandler = new Handler();
		FrameLayout layout = new FrameLayout(FuncRichPushLayerService.this);
		LayoutInflater inflater = LayoutInflater.from(FuncRichPushLayerService.this);
		final WindowManager.LayoutParams params;
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		int dispSizeX = disp.getWidth();
		int dispSizeY = disp.getHeight();
		// Reference dimension for text scaling: the width in portrait and by default, the height
		// in landscape.
		int Dsize = dispSizeX;
    	
		int DEF_ORIENTATION =  getResources().getConfiguration().orientation;
	    	switch(DEF_ORIENTATION){
	    		default:
	    		case Configuration.ORIENTATION_PORTRAIT:
		    		view = inflater.inflate(R.layout.riched_push_information, null);
		    		break;
				case Configuration.ORIENTATION_LANDSCAPE:
	    			view = inflater.inflate(R.layout.riched_push_information_land, null);
	    			Dsize = dispSizeY;
	    			break;
	    	}

		int header_text_size = DEF_TEXT_HEADER_SIZE;
		int body_text_size = DEF_TEXT_BODY_SIZE;
		
		// 基準幅480以外は画面サイズに合わせて文字サイズを算出する
	    	if(Dsize != 480){
	    		// Example with 720: header is (int)(720*0.0063+13.75) = (int)18.286 = 18, and body
	    		// is 9 + round(1.5+3.1) = 9+5 = 14. At 480 the formulas would give 16 and 13, so
	    		// skipping them keeps the body size at 12.
	    		header_text_size = (int) (Dsize * 0.0063 + (11.0 + 2.75));
			body_text_size = (int)(9.0 + Math.round((((double)Dsize / 480) + 3.1)));
	    		
	    	}
    		setContent(context, header_text_size, body_text_size);
		
		ImageButton push_image = (ImageButton)view.findViewById(R.id.start_button);
		ImageButton close_image = (ImageButton)view.findViewById(R.id.stop_button);
		push_image.setOnClickListener(craeteStartClickListener(mHandler,context,layout));
		close_image.setOnClickListener(createCloseClickListener(mHandler,context,layout));
		
		// Starts this service with no extras; that onStart returns at the required-value check,
		// and the service stays in the started state until a button calls stopService.
		startService(new Intent(context, FuncRichPushLayerService.class));
		
		// Covers the whole display; not focusable, so key input stays with the app below, and not
		// touch-modal, so touches outside the window go to the windows behind it.
		params = new WindowManager.LayoutParams(
				dispSizeX,
				dispSizeY,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT
		);
		
		wm.addView(view, params);
	}
	
	/**
	 * Reading from preferences instead of the intent is what lets onConfigurationChanged rebuild
	 * without the original extras.
	 */
	private void setContent(Context context, int header_size, int body_size){
		String message = FuncPreferences.loadPushMessage(getApplicationContext());
		String body_message = FuncPreferences.loadPushMessageBody(getApplicationContext());
		String image_name = FuncPreferences.loadPushImage(getApplicationContext());
		
		TextView headerText = (TextView) view.findViewById(R.id.header_text);
		headerText.setTextSize(header_size);
		headerText.setText(message);
		
		TextView bodyText = (TextView) view.findViewById(R.id.body_text);
		bodyText.setTextSize(body_size);
		bodyText.setText(body_message);
		
		ImageView outImage = (ImageView) view.findViewById(R.id.push_image);
		// The image falls back in order: getBitmapFromActivity by name, then the saved file bytes
		// under that name, then the bundled icon_144 drawable.
		try {
			Bitmap bitmap = ApiBitmapByte.getBitmapFromActivity(context, image_name);
			outImage.setImageBitmap(bitmap);
		} catch (Exception e) {
			try {
				byte[] bitImg = ApiBitmapByte.loadFileData(getApplicationContext(), image_name); 
				outImage.setImageBitmap(ApiBitmapByte.getBitmapFromByte(bitImg));
			} catch (Exception ex) {
		        	outImage.setImageBitmap(ApiBitmapByte.getBitmap(context, R.drawable.icon_144));
			}
		}
	}
	
	/**
	 * Push Boxイメージ押下時リスナー
	 * @param mHandler
	 * @param context
	 * @param layout
	 * @return 
	 */
    private OnClickListener craeteStartClickListener(final Handler mHandler,final Context context,final FrameLayout layout){
    	OnClickListener out = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 登録解除
						stopService(new Intent(context, FuncRichPushLayerService.class));
						
						layout.setVisibility(View.GONE);
						layout.removeView(view);
						
						// アプリのメイン画面への遷移
						Intent theIntent = new Intent(context.getApplicationContext(), ViewStart.class);
						theIntent.putExtra("notification", true);
						// NEW_TASK is needed to start an activity from a service context;
						// CLEAR_TOP closes any activities above an existing ViewStart in its task.
						theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(theIntent);
					}
				});
			}
		};
    	return out;
    }
    
    /**
	 * Close　押下時リスナー
	 * @param mHandler
	 * @param context
	 * @param layout
	 * @return 
	 */
    private OnClickListener createCloseClickListener(final Handler mHandler,final Context context,final FrameLayout layout){
    	OnClickListener out = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Close only dismisses the overlay: no activity is started, and
						// stopService leads to onDestroy removing the window.
						layout.setVisibility(View.GONE);
		                layout.removeView(view);
		                stopService(new Intent(context, FuncRichPushLayerService.class));
					}
				});
			}
		};
    	return out;
    }
    
	/**
	 * Push情報の初期化・後始末
	 */
	private void destroyPushInfo(){
		// Empty strings mark that no rich push is pending.
		FuncPreferences.savePushMessage(getApplicationContext(), ""); 
		FuncPreferences.savePushMessageBody(getApplicationContext(), ""); 
		FuncPreferences.savePushImage(getApplicationContext(), ""); 
	}
}
