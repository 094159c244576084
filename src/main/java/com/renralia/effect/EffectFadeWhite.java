/*
 * Mirrors the black fade in the other direction. The white fade-in sets status 16 and lowers
 * fadeColor by 15 toward 0, ending with code 15. The fade-out raises it toward 255 and ends with
 * code 16.
 */
package com.renralia.effect;

import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2view.ViewGame;

/**
 * エフェクトフェードホワイト処理
*/
public class EffectFadeWhite {

    /**
     * フェードホワイトイン(ホワイト→表示)
     */
    public static void EffectFadeWhiteIn()
	{
        ViewGame.setGameStatus(16);
        // The end code is sent on the first call that finds fadeColor already at 0, one call after
        // the last step.
        if (ApiScriptGameData.fadeColor <= 0)
        {
            ViewGame.effectAllEnd(15);
        }

        if (ApiScriptGameData.fadeColor > 0)
		{
            if (!ViewGame.isAboutGameStatus(12))
			{
                // While game status 12 is active, fadeColor holds its value.
                ApiScriptGameData.fadeColor -= 15;
                // The clamp keeps uneven start values in range, e.g. 20 goes to 5 and then to 0.
                if (ApiScriptGameData.fadeColor < 0){
                    ApiScriptGameData.fadeColor = 0;
                }
            }
        }
    }

    /**
     * フェードホワイトアウト(表示→ホワイト)
     */
    public static void EffectFadeWhiteOut()
	{
        if (ApiScriptGameData.fadeColor >= 255)
        {
            ViewGame.effectAllEnd(16);
        }

        if (ApiScriptGameData.fadeColor < 255)
		{
            if (!ViewGame.isAboutGameStatus(12))
			{
                ApiScriptGameData.fadeColor += 15;
                // An uneven start such as 250 goes straight to 255, so the next call ends the
                // fade.
                if (ApiScriptGameData.fadeColor > 255) {
                    ApiScriptGameData.fadeColor = 255;
                }
            }
        }
    }

}
