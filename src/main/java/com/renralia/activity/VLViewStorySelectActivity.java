/*
 * Holds the selection state that a story-selection screen carries to the next screen: the season,
 * scenario, genre and story type IDs. Subclasses read and write these only through the protected
 * accessors, and they also supply the layout and the view name.
 */
package com.renralia.activity;

public abstract class VLViewStorySelectActivity extends AppKoiGame {

	//シーズンID
	private int nowSeasonId;
	
	//ストーリー選択画面・シナリオID
	private int nowSelectStoryId;
	
	//ジャンルID
	private int nowSelectGenreId;
	
	//ストーリー・タイプID
	private int nowSelectGStoryTypeId;
	

	public VLViewStorySelectActivity(){
		
		// These are the starting values before any setter runs: season, genre and story type start
		// at 1, and the scenario ID starts at 0.
		this.nowSeasonId = 1;
		this.nowSelectStoryId = 0;
		this.nowSelectGenreId = 1;
		this.nowSelectGStoryTypeId = 1;
	}
		
	@Override
	protected abstract int getLayoutId();

	@Override
	protected abstract String getViewName();

	@Override
	protected String getBgmName() {
		return "bgm01";
	}
	
	/**
	 * 次画面に処理で使う・シーズンIDの設定
	 * @param seasonId
	 */
	protected void setNowSeasonId(int seasonId){
		// The value is stored as given, with no range check, and the same is true of the other
		// three setters.
		this.nowSeasonId = seasonId;
	}
	
	/**
	 * 次画面に処理で使う・シーズンIDの取得
	 * @return　シーズンID
	 */
	protected int getNowSeasonId(){
		
		return this.nowSeasonId;
	}

	/**
	 * 現在、選択されているシナリオIDの設定
	 * @param storyId
	 */
	protected void setNowStoryId(int storyId){
		this.nowSelectStoryId = storyId;
	}
	
	/**
	 * 現在、選択されているシナリオIDの取得
	 * @return　シナリオID
	 */
	protected int getNowStoryId(){
		
		return this.nowSelectStoryId;
	}

	/**
	 * 次画面に処理で使う・ジャンルIDの設定
	 * @param genreId
	 */
	protected void setNowGenreId(int genreId){
		this.nowSelectGenreId = genreId;
	}
	
	/**
	 * 次画面に処理で使う・ジャンルIDの取得
	 * @return　ジャンルID
	 */
	protected int getNowGenreId(){
		
		return this.nowSelectGenreId;
	}
		
	/**
	 * 次画面に処理で使う・ストーリー・タイプの設定
	 * @param StoryGenreId ストーリー・タイプId
	 */
	protected void setNowGStoryTypeId(int StoryGenreId){
		this.nowSelectGStoryTypeId = StoryGenreId;
	}
	
	/**
	 * 次画面に処理で使う・項目
	 * @return ストーリータイプId
	 */
	protected int getNowGStoryTypeId(){
		
		return this.nowSelectGStoryTypeId;
	}
}
