/*
 * Plays a shrink animation when an ImageButton is touched and a restore animation when it is
 * released, but only while the BUTTON_ANIM feature flag is on. Callers forward each MotionEvent
 * from their touch listener.
 */
package com.renralia.function;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

import com.renralia.g.hatsu.en.R;

public class FuncButtonAnim {

	protected static final String NAME = "BUTTON_ANIM";


	/**
	 * 提供されているかチェック
	 *
	 * @param context	アプリケーションのコンテキスト
	 * @return			提供されているか
	 */
	public static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, NAME);
	}

	/**
	 * 提供するか保存
	 *
	 * @param context	アプリケーションのコンテキスト
	 * @param provide	提供するか
	 */
	public static void setProvide(Context context, boolean provide) {
		FuncPreferences.saveFunctionProvide(context, NAME, provide);
	}

	/**
	 * ボタン押下アニメーション
	 * @param context アクティビティ
	 * @param v ビュー
	 * @param event アクション
	 */
	public static void buttonTouchAnimation(final Context context, final View v, MotionEvent event) {

		// Null arguments, a disabled flag or a view that is not an ImageButton make this a no-op.
		if( //アプリケーションのコンテキストがnullでない && プロバイド有効 && ビューがnullでない && イベントがnullでない && ビューはImageButton型である
				context != null && isProvide(context) && v != null && event != null && v instanceof ImageButton) {
				//ビューはアニメーションを設定されていない || 設定されているアニメーションがすでに終了している || 設定されているアニメーションがScaleAnimation型である
				
			if (v.getAnimation() == null || v.getAnimation().hasEnded() || v.getAnimation() instanceof ScaleAnimation) {
				// Any exception while loading or starting an animation is swallowed, so a failed
				// animation never breaks touch handling.
				try {
					// Only down and up are handled; move, cancel and other actions leave the
					// current animation as is.
					if (event.getAction() == MotionEvent.ACTION_DOWN ) { // ボタンタッチ時アニメーション
						v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.button_effect_start_small));
					} else if (event.getAction() == MotionEvent.ACTION_UP) { // ボタンリリース時アニメーション
						// The end listener clears the animation so that on the next touch
						// getAnimation() is null and the guard above passes.
						Animation anim = AnimationUtils.loadAnimation(context, R.anim.button_effect_end_small);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								// アニメーション終了後解除
								((ImageButton) v).clearAnimation();
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationStart(Animation animation) {
							}
						});
						v.startAnimation(anim);
					}
				} catch (Exception err) {

				}
			}
		}
	}
}
