package com.renralia.g.hatsu.en;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.renralia.activity.VLViewV2PlayActivity;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiPreferences;
import com.renralia.function.FuncPreferences;
import com.renralia.v2api.ApiPackageMgr;
import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2view.MainView;
import com.renralia.v2view.ViewGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import standin.GameServer;

/**
 * The user at the V2 player (VLViewV2PlayActivity): its screen is the MainView, drawn by the app's own thread on
 * the surface PlayerSurface gives it. The waits here run the main looper and count the frames the app posts,
 * so a tap is taken by the frame after it, whatever the machine's speed.
 */
public final class Player {

	private static final long TIMEOUT_MILLIS = 60000;

	private Player() {
	}

	/**
	 * A player as the start, the first download and the name registration leave the device: a user id, the sounds
	 * (saved as the first download saves them) and a name.
	 */
	public static void registered() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		FuncPreferences.saveAplUidList(context, new String[] {"U0000001", "U0000001", "U0000001"});
		for (String sound : new String[] {"bgm01.ogg", "se_01.ogg", "se_02.ogg", "se_03.ogg"}) {
			Path file = Paths.get(System.getProperty(GameServer.DATA_DIR_PROPERTY, "stubs/server/data"), "files", "init", sound);
			ApiBitmapByte.saveFileData(context, sound, Files.readAllBytes(file));
		}
		ApiPreferences.savePlayLastName(context, "Reed");
		ApiPreferences.savePlayFirstName(context, "Kai");
	}

	/**
	 * Ends the player as the end of the app's process does: its drawing threads stop (the flag its pause() clears)
	 * and are waited for, so that they draw nothing after the test. Fails if one does not end (it would hold the
	 * surface for good).
	 */
	public static void close() throws InterruptedException {
		MainView.thread = false;
		List<Thread> left = PlayerSurface.awaitDrawersEnded();
		assertTrue("the player's drawing threads did not end: " + left, left.isEmpty());
	}

	/**
	 * The device of a test of the player: before it, Host.device() with a registered player and the server's
	 * record of requests cleared; after it, the player closed.
	 */
	public static TestRule onDevice() {
		return new ExternalResource() {
			@Override
			protected void before() throws IOException {
				Host.device();
				registered();
				GameServer.requests.clear();
			}

			@Override
			protected void after() {
				try {
					close();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	/** The intent ViewEnum.UNITY builds once FuncV2Player has chosen the V2 player, with the extras its callers put. */
	public static Intent intent(int gstoryTypeId, int scenarioId) {
		return new Intent(RuntimeEnvironment.getApplication(), VLViewV2PlayActivity.class)
				.putExtra("put_extra_gstory_type_id", gstoryTypeId).putExtra("put_extra_scenario_id", scenarioId);
	}

	/** The player's screen. */
	public static MainView view() {
		return ApiPackageMgr.getMainView();
	}

	/** The line on the screen. */
	public static String line() {
		return ApiScriptGameData.current_scenario_text;
	}

	/** Waits, running the main looper, until the condition holds; fails after a minute. */
	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("the player never reached: " + what);
			}
			Host.settle();
			sleep();
		}
	}

	/** Waits until the player has shown the line (the story is on screen and takes taps). */
	public static void shows(String line) {
		until("the line \"" + line + "\"", () -> ApiScriptGameData.isPlayFlag && view() != null
				&& view().getNextGameMode() == 5 && line.equals(line()));
	}

	/** Waits until the screen has posted n more frames. */
	public static void frames(int n) {
		PlayerSurface surface = Shadow.extract(view());
		int target = surface.frames() + n;
		until(n + " frames", () -> surface.frames() >= target);
	}

	/** Taps the middle of the screen and lets the frames after it take the tap. */
	public static void tap() {
		MainView view = view();
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
		frames(3);
	}

	/** Taps until the line is on the screen (a tap shows the rest of a line, the next one goes on). */
	public static void tapUntil(String line) {
		for (int i = 0; i < 40 && !line.equals(line()); i++) {
			tap();
		}
		shows(line);
	}

	/** Taps until the choices show, waits for them to slide in, taps the k-th (0-based) and waits for its scene. */
	public static void choose(int k) {
		for (int i = 0; i < 40 && !ViewGame.isGameStatus(256); i++) {
			tap();
		}
		until("the choices", () -> ViewGame.isGameStatus(256) && ApiScriptGameData.noSelect);
		MainView view = view();
		float x = view.gra.dispbscx + ApiScriptGameData.selectXPos + ApiScriptGameData.selectBmpX / 2f;
		float y = view.gra.dispbscy + ApiScriptGameData.selectYPos
				+ k * (ApiScriptGameData.selectBmpY + ApiScriptGameData.selectYSpace) + ApiScriptGameData.selectBmpY / 2f;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		until("the chosen scene", () -> !ViewGame.isGameStatus(256));
	}

	/** Touches the screen at a point of the player's drawing (taken from the drawing's offset, as the player does). */
	public static void touch(int x, int y) {
		MainView view = view();
		touch(view, MotionEvent.ACTION_DOWN, view.gra.dispbscx + x, view.gra.dispbscy + y);
		touch(view, MotionEvent.ACTION_UP, view.gra.dispbscx + x, view.gra.dispbscy + y);
		frames(3);
	}

	private static void touch(MainView view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void sleep() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
