/*
 * Prepares the scenario for play: unless the app name is CLEAR_OTO, it downloads the scenario
 * file, reads it back from local storage, indexes its resources and parses it before
 * ViewGame.setupGame. The blob holds one leading byte, a 4-byte big-endian scenario size and the
 * scenario, followed by records of a 4-byte size, a 10-byte name and the data.
 * loadScenarioResouseData fills the shared ApiScriptGameData.gameResPos and gameResSize tables,
 * keyed by name without extension, and convertGameData records the source type and resource mode
 * on ApiScriptGameData. Failures show error dialogs instead of throwing.
 */
package com.renralia.script;

import com.renralia.api.ApiBitmapByte;
import com.renralia.function.FuncSendError;
import com.renralia.v2api.ApiDlConnectData;
import com.renralia.v2api.ApiErrorDialog;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGameMediaMgr;
import com.renralia.v2api.ApiMenuData;
import com.renralia.v2api.ApiPackageMgr;
import com.renralia.v2api.ApiPlayerExit;
import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2view.MainView;
import com.renralia.v2view.ViewGame;

public class ScriptConvertGameData {

	/**
	 * Width in bytes of the big-endian size field in the header and in each resource record.
	 */
	private static final int FILE_SIZE = 4;
	/**
	 * Width in bytes of each record's name field; trailing padding is removed with trim.
	 */
	private static final int FILE_NAME = 10;

	public static void preparePlayGameScenario() {
		boolean bytedata_flag = false;
		// CLEAR_OTO skips the download and parsing and goes straight to setupGame.
		if( !ApiGameData.app_name.equals( "CLEAR_OTO" ) ) {
			try {
				bytedata_flag = ScriptDlScenarioFromServer.downloadScenarioFromSever();
			} catch( OutOfMemoryError e ) {
				System.gc();
				// After an out-of-memory error bytedata_flag stays false, so the else branch below
				// runs too and shows the 1026 dialog after this one.
				ApiErrorDialog.createDialog( 2022 );
			} catch( Exception e ) {
				FuncSendError.writeLog( ApiPackageMgr.getMainView().activity, e );
				ApiErrorDialog.createDialog( 1026 );
			}

			// Type 2 reads the saved SCENARIO_FILE and foldar 1 builds the resource table first;
			// setupGame runs only if parsing succeeded.
			if( bytedata_flag ) {
				// ダウンロードしたファイルから、リソース付きで読み込む
				if( convertGameData( 2, 1, ApiGameData.app_name ) ) {
					ViewGame.setupGame();
				}
			}
			else {
				// When the status check reported maintenance or a forced update, the game session
				// is torn down and ApiPlayerExit picks the next action before the error dialog is
				// shown.
				if( ApiDlConnectData.isMaintenance() || ApiDlConnectData.isForceUpdate() ) {
					ApiScriptGameData.isGameFlag = false;		// ゲーム中フラグをfalseに
					ApiMenuData.settingFlag = false;
					ApiGameMediaMgr.stopSoundBgm();
					MainView.resetInitdata();					// 再生データ初期化
					MainView.thread = false;					// Threadのループ処理を抜ける 感知までに時間がある
					ApiPackageMgr.getMainView().killThread();
					ApiGameData.return_view_id = 0; // 戻りViewを元に戻す
					new ApiPlayerExit().judgeNextAction();
					System.gc();
				}
				ApiErrorDialog.createDialog( 1026 );
			}
		}
		else {
			ViewGame.setupGame();
		}
	}
	
	/**
	 * リソースファイルとシナリオデータを分ける
	 * @param bytedata
	 * @return
	 */
	private static byte[] loadScenarioResouseData( byte[] bytedata ) {
		// Resource records start after the leading byte, the 4-byte size and the scenario: with a
		// 100-byte scenario the first record begins at 1 + 4 + 100 = 105.
		int tmp_pos = 0;
		// 先頭1バイトの後ろにシナリオデータのサイズ
		int file_size = getInt( bytedata, 1 );
		tmp_pos += ( 1 + FILE_SIZE + file_size );
		
		// ゲームのリソース位置テーブルを初期化
		ApiScriptGameData.gameResPos.clear();
		ApiScriptGameData.gameResSize.clear();
		System.gc();

		try {
			// 次からはリソースデータ
			int bytedata_len = bytedata.length;
			// Stops once fewer than two bytes remain; a truncated record makes getInt or
			// getByteLength read past the end, which lands in the catch below and returns null.
			while( tmp_pos < bytedata_len - 1 ) {
				file_size = getInt( bytedata, tmp_pos ); // ファイルサイズ
				tmp_pos += FILE_SIZE;
				// The name bytes are decoded with the platform default charset.
				String fname = new String( getByteLength( bytedata, tmp_pos, FILE_NAME ) );
				fname = fname.trim(); // 空白部分を削除
				tmp_pos += FILE_NAME;
				// Everything from the first dot is dropped, so "bg01.png" is stored as "bg01", and
				// two records differing only by extension overwrite each other in both tables.
				int fname_dat = fname.indexOf( "." ); // 拡張子の位置を取得
				if( fname_dat != -1 ) {
					fname = fname.substring( 0, fname_dat );
				}
				// Hashtableでリソースの位置とファイルサイズ拡張子名も取得ファイルをキーに登録
				ApiScriptGameData.gameResPos.put( fname, tmp_pos );
				// The position stored just above points at the data itself, past the name field,
				// so position plus this size is the slice to read later.
				ApiScriptGameData.gameResSize.put( fname, file_size );
				// 次のファイル位置
				tmp_pos += file_size;
			}
		} catch( Exception e ) {
			FuncSendError.writeLog( ApiPackageMgr.getMainView().activity, e );
			ApiErrorDialog.createDialog( 1026 );
			// A null result makes convertGameData skip parsing and return false.
			bytedata = null;
			return bytedata;
		}
		System.gc();
		return bytedata;
	}

