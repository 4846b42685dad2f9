/*
 * Card view that shows one about-page category: it inflates a layout with a name label and a
 * vertical guideline. buildCategoryLayout then adds one row per item, with the key text ending at
 * the guideline and the value starting after it. Each row is chained below the previous one
 * through ConstraintSet. Each call adds new views, so calling it twice on one card adds a second
 * set of rows that reuse the same generated ids.
 */
package com.vallenex.itvfusion.tv.yourtv.settings.about;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.leanback.widget.BaseCardView;

import com.vallenex.itvfusion.tv.yourtv.R;

import java.util.Map;

public class CategoryCardView extends BaseCardView {

    private Context context;
    //views
    private ConstraintLayout mainLayout;
    private TextView categoryNameTV;
    private Guideline guideline;

    public CategoryCardView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.about_page_category_cell, this);

        // Focusable so the card can be selected with a remote, not only by touch.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        initViews();
    }

    private void initViews(){
        mainLayout = (ConstraintLayout)findViewById(R.id.container_fields);
        categoryNameTV = (TextView)findViewById(R.id.about_category_name);
        guideline = (Guideline)findViewById(R.id.guideline_about_category);
    }

    public void setCategoryName(String categoryName){
        // Guards against a layout that lacks the name label.
        if(categoryNameTV != null)
            categoryNameTV.setText(categoryName);
    }

    public void buildCategoryLayout(AboutPageCategoryItem categoryItem){
        setCategoryName(categoryItem.getCategoryName());
        Map<String,String> categoryFields = categoryItem.getItems();
        // Generated ids start here and each row adds 2: the first row's key gets 1003 and its
        // value 1004, the second row gets 1005 and 1006, so keys are odd and values even.
        int previousKeyViewId = 1001;
        int previousValueViewId = 1002;
        // id of the previous row's view with the longer text; the next row is anchored below it
        int tallerPreviousViewId = 1001;
        int fieldsMarginBetweenKeyValue = getResources().getDimensionPixelSize(R.dimen.about_page_fields_margin);
        int distanceStartFirstField = getResources().getDimensionPixelSize(R.dimen.about_page_category_margin_bottom);
        boolean isFirst = true;
        // Rows appear in whatever order the map's entry set iterates.
        for(Map.Entry<String,String> entry : categoryFields.entrySet()) {
            TextView keyText = new TextView(context);
            keyText.setId(previousKeyViewId + 2);
            // Width 0 means match constraints, so the width comes from the connections made below.
            ConstraintLayout.LayoutParams keyParams = new ConstraintLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT);

            keyText.setText(entry.getKey());
            keyText.setLayoutParams(keyParams);
            keyText.setTextColor(getResources().getColor(R.color.gray_40));
            keyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.about_page_category_field_text_size));
            keyText.setGravity(Gravity.END);
            mainLayout.addView(keyText);

            TextView valueText = new TextView(context);
            valueText.setId(previousValueViewId + 2);
            ConstraintLayout.LayoutParams valueParams = new ConstraintLayout.LayoutParams(
                    0,ViewGroup.LayoutParams.WRAP_CONTENT);
            valueText.setText(entry.getValue());
            valueText.setLayoutParams(valueParams);
            valueText.setTextColor(getResources().getColor(R.color.white_text));
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.about_page_category_field_text_size));
            mainLayout.addView(valueText);

            ConstraintSet set = new ConstraintSet();
            // Cloned after both views are added, so the set holds the existing children's
            // constraints as well as the new views before the new links are applied.
            set.clone(mainLayout);

            set.connect(keyText.getId(), ConstraintSet.END,
                    guideline.getId(), ConstraintSet.START, fieldsMarginBetweenKeyValue);

            set.connect(valueText.getId(), ConstraintSet.START,
                    guideline.getId(), ConstraintSet.END, fieldsMarginBetweenKeyValue);

            // The first row sits below the category name with the larger start gap; later rows sit
            // below the previous row's taller view.
            if(isFirst) {
                set.connect(keyText.getId(), ConstraintSet.TOP,
                        categoryNameTV.getId(), ConstraintSet.BOTTOM, distanceStartFirstField);
                isFirst = false;
            }
            else {
                set.connect(keyText.getId(), ConstraintSet.TOP,
                        tallerPreviousViewId, ConstraintSet.BOTTOM, fieldsMarginBetweenKeyValue);
            }

            // The value's top is aligned with the key's top, so both texts start on the same line.
            set.connect(valueText.getId(), ConstraintSet.TOP,
                    keyText.getId(), ConstraintSet.TOP,0);

            // keep the value inside the parent's end edge
            set.connect(valueText.getId(),ConstraintSet.END,
                    ConstraintSet.PARENT_ID,ConstraintSet.END,fieldsMarginBetweenKeyValue);

            set.applyTo(mainLayout);

            previousKeyViewId=keyText.getId();
            previousValueViewId=valueText.getId();

            // Which view is "taller" is judged by character count, not measured height: for key
            // "Device ID" (9 characters) and value "abc" (3), the key is chosen. On a tie the
            // value is used.
            if(entry.getKey().length() > entry.getValue().length())
                tallerPreviousViewId = previousKeyViewId;
            else tallerPreviousViewId=previousValueViewId;

        }

    }
}
