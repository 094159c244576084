/*
 * Draws character sprites from ApiScriptGameData, all with a top y of 0. With a nonzero
 * scriptAppFlag it layers up to five entries each from the accessory1, left, right and accessory2
 * arrays, in that order, so later groups cover earlier ones. Otherwise it draws one right and one
 * left sprite, each variant picked by the speaker header of the current text line.
 */
package com.renralia.draw;

import android.graphics.Bitmap;

import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiScriptGameData;

public class DrawChara {

	static public void drawCharacter(ApiGraphics aGra) {
		int y = (int)(0.0f*aGra.dSizeYChara);
		
		if(ApiScriptGameData.scriptAppFlag != 0){
			int i;
			// Each loop stops at its first null slot, so an entry after a gap is never drawn.
			for (i = 0; i < 5 && ApiScriptGameData.cg_accessory1Img[i] != null; i++){
				aGra.drawImageChara(ApiScriptGameData.cg_accessory1Img[i], 0, y);
			}
			for (i = 0; i < 5 && ApiScriptGameData.cg_charImgL30[i] != null; i++){
				// no right-hand character: center the left one
				if(ApiScriptGameData.cg_charImgR30[i] == null){
					// Centering example: gameDrawAreaX 800, image width 300 and dSizeXChara 1.5
					// give 400 - 225 = 175.
					int px = (int)(ApiGameData.gameDrawAreaX/2 - ApiScriptGameData.cg_charImgL30[i].getWidth() * aGra.dSizeXChara / 2f);
					aGra.drawImageChara(ApiScriptGameData.cg_charImgL30[i], px, y);
				}else{
					// charLXpos and charRXpos are unscaled positions that are multiplied by
					// dSizeXChara here.
					aGra.drawImageChara(ApiScriptGameData.cg_charImgL30[i], (int)(ApiScriptGameData.charLXpos * aGra.dSizeXChara), y);
				}
			}
			for (i = 0; i < 5 && ApiScriptGameData.cg_charImgR30[i] != null; i++){
				aGra.drawImageChara(ApiScriptGameData.cg_charImgR30[i], (int)(ApiScriptGameData.charRXpos * aGra.dSizeXChara), y);
			}
			for (i = 0; i < 5 && ApiScriptGameData.cg_accessory2Img[i] != null; i++){
				aGra.drawImageChara(ApiScriptGameData.cg_accessory2Img[i], 0, y);
			}
			return;
		}

		if(ApiScriptGameData.cg_charImgR != null) {

			// image variant depends on the header of the current text line
			Bitmap img = (ApiScriptGameData.gameCurrentScenarioText.headers[ApiScriptGameData.sptTextLine] == 0 || ApiScriptGameData.gameCurrentScenarioText.headers[ApiScriptGameData.sptTextLine] == 31 ? ApiScriptGameData.cg_charImgRB : ApiScriptGameData.cg_charImgR);
			if (img != null)
				aGra.drawImageChara(img, (int)(ApiScriptGameData.charRXpos*aGra.dSizeXChara), y);
		}
		
		if(ApiScriptGameData.cg_charImgL != null) {

			// For the left sprite the mapping is reversed and narrower: header 0 keeps
			// cg_charImgL, and every other value picks cg_charImgLB.
			Bitmap img = (ApiScriptGameData.gameCurrentScenarioText.headers[ApiScriptGameData.sptTextLine] == 0 ? ApiScriptGameData.cg_charImgL : ApiScriptGameData.cg_charImgLB);
			if (img != null) {
				// no right-hand character: center the left one
				if (ApiScriptGameData.cg_charImgR == null) {
					// Centering uses the width of cg_charImgL even when the B variant is the one
					// drawn.
					int px = (int)(ApiGameData.gameDrawAreaX/2 - ApiScriptGameData.cg_charImgL.getWidth() * aGra.dSizeXChara / 2f);
					aGra.drawImageChara(img, px, y);
				} else {
					aGra.drawImageChara(img, (int)(ApiScriptGameData.charLXpos * aGra.dSizeXChara), y);
				}
			}
		}
	}

}
