/*
 * Gates and launches the rich push overlay. isShow accepts an incoming push intent only when the
 * stored RICH_PUSH setting is on and the intent carries non-empty body_message and img_name
 * extras. show then hands all of that intent's extras to FuncRichPushLayerService, which draws the
 * overlay.
 */
package com.renralia.function;

import android.content.Context;
import android.content.Intent;

import com.renralia.api.ApiTraceLog;

public class FuncRichPush {
	
	/**
	 * 機能名
	 */
	private static final String NAME = "RICH_PUSH";
	
	/**
	 * 機能使用設定
	 */
	private static boolean provide = false;
	
	/**
	 * 自前のメッセージ画面を表示するかどうか
	 * @param context
	 * @param intent
	 * @return
	 */
	static public boolean isShow(Context context,Intent intent){
		ApiTraceLog.LogD(context, "FuncRichPush -- start");
		// A null context or intent, or the setting turned off, returns false before any extra is
		// read.
		if((context != null) && (intent != null) && isProvide(context)){
			String bodyMessage = intent.getStringExtra("body_message");
			String imgName = intent.getStringExtra("img_name");
			if((imgName == null) || "".equals(imgName) || (bodyMessage == null) || "".equals(bodyMessage)){
				ApiTraceLog.LogD(context, "FuncRichPush -- rich is not provide. required not found. end.");
				return false;
			}
			return true;
		}else{
			ApiTraceLog.LogD(context, "FuncRichPush -- rich is not provide. end.");
			return false;
		}
	}
	
	/** 
	 * オーバーレイ表示
	 * @param intent
	 */
	static public void show(Context context,Intent gcmIntent){
		ApiTraceLog.LogD(context, "FuncRichPush -- show");
		ApiTraceLog.LogD(context, "FuncRichPushLayerService -- run");
		// オーバーレイ表示のサービスを起動する
		Intent intent = new Intent(context, FuncRichPushLayerService.class);
		// The service reads message, body_message and img_name from these copied extras and draws
		// nothing unless all three are non-empty.
		intent.putExtras(gcmIntent.getExtras());
		//オーバーレイを出す
		context.startService(intent);
	}
	
	/**
	 * 機能動作場所
	 * @param Context
	 * @return 機能提供判断
	 */
	static public boolean isProvide(Context context){
		// Reads the stored setting on each call rather than trusting the cached field.
		provide = FuncPreferences.loadFunctionProvide(context, NAME);
		return provide;
	}
	
	/**
	 * 機能設定
	 */
	static public void setProvide(Context context, boolean provide){
		FuncPreferences.saveFunctionProvide(context, NAME, provide);
	}
}
