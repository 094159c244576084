/*
 * Holds the selection and purchase state of a story introduction screen in plain fields that
 * subclasses read and write through getter and setter pairs; no method here does more than store
 * or return a value. Season, genre, G-Story type, season character and intent-source IDs start at
 * 1, and the purchase flag starts true. The string IDs start null and the remaining int flags
 * start at 0 until set. Subclasses supply the screen name and layout, and bgm01 is given as the
 * BGM name.
 */
package com.renralia.activity;

/**
 * ストーリー導入画面Activityクラス
 */
public abstract class VLViewStoryIntroductionActivity extends AppKoiGame {

	/** シーズンを記憶する. */
	private int nowSeasonId = 1;

	/** 選択したジャンルを記憶する. */
	private int nowSelectGenreId = 1;

	/** G-Story ID */
	private int nowSelectGStoryTypeId = 1;

	/** シーズンキャラクターId */
	private int nowSeasonCharaId = 1;

	/** 購入ボタン押下時にボタンで表示する画像を保持 */
	private String buyButtonImageName = null;

	/** 購入ボタン押下時の課金ありなしフラグ */
	private boolean buyFlag = true;

	/** 購入ボタン押下時のレビュー対象の商品IDを保持（G-File） */
	private String buyStoryProductNumber = null;

	/** 購入ボタン押下時のレビュー対象の商品IDを保持（G-Story） */
	private String buyStoryItemId = null;

	/** 無料ぼたんのフラグ */
	private int freeDisplayFlag = 0;

	/** 今から購入するデータが違反対象となっているか */
	private int buyPromotionFlag = 0;

	/** ストーリー導入画面押下させるFROM*/
	private int nowIntentFrom = 1;

	/** 課金タイプのフラグ */
	private int paymentFlag = 0;

	/** G-Story　シナリオID*/
	private String buyStoryScenarioId = null;

	/** セット課金フラグ */
	private int setItemDisplayFlag = 0;

	/** Gストーリーセール中かフラグ */
	private int saleFlag = 0;

	/** 画面名称取得 */
	@Override
	protected abstract String getViewName();

	/** レイアウトID取得 */
	@Override
	protected abstract int getLayoutId();

	/**
	 * BGM名取得処理
	 * @return BGM名
	 */
	@Override
	protected String getBgmName() {
		return "bgm01";
	}

	/** シーズンの情報をセットする  */
	protected void setNowSeasonId(int setNowSeasonId) {
		nowSeasonId = setNowSeasonId;
	}
	protected int getNowSeasonId() {
		// Returns 1 until setNowSeasonId is called.
		return nowSeasonId;
	}

	/** シーズンキャラクターIDをセットする  */
	protected void setNowSeasonCharaId(int setNowSeasonCharId) {
		nowSeasonCharaId = setNowSeasonCharId;
	}
	protected int getNowSeasonCharaId() {
		return nowSeasonCharaId;
	}

	/** ジャンルの情報をセットする  */
	protected void setNowGenreId(int setNowGenreId) {
		nowSelectGenreId = setNowGenreId;
	}
	protected int getNowGenreId() {
		return nowSelectGenreId;
	}

	/** G-Storyの情報をセットする  */
	protected void setNowGStoryTypeId(int setNowGStoryId) {
		nowSelectGStoryTypeId = setNowGStoryId;
	}
	protected int getNowGStoryTypeId() {
		return nowSelectGStoryTypeId;
	}

	/** 変数　：　購入ボタン押下時にボタンで表示する画像を保持  */
	protected void setBuyButtonImageName(String buyId) {
		buyButtonImageName = buyId;
	}
	protected String getBuyButtonImageName() {
		// Null until setBuyButtonImageName is called, so callers must handle null.
		return buyButtonImageName;
	}

	/** ▼変数　：　無料ボタンの押下の判定 */
	protected boolean isBuyFlag() {
		// Starts true until setBuyFlag stores otherwise.
		return buyFlag;
	}
	protected void setBuyFlag(boolean buyFlagData) {
		buyFlag = buyFlagData;
	}

	/** ▼変数　：　購入ボタン押下時のレビュー対象の商品IDを保持（G-File） */
	protected void setBuyStoryProductNumber(String buyId) {
		buyStoryProductNumber = buyId;
	}
	protected String getBuyStoryProductNumber() {
		return buyStoryProductNumber;
	}

	/** ▼変数　：　購入ボタン押下時のレビュー対象の商品IDを保持（G-Story） */
	protected void setBuyStoryItemId(String buyId) {
		buyStoryItemId = buyId;
	}
	protected String getBuyStoryItemId() {
		return buyStoryItemId;
	}

	/** ▼変数　：　今から無料で購入したい商品が表示OKかどうか */
	protected void setFreeDisplayFlag(int buyFlag) {
		// This int parameter named buyFlag is unrelated to the boolean buyFlag field; only
		// freeDisplayFlag changes.
		freeDisplayFlag = buyFlag;
	}
	protected int getFreeDisplayFlag() {
		return freeDisplayFlag;
	}


	/** ▼変数　：　セットアイテムを購入するフラグの設定・取得 */
	protected int getSetItemDisplayFlag() {
		return setItemDisplayFlag;
	}
	protected void setSetItemDisplayFlag(int buyFlag) {
		// Here too the int buyFlag parameter sets only setItemDisplayFlag.
		setItemDisplayFlag = buyFlag;
	}

	/** ▼変数　：　ガチャ配信を行うかどうかフラグ */
	protected void setBuyPromotionFlag(int buyFlag) {
		// The int parameter sets only buyPromotionFlag; the boolean buyFlag field is untouched.
		buyPromotionFlag = buyFlag;
	}
	protected int getBuyPromotionFlag() {
		return buyPromotionFlag;
	}

	/** ▼変数　：　ストーリー購入画面どこからきたか */
	protected void setNowIntentFrom(int now) {
		nowIntentFrom = now;
	}

	protected int getNowIntentFrom() {
		return nowIntentFrom;
	}

	/** ▼変数　：　課金タイプのフラグ 0：通常 1：Gストーリー */
	protected void setPaymentFlag(int flag) {
		// Any int is stored as given; nothing here limits it to the 0 and 1 named above.
		paymentFlag = flag;
	}

	protected int getPaymentFlag() {
		return paymentFlag;
	}

	/** ▼変数　：　G-Story　シナリオID */
	protected void setBuyStoryScenarioId(String scenarioId) {
		buyStoryScenarioId = scenarioId;
	}
	protected String getBuyStoryScenarioId() {
		// Null until setBuyStoryScenarioId is called.
		return buyStoryScenarioId;
	}

	/** ▼変数　：　Gストーリーセール中かフラグ */
	protected void setStorySaleFlag(int saleFlg) {
		// The accessors are named setStorySaleFlag and getStorySaleFlag, but the field they use is
		// saleFlag.
		saleFlag = saleFlg;
	}
	protected int getStorySaleFlag() {
		return saleFlag;
	}
}
