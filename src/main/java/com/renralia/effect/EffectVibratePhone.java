/*
 * Fires a single 300 ms device vibration when the vibration option is 1 and the current text's
 * text_device_vive is 5. The caller keeps the returned flag so repeated calls for the same command
 * do nothing.
 */
package com.renralia.effect;

import android.content.Context;
import android.os.Vibrator;

import com.renralia.v2api.ApiGameData;
import com.renralia.v2api.ApiPackageMgr;
import com.renralia.v2api.ApiScriptGameData;

/**
 * エフェクト振動スマートフォン処理
*/
public class EffectVibratePhone {
	/**
	 * 端末のバイブレータを動作させる
	 * @param isVibrate 振動済みフラグ
	 * @return 振動済みフラグ
	 */
	public static final boolean vibratePhone(boolean isVibrate) {
		//バイブレーション設定が有効(1)のときのみ実行する
		//更に「振動」テキストコマンドが発行されていないときは実行しない
		if (ApiGameData.optionVibration == 1) {
			if (ApiScriptGameData.gameCurrentScenarioText.text_device_vive == 5) {
				// Vibration happens again only after the caller passes false.
				if (!isVibrate) {
					isVibrate = true;
					Vibrator vibrator = (Vibrator) ApiPackageMgr.getMainView().activity.getSystemService(Context.VIBRATOR_SERVICE);	//バイブクラス
					vibrator.vibrate(300);	//引数はバイブレーションの振動している時間(単位ミリ秒)
				}
			}
		}
		return isVibrate;
	}
	
}
