/*
 * Shows one food's nutrient table with each amount and its percentage of the recommended daily
 * intake (RDI). Table rows come from the string array "nutrition_info_view". Bean parses each
 * entry into a group header or a nutrient row, and nutrient rows are tagged by column name so
 * later passes find their text views with findViewWithTag. Two loaders run separately: the food
 * loader fills values and the RDI loader fills rdi. Each then calls calculateRDIPercentage, which
 * writes percentages only once both maps hold data, so either finishing order works. The food
 * group code decides whether the Edit menu item is shown.
 */
package com.pelvinor.nutrient.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvinor.dao.DailyHistoryDAO;
import com.pelvinor.dao.DatabaseHelper;
import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.beans.FoodGroup;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.AddFoodActivity;
import com.pelvinor.nutrient.R;
import com.pelvinor.nutrient.dao.NutrientDatabaseHelper;
import com.pelvinor.nutrient.loaders.CustomCursorLoader;
import com.pelvinor.nutrient.loaders.FoodNutritionInfoLoader;
import com.pelvinor.nutrient.loaders.LoaderID;

import java.util.HashMap;
import java.util.Map;

public class NutritionInfoFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * First profile record; it stays null if reading fails, and it feeds the RDI query and the
     * energy and phenylalanine fallbacks.
     */
    private Profile profile;

    /**
     * Set when the food's group code is above FoodGroup.LAST_USDA_FOOD_GROUP_ID and read by
     * onCreateOptionsMenu.
     */
    private boolean isMyGroup = false;

    /**
     * Entries in display order; every pass re-parses them with Bean.
     */
    private String[] viewColumns;

    /**
     * Nutrient amounts keyed by column, with null for a missing amount. The rdi map below uses the
     * same keys, and there 0 means no RDI is known.
     */
    private Map<String, Double> values = new HashMap<String, Double>();
    private Map<String, Double> rdi = new HashMap<String, Double>();

    /**
     * Puts the title into the caller's own bundle and uses that bundle as the arguments. The same
     * arguments reach both loaders and supply "food_id" for Edit.
     */
    public static NutritionInfoFragment newInstance(String title, Bundle bundle) {
        NutritionInfoFragment pageFragment = new NutritionInfoFragment();
        bundle.putString("title", title);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // get profile
        DatabaseHelper helper = NutrientDatabaseHelper.getInstance(getSherlockActivity());
        ProfileDAO profileDAO = ProfileDAO.getInstance(getSherlockActivity(), helper);
        // A failure is only logged, leaving profile null.
        try {
            profile = profileDAO.getFirstRecord();
        } catch (Exception e) {
            Log.d("onCreateView", "Exception while getting profile.", e);
        }

        View v = inflater.inflate(R.layout.food_detail_view_nutrition_info, container, false);

        // get the array of the columns which we will show in basic info
        // section
        int resId = getResources().getIdentifier("nutrition_info_view", "array", getSherlockActivity().getPackageName());
        viewColumns = getResources().getStringArray(resId);

        // and add new objects to the page
        TableLayout tableLayout = (TableLayout) v.findViewById(R.id.nutritionTable);
        // Rows are added in array order, so headers sit above the nutrients listed after them.
        for (String item : viewColumns) {
            View row = addNutritionInfoLine(inflater, item);
            if (row != null) {
                tableLayout.addView(row);
            }
        }

        // Both loaders get the same fragment arguments, and neither waits for the other.
        getLoaderManager().initLoader(LoaderID.FOOD_NUTRITION_INFO_LOADER_ID, getArguments(), this);
        getLoaderManager().initLoader(LoaderID.RDI_LOADER_ID, getArguments(), this);

        return v;
    }

    /**
     * Entries split on "|": three parts give column, caption and unit; a fourth part adds
     * rdiColumn. Any other count treats the whole entry as the name of a string resource used as a
     * group header. Example: "Energy|c|u" gives column Energy, caption from string c and unit from
     * string u; "Energy|c|u|r" also sets rdiColumn to r.
     */
    public class Bean {

        public String column, caption, unit, rdiColumn, group;

        public Bean(String item) {
            // split takes a regular expression, so the pipe must be escaped.
            String[] parts = item.split("\\|");
            if (parts.length == 3) {
                column = parts[0];
                caption = (String) getResources().getText(getResources().getIdentifier(parts[1], "string", getSherlockActivity().getPackageName()));
                unit = (String) getResources().getText(getResources().getIdentifier(parts[2], "string", getSherlockActivity().getPackageName()));
            } else if (parts.length == 4) {
                column = parts[0];
                caption = (String) getResources().getText(getResources().getIdentifier(parts[1], "string", getSherlockActivity().getPackageName()));
                unit = (String) getResources().getText(getResources().getIdentifier(parts[2], "string", getSherlockActivity().getPackageName()));
                rdiColumn = parts[3];
            } else {
                group = (String) getResources().getText(getResources().getIdentifier(item, "string", getSherlockActivity().getPackageName()));
            }
        }

        public boolean isGroup() {
            return group != null && !"".equals(group);
        }

        public boolean isEnergyColumn() {
            return column != null && "Energy".equals(column);
        }

        public boolean isPhenylalanineColumn() {
            return column != null && "Phenylalanine".equals(column);
        }
    }

    /**
     * Clears values, then reads the first row: group code, long description and one amount per
     * nutrient. A null Phenylalanine is estimated as Protein × 50 when a Protein column exists, so
     * Protein 10 gives 500; any other null becomes null and shows "-". Percentages are then
     * recomputed.
     */
    private void setFoodDetailsCursor(Cursor c) {
        values.clear();

        if (c.moveToFirst()) {
            // custom groups have codes above the last USDA group
            int colIndex = c.getColumnIndex("FdGrp_Cd");
            // Such codes mark a custom group. The options menu is rebuilt so Edit becomes
            // visible.
            if (c.getInt(colIndex) > FoodGroup.LAST_USDA_FOOD_GROUP_ID) {
                Log.d(getClass().getSimpleName(), "This is custom group, setting isMyGroup=true");
                isMyGroup = true;
                getSherlockActivity().invalidateOptionsMenu();
            } else {
                isMyGroup = false;
                Log.d(getClass().getSimpleName(), "This is not custom group, setting isMyGroup=false");
            }

            // set long desc
            colIndex = c.getColumnIndex("Long_Desc");
            String longDesc = c.getString(colIndex);
            TextView ldTextView = ((TextView) getView().findViewById(R.id.long_desc));
            ldTextView.setText(longDesc);

            // set values
            Double value;
            for (String item : viewColumns) {
                Bean b = new Bean(item);
                if (!b.isGroup()) {
                    colIndex = c.getColumnIndex(b.column);
                    // The amount is read before the null check; for a null column the read result
                    // is replaced or kept by the branch below.
                    value = c.getDouble(colIndex);
                    if (c.isNull(colIndex)) {
                        if (b.isPhenylalanineColumn()) {
                            int proteinColIndex = c.getColumnIndex("Protein");
                            // Without a Protein column, the value read above is kept.
                            if (proteinColIndex != -1) {
                                Double proteinValue = c.getDouble(proteinColIndex);
                                value = proteinValue * 50;
                            }
                        } else {
                            value = null;
                        }
                    }
                    values.put(b.column, value);

                    // Finds the view tagged by addNutritionInfoLine for this column.
                    TextView totalValue = (TextView) getView().findViewWithTag(b.column + "_value");
                    if (value != null) {
                        totalValue.setText(Utils.formatDouble2(value) + " " + b.unit);
                    } else {
                        totalValue.setText("-");
                    }
                }
            }

            calculateRDIPercentage();
        }
    }

    /**
     * Accepts a null cursor, which the RDI loader returns on failure; rdi then stays empty and no
     * percentages are written. Each nutrient's RDI column is rdiColumn if given, else the
     * lower-cased column, else the exact column name. Example: "Protein" with no rdiColumn tries
     * "protein", then "Protein". If neither exists, the fallbacks below apply.
     */
    private void setRDICursor(Cursor c) {
        rdi.clear();

        if (c != null && c.moveToFirst()) {
            // set rdi
            int rdiColIndex;
            Double rdiVal;
            for (String item : viewColumns) {
                Bean b = new Bean(item);
                if (!b.isGroup()) {
                    String columnName;
                    if (b.rdiColumn != null) {
                        columnName = b.rdiColumn;
                    } else {
                        columnName = b.column.toLowerCase();
                    }
                    rdiColIndex = c.getColumnIndex(columnName);
                    if (rdiColIndex < 0) {
                        columnName = b.column;
                        rdiColIndex = c.getColumnIndex(columnName);
                    }

                    // 0 stands for no known RDI; calculateRDIPercentage shows it as "-".
                    rdiVal = 0d;
                    if (rdiColIndex >= 0) {
                        // rdi from the database
                        rdiVal = c.getDouble(rdiColIndex);
                    } else if (b.isEnergyColumn() && profile != null) {
                        // rdi defined in profile
                        rdiVal = profile.getCaloriesNeeds().doubleValue();
                    } else if (profile != null && Utils.isPKUApplication(getActivity())) {
                        if (b.isPhenylalanineColumn()) {
                            rdiVal = profile.getPhenylalanineMg().doubleValue();
                        }
                    }
                    rdi.put(b.column, rdiVal);
                }
            }

            calculateRDIPercentage();
        }
    }

    /**
     * Runs after each loader finishes and writes nothing until both maps have entries. The
     * percentage is val × 100 / rdiVal: an amount of 25 with an RDI of 50 gives 50, formatted by
     * Utils.formatDouble1 and followed by "%". A zero or missing amount shows "0%", and a zero or
     * missing RDI shows "-".
     */
    private void calculateRDIPercentage() {
        // we have enough information to calculate % of rdi
        if (rdi != null && !rdi.isEmpty() && values != null && !values.isEmpty()) {
            Log.d("NutritionInfoFragment", "Calculating RDI %");
            // set rdi
            for (String item : viewColumns) {
                Bean b = new Bean(item);
                if (!b.isGroup()) {
                    Log.d("NutritionInfoFragment", "RDI for " + b.column);
                    Double rdiVal = rdi.get(b.column);
                    Double val = values.get(b.column);

                    TextView rdiValue = (TextView) getView().findViewWithTag(b.column + "_rdi");
                    if (rdiVal != null && rdiVal != 0) {
                        if (val != null && val != 0) {
                            rdiValue.setText(Utils.formatDouble1(val * 100 / rdiVal) + "%");
                        } else {
                            rdiValue.setText("0%");
                        }
                    } else {
                        rdiValue.setText("-");
                    }
                }
            }
        }
    }

    /**
     * Inflates a header row for group entries; otherwise a nutrient row whose caption, value and
     * RDI views are tagged column + "_caption", "_value" and "_rdi" for the later passes.
     */
    private View addNutritionInfoLine(LayoutInflater inflater, String item) {
        Bean b = new Bean(item);

        View tableRow;
        if (b.isGroup()) {
            tableRow = inflater.inflate(R.layout.food_detail_view_nutrition_info_group, null);

            TextView caption = (TextView) tableRow.findViewById(R.id.group);
            caption.setText(b.group);
        } else {
            tableRow = inflater.inflate(R.layout.food_detail_view_nutrition_info_row, null);

            // set caption
            TextView caption = (TextView) tableRow.findViewById(R.id.nutrientCaption);
            caption.setTag(b.column + "_caption");
            caption.setText(b.caption);

            // set value tag
            TextView totalValue = (TextView) tableRow.findViewById(R.id.nutrientValue);
            totalValue.setTag(b.column + "_value");

            // set rdi tag
            TextView rdiValue = (TextView) tableRow.findViewById(R.id.rdiValue);
            rdiValue.setTag(b.column + "_rdi");
        }

        return tableRow;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
        case LoaderID.FOOD_NUTRITION_INFO_LOADER_ID:
            Log.d("NutritionInfoFragment", "Loading Nutrition Info, Loader ID: " + id);
            loader = new FoodNutritionInfoLoader(getActivity(), args, id);
            break;
        case LoaderID.RDI_LOADER_ID:
            // Queries the RDI for the current profile; on an exception it logs, shows the message
            // as a toast and returns null, which setRDICursor accepts.
            loader = new CustomCursorLoader(getActivity(), id) {

                @Override
                public Cursor queryData() {
                    Cursor c = null;
                    Log.d("NutritionInfoFragment", "Loading RDI");
                    DailyHistoryDAO dao = new DailyHistoryDAO(getActivity(), NutrientDatabaseHelper.getInstance(getActivity()));
                    try {
                        c = dao.rdiAsCursor(profile);
                    } catch (Exception e) {
                        Log.e("", "Failed loading rdi", e);
                        Utils.longToast(getSherlockActivity(), e.getMessage());
                    }
                    return c;
                }
            };
            break;
        }
        // Any other id leaves loader null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        Log.d("NutritionInfoFragment", "Finished loading loader: " + loader.getId());
        switch (loader.getId()) {
        case LoaderID.FOOD_NUTRITION_INFO_LOADER_ID:
            setFoodDetailsCursor(c);
            break;
        case LoaderID.RDI_LOADER_ID:
            setRDICursor(c);
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu, so only the nutrition_info items show.
        menu.clear();
        inflater.inflate(R.menu.nutrition_info, menu);
        if (isMyGroup) {
            menu.findItem(R.id.edit).setVisible(true);
        } else {
            menu.findItem(R.id.edit).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Home relaunches the app's launch activity, clearing the activities above it.
            Intent intent = getSherlockActivity().getPackageManager().getLaunchIntentForPackage(getSherlockActivity().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (itemId == R.id.edit) {
            // Bundle.getLong gives 0 when "food_id" is absent from the arguments.
            Long foodId = getArguments().getLong("food_id");
            Intent addFood = new Intent(getSherlockActivity(), AddFoodActivity.class);
            addFood.putExtra("food_id", foodId);
            startActivity(addFood);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
