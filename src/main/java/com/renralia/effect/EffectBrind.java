/*
 * Draws a striped blind transition in the current colour, one frame per call. Alternating
 * horizontal bands slide apart as the shared ApiScriptGameData.gameBrindPos grows. EffectBrindIn
 * sets colour 0 and game status 16 and uses type 10, while EffectBrindOut uses type 11 without
 * setting either. Both advance the position after drawing.
 */
package com.renralia.effect;

import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2view.ViewGame;

/**
 * エフェクトブラインド処理
*/
public class EffectBrind {
	
	/**
	 * ブラインド描画
	 * @param aGra
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param brindPos
	 * @param brindType 10:ブラインドイン 11:ブラインドアウト
	 */
	private static void drawBrind(ApiGraphics aGra, int x, int y, int width, int height, int brindPos, int brindType) {

		boolean flg = true;  	//描画フラグ true のとき描画する
		int brindSize = 10;		//ブラインドの間隔

		// Band height scales with the display, e.g. dSizeYChara 1.5 gives 15 pixels.
		brindSize = (int)(brindSize * aGra.dSizeYChara);

		// Finishes once the position reaches the width. For type 11 the whole area is filled so
		// the screen stays covered after the end.
		if ((width - brindPos) <= 0) {
			//ブラインド描画が終了した
			ViewGame.effectAllEnd(brindType);
			if(brindType == 11){
				aGra.fillRect(x,y,width,height);
			}
			return;
		}

		//ブラインド描画
		for (int initY = y; initY < (y + height); initY += brindSize) {
			if (flg) {
				if(brindType == 10){
					aGra.fillRect(x + brindPos, initY, width, brindSize);	//ブラインド開始位置
				}else if(brindType == 11){
					aGra.fillRect(x + width - brindPos, initY, width, brindSize);	//ブラインド開始位置
				}
			} else {
				if(brindType == 10){
					aGra.fillRect(x, initY, width - brindPos, brindSize);
				}else if(brindType == 11){
					aGra.fillRect(x, initY, x + brindPos, brindSize);
				}
			}

			// Toggling per band makes even and odd bands move in opposite directions.
			if (flg) {
				flg = false;
			} else {
				flg = true;
			}
		}
	}
	
	/**
	 * ブラインドイン描画
	 * @param aGra
	 */
	public static void EffectBrindIn(ApiGraphics aGra) {
		ViewGame.setGameStatus(16);
		aGra.setColor(
				ApiGraphics.getColorOfName(0)
				);
		drawBrind(aGra, 0, 0,
				ApiGameData.dispSizeX,
				ApiGameData.dispSizeY,
				ApiScriptGameData.gameBrindPos,
				10);
		
		// FastForward
		if (!ViewGame.isAboutGameStatus(12)) {
			// With dSizeX 2.0 the position grows by 120 per frame, so a width of 1280 ends once it
			// reaches 1320. While game status 12 is active it does not move.
			ApiScriptGameData.gameBrindPos += (int)(60 * aGra.dSizeX);
		}
	}
	
	/**
	 * ブラインドアウト描画
	 * @param aGra
	 */
	public static void EffectBrindOut(ApiGraphics aGra) {
		
		drawBrind(aGra, 0, 0,
				ApiGameData.dispSizeX,
				ApiGameData.dispSizeY,
				ApiScriptGameData.gameBrindPos,
				11);
		
		// FastForward
		if (!ViewGame.isAboutGameStatus(12)) {
			ApiScriptGameData.gameBrindPos += (int)(60 * aGra.dSizeX);
		}
	}

}
