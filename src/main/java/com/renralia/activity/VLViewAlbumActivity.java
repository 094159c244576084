package com.renralia.activity;

/**
 * アルバム画面クラス
 *
 */
public abstract class VLViewAlbumActivity extends AppKoiGame {

	/** 現在選択しているシーズンID */
	private int nowSeasonId = 1;

	/** 現在選択しているエピソードID */
	private int nowSelectStoryId = 1;

	/** 現在選択しているジャンルID */
	private int nowSelectGenreId = 1;

	/** 現在選択してるキャラクターID */
	private int nowSeasonCharaId = 1;

	/** 現在選択してるGストのタイプID */
	private int nowSelectGStoryTypeId = 1;

	/**
	 * Every selection ID starts at 1 until a subclass sets it; this base class only holds the
	 * values.
	 */
	@Override
	protected String getBgmName() {
		return "bgm01";
	}

	@Override
	protected abstract int getLayoutId();

	/**
	 * 現在選択しているシーズンIDを保持する
	 *
	 * @param id シーズンID
	 */
	protected void setNowSeasonId(int id) {
		// No range check: any int, including 0 or a negative value, is stored as given.
		this.nowSeasonId = id;
	}

	/**
	 * 保持している選択中シーズンIDを返す
	 *
	 * @return シーズンID
	 */
	protected int getNowSeasonId() {
		return this.nowSeasonId;
	}

	/**
	 * 選択しているエピソードIDを保持する
	 *
	 * @param id ストーリーID
	 */
	protected void setNowStoryId(int id) {
		this.nowSelectStoryId = id;
	}

	/**
	 * 選択中のエピソードIDを返す
	 *
	 * @return ストーリーID
	 */
	protected int getNowStoryId() {
		return this.nowSelectStoryId;
	}

	/**
	 * 選択してるジャンルIDを保持する
	 *
	 * @param id ジャンルID
	 */
	protected void setNowGenreId(int id) {
		this.nowSelectGenreId = id;
	}

	/**
	 * 選択中のジャンルIDを返す
	 *
	 * @return ジャンルID
	 */
	protected int getNowGenreId() {
		return this.nowSelectGenreId;
	}

	/**
	 * 選択してるキャラクターIDを保持する
	 *
	 * @param id キャラクターID
	 */
	protected void setNowSeasonCharaId(int id) {
		this.nowSeasonCharaId = id;
	}

	/**
	 * 選択中のキャラクターIDを返す
	 *
	 * @return キャラクターID
	 */
	protected int getNowSeasonCharaId() {
		return this.nowSeasonCharaId;
	}

	/**
	 * 選択中のGストのタイプIDを保持する
	 *
	 * @param id GストーリーのタイプID
	 */
	protected void setNowGStoryTypeId(int id) {
		this.nowSelectGStoryTypeId = id;
	}

	/**
	 * 選択中のGストーリーのタイプIDを返す
	 *
	 * @return GストーリーのタイプID
	 */
	protected int getNowGStoryTypeId() {
		return this.nowSelectGStoryTypeId;
	}

}
