/*
 * Loads the bitmap named "skip" from the main view's activity into a shared static field, only
 * while that field is null. Later calls reuse the bitmap unless the public field has been set back
 * to null.
 */
package com.renralia.effect;

import android.graphics.Bitmap;

import com.renralia.api.ApiBitmapByte;
import com.renralia.v2api.ApiPackageMgr;

/**
 * エフェクト画像表示処理
*/
public class EffectBlinkImages {
	
	/** [ImgBlink]skipアイコン */
    public static Bitmap imgSkip = null;
    
    /**
     * 初期化処理
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     * @throws ClassNotFoundException
     */
    public static void setSkipIcon() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
    	
    	if (imgSkip == null)
    	{
			imgSkip = ApiBitmapByte.getBitmapFromActivity(
					ApiPackageMgr.getMainView().activity,
					"skip"
					);
		}
    }

}
