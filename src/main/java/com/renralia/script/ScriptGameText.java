/*
 * Holds one scenario's text entries and up to eight branch choices, and turns an entry's image
 * names into bitmaps stored in the static fields of ApiScriptGameData. getScenarioText picks an
 * entry by index and, when flag is nonzero, refills the background and character image slots. With
 * ApiScriptGameData.resType 1 images are sliced out of one packed archive by getImg; with any
 * other value each image is loaded as its own file by getImgFname. getScenarioBitmap uses the same
 * two paths for a single name.
 */
package com.renralia.script;

import android.graphics.Bitmap;

import com.renralia.api.ApiBitmapByte;
import com.renralia.function.FuncSendError;
import com.renralia.v2api.ApiErrorDialog;
import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiPackageMgr;
import com.renralia.v2api.ApiScriptGameData;

import java.util.Vector;

/**
 * 비쥬얼 노벨 게임에서 사용.
 * 진행 데이터....
 *
 */
public class ScriptGameText
{
	public String scenario_no = null;
	public String next_no = "";
	/**
	 * The four select arrays are parallel, one slot per choice 0..7; the constructor sets the
	 * string ones to "" so readers need no null check, while select_point starts at zero.
	 */
	public String[] select = new String[8];
	public int[] select_point = new int[8];
	public String[] select_id = new String[8];
	public String[] select_next_no = new String[8];
	public String select_begin_id = "";
	public Vector<ScriptScenarioText> texts = new Vector<ScriptScenarioText>();
	
	public ScriptGameText(String scenario_no) {
		int i;
		
		this.scenario_no = scenario_no;
		for (i=0; i<8; i++) {
			getSelect()[i] = "";
			select_id[i] = "";
			select_next_no[i] = "";
		}
	}
	
	/**
	 * select_limit must be a valid index into texts, since elementAt throws otherwise. With flag 0
	 * the entry is returned and no image is loaded. Returns null when the archive cannot be read.
	 */
	public ScriptScenarioText getScenarioText(int select_limit, int flag) {
		byte[] game_data = null;
		ScriptScenarioText ret = texts.elementAt(select_limit);
		
		if (ret == null) ret = null;
		else {
			// The whole archive is read once per call, from a source chosen by assetsOrFile: 0 an
			// asset named app_name plus ".dat", 1 a packaged resource, anything else a stored
			// file.
			if (ApiScriptGameData.resType == 1) {
				try {
					if (ApiScriptGameData.assetsOrFile == 0) {
						game_data = ApiBitmapByte.getAssetDataForByte(ApiPackageMgr.getMainView().activity, ApiGameData.app_name + ".dat");
					}
					else if (ApiScriptGameData.assetsOrFile == 1) { 
						game_data = ApiBitmapByte.getResDataForByte(ApiPackageMgr.getMainView().activity, ApiGameData.app_scenario_id);
					}
					else {
						game_data = ApiBitmapByte.loadFileData(ApiPackageMgr.getMainView().activity, "SCENARIO_FILE");
					}
				}catch(Exception e){
					e.printStackTrace();
					ApiErrorDialog.createDialog(1028);
					ret = null;
					System.gc();
					return ret;
				}
				
				// scriptAppFlag 0 uses the four fixed character positions; any other value uses
				// the layered arrays instead.
				if ( ApiScriptGameData.scriptAppFlag == 0 ){ //通常版
					if (flag != 0) {
						ApiScriptGameData.cgBackImg1 = getImg(game_data,ret.text_backImg);
						ApiScriptGameData.cg_charImgR = getImg(game_data,ret.text_charImgR);
						ApiScriptGameData.cg_charImgL = getImg(game_data,ret.text_charImgL);
						ApiScriptGameData.cg_charImgRB = getImg(game_data,ret.text_charImgRB);
						ApiScriptGameData.cg_charImgLB = getImg(game_data,ret.text_charImgLB);
					}
				}
				else{// 立ち絵表示版
					if (flag != 0) {
						ApiScriptGameData.cgBackImg1 = getImg(game_data,ret.text_backImg);
						int i;
						// Each layer array is read up to five slots and stops at the first null,
						// so static slots past that point keep what an earlier entry put there.
						for(i=0;i<5;i++){
							if(ret.text_accessory_1[i]==null){
								break;
							}else{
								ApiScriptGameData.cg_accessory1Img[i] = getImg(game_data,ret.text_accessory_1[i]);
							}
						}
						for(i=0;i<5;i++){
							if(ret.text_charImgL30[i]==null){
								break;
							}else{
								ApiScriptGameData.cg_charImgL30[i] = getImg(game_data,ret.text_charImgL30[i]);
							}
						}
						
						for(i=0;i<5;i++){
							if(ret.text_charImgR30[i]==null){
								break;
							}else{
								ApiScriptGameData.cg_charImgR30[i] = getImg(game_data,ret.text_charImgR30[i]);
							}
						}
						
						for(i=0;i<5;i++){
							if(ret.text_accessory_2[i]==null){
								break;
							}else{
								ApiScriptGameData.cg_accessory2Img[i] = getImg(game_data,ret.text_accessory_2[i]);
							}
						}
					}
				}
				
			}
			else{
				// Same slot layout as above, but each image is read from its own file.
				if ( ApiScriptGameData.scriptAppFlag == 0 ){
					if (flag != 0) {
						ApiScriptGameData.cgBackImg1 = getImgFname(ret.text_backImg);
						ApiScriptGameData.cg_charImgR = getImgFname(ret.text_charImgR);
						ApiScriptGameData.cg_charImgL = getImgFname(ret.text_charImgL);
						ApiScriptGameData.cg_charImgRB = getImgFname(ret.text_charImgRB);
						ApiScriptGameData.cg_charImgLB = getImgFname(ret.text_charImgLB);
					}
				}
				else{
					if (flag != 0) {
						ApiScriptGameData.cgBackImg1 = getImgFname(ret.text_backImg);
						int i;
						for(i=0;i<5;i++){
							if(ret.text_accessory_1[i]==null){
								break;
							}else{
								ApiScriptGameData.cg_accessory1Img[i] = getImgFname(ret.text_accessory_1[i]);
							}
						}
						for(i=0;i<5;i++){
							if(ret.text_charImgL30[i]==null){
								break;
							}else{
								ApiScriptGameData.cg_charImgL30[i] = getImgFname(ret.text_charImgL30[i]);
							}
						}
						
						for(i=0;i<5;i++){
							if(ret.text_charImgR30[i]==null){
								break;
							}else{
								ApiScriptGameData.cg_charImgR30[i] = getImgFname(ret.text_charImgR30[i]);
							}
						}
						
						for(i=0;i<5;i++){
							if(ret.text_accessory_2[i]==null){
								break;
							}else{
								ApiScriptGameData.cg_accessory2Img[i] = getImgFname(ret.text_accessory_2[i]);
							}
						}
					}
				}
			}
			System.gc();
		}
		
		return ret;
	}
	
	
	/**
	 * The stored file name is the part of fname before the first dot, e.g. "bg01.png" loads
	 * "bg01", so fname must contain a dot. Null or empty fname gives null; a failed read logs the
	 * error, shows dialog 1028 and returns null.
	 */
	private Bitmap getImgFname(String fname) {
		byte[] game_data = null;
		Bitmap bm = null;
		int conbuf = 0;

		if (fname != null && 0 < fname.length()) {
			conbuf = fname.indexOf(".");
			String fname2 = fname.substring(0, conbuf);

			try {
				game_data = ApiBitmapByte.loadFileData(ApiPackageMgr.getMainView().activity, fname2);
			} catch (Exception fe) {
				FuncSendError.writeLog(ApiPackageMgr.getMainView().activity, fe);
				ApiErrorDialog.createDialog(1028);
				return bm;
			}
			bm = ApiBitmapByte.getBitmapFromByte(game_data);
		}
		
		return bm;
	}
	
