/*
 * Hosts an embedded Unity player that shows a scenario. The launching intent's extras give a story
 * type ID and a scenario ID, which sendJsonMessageToUnity packs with saved user data into a JSON
 * Load message. A stored activate flag is set after a send and cleared on destroy or on an intent
 * without extras, and it keeps onCreate from building a player while one is marked active. The
 * lifecycle callbacks pause, resume and quit the player, toggle keep-screen-on and a push running
 * flag, and pass foreground and screen state to Func5Rocks.
 */
package com.renralia.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.Func5Rocks;
import com.renralia.function.FuncPushOpenResult;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VLViewUnityActivity extends Activity {

    private UnityPlayer mUnityPlayer;

    //Unityに渡すパラメータ
    private int nowScenarioType;      //ストーリータイプID
    private int nowScenarioId;        //シナリオID

 // 終了フラグ
	public static boolean finishFlag = false;

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState) 
    {
    	ApiTraceLog.LogD(this.getApplicationContext(), "Unity:onCreate:Start");

        super.onCreate(savedInstanceState);               
        
        finishFlag = false;
        
        //エラー時用のセットアップ
        FuncSendError.setup(getApplicationContext());
		
        // requestWindowFeature must come before setContentView, which the player branch calls, or
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //リソースドメイン取得設定
        define.CONTENTS_DOMAIN = getString(R.string.contents_domain);

        Intent intent = getIntent();
        // The player is built only when the intent has extras and the activate flag is not set;
        // otherwise the user is sent to the START screen and this activity finishes.
        if (initSettingFromIntent(intent) && ApiPreferences.loadUnityActivateFlg(getApplicationContext()) == false) {
            
        	ApiTraceLog.LogD(this.getApplicationContext(), "Unity:initSettingFromIntent:true");            
        	
            mUnityPlayer = new UnityPlayer(this);
            // The screen goes full screen unless the player settings set hide_status_bar to false;
            // a missing key counts as true.
            if (mUnityPlayer.getSettings ().getBoolean("hide_status_bar", true))
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
            // gles_mode defaults to 1 when it is absent, and init is given false for 8888 true
            // color.
            int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
            boolean trueColor8888 = false;
            mUnityPlayer.init(glesMode, trueColor8888);
            
            View playerView = mUnityPlayer.getView();
            setContentView(playerView);
            playerView.requestFocus();
            
            //Unityの処理開始！！
            sendJsonMessageToUnity();
        } else {
            ApiTraceLog.LogD(this.getApplicationContext(), "Unity:initSettingFromIntent:false");    

        	Intent returnIntent = ViewEnum.START.getIntent(this.getApplicationContext());
        	
        	startActivity(returnIntent);
        	finish();
        	
        	//5Rocks停止
        	Func5Rocks.finish();

        }

        ApiTraceLog.LogD(this.getApplicationContext(), "Unity:onCreate:End");
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
    	ApiTraceLog.LogD(this.getApplicationContext(), "Unity:onDestroy:Start");
        
    	super.onDestroy();
        
    	// mUnityPlayer is null when onCreate took the redirect branch. Clearing the flag after
    	// quit lets a later onCreate build a player again.
    	if (mUnityPlayer != null) {
        	
            mUnityPlayer.quit();
            ApiPreferences.saveUnityActivateFlg(getApplicationContext(), false);
            mUnityPlayer = null;
        }

        ApiTraceLog.LogD(this.getApplicationContext(), "Unity:onDestroy:End");
    }

    // Pause
    @Override protected void onPause()
    {
    	ApiTraceLog.LogD(this.getApplicationContext(), "Unity:onPause:Start");
    	
    	// Pausing also marks the app as not running for push handling, and onResume sets it back.
    	super.onPause();
        
        //5Rocksの制御
		Func5Rocks.doControl(
				checkRunningAppProcess(),
				isScreenOn()
        );
		
        // The screen may sleep again while paused; onResume adds the flag back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }
        
		// プッシュ通知用に動作フラグを変更
	    FuncPushOpenResult.setRunningFlag(
	    	this.getApplicationContext(),
	    	false
	    );
	    
    	ApiTraceLog.LogD(this.getApplicationContext(), "Unity:onPause:End");
    }

    // Resume
    @Override protected void onResume()
    {
    	ApiTraceLog.LogD(this.getApplicationContext(), "Unity:onResume:Start");
    	
    	super.onResume();
        
    	//画面を常時点灯
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(mUnityPlayer !=null){
	  			mUnityPlayer.resume();
        }
        
		// プッシュ通知用に動作フラグを変更
	    FuncPushOpenResult.setRunningFlag(
	    		this.getApplicationContext(),
	    		true
	    );
        
    	ApiTraceLog.LogD(this.getApplicationContext(), "Unity:onResume:End");
    }

    /**
     * ActivityのライフサイクルonStart()と連動して実行されるonStartメソッド
     */
    @Override
    public final void onStart() {

        // onStart and onStop are final, so subclasses cannot drop these Func5Rocks updates.
        super.onStart();

		//5Rocksの制御
		Func5Rocks.doControl(
				checkRunningAppProcess(),
				isScreenOn()
        );
		
    }

    /**
     * ActivityのライフサイクルonStop()と連動して実行されるonStopメソッド
     */
    @Override
    public final void onStop() {
    		
        super.onStop();

        //5Rocksの制御
		Func5Rocks.doControl(
				checkRunningAppProcess(),
				isScreenOn()
        );
        
    }
                  
    // 新しいIntent
    @Override protected void onNewIntent (Intent intent)
    {
    	ApiTraceLog.LogD(this.getApplicationContext(), "Unity:onNewIntent:Start");

    	// setIntent makes getIntent return this newest intent. With extras, the running player
    	// gets a fresh Load message with the new IDs and no new player is built. Without extras,
    	// the flag is cleared and the activity finishes, so onDestroy quits the player.
    	setIntent (intent);
    	
	    //プレイ画面(シナリオ)表示用のトリガー
	    if(initSettingFromIntent(intent)){
        	
        	ApiTraceLog.LogD(this.getApplicationContext(), "Unity:initSettingFromIntent:true");        	
	    
	        //Unityの処理開始！！
	        sendJsonMessageToUnity();
	    }
	    else{

        	ApiTraceLog.LogD(this.getApplicationContext(), "Unity:initSettingFromIntent:false");            	
	    
	    	ApiPreferences.saveUnityActivateFlg(getApplicationContext(), false);
	        finish();
	    }

        ApiTraceLog.LogD(this.getApplicationContext(), "Unity:onNewIntent:End");
    }
    
    @Override
    public void onDetachedFromWindow() {
        ApiTraceLog.LogD(this.getApplicationContext(), "Unity:onDetachedFromWindow()");
    }
    
    /**
     * トレースログを出力するのみ。
     */
    public void onAttachedFromWindow() {
    	ApiTraceLog.LogD(this.getApplicationContext(), "Unity:onAttachedFromWindow()");
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null)
            mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Func5Rocks is told about the state only when focus is gained, while the player is told
        // about both gains and losses.
        if(hasFocus){
        	//5Rocksの制御
    		Func5Rocks.doControl(
    				checkRunningAppProcess(),
    				isScreenOn()
            );          
        }
        if (mUnityPlayer != null)
            mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Key events go straight to the player, and its return value says whether they were handled.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)  { return mUnityPlayer.onKeyUp(keyCode, event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)  { return mUnityPlayer.onKeyDown(keyCode, event); }
    @Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)  { return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event); }
    
    /**
     * このActivityを開いたIntentから必要な情報を取得します。
     * @param intent
     * @return
     */
    protected boolean initSettingFromIntent(Intent intent){
		
		// Any extras make this return true. Bundle.getInt gives 0 for a missing key, so an intent
		// that carries only the scenario ID yields a type of 0.
		Bundle extras = intent.getExtras();
		
        if (extras != null){

            setPutExtraScenarioType(extras.getInt(
                    "put_extra_gstory_type_id"
                    ));
            
            setPutExtraScenarioId(extras.getInt(
            		"put_extra_scenario_id"
                    ));
            
            return true;                     
        } else {                
        	return false;
        }
	}
    
    /**
     * unityにjsonメッセージ送る。
     */
    protected void sendJsonMessageToUnity(){
    	//  unityにjsonメッセージ送る
        try {
			JSONObject jsonobj = new JSONObject();
			// dlap_uid and the player names come from saved preferences, and domain is URL_DOMAIN
			// with a slash appended.
			jsonobj.put("dlap_uid", ApiPreferences.loadAplUid(this.getApplicationContext()));
			jsonobj.put("domain", define.URL_DOMAIN + "/");
			jsonobj.put("scenario_id", getPutExtraScenarioId());
	        jsonobj.put("gstory_type_id", getPutExtraScenarioType());
	        jsonobj.put("temp_dir", this.getFilesDir());
	        jsonobj.put("first_name", ApiPreferences.loadPlayFirstName(this.getApplicationContext()));
	        jsonobj.put("last_name", ApiPreferences.loadPlayLastName(this.getApplicationContext()));

	        // Calls Load on the Unity object named _main, with the JSON text as its one string
	        // argument.
	        UnityPlayer.UnitySendMessage("_main", "Load", jsonobj.toString());

	        Log.d("Unity", "OnNewIntent()");
	        
	        // The activate flag is set only after the message is sent. On a JSONException the flag
	        // keeps its old value, and the error goes to the log and to FuncSendError.
	        ApiPreferences.saveUnityActivateFlg(this.getApplicationContext(), true);
	        
		} catch (JSONException e) {
			Log.e("Unity", e.getMessage() );
			
			FuncSendError.writeLog(this.getApplicationContext(), e);
			
		}
    }

    protected void setPutExtraScenarioType(int scenarioType){
        this.nowScenarioType = scenarioType;
    }
    
    protected int getPutExtraScenarioType(){

        return this.nowScenarioType;
    }
    
    protected void setPutExtraScenarioId(int scenarioId){
        this.nowScenarioId = scenarioId;
    }
    
    protected int getPutExtraScenarioId(){

        return this.nowScenarioId;
    }
    
    /**
     * アプリケーションの動作状態を取得します。
     * @return
     */
    protected boolean checkRunningAppProcess(){
    	
    	// Walks the running processes and returns true on the first one whose name equals this
    	// package and whose importance is foreground; when this app is in the background, the
    	// result is false.
    	boolean result = false;
    	
    	ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProc : procList) {
			
			if (appProc.processName.equals(this.getPackageName())
					&& appProc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
  				
				result = true;
				
				break;
			}
		}
		
		return result;
    }
	
    /**
     * スクリーンの状態を取得します。
     * @return
     */
	protected boolean isScreenOn(){
        
    	PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
    	// Reports whether the display is on, not whether this app is visible; the callers pair it
    	// with checkRunningAppProcess.
    	boolean isScreenOn = pm.isScreenOn();
		
	    return isScreenOn;
    }
}
