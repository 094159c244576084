/*
 * Steps the shared fadeColor by 15 per call and clamps it to 0..255. The fade-in sets status 16,
 * counts up and ends with code 13. The fade-out counts down and ends with code 14.
 */
package com.renralia.effect;

import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2view.ViewGame;

/**
 * エフェクトフェードブラック処理
*/
public class EffectFadeBlack {

	/**
	 * フェードブラックイン(ブラック→表示)
	 */
	public static void EffectFadeBlackIn() {
		ViewGame.setGameStatus(16);
		// The end is reported on the call after 255 is reached: from 0, seventeen steps reach 255
		// and the eighteenth call ends it.
		if (ApiScriptGameData.fadeColor >= 255) {
			ViewGame.effectAllEnd(13);
		}

		if (ApiScriptGameData.fadeColor < 255) {
			if (!ViewGame.isAboutGameStatus(12)) {
				// No step is taken while game status 12 is active.
				ApiScriptGameData.fadeColor += 15;
				if(ApiScriptGameData.fadeColor > 255){
					ApiScriptGameData.fadeColor = 255;
				}
			}
		}
	}

	/**
	 * フェードブラックアウト(表示→ブラック)
	 */
	public static void EffectFadeBlackOut() {
		if (ApiScriptGameData.fadeColor <= 0) {
			ViewGame.effectAllEnd(14);
		}

		if (ApiScriptGameData.fadeColor > 0) {
			if (!ViewGame.isAboutGameStatus(12)) {
				ApiScriptGameData.fadeColor -= 15;
				if (ApiScriptGameData.fadeColor <= 0) {
					ApiScriptGameData.fadeColor = 0;
				}
			}
		}
	}

}
