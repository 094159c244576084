package com.renralia.g.hatsu.en;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import com.renralia.v2view.MainView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The surface a device gives the V2 player's MainView (a SurfaceView the app's own thread draws on): once the view
 * is laid out in its window, the surface is created (a bitmap of the view's size) and the holder's callbacks hear
 * surfaceCreated and surfaceChanged; lockCanvas hands out a canvas on it to one thread at a time, and
 * unlockCanvasAndPost posts the frame. Robolectric's SurfaceView has no surface (its lockCanvas gives null). The
 * methods override ShadowSurfaceView's, which Robolectric calls for SurfaceView.getHolder and onAttachedToWindow.
 * Registered in robolectric.properties, so every test runs on the same configuration.
 */
@Implements(MainView.class)
public class PlayerSurface extends ShadowSurfaceView {

	/** The threads that have drawn on a player's surface. */
	private static final Set<Thread> drawers = ConcurrentHashMap.newKeySet();

	@RealObject
	private SurfaceView view;

	private final Holder holder = new Holder();

	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	protected void onAttachedToWindow() {
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (view.getWidth() > 0 && view.getHeight() > 0) {
					view.getViewTreeObserver().removeOnPreDrawListener(this);
					holder.create(view.getWidth(), view.getHeight());
				}
				return true;
			}
		});
	}

	/** The frames posted so far on the surface of this view. */
	public int frames() {
		return holder.frames;
	}

	/**
	 * Waits until the threads that drew on a player's surface have ended, and tells which did not. MainView's frame
	 * waits on System.currentTimeMillis, which in MainView (instrumented for this shadow) is the looper's clock, so
	 * the clock goes on meanwhile.
	 */
	static List<Thread> awaitDrawersEnded() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		List<Thread> left = new ArrayList<>();
		for (Thread drawer : drawers) {
			while (drawer.isAlive() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				drawer.join(5);
			}
			if (drawer.isAlive()) {
				left.add(drawer);
			}
		}
		drawers.clear();
		return left;
	}

	private static final class Holder implements SurfaceHolder {
		private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
		private final ReentrantLock lock = new ReentrantLock();
		private volatile Bitmap bitmap;
		private volatile int frames;

		void create(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for (Callback callback : callbacks) {
				callback.surfaceCreated(this);
			}
			for (Callback callback : callbacks) {
				callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
			}
		}

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			drawers.add(Thread.currentThread());
			lock.lock();
			if (bitmap != null) {
				return new Canvas(bitmap);
			}
			// no surface yet: as a device does, give nothing and let the caller try again a little later
			lock.unlock();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return null;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
			lock.unlock();
		}

		@Override
		public Rect getSurfaceFrame() {
			return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
