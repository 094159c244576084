package com.renralia.g.hatsu.en;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import standin.GameServer;

/**
 * The device and the system around the app under Robolectric: it starts the game-server stand-in, gives
 * the device storage and media, launches activities and services as the system does, runs the main looper
 * and the app's background tasks until the app waits, and shows what is on the screen.
 */
public final class Host {

	private static final AtomicInteger tasksRunning = new AtomicInteger();
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static int screenNo;

	private Host() {
	}

	/** A device with storage, external storage and media, and the game server up. */
	public static void device() {
		GameServer.start();
		stack.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasksRunning.incrementAndGet();
			pool.execute(() -> {
				try {
					task.run();
				} finally {
					tasksRunning.decrementAndGet();
				}
			});
		});
	}

	/** The launcher's intent for the app. */
	public static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), ViewStart.class.getName());
	}

	/** Starts the activity the intent names, puts the one in front into the background, and settles. */
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> front = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (front != null) {
			front.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controller.windowFocusChanged(true);
		if (front != null) {
			front.windowFocusChanged(false);
			front.stop();
			if (front.get().isFinishing()) {
				front.destroy();
				stack.remove(front);
			}
		}
		stack.add(controller);
		settle();
		return controller.get();
	}

	/** The activity in front, after finished ones have gone and the one below has come back. */
	public static Activity front() {
		while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
			ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
			gone.pause().stop().destroy();
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
				settle();
			}
		}
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Whether the app asked to start an activity that has not been launched yet. */
	public static boolean hasStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	/** Runs the main looper, started services and the background tasks until the app waits. */
	public static void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			looper.idleFor(Duration.ofMillis(20));
			runStartedServices();
			if (hasStarted() || (tasksRunning.get() == 0 && idleAgain(looper)) || waitingDialog() != null) {
				return;
			}
			sleep(20);
		}
	}

	private static boolean idleAgain(ShadowLooper looper) {
		looper.idle();
		return tasksRunning.get() == 0;
	}

	private static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The dialog that waits for the user (not a progress indicator), or null. */
	public static Dialog waitingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
	}

	/** The visible texts under a view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Prints the screen (class, texts, dialog) and saves a PNG of it under target/screens. */
	public static void show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View screen = activity.getWindow().getDecorView();
		Dialog dialog = waitingDialog();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		System.out.println("   texts:  " + texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialog != null) {
			View dialogView = dialog.getWindow().getDecorView();
			System.out.println("   dialog: " + texts(dialogView));
			canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d_%s.png", ++screenNo, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screen: " + file);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