	/**
	 * The part before the first dot keys gameResPos and gameResSize, which give the start offset
	 * and byte length of the image in game_data; e.g. "ch02.png" with position 4096 and size 1200
	 * decodes bytes 4096 to 5295. Null or empty fname gives null.
	 */
	private Bitmap getImg(byte[] game_data,String fname) {
		int conbuf;
		int fsize;
		Bitmap bm = null;
		
		if (fname != null && 0 < fname.length()) {
			conbuf = fname.indexOf(".");
			String fname2 = fname.substring(0, conbuf);
			
			conbuf = ApiScriptGameData.gameResPos.get(fname2).intValue();
			fsize = ApiScriptGameData.gameResSize.get(fname2).intValue();
			bm = ApiBitmapByte.getBitmapFromByte(game_data, conbuf, fsize);
				
		}
		return bm;
	}

	/**
	 * 現在のイベント内容の値で設定したBitmapクラスを返す
	 * @param fname ファイル名
	 * @return 成功->BitMap 失敗->null
	 */
	public Bitmap getScenarioBitmap(String fname) {
		byte[] game_data = null;
		Bitmap bm = null;
		
		if(ApiScriptGameData.resType == 1){
			try {
				if (ApiScriptGameData.assetsOrFile == 0) {
					game_data = ApiBitmapByte.getAssetDataForByte(ApiPackageMgr.getMainView().activity, ApiGameData.app_name + ".dat");
				}
				else if (ApiScriptGameData.assetsOrFile == 1) {
					game_data = ApiBitmapByte.getResDataForByte(ApiPackageMgr.getMainView().activity, ApiGameData.app_scenario_id);
				}
				else {
					game_data = ApiBitmapByte.loadFileData(ApiPackageMgr.getMainView().activity, "SCENARIO_FILE");
				}

				// Exceptions from getImg, such as a name with no dot, are caught below too, so
				// this method returns null instead of throwing.
				if(game_data != null){
					bm = getImg(game_data,fname);
				}
			} catch (Exception e) {
				FuncSendError.writeLog(ApiPackageMgr.getMainView().activity , e);
				ApiErrorDialog.createDialog(1028);
			}
		}
		else{
			bm = getImgFname(fname);
		}

		return bm;
	}
	
	/**
	 * Returns the array itself, so a caller's writes change this object's choices.
	 */
	public String[] getSelect() {
		return select;
	}
	
}
