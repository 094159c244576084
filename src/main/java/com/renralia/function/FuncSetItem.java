package com.renralia.function;

import android.content.Context;
import android.content.Intent;

import com.renralia.activity.ViewEnum;

import java.util.Map;

/**
 * イベントストーリーセットアイテム
 *
 */
public class FuncSetItem {

	/**
	 * 機能名
	 */
	private static final String NAME = "SET_ITEM_FLAG";
	
	/** 保持用（セットアイテム購入画面へのIntent保持） */
	public static Intent intentSetItem = null;
	
	/** 保持用（ストーリ画面へのIntent保持） */
	public static Intent intentStory	 = null;
	
	/** メインストーリのタイプを保持する */
	public static int memoryMainGStoryTypeId = 0;
	
	/** 保持用（セットアイテムのボタン画像ファイル名） */
	public static String setItemButtonImageName = null;
	
	/** セット表示フラグ **/
	public static String setItemDisplayFlag = "0";
	
	/** セットアイテム用のKey情報 **/
	public static String setItemKey = null;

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
	
	/**
	 ** エイリアス情報を元に設定フラグを設定する
	 ** @param context
	 **               コンテキスト
	 ** @param genreId
	 **               ストーリ系のジャンルIDがはいる
	 ** @param aliasMapList
	 **               ストーリ情報が格納されているマップ
	 ** @param removeKey
	 **               Type,ChaId の２つのキーがはいる
	 **/
	public static void setSetItemFlag(Context context , int genreId , Map<String,String> aliasMapList , String removeKey ){
		
		// Every branch leaves setItemDisplayFlag non-null, so getSetItemFlag never parses null.
		// The flag is read from the map only when the feature is provided and genreId is 1.
		if(isProvide(context) == true){
			if(genreId == 1){
				// The map value is taken as it stands. A missing key falls back to "0", and the
				// map must not be null on this path.
				setItemDisplayFlag = aliasMapList.get(removeKey);
				if(setItemDisplayFlag == null){
					setItemDisplayFlag = "0";
				}
			}else{
				setItemDisplayFlag = "0";
			}
		}else{
			setItemDisplayFlag = "0";
		}
	}
	
	/**
	 ** セットアイテムフラグを取得する
	 ** @return int セットアイテムフラグ
	 **/
    public static int getSetItemFlag(){
    	// The stored flag is the raw map string, so a value that is not decimal text makes
    	// parseInt throw NumberFormatException. For example, "1" gives 1.
    	return Integer.parseInt(setItemDisplayFlag);
    }
	
	/**
	 ** ジャンルキーとキャラキーを連結してKey情報を設定する
	 ** @param type ジャンルキー
	 ** @param ChaId キャラキー
	 */
	public static void setStoryItemKey(String type , String ChaId){
		// The key has the form type-ChaId. For example, "3" and "12" give "3-12". A null part is
		// appended as the text "null".
		StringBuffer keyId = new StringBuffer();
		keyId.append(type);
		keyId.append("-");
		keyId.append(ChaId);
		setItemKey = keyId.toString();
	}
	
	public static String getStoryItemKey(){
		return setItemKey;
	}
	
	/**
	 ** セットアイテムの情報をIntentへ設定する
	 ** @param context
	 ** @param season_id
	 **        シーズンID
	 ** @param gstory_type_id
	 **        ストーリのタイプ
	 ** @param buy_button_btm
	 **        ボタン画像のファイル名
	 ** @param buy_flag
	 		  購入判定フラグ
	 ** @param product_number
	 	   	  Productの番号
	 ** @param item_id
	 		  アイテムのID
	 ** @param free_display_flag
	 **        FREE表示フラグ
	 ** @param set_item_display_flag
	 **        セットアイテム表示フラグ
	 ** @param sale_flag
	 **        セールフラグ
	 **/
	public static void setSetItemIntentData(
			Context context,
			int season_id ,
			int gstory_type_id,
			String buy_button_btm ,
			boolean buy_flag ,
			String product_number ,
			String item_id ,
			int free_display_flag ,
			int set_item_display_flag ,
			int sale_flag ){
		
		//Intentの設定
		intentSetItem = null;
		//次の開くIntentの作成
		intentSetItem = ViewEnum.SET_ITEM_INTRO.getIntent(context);
		//Intentにパラメータの登録
		intentSetItem.putExtra("put_extra_season_id",season_id );
		//ジャンルIDを設定する。判定用
		intentSetItem.putExtra("put_extra_genre_id", 8 );
		// These extra keys are the same ones setStoryIntentData uses. Only the target screen and
		// the genre id differ: 8 here, 1 for the story intent.
		intentSetItem.putExtra("put_extra_gstory_type_id",gstory_type_id);
		intentSetItem.putExtra("put_extra_buy_button", buy_button_btm);
		intentSetItem.putExtra("put_extra_buy_flag", buy_flag);
		intentSetItem.putExtra("put_extra_product_number", product_number);
		intentSetItem.putExtra("put_extra_item_id", item_id);
		intentSetItem.putExtra("put_extra_free_display_flag", free_display_flag);
		intentSetItem.putExtra("put_extra_set_item_display_flag", set_item_display_flag);
		intentSetItem.putExtra("put_extra_sale_flag", sale_flag);
		
		//ボタン画像のファイル名を保存する
		setButtonSetItemFileName(buy_button_btm);
	}
	
