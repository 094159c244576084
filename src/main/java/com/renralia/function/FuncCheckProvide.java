/*
 * Holds one built-in default per optional feature and writes each into that feature's provide flag
 * when exexute runs. Each feature class later reads its flag through its own isProvide, so these
 * constants decide which features are active after each run. FuncClearData calls exexute after
 * wiping preferences so the flags come back.
 */
package com.renralia.function;

import android.content.Context;

/**
 * Changing a constant here changes the saved flag only on the next exexute call.
 */
public class FuncCheckProvide {

	////////////////////////////////////////
	// 機能提供・差分対応設定用データ
	////////////////////////////////////////
	// アプリバージョンアップ対応機能
	private static final boolean DEF_APPLI_UPDATE	= false;
	// 招待対応機能
	private static final boolean DEF_INVITATION		= false;
	// キャンペーン対応機能
	private static final boolean DEF_CAMPAIGN		= false;
	// レビュー対応機能
	private static final boolean DEF_REVIEW			= false;
	// レビュー対応機能、表示回数
	private static final int DEF_REVIEW_COUNT		= 5;

	// エラーログ通知機能
	private static final boolean DEF_SEND_ERROR		= true;
	// リッチプッシュ機能
	private static final boolean DEF_RICH_PUSH		= true;
	// V2 Player対応機能
	private static final boolean DEF_V2PLAYER		= false;
	// マルチバナー投稿対応機能
	private static final boolean DEF_MULTI_BANNER	= true;
	// データクリア機能
	private static final boolean DEF_CLEAR_DATA		= true;
	// ボタンアニメーション対応機能
	private static final boolean DEF_BUTTON_ANIM	= true;
	// ファイルの拡張子付与対応機能
	private static final boolean DEF_ADD_EXTENSION	= true;
	// Remarketing
	private static final boolean DEF_REMARKETING	= true;
	// Transfer
	private static final boolean DEF_TRANSFER_DATA	= true;
	// Translation	レビュー
	private static final boolean DEF_QUALITY_REVIEW = true;

	// UDID変更対応機能
	private static final boolean DEF_SECURE_UDID	= true;

	// 5rocks広告機能
	private static final boolean DEF_5ROCKS			= false;
	// セットアイテム機能
	private static final boolean DEF_SET_ITEM	= true;
	// Push開封情報送信
	private static final boolean DEF_PUSH_OPEN_RESULT	= true;
	// FraudCheck
	private static final boolean DEF_FRAUD	= true;

	// GetUserEx機能
	private static final boolean DEF_GET_USER_EX = true;
	
	////////////////////////////////////////
	// 実行部分
	////////////////////////////////////////

	/**
	 * 有効リスト実行
	 * 
	 * @param context	アプリケーションのコンテキスト
	 */
	public static void exexute(Context context) {
		// Every call rewrites all flags, including any that a feature, such as FuncCampaign, had
		// set to false at run time.
		init(context);
	}
	

	
	////////////////////////////////////////
	// プライベート
	////////////////////////////////////////
	
	/**
	 * 有効リスト保存
	 * 
	 * @param context	アプリケーションのコンテキスト
	 */
	private static void init(Context context) {

		// Each setProvide stores the value under that class's own NAME key through
		// FuncPreferences.saveFunctionProvide.
		FuncAppliUpdate.setProvide(context, DEF_APPLI_UPDATE);
		FuncInvitation.setProvide(context, DEF_INVITATION);
		FuncCampaign.setProvide(context, DEF_CAMPAIGN);
		FuncReviewPopup.setProvide(context, DEF_REVIEW);
		// The review display count is saved even while DEF_REVIEW is false.
		FuncPreferences.saveShowLimitCount(context, DEF_REVIEW_COUNT);

		// The flags below are written in a fixed order, one call each, with no dependency between
		// them in this method.
		FuncSendError.setProvide(context, DEF_SEND_ERROR);
		FuncRichPush.setProvide(context, DEF_RICH_PUSH);
		FuncV2Player.setProvide(context, DEF_V2PLAYER);
		FuncMultiBanner.setProvide(context, DEF_MULTI_BANNER);
		FuncClearData.setProvide(context, DEF_CLEAR_DATA);
		FuncButtonAnim.setProvide(context, DEF_BUTTON_ANIM);
		Func5Rocks.setProvide(context, DEF_5ROCKS);
		FuncSecureUdid.setProvide(context, DEF_SECURE_UDID);
		FuncFilenameExtension.setProvide(context, DEF_ADD_EXTENSION);
		FuncTransfer.setProvide(context, DEF_TRANSFER_DATA);
		FuncTranslationReview.setProvide(context, DEF_QUALITY_REVIEW);
		FuncTrackRemarketing.setProvide(context, DEF_REMARKETING);
		FuncSetItem.setProvide(context, DEF_SET_ITEM);
		FuncPushOpenResult.setProvide(context, DEF_PUSH_OPEN_RESULT);
		FuncFraudCheck.setProvide(context, DEF_FRAUD);
		FuncGetUserEx.setProvide(context, DEF_GET_USER_EX);
	}
}
