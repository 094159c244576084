package com.renralia.api;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * カードめくりアニメーション
 * 
 * Narrows the slot to nothing, shows the back views in place of the front views at the midpoint,
 * and widens it again. Each slot starts a little after the previous one, so the last slot (the
 * one given the listener) always ends last.
 */
public class ApiTurnAnimation extends Animation {

	/** 1枠のめくり時間（ミリ秒） */
	private static final long TURN_DURATION = 300;
	/** 枠ごとの開始ずらし時間（ミリ秒） */
	private static final long TURN_OFFSET = 50;

	/** 表面のView */
	private final View[] frontViews;
	/** 裏面のView */
	private final View[] backViews;
	/** 表裏を切り替えたか */
	private boolean turned = false;
	/** 回転軸（View中央） */
	private float centerX = 0;
	private float centerY = 0;

	/**
	 * @param frontViews 表面のView
	 * @param backViews 裏面のView
	 * @param index 枠番号
	 * @param listener アニメーションリスナ（不要ならnull）
	 */
	public ApiTurnAnimation( View[] frontViews, View[] backViews, int index, Animation.AnimationListener listener ) {
		this.frontViews = frontViews;
		this.backViews = backViews;
		setDuration( TURN_DURATION );
		setStartOffset( TURN_OFFSET * index );
		setAnimationListener( listener );
	}

	@Override
	public void initialize( int width, int height, int parentWidth, int parentHeight ) {
		super.initialize( width, height, parentWidth, parentHeight );
		centerX = width / 2.0f;
		centerY = height / 2.0f;
	}

	@Override
	protected void applyTransformation( float interpolatedTime, Transformation t ) {
		// 半分まで来たら表面を隠して裏面を出す
		if ( !turned && interpolatedTime >= 0.5f ) {
			turned = true;
			for ( View view : frontViews ) {
				view.setVisibility( View.GONE );
			}
			for ( View view : backViews ) {
				view.setVisibility( View.VISIBLE );
			}
		}
		// 幅 1 → 0 → 1
		float scaleX = Math.abs( 1.0f - 2.0f * interpolatedTime );
		t.getMatrix().setScale( scaleX, 1.0f, centerX, centerY );
	}
}
