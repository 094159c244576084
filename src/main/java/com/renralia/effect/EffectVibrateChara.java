/*
 * Computes a jittered character position into resultX and resultY. resultY is taken from
 * charLXpos.
 */
package com.renralia.effect;

import com.renralia.v2api.ApiScriptGameData;

/**
 * エフェクト振動キャラクター処理
*/
public class EffectVibrateChara {
	//	キャラの表示位置を仮にしまっておく変数
	private int resultX = 0, resultY = 0;

	// resultX取得
	public int getResultX() { return resultX; }
	// resultY取得
	public int getResultY() { return resultY; }
	
	//	キャラクターの表示位置を振動させる
    public int characterVibrator(int vibTime) {
 
		// When the current text's text_char_vive is 5, odd vibTime values add 1 to both results
		// and even values use the base positions. vibTime is counted down and returned for the
		// caller to pass back in. Any other value resets both results to the base positions.
		if (ApiScriptGameData.gameCurrentScenarioText.text_char_vive == 5) {		//キャラ表示位置振動
			//	「振動」テキストコマンドの振動時間だけ振動させる
			if (vibTime % 2 == 1){
				//	表示位置を右(＋X・Y)へずらす
				resultX = ApiScriptGameData.charRXpos + 1;
				resultY = ApiScriptGameData.charLXpos + 1;
			}else{
				//	表示位置を左(－X・Y: 元の位置)へずらす
				resultX = ApiScriptGameData.charRXpos;
				resultY = ApiScriptGameData.charLXpos;
			}
			// vibTime stops at 0, e.g. 3 gives shift, rest, shift, then rest from then on.
			if (vibTime > 0) {
				vibTime--;
			}
		}else{
			//テキストコマンドの振動時間が終わったらキャラ表示位置は元の位置にしておく
			resultX = ApiScriptGameData.charRXpos;
			resultY = ApiScriptGameData.charLXpos;
		}
        return vibTime;
    }
    
}
