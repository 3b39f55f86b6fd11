/*
 * Starts the app as a new user against the local download server and prints what each screen
 * shows, saving screenshots as it goes. It answers the launcher's download offer with the positive
 * button, picks the first item of the list dialog that follows, waits for the next screen to be
 * started and then builds that settings activity from the started intent. Native graphics mode
 * makes draw render real pixels into the PNG files.
 */
package com.pelvinor.nutrient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvinor.mydiet.MyDietActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: launches the launcher activity as a new user, with the stand-in
 * download server of stubs/ running, prints what each screen shows and saves screenshots to
 * target/. Not a test of its own: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.resetStatics();
		// The server runs in its own process and is destroyed in the finally block, so it does not
		// outlive a failing run.
		Process server = TestSupport.startFoodServer();
		try {
			MyDietActivity main = Robolectric.buildActivity(MyDietActivity.class).setup().get();
			show("Main screen", main, "target/screen-main.png");
			AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			System.out.println("Dialog: " + shadowOf(offer).getMessage());

			System.out.println("-> Yes, English");
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The list dialog appears only after the first click's work has run, so the wait polls
			// until the latest dialog has items.
			TestSupport.waitFor(() -> shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems() != null);
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
			TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

			Intent next = shadowOf(main).getNextStartedActivity();
			Activity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
			show("Opened " + next.getComponent().getShortClassName(), settings, "target/screen-settings.png");
		} finally {
			server.destroy();
		}
	}

	private static void show(String title, Activity activity, String png) throws Exception {
		System.out.println("== " + title + " ==");
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, so the activity must have been set up
		// and laid out before show is called.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped together with its whole subtree, so only text a
		// user could see is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
