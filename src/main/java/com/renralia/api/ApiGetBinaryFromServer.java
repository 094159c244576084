package com.renralia.api;

import com.renralia.g.define.define;

import java.io.IOException;

/**
 * サーバからファイル(画像・サウンド等)をそのまま取得するAPIクラス.
 *
 */
public class ApiGetBinaryFromServer {

	/**
	 * 初回ダウンロード用のファイルを名前で取得します(define.url_image_dl + ファイル名).
	 *
	 * @param fileName ファイル名
	 * @return byte[] ファイルの内容。通信できなかった場合はnull
	 */
	public static byte[] getBinaryFromImgName(String fileName) {

		byte[] getdata = null;

		try {
			getdata = ApiConnectMgr.httpGetData(define.url_image_dl + fileName, false,
					define.RECONNECT_GETBINARY_FROMSERVER);

		} catch (IOException e) {

		}

		return getdata;

	}

	/**
	 * 画像をフルパスのURLで取得します.
	 *
	 * @param url URL
	 * @return byte[] ファイルの内容。HTTP 200以外はnull
	 * @throws IOException 通信に失敗した場合
	 */
	public static byte[] getBinaryFromFullPath(String url) throws IOException {

		return ApiConnectMgr.httpGetData(url, false, define.RECONNECT_GETBITMAP_FROMSERVER);

	}

}
