package com.renralia.g.hatsu.en;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.renralia.activity.VLViewUnityNavigateActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's part. It launches ViewStart as the launcher does, follows each activity the
 * app starts, prints each screen and saves a PNG of it under target/screens. Where a screen waits for the
 * user it does what a first-time player does on the way to the TOP screen, or prints that it waits and stops.
 * Run it with: mvn test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	/** What the user does on a screen that waits for them. */
	private record Step(String screen, String what, Consumer<Activity> action) {
	}

	private final List<Step> steps = new ArrayList<>(List.of(
			new Step("ViewMovie", "watches the opening movie to its end",
					a -> shadowOf((VideoView) a.findViewById(R.id.titlevideoView1)).getOnCompletionListener().onCompletion(null)),
			new Step("ViewTitle", "taps the title", a -> click(a, R.id.titleBg)),
			new Step("ViewDL", "ticks the terms of use", a -> click(a, R.id.termsCheckBox)),
			new Step("ViewDL", "ticks the privacy policy", a -> click(a, R.id.privacyPolicyCheckBox)),
			new Step("ViewDL", "agrees", a -> click(a, R.id.imgButton_agreeButton)),
			new Step("ViewDL", "closes the agreement notice", a -> click(a, R.id.imgButton_ok)),
			new Step("ViewDL", "accepts the first download", a -> Host.answer(DialogInterface.BUTTON_POSITIVE)),
			new Step("ViewNameResist", "types a name and taps OK", a -> {
				((EditText) a.findViewById(R.id.editTextLastName)).setText("Reed");
				((EditText) a.findViewById(R.id.editTextFirstName)).setText("Kai");
				click(a, R.id.okButton);
			}),
			new Step("ViewTOPFirst", "taps the prologue", a -> click(a, R.id.buttonPrologueFirst)),
			// The Unity stand-in runs no game: the host plays the engine's part, which at the end of a
			// story opens VLViewUnityNavigateActivity with what the story returns.
			new Step("VLViewUnityActivity", "reads the prologue in Unity to its end", a -> a.startActivity(
					new Intent(a, VLViewUnityNavigateActivity.class).putExtra("put_extra_unity_data",
							"{\"clear_flag\":\"0\",\"return_view_id\":\"1\",\"next_season_id\":\"1\"}")))));

	@Test
	public void run() throws Exception {
		Host.device();
		Host.show(Host.launch(Host.launcher()));
		boolean reopened = false;
		while (true) {
			Intent next = Host.nextStarted();
			if (next != null) {
				if (next.getComponent() == null) {
					System.out.println("   opens outside the app: " + next.getAction() + " " + next.getData());
				} else {
					Host.show(Host.launch(next));
				}
				continue;
			}
			Activity activity = Host.front();
			if (activity == null) {
				if (reopened) {
					System.out.println("   the app has closed");
					return;
				}
				System.out.println("   the app has closed; the user opens it again");
				reopened = true;
				Host.show(Host.launch(Host.launcher()));
				continue;
			}
			Step step = stepFor(activity);
			if (step == null) {
				System.out.println("   waits for the user");
				return;
			}
			System.out.println("   the user " + step.what());
			step.action().accept(activity);
			Host.settle();
			if (Host.front() == activity && !Host.hasStarted()) {
				Host.show(activity);
			}
		}
	}

	private Step stepFor(Activity activity) {
		for (Step step : steps) {
			if (step.screen().equals(activity.getClass().getSimpleName())) {
				steps.remove(step);
				return step;
			}
		}
		return null;
	}

	/** Taps the view with the id, in the dialog that is open or else on the screen. */
	private static void click(Activity activity, int id) {
		Dialog dialog = Host.waitingDialog();
		View view = dialog != null && dialog.findViewById(id) != null ? dialog.findViewById(id) : activity.findViewById(id);
		if (view.isClickable() && view.isEnabled()) {
			view.performClick();
		} else {
			System.out.println("   nothing happens: the control is off");
		}
	}
}
