/*
 * Holds the menu and history screen state as static fields, shared by every caller. destroy
 * releases both bitmaps and resets every field to zero or false, including gameMainMenu, so create
 * must run again to set it back to true.
 */
package com.renralia.v2api;

import android.graphics.Bitmap;

import com.renralia.api.util.ApiUtility;

/**
 * All members are static, so destroy affects every user of this state at once.
 */
public class ApiMenuData {

	public static Bitmap bgImg; 	// メニュー背景
	public static Bitmap titleHistory;//ヒストリー画像
	public static final int TOP = 0;				// ゲームメイン
	
	public static final int TRANS_NEXT_SCENARIO = 5; // 次シナリオへ

	public static int histVectorIdx; 	 // ヒストリーVectorIndex
	public static int histScnarioTextNo; // ヒストリーのシナリオテキスト番号
	public static int histAnimesionPx; 	 // アニメーション量
	public static int histPagerCount;	 // ページャーのカウント

	public static boolean initFlg; 
	public static boolean isMenuFlag;
	public static boolean settingFlag;
	public static boolean historyFlag;
	public static boolean gameMainMenu = true;
	public static boolean menuSettingFlag;
	

	public static void create () {
		gameMainMenu = true;
	}
	public static void destroy () {
		ApiUtility.cleanupBitmap(bgImg);
		bgImg = null;
		ApiUtility.cleanupBitmap(titleHistory);
		titleHistory = null;
		histVectorIdx = 0;
		histScnarioTextNo = 0;
		histAnimesionPx = 0;
		histPagerCount = 0;

		initFlg = false;
		isMenuFlag = false;
		settingFlag = false;
		historyFlag = false;
		gameMainMenu = false;
		menuSettingFlag = false;
	}
}
