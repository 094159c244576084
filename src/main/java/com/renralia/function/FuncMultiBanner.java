package com.renralia.function;

import android.content.Context;

/**
 * 複数バナーユーティリティクラス
 *
 */
public class FuncMultiBanner {

	/** 複数バナー. */
	private static final String NAME = "MULTI_BANNER";	
	
	/**
	 * 機能提供可否取得処理.
	 * 
	 * @param context コンテキスト
	 * @return 提供可否true/false
	 */
	public static boolean isProvide( final Context context) {
		return FuncPreferences.loadFunctionProvide( context, NAME);
	}
	
	/**
	 * 機能提供設定処理.
	 * 
	 * @param context コンテキスト
	 * @param provide 提供可否true/false
	 */
	public static void setProvide( final Context context, final boolean provide) {
		FuncPreferences.saveFunctionProvide( context, NAME, provide);
	}	
	
	/**
	 * ポップアップバナーのタイミングを取得する.
	 * 
	 * @param _context コンテキスト
	 * @param _time 間隔（時間）
	 * @return true:表示OK false:表示NG
	 */	
	public static boolean isDispPopupBanner( Context _context, int _time ) {
		boolean ret = false;
		if( !isProvide( _context ) ){
			return false;
		}
		
		//前回表示日時
		long incomingDate = FuncPreferences.loadPopupbannerDispDate( _context );

		// 0 is the stored default, so a banner never shown before is shown at once.
		if ( 0 == incomingDate ){
			ret = true;
		} else {
			//前回表示日時から指定時間以上経過していれば表示
			if ( 60 * 60 * 1000L * _time < System.currentTimeMillis() - incomingDate ){
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * ポップアップバナーの表示日時を保存する.
	 * 
	 * @param _context コンテキスト
	 */	
	public static void setDispPopupBanner( Context _context ){
		//表示日時を保存
		FuncPreferences.savePopupbannerDispDate( _context, System.currentTimeMillis() );
	}
	
}
