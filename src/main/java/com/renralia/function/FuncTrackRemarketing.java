/*
 * Sends remarketing reports through AdWordsRemarketingReporter, gated by a feature flag that
 * FuncPreferences stores under this class's own function name. Callers pass one of the public tag
 * constants as the screen name. tracking wraps that tag in a one-entry map and reports it with the
 * fixed conversion ID. It does nothing while the feature is off.
 */
package com.renralia.function;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsRemarketingReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * AdWords
 * リマーケティング
 *
 */
public class FuncTrackRemarketing {

	/**
	 * 機能名
	 */
	private static final String NAME = "REMARKETING";

	/** 開始トラッキング */
	public final static String TRACK_START="hatsu-en_starting";
	
	/** 購入時トラッキング */
	public final static String TRACK_PURCHASE="hatsu-en_purchase";  
	
	/** プロローグトラッキング */
	public final static String TRACK_PROLOGUE="hatsu-en_prologue";  
	
	/** ユーザー名トラッキング */
	public final static String TRACK_USER_NAME="hatsu-en_username";
    
	/** フリー読了トラッキング */
	public final static String TRACK_FREE_READ="hatsu-en_finishedreading-free"; 
	

	/**
	 * 機能の提供を確認する
	 *
	 * @param context コンテキスト
	 * @return 機能の提供を確認する。提供する場合、true
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	/**
	 * 機能を提供するように設定する
	 *
	 * @param context コンテキスト
	 * @param isProvide 機能の提供を確認する。提供する場合、true
	 */
	public static void setProvide(Context context, boolean isProvide) {
		FuncPreferences.saveFunctionProvide(context, NAME, isProvide);
	}

	/** コンバージョンID */
	private static final String CONVERSION_ID = "YOUR_CONVERSION_ID";
	
	/** スクリーン名のキー */
	private static final String SCREEN_NAME	= "screen_name";
	
	/**
	 * リマーケティングのトラッキングを送信する
	 *
	 * @param context コンテキスト
	 * @param tag スクリーン名
	 */
	public static void tracking(Context context, String tag) {
		// While the flag is off, the method returns without building the map or calling the
		// reporter, so callers need no check of their own.
		if (isProvide(context) == true) {
			Map<String, Object> conversionValues = new HashMap<String, Object>();			
			// Only the screen_name key is sent. For example, tracking(ctx, TRACK_PURCHASE) reports
			// a map with one entry whose value is that tag.
			conversionValues.put(SCREEN_NAME, tag);
			AdWordsRemarketingReporter.reportWithConversionId(context,CONVERSION_ID,conversionValues);
		}

	}
}
