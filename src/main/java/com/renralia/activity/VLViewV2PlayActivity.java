/*
 * Runs the game-play screen, where a MainView draws the game on its own thread. On launch, receive
 * stores the story-type and scenario IDs from the Intent extras, init creates the shared static
 * game, menu and script data and copies those IDs into them, and execute starts the view's thread.
 * pause and resume switch the sound flag and the static MainView.thread flag, and resume restarts
 * the thread if it has stopped. finishActivity clears the same static state that init set, since
 * static fields outlive the activity.
 */
package com.renralia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.util.ApiUtility;
import com.renralia.effect.EffectBlinkImages;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;
import com.renralia.v2api.ApiDispLayoutMgr;
import com.renralia.v2api.ApiDlConnectData;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGameMediaMgr;
import com.renralia.v2api.ApiMenuData;
import com.renralia.v2api.ApiPackageMgr;
import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2view.MainView;

public class VLViewV2PlayActivity extends VLViewUnityNavigateActivity {


	/** シリアルバージョン */
	private static final long serialVersionUID = 1;



	@Override
	protected String getViewName() {
		return "ゲームプレイ";
	}
	
	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected String getBgmName() {
		return null;
	}

	//-- 以降 activity処理 --

	@Override
	public void create(Bundle savedInstanceState) {
		// create only delegates to initActivity, so the whole setup runs from here.
		initActivity();
	}

	/**
	 * The order matters: receive must run before init, because init copies the stored IDs into
	 * ApiGameData, and execute needs the MainView that init registers.
	 */
	@Override
	protected void initActivity() {
		// extra を受信
		receive( getIntent() );
		// 各フィールドの初期化
		init();
		// アクティビティ起動
		execute();
	}

	@Override
	public void resume() {

		// スレッド設定
		ApiGameData.soundFlg = true;
			// A new thread starts only when the flag is off and the view's thread is missing or
			// finished. If the old thread is still alive, raising the flag is all that is needed
			// to let it carry on.
			if (MainView.thread == false
					&& (ApiPackageMgr.getMainView().th == null || ApiPackageMgr
							.getMainView().th.isAlive() == false)) {
				MainView.thread = true;
				ApiPackageMgr.getMainView().startThread();
			} else {
				MainView.thread = true;
			}
	}
	
	@Override
	public void pause() {
		super.pause();
		
		// pause stops both the menu and the game BGM and lowers both flags, which resume raises
		// again.
		ApiMediaMgr.stopMenuModeBGM();
		ApiGameMediaMgr.stopSoundBgm();
		ApiGameData.soundFlg = false;
		MainView.thread = false;	
	}
	
	@Override
	protected void finishActivity() {
		// 画像リソースを開放
		ApiUtility.cleanupBitmap(EffectBlinkImages.imgSkip);
		// The static reference is nulled after the bitmap is released, so nothing later holds the
		// released image.
		EffectBlinkImages.imgSkip = null;
		
		// The draw-area bounds and both URLs are static, so they are reset here and do not carry
		// into the next screen.
		ApiDispLayoutMgr.baseDrawAreaX = 0;
		ApiDispLayoutMgr.baseDrawAreaX2 = 0;
		ApiDispLayoutMgr.baseDrawAreaY = 0;
		ApiDispLayoutMgr.baseDrawAreaY2 = 0;

		ApiDlConnectData.urlSetStatus = null;
		ApiDlConnectData.urlScriptDl = null;

		// This destroys the three data holders that init created and detaches the MainView
		// registered with ApiPackageMgr.
		ApiGameData.destroy();
		ApiMenuData.destroy();
		ApiPackageMgr.setMainView(null);
		ApiScriptGameData.destroy();

		// 明示的にGCの実行を促す
		System.gc();
	}

	// -- 以下 設定系処理 --

	/**
	 * extra を受信
	 * 
	 * @param intent : インテント
	 * @return boolean : 処理成否( 成功 → true , 失敗 → false )
	 */
	private boolean receive( Intent intent ) {

		// getExtras can be null when the Intent has no extras. Both IDs then keep their default 0
		// and false is returned. Bundle.getInt also gives 0 for a missing key.
		Bundle extras = intent.getExtras();
		boolean ret = false;

		if( extras != null ) {

			setPutExtraGStoryTypeId( extras.getInt( "put_extra_gstory_type_id" ) );
			setPutExtraScenarioId( extras.getInt( "put_extra_scenario_id" ) );

			ret = true;
		}

		return ret;
	}

