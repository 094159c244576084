/*
 * Moves the shared background offsets a little on each call according to the current text's
 * text_scroll, and reports end code 12 when the scroll is done. The second image's offset is
 * always recomputed from the first, so the two images stay adjacent.
 */
package com.renralia.effect;

import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2view.ViewGame;

/**
 * エフェクトスクロール処理
*/
public class EffectScrollBg {
	
	/**
	 * 背景スクロール
	 * @param aGra
	 */
	public static void scrollBackground(ApiGraphics aGra) {
		// In mode 0 only left scrolling (9) is handled. In any other mode, values 9 to 12 scroll
		// left, right, up and down.
		if(ApiScriptGameData.scriptAppFlag == 0){
			//グラフィックモード(背景のみ)の処理
			if (ApiScriptGameData.gameCurrentScenarioText.text_scroll == 9) {	//左スクロールする
				ViewGame.setGameStatus(16);
				if (!ViewGame.isAboutGameStatus(12)) {
					if (ApiScriptGameData.cgBackImg2 != null || ApiScriptGameData.cgBackImg1.getWidth() > ApiGameData.gameDrawAreaX / 2) {	// 背景画像2がなく、背景画像1の幅が描画領域の半分以下の場合はスクロールしない

						// The step is truncated per frame, e.g. dSizeX 1.5 gives 4 pixels.
						ApiScriptGameData.backImgX -= (int) (3 * aGra.dSizeX);
					}
				}
				// Ends only when the first image has moved past a full draw-area width, e.g. a
				// width of 800 needs backImgX below -800.
				if (ApiScriptGameData.backImgX + ApiGameData.gameDrawAreaX < 0) {
					ViewGame.effectAllEnd(12);
				}
				// The second image starts at the right edge of the scaled first image.
				ApiScriptGameData.backImgX2 = ApiScriptGameData.backImgX + (int)(ApiScriptGameData.cgBackImg1.getWidth()*aGra.dSizeX);
			}
		}else{
			//ノーマルモードの処理
			if (ApiScriptGameData.gameCurrentScenarioText.text_scroll != 0) {
				ViewGame.setGameStatus(16);

				if (ApiScriptGameData.gameCurrentScenarioText.text_scroll == 9) {	//左スクロールする
					if (!ViewGame.isAboutGameStatus(12)) {
						ApiScriptGameData.backImgX -= (int) (3 * aGra.dSizeX);
					}
					// Left scrolling starts from a positive offset and stops at 0. Clamping to 0
					// keeps the image from overshooting on the last step.
					if (ApiScriptGameData.backImgX < 0) {
						ApiScriptGameData.backImgX = 0;
						ViewGame.effectAllEnd(12);
					}
					// The second image is placed one scaled width to the left of the first.
					ApiScriptGameData.backImgX2 = ApiScriptGameData.backImgX - (int)(ApiScriptGameData.cgBackImg1.getWidth()*aGra.dSizeX);

				} else if (ApiScriptGameData.gameCurrentScenarioText.text_scroll == 10) {	//右スクロールする
					if (!ViewGame.isAboutGameStatus(12)) {
						ApiScriptGameData.backImgX += (int) (3 * aGra.dSizeX);
					}
					// Right scrolling starts from a negative offset and stops at 0.
					if (ApiScriptGameData.backImgX > 0) {
						ApiScriptGameData.backImgX = 0;
						ViewGame.effectAllEnd(12);
					}
					ApiScriptGameData.backImgX2 = ApiScriptGameData.backImgX + (int)(ApiScriptGameData.cgBackImg1.getWidth() * aGra.dSizeX);

				} else if (ApiScriptGameData.gameCurrentScenarioText.text_scroll == 11) {	//上スクロールする
					if (!ViewGame.isAboutGameStatus(12)) {
						ApiScriptGameData.backImgY -= (int) (3 * aGra.dSizeY);
					}
					// The bound is dSizeY times 0, which is 0, so vertical scrolls also clamp at
					// 0.
					if (ApiScriptGameData.backImgY < (int)(aGra.dSizeY * 0)) {
						ApiScriptGameData.backImgY = (int)(aGra.dSizeY * 0);
						ViewGame.effectAllEnd(12);
					}
					ApiScriptGameData. backImgY2 = ApiScriptGameData.backImgY - (int)(ApiScriptGameData.cgBackImg1.getHeight() * aGra.dSizeY);
					
				} else if (ApiScriptGameData.gameCurrentScenarioText.text_scroll == 12) {	//下スクロールする
					if (!ViewGame.isAboutGameStatus(12)) {
						ApiScriptGameData. backImgY += (int) (3 * aGra.dSizeY);
					}
					if (ApiScriptGameData.backImgY > (int)(aGra.dSizeY * 0)) {
						ApiScriptGameData.backImgY = (int)(aGra.dSizeY * 0);
						ViewGame.effectAllEnd(12);
					}
					ApiScriptGameData.backImgY2 = ApiScriptGameData.backImgY + (int)(ApiScriptGameData.cgBackImg1.getHeight() * aGra.dSizeY);
				}
			}
		}
	}

}
