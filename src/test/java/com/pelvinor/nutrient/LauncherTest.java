/*
 * Checks the launcher activity on a fresh install with no database: it shows its ad view and a
 * dialog offering the download. The dialog's message is one of two strings, the online or the
 * offline wording, so either is accepted. Pressing the negative button must finish the activity.
 */
package com.pelvinor.nutrient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.pelvinor.mydiet.MyDietActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Before
	public void setUp() throws Exception {
		// No database is installed in setUp, which is the state this test needs.
		TestSupport.resetStatics();
	}

	@Test
	public void withoutDatabaseOffersDownloadAndNoFinishes() {
		ActivityController<MyDietActivity> controller = Robolectric.buildActivity(MyDietActivity.class).setup();
		MyDietActivity activity = controller.get();

		assertNotNull(activity.findViewById(R.id.adv));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message.equals(activity.getString(R.string.message_download_online))
				|| message.equals(activity.getString(R.string.message_download_offline)));

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dismissal may post its work to the main looper, so the looper is run until idle
		// before finishing is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
