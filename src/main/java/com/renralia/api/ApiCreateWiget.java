/*
 * Turns server replies into JSON objects and makes pressed and disabled variants of button
 * bitmaps. returnEncodingCode reads the bytes as UTF-8 text and returns a value only when the
 * first JSON value is an object; getOnButton and getNotBuyButton share the per-pixel loop in
 * recolor and differ only in its gray flag.
 */
package com.renralia.api;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * サーバ応答の変換・ボタン画像の生成クラス
 */
public class ApiCreateWiget {

	/** 押下時の明るさ（元画像に対する割合） */
	private static final float ON_BUTTON_BRIGHTNESS = 0.6f;

	/**
	 * サーバからの応答データをJSONに変換します。
	 * 
	 * @param data 応答データ（UTF-8のJSONテキスト）
	 * @return JSONオブジェクト。データがない、またはJSONオブジェクトでない場合はnull
	 * @throws UnsupportedEncodingException 文字コード変換に失敗した場合
	 * @throws JSONException JSON変換に失敗した場合
	 */
	public static JSONObject returnEncodingCode( byte[] data ) throws UnsupportedEncodingException, JSONException {
		// A missing reply gives null, the same result callers get for text that isn't JSON or
		// isn't an object.
		if ( data == null ) {
			return null;
		}
		// Replies are plain UTF-8 JSON text, not pass-encoded.
		String text = new String( data, "UTF-8" );
		Object value;
		try {
			// nextValue reads just the first value, so a top-level array or a bare number is
			// returned here and then rejected below.
			value = new JSONTokener( text ).nextValue();
		} catch ( JSONException e ) {
			ApiTraceLog.LogE( "returnEncodingCode: not JSON: " + e.getMessage() );
			return null;
		}
		if ( value instanceof JSONObject ) {
			return (JSONObject) value;
		}
		return null;
	}

	/**
	 * ボタン押下時の画像（元画像を暗くしたもの）を生成します。
	 * 
	 * @param bitmap 元画像
	 * @return 押下時の画像
	 */
	public static Bitmap getOnButton( Bitmap bitmap ) {
		return recolor( bitmap, false );
	}

	/**
	 * 購入不可時のボタン画像（元画像をグレーにしたもの）を生成します。
	 * 
	 * @param bitmap 元画像
	 * @return 購入不可時の画像
	 */
	public static Bitmap getNotBuyButton( Bitmap bitmap ) {
		return recolor( bitmap, true );
	}

	/**
	 * 元画像の各画素を暗く、またはグレー（輝度）にした画像を生成します。透明度はそのままです。
	 */
	private static Bitmap recolor( Bitmap bitmap, boolean gray ) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels( pixels, 0, width, 0, 0, width, height );
		for ( int i = 0; i < pixels.length; i++ ) {
			int c = pixels[i];
			if ( gray ) {
				// Integer luma in thousandths: pure red (255, 0, 0) gives 255 * 299 / 1000 = 76.
				int y = ( Color.red( c ) * 299 + Color.green( c ) * 587 + Color.blue( c ) * 114 ) / 1000;
				pixels[i] = Color.argb( Color.alpha( c ), y, y, y );
			} else {
				// Each channel is scaled and truncated, so 255 becomes 153, while alpha is kept.
				pixels[i] = Color.argb( Color.alpha( c ),
						(int) ( Color.red( c ) * ON_BUTTON_BRIGHTNESS ),
						(int) ( Color.green( c ) * ON_BUTTON_BRIGHTNESS ),
						(int) ( Color.blue( c ) * ON_BUTTON_BRIGHTNESS ) );
			}
		}
		// The result is a new bitmap and the source is left unchanged.
		return Bitmap.createBitmap( pixels, width, height, Bitmap.Config.ARGB_8888 );
	}
}
