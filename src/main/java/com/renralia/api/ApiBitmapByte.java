/*
 * Static helpers that turn app resources, assets, byte arrays and files in the app's private files
 * directory into Bitmaps or byte arrays, plus saving and deleting those files. Every decode asks
 * for ARGB_8888, 4 bytes a pixel, so a 100x100 image takes 40,000 bytes. loadFileData and
 * saveFileData cut the name at its first '.', so "12.dat" and "12" name the same file, while
 * deleatFileData uses the name as given. getBitmapFromActivity chains a reflective drawable-name
 * lookup into getBitmap.
 */
package com.renralia.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * 画像処理系APIクラス.
 *
 */
public class ApiBitmapByte {

	/**
	 * Bitmapを生成します.
	 *
	 * @param act Context
	 * @param id リソースID
	 * @return Bitmap
	 */
	public static Bitmap getBitmap(Context act, int id){

		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inPurgeable = true;

		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// BitmapFactory returns null when the resource cannot be decoded as an image, and that
		// null is passed on.
		bitmap = BitmapFactory.decodeResource(act.getResources(),
				id,
				opts);

		return bitmap;
	}

	/**
	 * byteからBitmap生成
	 *
	 * @param data Byteデータ
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromByte(byte[] data){
		// A null array throws NullPointerException at data.length before any decoding.
		return getBitmapFromByte(data, 0, data.length);
	}


	/**
	 * byteからBitmapを生成します.
	 *
	 * @param data Byte配列
	 * @param offset オフセット
	 * @param length 長さ
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromByte(byte[] data, int offset, int length){

		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inPurgeable = true;

		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// offset and length must lie within data; for example offset 10 and length 20 decode bytes
		// 10 to 29.
		bitmap = BitmapFactory.decodeByteArray(data, 	// 元データ
				offset, 	// 開始位置
				length,	// 長さ
				opts);

		return bitmap;
	}

	/**
	 * byteデータを取得します.
	 *
	 *
	 * @param act Context
	 * @param p_strResourceId リソースID(String)
	 * @return byte byteデータ
	 * @throws IOException IOException
	 */
	public static byte[] loadFileData(Context act, String p_strResourceId) throws IOException {

	    String scenarioId = p_strResourceId;
	    // Only the part before the first '.' names the file, so "a.b.c" reads "a"; a name without
	    // '.' is used whole.
	    int index = scenarioId.indexOf(".");

	    if(index != -1){
	    	scenarioId = scenarioId.substring(0, index);
	    }

	    byte[] data = null;
		BufferedInputStream bin = null;

		StringBuffer fileName = new StringBuffer();
		fileName.append(act.getFilesDir().getAbsolutePath());
		fileName.append("/");
		fileName.append(scenarioId);

		String inFilepath = fileName.toString();

		File inFile = new File(inFilepath);
		// A missing file is not an error: data stays null and null is returned.
		if (inFile.exists()) {
			try {
				// openFileInput resolves the bare name in the same files directory that the exists
				// check built its path from.
				bin = new BufferedInputStream(act.openFileInput(scenarioId));

				// The buffer is sized from available() and filled with a single read call.
				int size = bin.available();
				data = new byte[size];

				bin.read(data);
				bin.close();

			} finally {
				if (bin != null) {
					try {
						bin.close();
					} catch (Exception e2) {

					}
				}
			}
		}

		return data;
	}



	/**
	 * データを内部ストレージに保存します.
	 *
	 * @param act Context
	 * @param p_strResourceId シナリオNo(String)
	 * @param data バイトデータ
	 * @throws IOException IOException
	 */
	public static void saveFileData(Context act, String p_strResourceId,
			byte[] data) throws IOException {

	    String scenarioId = p_strResourceId;
	    // Same first-'.' cut as loadFileData, so a save and a load given the same argument reach
	    // one file.
	    int index = scenarioId.indexOf(".");

	    if(index != -1){
	    	scenarioId = scenarioId.substring(0, index);
	    }

    	BufferedOutputStream bout = null;

		try {
			// MODE_PRIVATE replaces any existing file of that name instead of appending to it.
			bout = new BufferedOutputStream(act.openFileOutput(scenarioId,
					Context.MODE_PRIVATE));

			int offset = 0;
			// offset is 0, so the whole array is written; a null array throws NullPointerException
			// here, after the file has been opened.
			bout.write(data, 0, data.length - offset);

			bout.close();

		} finally {
			// 最小限ストリームの開放
			if (bout != null) {
				try {
					bout.close();
				} catch (Exception e2) {

				}
			}
		}
	}