	/**
	 ** セットアイテム用Intentを返す
	 ** @return Intent セットアイテム用のIntent
	 **/
	public static Intent getSetItemIntentData(){
		// This is null until setSetItemIntentData runs. Each call to that method replaces the
		// whole intent rather than adding to it.
		return intentSetItem;
	}
	
	/**
	 ** ストーリ画面で利用するIntentに情報を登録する
	 ** @param context
	 ** @param season_id
	 **        シーズンID
	 ** @param gstory_type_id
	 **        ストーリのタイプ
	 ** @param buy_button_btm
	 **        ボタン画像のファイル名
	 ** @param buy_flag
	 		  購入判定フラグ
	 ** @param product_number
	 	   	  Productの番号
	 ** @param item_id
	 		  アイテムのID
	 ** @param free_display_flag
	 **        FREE表示フラグ
	 ** @param set_item_display_flag
	 **        セットアイテム表示フラグ
	 ** @param sale_flag
	 **        セールフラグ
	 **/
	public static void setStoryIntentData(
			Context context,
			int season_id ,
			int gstory_type_id,
			String buy_button_btm ,
			boolean buy_flag ,
			String product_number ,
			String item_id ,
			int free_display_flag ,
			int set_item_display_flag ,
			int sale_flag){
		
		//Intentの設定
		intentStory = null;
		//次の開くIntentの作成
		intentStory = ViewEnum.CHARACTER_INTRO.getIntent(context);
		//Intentにパラメータの登録
		intentStory.putExtra("put_extra_season_id", season_id );
		//ストーリのジャンルIDを設定する。
		intentStory.putExtra("put_extra_genre_id", 1 );
		// Genre id 1 is the same value setSetItemFlag treats as the story genre.
		intentStory.putExtra("put_extra_gstory_type_id",gstory_type_id);
		intentStory.putExtra("put_extra_buy_button", buy_button_btm);
		intentStory.putExtra("put_extra_buy_flag", buy_flag);
		intentStory.putExtra("put_extra_product_number", product_number);
		intentStory.putExtra("put_extra_item_id", item_id);
		intentStory.putExtra("put_extra_free_display_flag", free_display_flag);
		intentStory.putExtra("put_extra_set_item_display_flag", set_item_display_flag);
		intentStory.putExtra("put_extra_sale_flag", sale_flag);
		//キャラIntroの場合は、メインのgstory情報を登録する。
		setMainGStoryTypeId(gstory_type_id);
	}
	
	/**
	 ** ストーリ画面を先頭で開いたIntentを返す
	 ** @return Intent ストーリ画面を先頭で開いたIntent
	 **/
	public static Intent getStoryIntentData(){
		return intentStory;
	}
	
	/**
	 ** メインストーリ画面のストーリのタイプを返す
	 ** @return int メインストーリのGSTORYのタイプ
	 **/
	public static int getMainGStoryTypeId(){
		// This class sets the value only through setStoryIntentData, and it is 0 before that.
		// Building a set-item intent leaves it unchanged.
		return memoryMainGStoryTypeId;
	}
	
	/**
	 ** メインストーリ画面を開く時にストーリのタイプをセットする
	 ** @param gstory ストーリ画面でのGSTORYのタイプ
	 **/
	public static void setMainGStoryTypeId(int gstory){
		memoryMainGStoryTypeId = gstory;
	}
	
	/**
	 ** SetItemで利用しているボタン画像のファイル名を保持する
	 ** @param filename 保持するファイル名
	 **/
	public static void setButtonSetItemFileName(String filename){
		setItemButtonImageName = filename;
	}
	
	/**
	 ** SetItemで利用しているボタン画像のファイル名を返す
	 ** @return String ボタン画像のファイル名
	 **/
	public static String getButtonSetItemFileName(){
		// This is null until setSetItemIntentData or setButtonSetItemFileName has run.
		return setItemButtonImageName;
	}
}
