/*
 * Covers the report and sharing screens. The first test stores a profile and three records over
 * two days, sets the report's date range, builds the PDF and reads back both the share intent and
 * the document's text with iText. The second test drives the share screen's three actions: sharing
 * a link, rating through the store and mailing a problem report.
 */
package com.pelvinor.nutrient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.DatePicker;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.pelvinor.nutrient.utils.AppRater;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportShareTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
	}

	@Test
	public void reportHoldsDailyTablesAndAveragesAgainstRdiAndIsShared() throws Exception {
		TestSupport.openDatabase();
		TestSupport.storeProfile(0);
		LocalDate today = LocalDate.now();
		LocalDate yesterday = today.minusDays(1);
		TestSupport.addRecord(1077, 1, today, 244);
		TestSupport.addRecord(9040, 1, today, 118);
		TestSupport.addRecord(20044, 3, yesterday, 185);

		EmailReportActivity activity = Robolectric.buildActivity(EmailReportActivity.class).setup().get();
		((DatePicker) activity.findViewById(R.id.startDate)).updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
		((DatePicker) activity.findViewById(R.id.endDate)).updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
		// The view argument is not used by the report, so null stands for the clicked button. The
		// report is built off the main thread, so the test waits until a chooser has been started.
		activity.generateReport(null);
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		// The started intent is a chooser, and the send intent it wraps is read from EXTRA_INTENT.
		Intent share = (Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("application/pdf", share.getType());
		Uri pdf = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(activity.isFinishing());
		// A private file, which the receiving app reads through the granted content URI.
		assertEquals("content", pdf.getScheme());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// The PDF is read back through the content resolver from the shared URI, page by page;
		// PdfReader pages are numbered from 1.
		PdfReader reader = new PdfReader(activity.getContentResolver().openInputStream(pdf));
		StringBuilder text = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
		}
		String report = text.toString();
		// LocalDate.toString gives the ISO form, so the report must print each day's date in that
		// form.
		assertTrue(report, report.contains(yesterday.toString()) && report.contains(today.toString()));
		assertTrue(report, report.contains("Rice, white, long-grain, regular, raw, enriched"));
		assertTrue(report, report.contains("Milk, whole, 3.25% milkfat") && report.contains("Bananas, raw"));
		assertTrue(report, report.contains("Total"));
		// Rice alone on the first day: 7.13 g protein per 100 g of its 185 g.
		assertTrue(report, report.contains("13.2"));
		assertTrue(report, report.contains("RDI *") && report.contains("Average"));
		// Vitamin D: (244 g of milk at 1.3 µg per 100 g) over two days, against an RDI of 15 µg.
		assertTrue(report, report.contains("** 1.6"));
	}

	@Test
	public void shareOffersLinkRateOpensStoreAndReportMailsAProblem() {
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();

		activity.shareLink(null);
		Intent link = (Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = link.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("MyDiet") && text.contains("details?id=com.pelvinor.mydiet"));

		activity.rateApp(null);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.pelvinor.mydiet", store.getDataString());
		// Opening the store also sets dontshowagain in the rating preferences, so the rating
		// prompt is not offered again.
		assertTrue(AppRater.getSharedPreferences(activity).getBoolean("dontshowagain", false));
		// Without a store app the rate button says so.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.rateApp(null);
		assertEquals("No app store is installed.", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		activity.reportProblem(null);
		Intent mail = (Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
	}
}
