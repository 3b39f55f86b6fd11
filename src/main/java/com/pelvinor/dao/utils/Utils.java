/*
 * Shared static helpers used across the app: they check the package name, build locale-suffixed
 * column names, show toasts from any thread, format clock times and decimals, convert protein and
 * gram amounts, and build a spinner of half-unit steps with a matching index function. The spinner
 * adapter and indexOfItemInSpinner form a pair: the index formula only holds while the adapter's
 * list keeps its current order and step. highlightText colours in red the matched words of a
 * search string. No state is kept between calls.
 */
package com.pelvinor.dao.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * The match is case-sensitive and may fall anywhere in the package name.
     */
    public static boolean isPKUApplication(Context ctx) {
        return ctx.getPackageName().contains("pku");
    }

    /**
     * Appends the default locale's language code, so "name" with a German default locale gives
     * "name_de".
     */
    public static String getLocalizedColName(String col) {
        return col + "_" + Locale.getDefault().getLanguage();
    }

    /**
     * Gives the same suffix without a column, so getLocalizedColName(c) equals c +
     * getCurrentLocale().
     */
    public static String getCurrentLocale() {
        return "_" + Locale.getDefault().getLanguage();
    }

    public static void shortToast(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    public static void longToast(Context context, String message) {
        toast(context, message, Toast.LENGTH_LONG);
    }

    private static void toast(final Context context, final String message, final int duration) {
        // Loaders report their errors from a background thread; a toast is shown on the main one.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted runnable calls toast again on the main thread, which then takes the show
            // branch below.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    toast(context, message, duration);
                }
            });
            return;
        }
        Toast popup = Toast.makeText(context, message, duration);
        popup.setGravity(Gravity.CENTER, 0, 0);
        popup.show();
    }

    public static String getTime() {
        Calendar cal = Calendar.getInstance();
        // Uses a 24-hour pattern, so 2:05 PM gives "14:05". A new formatter is built on each call,
        // so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(cal.getTime());
    }

    public static Long getTimeAsLong() {
        Calendar cal = Calendar.getInstance();
        return cal.getTime().getTime();
    }

    public static Integer getMonthAsInt() {
        // Calendar.MONTH counts from zero, so adding 1 gives 1 for January through 12 for
        // December.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static String getTime(long milisec) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milisec);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        return sdf.format(cal.getTime());
    }

    public static String formatDouble1(Double dbl) {
        // "#.#" keeps at most one decimal and drops a trailing zero, so 2.46 gives "2.5" and 3.0
        // gives "3". The decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(dbl);
    }

    public static String formatDouble2(Double dbl) {
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(dbl);
    }

    public static String formatDouble3(Double dbl) {
        DecimalFormat df = new DecimalFormat("#.###");
        return df.format(dbl);
    }

    /**
     * Convert unit in gram to miligram units
     *
     * @return miligrams
     */
    public static int gramToMiligram(Double gram) {
        // The cast truncates toward zero, so 0.0007 g gives 0 mg. A null argument fails when it is
        // unboxed.
        return (int) (gram * 1000);
    }

    /**
     * Converts protein to phenylalanine using formula: 1 unit of protein = 50
     * mg phe
     */
    public static double protToPheConverter(Double protein) {
        // Gives the result in thousandths of the mg figure: protein 2.0 gives 100 mg, divided by
        // 1000 gives 0.1.
        return (protein * 50) / 1000;
    }

    /**
     * Convert protein to phenylalanine in mg (where 1 unit of protein = 50 mg
     * of phe)
     */
    public static int returnPhe(Double protein) {
        // Protein 2.5 gives 125 mg. The cast drops any fraction.
        return (int) (protein * 50);
    }

    /**
     * Create a spinner adapter with the values in ascending order:
     * <p/>
     * 0.5 <br/> 1 <br/> 1.5 <br/> 2 <br/> 2.5 <br/> 3 <br/> ... 10
     */
    public static SpinnerAdapter getUnitsSpinnerAdapter(Context context) {
        List<Double> numberOfItems = new ArrayList<Double>();
        // Each pass adds i - 0.5 and then i, so ten passes give twenty values from 0.5 to 10.0 in
        // ascending order.
        for (int i = 1; i < 11; i++) {
            numberOfItems.add(i - 0.5);
            numberOfItems.add((double) i);
        }

        ArrayAdapter<Double> adapter = new ArrayAdapter<Double>(context,
                android.R.layout.simple_spinner_item, numberOfItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;
    }

    /**
     * Return an index of an item in a collection rendered by {@link
     * Utils#getUnitsSpinnerAdapter(Context)} method.
     */
    public static int indexOfItemInSpinner(Double item) {
        // Inverts the list order built above: value v sits at index 2v - 1, so 0.5 maps to 0 and
        // 3.0 maps to 5.
        return  (int) ((2 * item) - 1);
    }

    public static SpannableString highlightText(String text,
                                                String highlightTxt) {
        SpannableString spannableString = new SpannableString(text);
        if (text != null && text.length() != 0 && highlightTxt != null
                && highlightTxt.length() != 0) {

            // Commas count as word separators. Both strings are lowercased, so the match ignores
            // case.
            String s = highlightTxt.replaceAll(",", " ").toLowerCase();
            String descLower = text.toLowerCase();

            // Splitting on single spaces makes an empty token between two spaces in a row.
            // indexOf("") returns 0 for it, which gives a zero-length span at the start.
            String[] tokens = s.split(" ");
            for (int i = 0; i < tokens.length; i++) {
                // Only the first occurrence of each token in the text is coloured.
                int start = descLower.indexOf(tokens[i]);

                if (start >= 0) {
                    int end = start + tokens[i].length();
                    spannableString.setSpan(new ForegroundColorSpan(Color.RED), start, end, 0);
                }
            }
        }
        return spannableString;

    }

}