	/**
	 * ゲームのデータ（グローバル変数、シナリオの設定を行う）
	 * @param type
	 * @param foldar
	 * @param fname
	 * @return
	 */
	private static boolean convertGameData( int type, int foldar, String fname ) {
		boolean result = false;
		byte[] bytedata = null;
		try {
			// Type 0 reads fname plus ".dat" from assets, type 1 parses fname as a resource id,
			// type 2 loads SCENARIO_FILE and ignores fname; any other type loads nothing.
			if( type == 0 ) {
				// アセットから読み込む
				bytedata = ApiBitmapByte.getAssetDataForByte( ApiPackageMgr.getMainView().activity, fname + ".dat" );
			}
			else if( type == 1 ) {
				// リソースIDから読み込む
				bytedata = ApiBitmapByte.getResDataForByte( ApiPackageMgr.getMainView().activity, Integer.parseInt( fname ) );
			}
			else if( type == 2 ) {
				// ゲームのフォルダにあるファイルを読み込む
				bytedata = ApiBitmapByte.loadFileData( ApiPackageMgr.getMainView().activity, "SCENARIO_FILE" );
			}
		} catch( Exception e ) {
			FuncSendError.writeLog( ApiPackageMgr.getMainView().activity, e );
			ApiErrorDialog.createDialog( 1026 );
			return result;
		}

		// Foldar 1 means resource records follow the scenario in the same blob, so the index is
		// built before parsing.
		if( foldar == 1 ) { // フォルダーがおんなじ
			bytedata = loadScenarioResouseData( bytedata );
		}
		// Both values are recorded even when loading or splitting failed, before the null check
		// below.
		ApiScriptGameData.assetsOrFile = type; // 抜き出したファイルがアセットか外部か
		ApiScriptGameData.resType = foldar;

		if( bytedata != null ) { // フォルダの中にファイルがある場合
			// The parser gets the whole array, header and resource records included, not just the
			// scenario slice.
			ScriptWbxmlParser pack = new ScriptWbxmlParser( bytedata );

			pack.setScriptWbxmlPack( new ScriptWbxmlPack() );
			// シナリオデータを解析
			try {
				pack.parse();
				System.gc();
				result = true;
			} catch( Exception e ) {
				FuncSendError.writeLog( ApiPackageMgr.getMainView().activity, e );
				ApiErrorDialog.createDialog( 1026 );
			}
		}
		return result;
	}

	/**
	 * byteからintに変換
	 * @param data
	 * @param i
	 * @return int
	 */
	private static int getInt( byte[] data, int i ) {
		// Big-endian decode: bytes 0x00 0x00 0x01 0x2C give 300; the 0xff masks stop each byte
		// from sign-extending, though a first byte of 0x80 or more still yields a negative int.
		int num1 = data[i] & 0xff;
		int num2 = data[i + 1] & 0xff;
		int num3 = data[i + 2] & 0xff;
		int num4 = data[i + 3] & 0xff;
		return ( num1 << (8 * 3) ) | ( num2 << (8 * 2) ) | ( num3 << (8 * 1) ) | ( num4 );
	}

	// 途中からのbyte[]をとる
	private static byte[] getByteLength( byte[] dat, int startPosition, int length ) {
		// Copies length bytes starting at startPosition; a range running past the array throws
		// ArrayIndexOutOfBoundsException.
		byte[] returnData = new byte[length];
		for( int i = 0; i < length; i++ ) {
			returnData[i] = dat[startPosition + i];
		}
		return returnData;
	}
}
