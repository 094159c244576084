/*
 * Plays the bundled op_01 video in a VideoView and then moves to the title screen. initActivity
 * calls playBackMovie, which loads the video through an android.resource URI, starts it once the
 * player is prepared, and registers touch and completion handlers. Reaching the end saves the
 * init-movie flag and moves on, while a touch skips only when that flag is already true, so the
 * video can be skipped only after it has been watched to the end once. Regaining focus resumes
 * playback, pause stops it only when the screen is off, and finishActivity releases the VideoView.
 */
package com.renralia.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.hatsu.en.R;

/**
 * ムービー画面
 *
 */
public abstract class VLViewMovieActivity extends AppKoiGame {

	/** 画面名 */
	private static final String VIEW_NAME = "ムービー";

	/** ムービー画面のVideoView */
	private VideoView videoView = null;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// videoView is null before playBackMovie has run and after finishActivity, so the
			// check avoids resuming a view that is absent or released.
			if (this.videoView != null) {
				// 再生再開
				this.videoView.start();
			}
		}
	}

	@Override
	public void pause() {

		// 画面が消灯した場合のみ一時停止する
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// isScreenOn separates the display turning off from other pauses; with the screen still
		// on, for example when another activity covers this one, videoView.pause is not called
		// here.
		boolean isScreenOn = pm.isScreenOn();
		if (!isScreenOn && videoView != null) {
			this.videoView.pause();
		}
	}

	/* (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#getViewName()
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}

	/* (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#getBgmName()
	 */
	@Override
	protected String getBgmName() {
		return null;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#initActivity()
	 */
	@Override
	protected void initActivity() {

		// ムービーの再生
		this.playBackMovie();
	}

	/* (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#getLayoutId()
	 */
	@Override
	protected abstract int getLayoutId();

	/**
	 * タッチイベント 概要：無し
	 *
	 * @param view ：ビュー
	 * @param event ：　イベント
	 */
	@Override
	public void touchAction(View view, MotionEvent event) {
		// nothing to do...
	}

	/* (非 Javadoc)
	 *
	 * @see com.renralia.activity.AppKoiGame#finishActivity()
	 */
	@Override
	protected void finishActivity() {

		// VideoViewの解除
		ApiUtility.cleanupView(this.videoView);
		// The field is cleared after cleanup so the focus and pause handlers see null and skip the
		// released view.
		this.videoView = null;
		System.gc();
	}

	/**
	 * クリックイベント 概要：無し
	 *
	 * @param view ：ビュー
	 */
	@Override
	public void clickAction(View view) {
		// nothing to do...
	}

	/**
	 * ムービーの再生
	 */
	protected void playBackMovie() {

		// ログ
		ApiTraceLog.LogD(this.getApplicationContext(), "ムービー ：playBackMovie：START");

		// VideoViewの取得
		this.videoView = (VideoView) findViewById(R.id.titlevideoView1);

		// 再生中でなければ、VideoViewを表示状態にして動画を設定する
		if (!videoView.isPlaying()) {
			this.videoView.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer();
			sb.append("android.resource://");
			sb.append(this.getApplicationContext().getPackageName());
			sb.append("/");
			sb.append(R.raw.op_01);
			String filePathVideo = sb.toString();
			this.videoView.setVideoURI(Uri.parse(filePathVideo));
			this.videoView.requestFocus();

			// When the video file ready for playback.
			this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					// ムービー再生
					videoView.start();
					ApiTraceLog.LogD(getApplicationContext(), "OPMovie START");
				}
			});
		}

		// ムービー画面でタッチを検知した場合に飛ばす
		this.videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The flag is read on every ACTION_DOWN, so it reflects a save made by
						// onCompletion.
						boolean flg = ApiPreferences.loadInitMovieFlg(getApplicationContext());

						// 一度最後まで視聴済みの場合のみスキップできる
						if (flg) {
							videoView.stopPlayback();
							ApiTraceLog.LogD(getApplicationContext(), "OPMovie ONKEYDOWN");
							moveNextActivity();
						}
				}
				// Returning false leaves the event unconsumed, so the VideoView's own touch
				// handling still runs.
				return false;
			}
		});

		// OPムービーの終了の処理。最後まで見られたら。
		this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// Completion saves true before moving on, and that saved value is what later enables
			// the touch skip.
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// ログ
				ApiTraceLog.LogD(getApplicationContext(), "OPMovie END");

				// フラグ変更
				ApiPreferences.saveInitMovieFlg(getApplicationContext(), true);

				// 次へ
				moveNextActivity();
			}
		});

		// ログ
		ApiTraceLog.LogD(this.getApplicationContext(), "ムービー ：playBackMovie：END");
	}

	/**
	 * 次画面へ移動する
	 */
	protected void moveNextActivity() {

		// タイトル画面へ
		Intent intent = ViewEnum.TITLE.getIntent(getApplicationContext());
		this.startActivity(intent);
		// The movie screen finishes after opening the title, so back navigation does not replay
		// it.
		this.finish();
	}
}