	/**
	 * データを内部ストレージから削除します.
	 *
	 * @param act Context
	 * @param scenarioId シナリオNo(String)
	 * @return bool 削除結果
	 * @throws Exception Exception
	 */
	public static  boolean deleatFileData(Context act,String scenarioId) throws Exception{

		StringBuffer fileName = new StringBuffer();
		fileName.append(act.getFilesDir().getAbsolutePath());
		fileName.append("/");
		fileName.append(scenarioId);

		String inFilepath = fileName.toString();
		boolean ret = false;

		File inFile = new File(inFilepath);
		// Returns true whenever the file existed before the call, without checking what delete()
		// returned; no '.' cut is applied, unlike saveFileData.
		if (inFile.exists()) {

			inFile.delete();

			ret = true;

		}

		return ret;

	}

	/**
	 * Looks up a drawable id by field name through reflection on <package>.R$drawable, falling
	 * back to a top-level R class when the package name is empty; each caught exception is
	 * rethrown unchanged, and an unknown name ends in NoSuchFieldException.
	 */
	public static int getDrawableIdFromActivity(Context pContext, String pPicName) throws ClassNotFoundException,IllegalAccessException, NoSuchFieldException{
		try {
			String packName = pContext.getPackageName();
			String classRName = TextUtils.isEmpty(packName) ? "R" : packName+".R";
			ClassLoader loader = pContext.getClassLoader();
			Class<?> loadClass = loader.loadClass(classRName+"$drawable");
			Field field = loadClass.getField(pPicName);

			// The fields of R$drawable are static, so no instance is passed.
			return field.getInt(null);
		} catch (ClassNotFoundException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (SecurityException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (NoSuchFieldException e) {
			throw e;
		}

	}

	/**
	 * Resolves the drawable name to an id and decodes it with getBitmap's options.
	 */
	public static Bitmap getBitmapFromActivity(Context pContext, String pPicName) throws ClassNotFoundException,IllegalAccessException, NoSuchFieldException{
		return getBitmap(pContext, getDrawableIdFromActivity(pContext, pPicName));
	}

	public static byte[] getResDataForByte(Context con, int resourceID) throws IOException {

		InputStream is = null;
		byte[] data = null;

		BufferedInputStream bin = null;
		try {

			is = con.getResources().openRawResource(resourceID);

			bin = new BufferedInputStream(is);

			// Like loadFileData, sizes the buffer from available() and reads it once.
			int size = bin.available();

			data = new byte[size];

			bin.read(data);
			bin.close();


		} catch (IOException e) {
			throw e;
		} finally {
			try {
				bin.close();
			} catch (Exception e2) {

			}
		}


		return data;
	}

	/**
	 * assetsフォルダから画像等のファイルを呼び出しget
	 * @param context context
	 * @param fileName assets内のファイル名
	 * @return 取得したデータ
	 * @throws IOException 例外処理
	 */
	public static byte[] getAssetDataForByte(Context context, String fileName) throws IOException {
		InputStream input = null;
		byte[] data = null;

		BufferedInputStream bufferedInput = null;
		try {

			// fileName is relative to the assets root, e.g. "img/a.png"; a missing asset throws
			// IOException to the caller.
			input = context.getAssets().open(fileName);
			bufferedInput = new BufferedInputStream(input);

			data = new byte[bufferedInput.available()];
			bufferedInput.read(data);
			bufferedInput.close();
		} catch (IOException e) {
			throw e;
		} finally {
			if (bufferedInput != null) {
				try {
					bufferedInput.close();
				} catch (Exception e2) {

				}
			}
		}

		return data;
	}

}
