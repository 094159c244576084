/*
 * Sets up an invite image button whose picture comes from a saved file or, failing that, from a
 * bitmap looked up by the same name. createButton loads the bitmap into one static field.
 * touchAction later swaps that field for a pressed variant, and finish releases it, so every
 * button handled here shares one image. After finish, touchAction does nothing until createButton
 * runs again. When the feature is off or no image can be obtained, the button is hidden and the
 * stored provide flag is set to false.
 */
package com.renralia.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.util.ApiUtility;

import java.io.IOException;

/**
 * 招待ボタンユーティリティクラス
 *
 */
public class FuncInvitation {

	/** 招待ボタン機能.*/
	protected static final String NAME = "INVITE";
	/** 招待ボタンファイル名.*/
	private static String fileName = "ban_top_incen";
	/** 招待ボタンのビットマップ. */
	private static Bitmap inviteBitmap = null;	
	
	/**
	 * 招待ボタンの作成を行う.
	 * 
	 * @param context コンテキスト
	 * @param button 配置するボタン
	 * @param onClick ボタンのリスナー
	 * @param touch ボタンのリスナー
	 */
	public static void createButton( Context context, ImageButton button, View.OnClickListener onClick, View.OnTouchListener touch ) {
		
		if ( FuncInvitation.isProvide( context ) ) {
			byte[] imgData = null;
			try {
				// setFileName can set null, in which case no file read is tried and the null check
				// below turns the feature off.
				if ( fileName != null ) {
					imgData = ApiBitmapByte.loadFileData( context, fileName );
				}
			} catch ( IOException e) {
				// ログを残す
				FuncSendError.writeLog( context, e );
			}
			if ( imgData == null ) {
				// ファイル名がない場合は提供不可
				if ( fileName == null ) {
					FuncInvitation.setCannotProvide( context, button );
					return;
				}
				
				// リソース読み込み
				inviteBitmap = null;
				try {
					// Falls back to a bitmap looked up by the same name; each of the three lookup
					// exceptions is logged and leaves the field null.
					inviteBitmap = ApiBitmapByte.getBitmapFromActivity( context, fileName);
				} catch (ClassNotFoundException e) {
					FuncSendError.writeLog( context, e );
				} catch (IllegalAccessException e) {
					FuncSendError.writeLog( context, e );
				} catch (NoSuchFieldException e) {
					FuncSendError.writeLog( context, e );
				}
				
				if ( inviteBitmap == null ) {
					// Hiding here also saves provide as false, so later calls skip straight to the
					// else branch.
					FuncInvitation.setCannotProvide( context, button );
					return;
				}
				
			} else {
				inviteBitmap = ApiBitmapByte.getBitmapFromByte( imgData );
			}

			// Listeners are attached only once an image is set, so a button hidden by
			// setCannotProvide gets none from this method.
			button.setImageBitmap( inviteBitmap );
			button.setVisibility( View.VISIBLE );
			button.setOnClickListener( onClick );
			button.setOnTouchListener( touch );
			
		} else {
			FuncInvitation.setCannotProvide( context, button );
		}
		
	}
	
	/**
	 * ボタン押下時の画像切り替え処理.
	 *
	 */
	public static void touchAction( final View v, final MotionEvent action ) {
		// Does nothing before createButton has loaded a bitmap or after finish; actions other than
		// DOWN and UP leave the current image as is.
		if ( inviteBitmap != null ) {
			if ( action.getAction() == MotionEvent.ACTION_DOWN ) {
				((ImageButton)v).setImageBitmap( ApiCreateWiget.getOnButton( inviteBitmap ) );
			} else if ( action.getAction() == MotionEvent.ACTION_UP ) {
				((ImageButton)v).setImageBitmap( inviteBitmap );
			}
		}
	}	
	
	/**
	 * 招待ボタン終了処理.
	 *
	 */
	public static void finish() {
		// 変数破棄
		ApiUtility.cleanupBitmap( inviteBitmap );
		inviteBitmap = null;		
	}
	
	/**
	 * 機能提供可否取得処理.
	 *
	 * @param context コンテキスト
	 * @return 提供可否true/false
	 */
	public static boolean isProvide( final Context context) {
		return FuncPreferences.loadFunctionProvide( context, NAME );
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
	 * 招待ボタンファイル名の取得処理.
	 * 
	 * @return 招待ボタンファイル名
	 */
	public static String getFileName() {
		return fileName;
	}
	
	/**
	 * 招待ボタンファイル名の設定処理.
	 * 
	 * @param _fileName 招待ボタンファイル名
	 */
	public static void setFileName( String _fileName ) {
		fileName = _fileName;
	}

	/**
	 * 提供不可設定処理
	 *
	 * @param context コンテキスト
	 * @param unRegisterButton 招待ボタン
	 */
	private static void setCannotProvide( final Context context, ImageButton unRegisterButton ) {
		// INVISIBLE keeps the button's layout space. Saving false makes later isProvide calls
		// return false, so createButton skips loading until setProvide(true) is stored again.
		unRegisterButton.setVisibility( View.INVISIBLE );
		// 変数破棄
		ApiUtility.cleanupView( unRegisterButton );
		FuncInvitation.setProvide( context, false );
	}
}
