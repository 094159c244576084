/*
 * Shows a campaign ImageButton while the CAMPAIGN feature flag is on. createButton first loads the
 * image from the private file named buttonFileName and otherwise from a resource of the same name.
 * If neither loads, it hides the button and turns the flag off. createButton must run first, since
 * it stores the context and campaignBitmap that touchAction uses to show a pressed image on
 * touch-down and reload the normal one on touch-up. finish releases the bitmap.
 */
package com.renralia.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.util.ApiUtility;

import java.io.IOException;

public class FuncCampaign {

	protected static final String NAME = "CAMPAIGN";
	
	/**
	 * Assigned by createButton and reused by touchAction to reload the image on release.
	 */
	private static Context context = null;
	/**
	 * Non-null only after createButton loaded an image; while null, touchAction ignores touches.
	 */
	private static Bitmap campaignBitmap = null;
	// ボタン用ファイル名
	private static String buttonFileName = "button_campaign";
	
	
	
	/**
	 * ボタンの作成
	 * 
	 * @param ctx				アプリケーションのコンテキスト
	 * @param button			キャンペーンボタン
	 * @param clickListener		リスナ
	 * @param touchListener		タッチリスナ
	 */
	public static void createButton(Context ctx, ImageButton button, View.OnClickListener clickListener, View.OnTouchListener touchListener) {
		
		context = ctx;
		
		byte[] imgData = null;
		if(isProvide(context)) {

			try {
				if (buttonFileName != null) {
					// A read failure is logged through FuncSendError and then treated the same as
					// no file data.
					imgData = ApiBitmapByte.loadFileData(context, buttonFileName);
				}
			} catch (IOException err) {
				FuncSendError.writeLog(context, err);
			}
			// No file data: with no file name the button is withdrawn; otherwise the same name is
			// tried as an app resource.
			if(imgData == null) {
				if (buttonFileName == null) {
					// イメージがないときはボタン配置を行わない
					setCannotProvide(context, button);
					return;
				} else {
					try {
						// Reflection exceptions are swallowed and leave campaignBitmap unchanged,
						// so the null check below decides.
						campaignBitmap = ApiBitmapByte.getBitmapFromActivity(context, buttonFileName);
					} catch (ClassNotFoundException |IllegalAccessException | NoSuchFieldException e) {
					}
					if (campaignBitmap == null) {
						setCannotProvide(context, button);
						return;
					}
				}

			} else {
				// File data takes priority over the resource fallback.
				campaignBitmap = ApiBitmapByte.getBitmapFromByte(imgData);
			}
			button.setImageBitmap(campaignBitmap);
			button.setVisibility(View.VISIBLE);

			
			// Listeners are attached only when an image was shown, so a withdrawn button gets
			// none.
			button.setOnClickListener(clickListener);
			button.setOnTouchListener(touchListener);
		}
		else {
			setCannotProvide(context, button);
		}
	}
	
	/**
	 * タッチアクション
	 * 
	 * @param v			キャンペーンボタン
	 * @param action	アクション
	 */
	public static void touchAction(View v, MotionEvent action) {
		if(campaignBitmap != null) { 
			if(action.getAction() == MotionEvent.ACTION_DOWN) {
				// The drawable is assumed to be a BitmapDrawable; the pressed image is derived
				// from the bitmap currently displayed.
				BitmapDrawable bd = (BitmapDrawable) ((ImageButton)v).getDrawable();
				if( bd != null ) {
					Bitmap onBitmap = bd.getBitmap();
					if (onBitmap != null) {
						((ImageButton) v).setImageBitmap(ApiCreateWiget.getOnButton(onBitmap));
					}
				}
			}
			else if(action.getAction() == MotionEvent.ACTION_UP) {
				// On release the image is rebuilt from the same file-then-resource order as
				// createButton, not taken from campaignBitmap.
				byte[] imgData = null;
				try {
					if (buttonFileName != null) {
						imgData = ApiBitmapByte.loadFileData(context, buttonFileName);
					}
				} catch (IOException err) {

				}

				if (imgData == null) {
					if(buttonFileName != null){
						try {
							((ImageButton) v).setImageBitmap(ApiBitmapByte.getBitmapFromActivity(context, buttonFileName));
						} catch (ClassNotFoundException |IllegalAccessException | NoSuchFieldException e) {
						}
					}
				} else {
					((ImageButton) v).setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
				}
			}
		}
	}
	
	/**
	 * 終了
	 */
	public static void finish() {
		
		// The field is nulled afterwards so later touches are ignored until createButton runs
		// again.
		ApiUtility.cleanupBitmap(campaignBitmap);
		campaignBitmap = null;
	}
	
	/**
	 * 提供されているかチェック
	 * 
	 * @param context	アプリケーションのコンテキスト
	 * @return			提供されているか
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}
	
	/**
	 * 提供するか保存
	 * 
	 * @param context	アプリケーションのコンテキスト
	 * @param provide	提供するか
	 */
	public static void setProvide(Context context, boolean provide) {
		FuncPreferences.saveFunctionProvide(context, NAME, provide);
	}
	
	/**
	 * ファイル名取得
	 * 
	 * @return	ファイル名
	 */
	public static String getFileName() {
		return buttonFileName;
	}
	
	/**
	 * ファイル名設定
	 * 
	 * @param fileName		設定ファイル名
	 */
	public static void setFileName(String fileName) {
		buttonFileName = fileName;
	}
	
	/**
	 * 提供しない場合ボタン・提供設定クリア
	 * 
	 * @param context	コンテキスト
	 * @param button	キャンペーンボタン
	 */
	private static void setCannotProvide(Context context, ImageButton button) {

		// Besides hiding the button, this saves the flag as false, so later isProvide calls return
		// false until FuncCheckProvide writes the default again.
		button.setVisibility(View.INVISIBLE);
		ApiUtility.cleanupView(button);
		setProvide(context, false);
	}
	
}
