/*
 * Runs one frame of a flash. It sets status 16, clears the screen when flashCount is a multiple of
 * 3, reports end code 17 once the count is 0 or less, and decrements the count on every call.
 */
package com.renralia.effect;

import com.renralia.v2api.ApiGraphics;
import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2view.ViewGame;

/**
 * エフェクトフラッシュ処理
*/
public class EffectFlash {
	
	/**
     * フラッシュ処理
     * @param aGra
     */
	public static void drawFlash(ApiGraphics aGra) 
	{
		ViewGame.setGameStatus(16);
        // Starting at 6, the screen is cleared at counts 6, 3 and 0, and 0 is also when the end is
        // reported.
        if(ApiScriptGameData.flashCount % 3 == 0){
            //Clear screen
        	aGra.clrea();
        }
        if (ApiScriptGameData.flashCount <= 0) {
            ViewGame.effectAllEnd(17);
        }

        ApiScriptGameData.flashCount--;
	}

}
