/*
 * Decides whether to show the quality review screen for a story type, and builds the Intent that
 * opens it. The review shows only when the feature flag is on and no review flag has been saved
 * for that story type. The Intent carries the current story type from preferences plus numeric
 * fields parsed from a JSON object.
 */
package com.renralia.function;

import android.content.Context;
import android.content.Intent;

import com.renralia.activity.ViewEnum;

import org.json.JSONObject;

public class FuncTranslationReview {
	
	/**
	 * 機能名
	 */
	private static final String NAME = "QUALITY_REVIEW";

	/**
	 * 品質レビューを表示するかを判定します
	 * @param context
	 * @param gstory
	 * @return true：表示する
	 */
	public static boolean isShowQualityReview(Context context , int gstory){
		boolean result = false;
		// Saving the review flag as true for a story type through saveQualityReviewFlag stops the
		// review from showing for that type.
		if(isProvide(context) == true && loadQualityReviewFlag(context, gstory) == false){
			result = true;
		}
		return result;
	}
	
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
	
	public static boolean loadQualityReviewFlag(Context context,int gstory){
		return FuncPreferences.loadQualityReviewFlag(context, gstory);
	}
	
	public static void saveQualityReviewFlag(Context context , int gstory , boolean flag){
		FuncPreferences.saveQualityReviewFlag(context,gstory,flag);
	}

	/**
	 ** QualityReviewのIntentを返す
	 ** @param context
	 **        コンテキスト
	 ** @param json
	 **        JSON形式のパラメータ
	 ** @return QualityReviewのIntent
	 **/
	public static Intent getQualityReviewIntentData(Context context, JSONObject json ){

		Intent intent = ViewEnum.TRANSLATIONREVIEW.getIntent(context);

		intent.putExtra("put_extra_gstory_type_id",FuncPreferences.loadNowGStoryTypeId(context));
		// optString returns "" for a missing key, and Integer.parseInt throws
		// NumberFormatException on that. So the JSON needs all five keys, each holding integer
		// text, or this method throws.
		intent.putExtra("put_extra_scenario_id", Integer.parseInt(json.optString("scenario_id")));
		intent.putExtra("put_extra_season_id",Integer.parseInt(json.optString("next_season_id")));
		intent.putExtra("next_gstory_type_id",Integer.parseInt(json.optString("next_gstory_type_id")));
		intent.putExtra("put_extra_next_free_flag",Integer.parseInt(json.optString("next_free_play_flag")));
		intent.putExtra("return_view_id",Integer.parseInt(json.optString("return_view_id")));

		return intent;
	}
}
