/*
 * Drives a three-page food editor in a view pager, for a food loaded by id or a new one. The
 * constructor loads the profile, the food (or starts a new one with the given bar code and group),
 * the user's food groups and the food's serving weights, padded to WEIGHT_NUMBER entries.
 * instantiateItem inflates each page and binds its widgets and line views to that shared food and
 * weight list, keeping references to the unit radio group and the general-page inputs. saveFood
 * reads those references back, so pages 0 and 1 must have been instantiated before it is called;
 * it validates, persists, notifies loaders and finishes the activity.
 */
package com.pelvinor.nutrient.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.pelvinor.dao.FoodGroupsDAO;
import com.pelvinor.dao.FoodsDAO;
import com.pelvinor.dao.ProfileDAO;
import com.pelvinor.dao.WeightDAO;
import com.pelvinor.dao.beans.Food;
import com.pelvinor.dao.beans.FoodGroup;
import com.pelvinor.dao.beans.Profile;
import com.pelvinor.dao.beans.Weight;
import com.pelvinor.dao.utils.Utils;
import com.pelvinor.nutrient.R;
import com.pelvinor.nutrient.loaders.CCListener;
import com.pelvinor.nutrient.loaders.LoaderID;
import com.pelvinor.nutrient.utils.Constants;
import com.pelvinor.nutrient.widgets.AddFoodNutrientLine;
import com.pelvinor.nutrient.widgets.AddFoodServingLine;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.List;

public class AddFoodPagerAdapter extends PagerAdapter implements TitleProvider {

    /**
     * Page titles; the array length is the page count, and index order matches the positions
     * handled in instantiateItem.
     */
    private String[]                titles;

    /**
     * Number of serving lines shown; must match the serving1..servingN view ids in the servings
     * layout.
     */
    private final int               WEIGHT_NUMBER = 3;

    private Context                 ctx;
    private FoodsDAO                foodsDAO;
    private WeightDAO               weightDAO;
    /**
     * Profile whose weight-unit preference picks the default conversion factor for new serving
     * lines.
     */
    private Profile                 profile;
    private Food                    food;
    private List<FoodGroup>         myFoodGroups;
    /**
     * After a successful constructor this holds at least WEIGHT_NUMBER entries, which
     * instantiateItem relies on when indexing 0..WEIGHT_NUMBER-1.
     */
    private List<Weight>            myFoodWeight;

    /**
     * Input widgets assigned in instantiateItem and read in saveFood.
     */
    private RadioGroup              wUnit;
    private EditText                name;
    private EditText                manufacName;
    private ToggleButton            favCbx;
    private Spinner                 fdGroupSpnr;

