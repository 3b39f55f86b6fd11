/*
 * Robolectric tests of three separate features. The backup test copies favourites and a profile
 * out through MyBackupAgent's backup, then restores them into a fresh database twice: once with no
 * profile and once with a different profile already stored. The rating test counts launches and
 * moves the stored first-launch time back to reach the prompt. The ads test checks the keywords
 * that AdConst builds for the normal and PKU packages.
 */
package com.pelvinor.nutrient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import com.google.ads.AdView;
import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.mydiet.MyDietActivity;
import com.pelvinor.nutrient.backup.MyBackupAgent;
import com.pelvinor.nutrient.constants.AdConst;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.utils.AppRater;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackupRatingAdsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
	}

	private static ParcelFileDescriptor stateFile() throws Exception {
		// A temporary file gives the agent a state descriptor it can both read and write.
		File file = File.createTempFile("backup", ".state");
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
	}

	@Test
	public void backedUpFavouritesAndProfileAreRestoredWhereTheAppReadsThem() throws Exception {
		TestSupport.openDatabase();
		TestSupport.storeProfile(15);
		NutrientDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("update nut_data set favorite = 1 where _id in (9003, 11124)");

		MyBackupAgent agent = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
		BackupDataOutput output = BackupDataOutputFactory.newInstance();
		// A null old state makes this a first backup, so everything is written to output.
		agent.onBackup(null, output, stateFile());

		// Into a database with no profile, then into one that already holds the device's own.
		for (int ownTolerance : new int[] {0, 20}) {
			TestSupport.resetStatics();
			// Deleting the file makes openDatabase build a new database without the favourites or
			// profile set above.
			RuntimeEnvironment.getApplication().getDatabasePath("diet.db").delete();
			TestSupport.openDatabase();
			if (ownTolerance > 0) {
				TestSupport.storeProfile(ownTolerance);
			}
			BackupDataInputBuilder backup = BackupDataInputBuilder.newBuilder();
			// The entities captured during backup are replayed as the restore input.
			for (BackupDataEntity entity : shadowOf(output).getEntities()) {
				backup.addEntity(entity);
			}
			MyBackupAgent restoring = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
			restoring.onRestore(backup.build(), 1, stateFile());

			assertEquals(2, TestSupport.queryInt("select count(*) from nut_data where favorite = 1 and _id in (9003, 11124)"));
			// Exactly two favourites means the restore marked only the backed-up rows and no
			// others.
			assertEquals(2, TestSupport.queryInt("select count(*) from nut_data where favorite = 1"));
			// Clearing statics again makes ProfileDAO read the restored row from the database.
			TestSupport.resetStatics();
			Profile profile = ProfileDAO.getInstance(restoring, NutrientDatabaseHelper.getInstance(restoring)).getFirstRecord();
			// Tolerance 15 and weight 70 come from the backup, so in the round with tolerance 20
			// the restored profile replaces the device's own.
			assertEquals(Integer.valueOf(15), profile.pheTolerance);
			assertEquals(70d, profile.weight, 0);
		}
	}

	/** Creates the main screen, as a launch does; returns the rating prompt if one showed. */
	private static AlertDialog launch() {
		// Resetting first makes getLatestDialog report only a dialog created by this launch.
		ShadowDialog.reset();
		// Only create runs, which is enough for a dialog shown in onCreate.
		Robolectric.buildActivity(MyDietActivity.class).create();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	@Test
	public void ratingPromptShowsOnThirdLaunchThreeDaysOnAndNoStopsIt() {
		// The first three launches fall within three days of the recorded first launch, so no
		// prompt shows.
		assertNull(launch());
		assertNull(launch());
		assertNull(launch());

		SharedPreferences prefs = AppRater.getSharedPreferences(RuntimeEnvironment.getApplication());
		long threeDays = 3L * 24 * 60 * 60 * 1000;
		// Moving date_firstlaunch back three days means the fourth launch meets both the
		// launch-count and the elapsed-time conditions.
		prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - threeDays).commit();
		AlertDialog prompt = launch();
		assertEquals("Rate MyDiet", shadowOf(prompt).getTitle().toString());

		// Answering No is stored, so a later launch shows no prompt even though both conditions
		// still hold.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(launch());
	}

	@Test
	public void bannerRequestCarriesAppKeywordsAndPkuSetForPkuPackage() {
		MyDietActivity main = Robolectric.buildActivity(MyDietActivity.class).create().get();

		// The banner's request carries AdConst.keywords unchanged, and in the normal package that
		// list has no PKU entry.
		assertEquals(AdConst.keywords, ((AdView) main.findViewById(R.id.adv)).getLastRequest().getKeywords());
		assertFalse(AdConst.keywords.contains("PKU"));
		// pkuContext makes the same builder add PKU to the keywords.
		assertTrue(AdConst.createAdRequest(TestSupport.pkuContext(main), null).getKeywords().contains("PKU"));
	}
}