	/**
	 * 各フィールドの初期化
	 */
	private void init() {

		setIndicator();
		ApiScriptGameData.create();
		ApiGameData.create();
		ApiMenuData.create();
		
		
		// Both URLs are built from define.URL_DOMAIN, and finishActivity sets them back to null.
		ApiDlConnectData.urlScriptDl = define.URL_DOMAIN + "/script/";
		ApiDlConnectData.urlSetStatus = define.URL_DOMAIN
		+ "/cgi-bin/appli/appli_user_play_check.cgi";

		// アプリ名はstring.xmlで設定されたものを使う
		ApiGameData.contentsName = getString(R.string.app_name);
		
		ApiGameData.contentsColor = getResources().getColor(R.color.contents_color);
		ApiGameData.historyHeroineColor = getResources().getColor(R.color.history_heroine_color);

		// The MainView is registered globally through ApiPackageMgr, so other code reaches it
		// there. It is wrapped in a FrameLayout that becomes the whole content view.
		ApiPackageMgr.setMainView( new MainView( this ) );
		// ビューの設定
		ApiPackageMgr.getMainView().frameLayout = new FrameLayout( this );
		ApiPackageMgr.getMainView().frameLayout.addView( ApiPackageMgr.getMainView() );
		setContentView( ApiPackageMgr.getMainView().frameLayout );
		
		// フラグの設定
		ApiMenuData.settingFlag = false;
		ApiMenuData.historyFlag = false;
		ApiMenuData.initFlg = false;
		ApiMenuData.isMenuFlag = true;
		ApiScriptGameData.isGameFlag = false;
		ApiScriptGameData.isPlayFlag = false;
		ApiScriptGameData.autoSkipFlag = false;
		ApiScriptGameData.optVisivleFlag = false;
		ApiScriptGameData.textScrollFlag = false;
		ApiGameData.soundFlg = true;
		ApiGameData.game_name = "";
		ApiGameData.app_name = "";

		ApiGameData.setFlag = 0;
		ApiPackageMgr.getMainView().setNextGameMode( 6 );

		// The scenario ID is stored as a decimal string, so scenario 42 gives app_name "42" and
		// overwrites the empty value set above.
		ApiGameData.gstory_type_id = getPutExtraGStoryType();

		// Account and player names come from preferences read through the application context.
		ApiGameData.account = ApiPreferences.loadAplUid(getApplicationContext());
		ApiGameData.first_name = ApiPreferences.loadPlayFirstName(getApplicationContext());
		ApiGameData.last_name = ApiPreferences.loadPlayLastName(getApplicationContext());
		ApiGameData.app_name = String.valueOf( getPutExtraScenarioId() );
		
		
		// setFlag and the next game mode are set again here, after the extras and preference
		// values are loaded.
		ApiGameData.setFlag = 0;
		ApiPackageMgr.getMainView().setNextGameMode( 6 );
	}

	/**
	 * アクティビティ起動
	 */
	private void execute() {
		
		// The flag is raised before startThread, and pause lowers it again.
		MainView.thread = true;
		ApiPackageMgr.getMainView().startThread();
		
		// This removes the indicator that init showed at its start, once the thread is running.
		removeIndicator();
	}
	
	@Override
	public void navigateActivity() {
		super.navigateActivity();
	}	
	
	//-- 以降 セッター・ゲッター処理 --
	
	/** 保持ストーリー種別ID */
	private int nowGStoryTypeId;
	/** 保持シナリオID */
	private int nowScenarioId;
	
	protected void setPutExtraGStoryTypeId(int gStoryTypeId) {
		 this.nowGStoryTypeId = gStoryTypeId;
	}
	
	/**
	 * 保持ストーリー種別ID取得
	 * @return 引数なし : ストーリー種別ID 型：int
	 */
	protected int getPutExtraGStoryType() {
		return this.nowGStoryTypeId;
	}
	
	protected void setPutExtraScenarioId(int scenarioId) {
		this.nowScenarioId = scenarioId;
	}
	
	/**
	 * 保持シナリオID取得
	 * @return 引数なし : シナリオID 型：int
	 */
	protected int getPutExtraScenarioId() {
		return this.nowScenarioId;
	}
	
	@Override
	public void setReturnViewId( int viewId ) {
		super.setReturnViewId( viewId );
	}
	
	public void setNextSeasonId( String nextSeasonId ) 
	{
		// Any string that Integer.parseInt rejects, including null, is passed on as 0. For
		// example, "12" gives 12 and "abc" gives 0. The next three setters follow the same rule.
		int tmp = 0;
		try 
		{
			tmp = Integer.parseInt( nextSeasonId );
		} catch( Exception e ) { }
		super.setNextSeasonId( tmp );
	}
	
	public void setNextGenreId( String nextGenreId )
	{
		int tmp = 0;
		try 
		{
			tmp = Integer.parseInt( nextGenreId );
		} catch( Exception e ) { }
		super.setNextGenreId( tmp );
	}
	@Override
	public void setNextGStoryTypeId( int nextGStoryTypeId ) 
	{
		super.setNextGStoryTypeId( nextGStoryTypeId );
	}
	
	public void setNextFreePlayFlag( String nextFreePlayFlag )
	{
		int tmp = 0;
		try 
		{
			tmp = Integer.parseInt( nextFreePlayFlag );
		} catch( Exception e ) { }
		super.setNextFreePlayFlag( tmp );
	}
	
	public void setFreePlayEndFlag( String freePlayEndFlag )
	{
		int tmp = 0;
		try 
		{
			tmp = Integer.parseInt( freePlayEndFlag );
		} catch( Exception e ) { }
		super.setFreePlayEndFlag( tmp );
	}
	
	public void setClearFlag( String clearFlag )
	{
		int tmp = 0;
		try 
		{
			tmp = Integer.parseInt( clearFlag );
		} catch( Exception e ) { }
		super.setClearFlag( tmp );
	}
}