    /**
     * Constructor.
     *
     * @param context packaging context
     * @param foodsDAO foods DAO
     * @param profileDAO profile DAO
     * @param fgDAO foodgroups DAO
     * @param weightDAO weight DAO
     */
    public AddFoodPagerAdapter(Context context, FoodsDAO foodsDAO, ProfileDAO profileDAO, FoodGroupsDAO fgDAO, WeightDAO weightDAO,
            long foodId, String barCode, FoodGroup foodGroup) {

        ctx = context;
        this.foodsDAO = foodsDAO;
        this.weightDAO = weightDAO;

        titles = new String[] { ctx.getString(R.string.add_food_servings), ctx.getString(R.string.add_food_general_value),
                ctx.getString(R.string.add_food_nutrients) };
        try {
            profile = profileDAO.getFirstRecord();
            food = foodsDAO.loadById((int)foodId);
            // No stored record for the id, so a new unsaved Food keeps the bar code and group
            // passed in.
            if (food == null) {
                food = new Food();
                food.barCode = barCode;
                food.foodGroup = foodGroup;
            }

            myFoodGroups = fgDAO.loadMyGroups();
            
            // Only a stored food has an _id to load weights by; a new food starts with an empty
            // list.
            if(food._id != null) {
                myFoodWeight = weightDAO.loadWeight(food._id.intValue());
            } else {
                myFoodWeight = new ArrayList<Weight>();
            }
            
            // fill up to the fixed number of serving lines
            if (myFoodWeight.isEmpty() || myFoodWeight.size() < WEIGHT_NUMBER) {
                // Factor for padded lines follows the profile: ounces when weight is in pounds,
                // grams otherwise.
                Double servingWeightUnits = Constants.GM_CONVERSION;
                if (profile.isWeightInPounds()) {
                    servingWeightUnits = Constants.OZ_CONVERSION;
                }
                // Starting at the current size keeps loaded weights and continues seq from there;
                // e.g. one loaded weight yields new lines with seq 1 and 2.
                for (int i = myFoodWeight.size(); i < WEIGHT_NUMBER; i++) {
                    Weight w = new Weight();
                    w.seq = i;
                    w.type = Weight.WeightType.ITEMS;
                    w.amount = 1.0;
                    w.servingWeightUnits = servingWeightUnits;
                    myFoodWeight.add(w);
                }
            }
        } catch (Exception e) {
            // On failure the adapter is still built; fields assigned after the failing call stay
            // unset and the message is shown as a toast.
            Log.e("", e.getMessage());
            Utils.longToast(ctx, e.getMessage());
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getCount() {
        return titles.length;
    }

    /** {@inheritDoc} */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = null;

        switch (position) {
            case 0:

                v = inflater.inflate(R.layout.add_food_servings, null);

                wUnit = (RadioGroup)v.findViewById(R.id.weightUnitRG);
                // Unit choice for the radio group: profile preference for an empty list, else a
                // first-weight factor above 1 is shown as ounces and anything else as grams.
                if (myFoodWeight.isEmpty()) {
                    if (profile.isWeightInPounds()) {
                        wUnit.check(R.id.ozRB);
                    } else {
                        wUnit.check(R.id.gramsRB);
                    }
                } else {
                    if (myFoodWeight.get(0).servingWeightUnits > 1) {
                        wUnit.check(R.id.ozRB);
                    } else {
                        wUnit.check(R.id.gramsRB);
                    }
                }

                Resources res = ctx.getResources();
                for (int i = 0; i < WEIGHT_NUMBER; i++) {
                    Weight w = myFoodWeight.get(i);
                    // Serving line views are found by name, e.g. i = 0 looks up the id "serving1",
                    // and each is bound to the weight at the same index.
                    int servingViewId = res.getIdentifier("serving" + (i + 1), "id", ctx.getPackageName());
                    AddFoodServingLine line = (AddFoodServingLine)v.findViewById(servingViewId);
                    line.bind(w);
                }
                break;
            case 1:
                v = inflater.inflate(R.layout.add_food_general, null);

                name = (EditText)v.findViewById(R.id.name);
                name.setText(food.name);

                manufacName = (EditText)v.findViewById(R.id.manufacName);
                manufacName.setText(food.manufacName);

                favCbx = (ToggleButton)v.findViewById(R.id.favorite);
                favCbx.setChecked(food.isFavorite());

                fdGroupSpnr = (Spinner)v.findViewById(R.id.foodGroupSpnr);
                ArrayAdapter<FoodGroup> adapter = new ArrayAdapter<FoodGroup>(ctx, android.R.layout.simple_spinner_item, myFoodGroups);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fdGroupSpnr.setAdapter(adapter);
                // Selection is matched via FoodGroup equality; indexOf gives -1 when the food's
                // group is not among the user's groups.
                int selIndex = myFoodGroups.indexOf(food.foodGroup);
                fdGroupSpnr.setSelection(selIndex, true);

                ((AddFoodNutrientLine)v.findViewById(R.id.energy)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.protein)).bind(food);

                // The phe line is bound only in the PKU build and hidden otherwise.
                if(Utils.isPKUApplication(ctx)) {
                    ((AddFoodNutrientLine)v.findViewById(R.id.phe)).bind(food);
                } else {
                    v.findViewById(R.id.phe).setVisibility(View.GONE);
                }

                ((AddFoodNutrientLine)v.findViewById(R.id.carb)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.fiber)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.sugars)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.starch)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.fat)).bind(food);

                break;
            case 2:
                // Every nutrient line on this page is bound to the same food object as the general
                // page.
                v = inflater.inflate(R.layout.add_food_nutrients, null);

                ((AddFoodNutrientLine)v.findViewById(R.id.calcium)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.iron)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.magnesium)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.phosphorus)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.potassium)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.sodium)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.zinc)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.selenium)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.vitaminA)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.vitaminB6)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.vitaminB12)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.vitaminC)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.vitaminD)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.vitaminE)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.pantAcid)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.folicAcid)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.folate)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.choline)).bind(food);
                ((AddFoodNutrientLine)v.findViewById(R.id.cholesterol)).bind(food);

                break;
        }

        // The inflated view itself is returned as the page key, which isViewFromObject and
        // destroyItem rely on.
        container.addView(v, 0);
        return v;
    }

    /**
     * Save food information from the input.
     */
    public void saveFood() {
        // Copies the general-page inputs into the food before validation.
        food.name = name.getText().toString();
        food.manufacName = manufacName.getText().toString();
        food.favorite = favCbx.isChecked() ? 1 : 0;
        food.foodGroup = (FoodGroup)fdGroupSpnr.getSelectedItem();

        // Errors gather food messages first, then each weight's, so the food's problems are
        // reported first.
        List<String> errors = food.validate();

        for (Weight w : myFoodWeight) {
            errors.addAll(w.validate());
        }

        Double servingWeightUnits;
        // Any checked id other than the grams button, including none, yields the ounce factor.
        if (wUnit.getCheckedRadioButtonId() == R.id.gramsRB) {
            servingWeightUnits = Constants.GM_CONVERSION;
        } else {
            servingWeightUnits = Constants.OZ_CONVERSION;
        }

        try {
            if (errors.isEmpty()) {
                // The returned id links each weight to the food, which matters for a new food with
                // no id yet.
                long savedFoodId = foodsDAO.insertOrUpdate(food);

                CCListener.onContentChanged(LoaderID.FOOD_LIST_LOADER_ID, LoaderID.FOOD_NUTRITION_INFO_LOADER_ID);
                
                for (Weight w : myFoodWeight) {
                    // Unspecified lines, such as untouched padding lines, are skipped and not
                    // stored.
                    if (w.isSpecified()) {
                        w.foodId = (int)savedFoodId;
                        w.servingWeightUnits = servingWeightUnits;
                        // Gram weight is the user amount times the chosen factor; e.g. a
                        // userWeight of 2 stores twice the factor.
                        w.gmWeight = w.userWeight * w.servingWeightUnits;
                        weightDAO.insertOrUpdate(w);

                        CCListener.onContentChanged(LoaderID.FOOD_SERVINGS_LOADER_ID);
                    }
                }

                ((Activity) ctx).finish();
            } else {
                // Only the first validation message is shown; nothing is saved.
                Utils.longToast(ctx, errors.get(0));
            }
        } catch (Exception e) {
            // Any exception during saving leaves the activity open with a generic toast.
            Utils.longToast(ctx, "An error has occurred while saving food record to the database.");
        }
    }
    
    /**
     * Set barcode.
     * 
     * @param barCode bar code
     */
    public void setBarCode(String barCode) {
        // Requires food to be set, which the constructor does unless the load failed before it.
        food.barCode = barCode;
    }
    
    /**
     * Returns true if this food has bar code.
     * 
     * @return true if a non-empty bar code is set
     */
    public boolean isBarCode() {
        // Null food, null bar code and the empty string all count as no bar code.
        return food != null && food.barCode != null && !"".equals(food.barCode);
    }

    /** {@inheritDoc} */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity match works because the page key is the view itself.
        return view.equals(object);
    }

    /** {@inheritDoc} */
    @Override
    public String getTitle(int position) {
        return this.titles[position];
    }
}
