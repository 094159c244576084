/*
 * Picks the font size for the current scenario text: the big size when its text_size is 4, and the
 * normal size for any other value, including 0.
 */
package com.renralia.effect;

import com.renralia.v2api.ApiFont;
import com.renralia.v2api.ApiScriptGameData;

/**
     * [TextSize]エフェクトチェンジテキストサイズ処理
*/
public class EffectChangeTextSize {

    /**
     * 現在のシナリオテキストのサイズ指定より適正なサイズを取得する
     */
	public static int changeTextSize()
	{
        //Set Text size
        int fontsize = 0;
        if (ApiScriptGameData.gameCurrentScenarioText.text_size == 4)
        {
            fontsize = ApiFont.getBigTextSize();
        }
        else
        {
			fontsize = ApiFont.getNormalTextSize();
		}
		return fontsize;
	}

}
