/*
 * Saves a bitmap to the shared Pictures directory as PNG or JPEG, chosen by the extension, and
 * then asks the media scanner to index it. The steps run in order: mount check, directory
 * creation, compression, close, scan.
 */
package com.renralia.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SDカード（外部ストレージ）への画像保存クラス
 */
public class ApiSdCardMgr {

	/** JPEG保存品質 */
	private static final int JPEG_QUALITY = 100;

	/**
	 * 画像を外部ストレージの画像フォルダへ保存します。
	 * 
	 * @param context コンテキスト
	 * @param bitmap 保存する画像
	 * @param fileName ファイル名（拡張子なし）
	 * @param ext 拡張子（"."付き、".png"ならPNG、それ以外はJPEG）
	 * @throws IOException 書き込みに失敗した場合
	 * @throws IllegalStateException 外部ストレージがマウントされていない場合
	 */
	public static void saveSdCard( Context context, Bitmap bitmap, String fileName, String ext ) throws IOException {
		if ( !Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {
			throw new IllegalStateException( "external storage not mounted" );
		}
		File dir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
		// mkdirs runs only when the directory is missing, and a false result means it could not be
		// created.
		if ( !dir.isDirectory() && !dir.mkdirs() ) {
			throw new IOException( "cannot create " + dir );
		}
		// A file with the same name is overwritten.
		File file = new File( dir, fileName + ext );
		// Any other extension, such as ".jpg" or an empty string, gives JPEG.
		Bitmap.CompressFormat format = ".png".equalsIgnoreCase( ext ) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

		FileOutputStream out = new FileOutputStream( file );
		try {
			if ( !bitmap.compress( format, JPEG_QUALITY, out ) ) {
				throw new IOException( "cannot write " + file );
			}
		} finally {
			// The stream closes even when compress fails, and the scan below only sees the
			// finished file.
			out.close();
		}
		ApiTraceLog.LogD( context, "saveSdCard：" + file.getAbsolutePath() );

		// ギャラリーに表示させる
		MediaScannerConnection.scanFile( context, new String[] { file.getAbsolutePath() }, null, null );
	}
}
