package com.renralia.g.hatsu.en;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.renralia.activity.implement.ViewDL;
import com.renralia.activity.implement.ViewMovie;
import com.renralia.activity.implement.ViewTitle;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiPreferences;
import com.renralia.function.FuncCheckProvide;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncTransfer;
import com.renralia.g.define.define;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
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

	/** The game server's base URL as the app builds it (define.URL_DOMAIN), and a still image the server's pages link. */
	public static final String SERVER = "http://hatsu.ggl.renralia-example.com/v3/ggl";
	public static final String STILL = "http://hatsu.ggl.renralia-example.com/v3/common/img/download/ggl/still01.png";

	private static final AtomicInteger tasksRunning = new AtomicInteger();
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static int screenNo;
	private static final AtomicInteger users = new AtomicInteger();

	private Host() {
	}

	/** A device with storage, external storage and media, and the game server up with no requests received yet. */
	public static void device() {
		GameServer.start();
		GameServer.requests.clear();
		stack.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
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

	/** What the start leaves for the later screens: the feature defaults and a new user id, which it returns. */
	public static String afterStart() {
		return afterStart(String.format("T%07d", users.incrementAndGet()));
	}

	private static String afterStart(String uid) {
		define.PREF_USERID = define.PREF_USERID_LIST[define.APK_CONSTRUCT_TYPE]; // as each screen's onCreate sets it
		FuncCheckProvide.exexute(RuntimeEnvironment.getApplication());
		ApiPreferences.saveAplUid(RuntimeEnvironment.getApplication(), uid);
		return uid;
	}

	/**
	 * The device as the start leaves it on the way to the TOP: feature defaults, a user id with its transfer
	 * ids, the first download done (the files of the stand-in's download list), names saved, the prologue read.
	 */
	public static void started() throws Exception {
		device();
		Context context = RuntimeEnvironment.getApplication();
		afterStart("U0000001");
		FuncTransfer.savePreferTxtUserTransferId(context, "U0000001", "M0000001", "S0000001");
		for (File file : new File("stubs/server/data/files/init").listFiles()) {
			ApiBitmapByte.saveFileData(context, file.getName(), Files.readAllBytes(file.toPath()));
			ApiPreferences.savedlDataVer(context, file.getName(), 1);
		}
		ApiPreferences.saveFirstDownloadFlag(context);
		FuncPreferences.saveAddFilenameExtension(context, true);
		ApiPreferences.savePlayLastName(context, "Reed");
		ApiPreferences.savePlayFirstName(context, "Kai");
		ApiPreferences.saveFirstActivateFlg(context, true);
		ApiPreferences.saveInitMovieFlg(context, true);
		ApiPreferences.saveTutorialFlg(context, true);
		ApiPreferences.saveUpdateDate(context, 1);
	}

	/**
	 * Opens the app from the launcher and goes on as the user does to the TOP: watches the opening movie
	 * to its end, taps the title and agrees to the terms. Returns the screen in front then.
	 */
	public static Activity top() throws Exception {
		launch(launcher());
		Intent next;
		while ((next = nextStarted()) != null) {
			Activity screen = launch(next);
			if (screen instanceof ViewMovie) {
				shadowOf((VideoView) screen.findViewById(R.id.titlevideoView1)).getOnCompletionListener().onCompletion(null);
				settle();
			} else if (screen instanceof ViewTitle) {
				tap(screen, R.id.titleBg);
			} else if (screen instanceof ViewDL && waitingDialog() != null) {
				for (int id : new int[] { R.id.termsCheckBox, R.id.privacyPolicyCheckBox, R.id.imgButton_agreeButton, R.id.imgButton_ok }) {
					waitingDialog().findViewById(id).performClick();
					settle();
				}
			}
		}
		return front();
	}

	/** The first request whose path ends with the name, waiting up to 10 s for it, or null. */
	public static GameServer.Request request(String name) {
		return request(name, "");
	}

	/**
	 * The first request the server has received (or receives within 10 s) whose path ends with the name and
	 * whose body holds the part, or null.
	 */
	public static GameServer.Request request(String name, String part) {
		long end = System.currentTimeMillis() + 10000;
		do {
			for (GameServer.Request request : GameServer.requests) {
				if (request.path().endsWith(name) && request.body().contains(part)) {
					return request;
				}
			}
			sleep(20);
		} while (System.currentTimeMillis() < end);
		return null;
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
			// An IntentService handles its intents on its own looper: wait until it has.
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper.getThread().getName().startsWith("IntentService[") && looper.getThread().isAlive()) {
					shadowOf(looper).idle();
				}
			}
		}
	}

	/** Taps the view with the id on the screen, and settles. */
	public static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Plays the web's part for a WebView of the screen: the URL it was given has loaded. Returns that URL. */
	public static String pageLoaded(Activity activity, int webViewId) {
		WebView webView = activity.findViewById(webViewId);
		String url = shadowOf(webView).getLastLoadedUrl();
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		settle();
		return url;
	}

	/** The dialog that waits for the user (not a progress indicator), or null. */
	public static Dialog waitingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the alert dialog that waits for the user, and settles. */
	public static void answer(int button) {
		((AlertDialog) waitingDialog()).getButton(button).performClick();
		settle();
	}

	/** Follows a link of the page in the web view: its client decides what happens, as on a device; then settles. */
	public static void follow(WebView web, String url) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		settle();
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
