/*
 * Draws the scene background from shared script state in ApiScriptGameData. scriptAppFlag and the
 * current text's text_scroll decide whether the first image, the second image or both are drawn,
 * and where. Each image goes through drawImageChara when its width is 800 and through drawImage
 * otherwise.
 */
package com.renralia.draw;

import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2view.ViewGame;

public class DrawBg {
	static public void drawBg(ApiGraphics aGra) {
		// Without a first background nothing is drawn. The branches below also read the width of
		// cgBackImg2, so they expect it to be loaded whenever they are reached.
		if(ApiScriptGameData.cgBackImg1 == null) return;
		
		// With scriptAppFlag 0, any text_scroll but 9 draws only the first image at backImgX, with
		// y at 0 because 0.0f times any scale is 0.
		if(ApiScriptGameData.scriptAppFlag == 0){
			if(ApiScriptGameData.gameCurrentScenarioText.text_scroll != 9){

				// 800px wide backgrounds are scaled like character images
				if(ApiScriptGameData.cgBackImg1.getWidth() == 800) {
					aGra.drawImageChara(ApiScriptGameData.cgBackImg1, ApiScriptGameData.backImgX, (int)(0.0f*aGra.dSizeY) );
				} else {
					aGra.drawImage(ApiScriptGameData.cgBackImg1, ApiScriptGameData.backImgX, (int)(0.0f*aGra.dSizeY) );
				}
				
			}else if(ApiScriptGameData.gameCurrentScenarioText.text_scroll == 9 && ViewGame.isGameStatus(32)){

				// text_scroll 9 while game status 32 holds: only the second image, pinned at the
				// origin.
				if(ApiScriptGameData.cgBackImg2.getWidth() == 800) {
					aGra.drawImageChara(ApiScriptGameData.cgBackImg2, 0, (int)(0.0f*aGra.dSizeY) );
				} else {
					aGra.drawImage(ApiScriptGameData.cgBackImg2, 0, (int)(0.0f*aGra.dSizeY) );
				}

			}else{
				
				// text_scroll 9 without status 32: both layers at their own stored x/y pairs, with
				// the second drawn last so it covers the first.
				if(ApiScriptGameData.cgBackImg1.getWidth() == 800) {
					aGra.drawImageChara(ApiScriptGameData.cgBackImg1, ApiScriptGameData.backImgX, ApiScriptGameData.backImgY);
				} else {
					aGra.drawImage(ApiScriptGameData.cgBackImg1, ApiScriptGameData.backImgX, ApiScriptGameData.backImgY );
				}
				
				if(ApiScriptGameData.cgBackImg2.getWidth() == 800) {
					aGra.drawImageChara(ApiScriptGameData.cgBackImg2, ApiScriptGameData.backImgX2, ApiScriptGameData.backImgY2);
				} else {
					aGra.drawImage(ApiScriptGameData.cgBackImg2, ApiScriptGameData.backImgX2, ApiScriptGameData.backImgY2);
				}

			}

		}else{
			// With a nonzero scriptAppFlag, text_scroll 0 draws the single first image at the
			// origin, and any other value draws both layers at their stored offsets.
			if(ApiScriptGameData.gameCurrentScenarioText.text_scroll == 0){
				
				if(ApiScriptGameData.cgBackImg1.getWidth() == 800) {
					aGra.drawImageChara(ApiScriptGameData.cgBackImg1, 0, (int)(0.0f*aGra.dSizeY) );
				} else {
					aGra.drawImage(ApiScriptGameData.cgBackImg1, 0, (int)(0.0f*aGra.dSizeY) );
				}
				
			}else{
				
				if(ApiScriptGameData.cgBackImg1.getWidth() == 800) {
					aGra.drawImageChara(ApiScriptGameData.cgBackImg1, ApiScriptGameData.backImgX, ApiScriptGameData.backImgY);
				} else {
					aGra.drawImage(ApiScriptGameData.cgBackImg1, ApiScriptGameData.backImgX, ApiScriptGameData.backImgY );
				}
				
				if(ApiScriptGameData.cgBackImg2.getWidth() == 800) {
					aGra.drawImageChara(ApiScriptGameData.cgBackImg2, ApiScriptGameData.backImgX2, ApiScriptGameData.backImgY2);
				} else {
					aGra.drawImage(ApiScriptGameData.cgBackImg2, ApiScriptGameData.backImgX2, ApiScriptGameData.backImgY2);
				}
				
				// While optVisivleFlag is false, a band across the full gameDrawAreaX width is
				// filled in named color 0 over the layers just drawn.
				if(!ApiScriptGameData.optVisivleFlag) {
					aGra.setColor(ApiGraphics.getColorOfName(0));
					aGra.fillRect(0, 0, ApiGameData.gameDrawAreaX, (int)(0.0f*aGra.dSizeY));
				}
				
			}
		}
	}

}
