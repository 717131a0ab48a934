/*
 * A popup holding two radio groups filled in code. The price group comes from a string array, with
 * each button's id equal to its index. The category group has id 0 for "全部" and each category's
 * cat_id for the rest. The checked ids are what the listener receives, so the price is an array
 * index and the category is a cat_id. Until refreshAttrs runs, the category group holds no buttons
 * added here.
 */
package com.product.shop.ui.filter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.product.shop.R;
import com.product.shop.entity.CategoryModel;

import java.util.List;

/**
 * The goods lists' filter: a price range (an index into R.array.filter_prices, 0 for any) and a category (0 for
 * any); "确定" hands both to the listener and closes.
 */
public class FilterPopupWindow extends PopupWindow {

    public interface OnFilterListener {
        void onChange(int price, int cat);
    }

    private final Activity activity;
    private final RadioGroup prices;
    private final RadioGroup categories;
    private OnFilterListener callBack;

    public FilterPopupWindow(Activity activity) {
        // The last argument makes the popup focusable, so it takes focus and key input while
        // shown.
        super(LayoutInflater.from(activity).inflate(R.layout.filter_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        View view = getContentView();
        prices = (RadioGroup) view.findViewById(R.id.filterPrice);
        categories = (RadioGroup) view.findViewById(R.id.filterCategory);
        String[] names = activity.getResources().getStringArray(R.array.filter_prices);
        for (int i = 0; i < names.length; i++) {
            addChoice(prices, i, names[i]);
        }
        // Starts on the first entry; check takes an id, which here equals the index.
        prices.check(0);
        view.findViewById(R.id.filterOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first and then reports; with no listener set, confirming only closes the
                // popup.
                dismiss();
                if (callBack != null) {
                    callBack.onChange(prices.getCheckedRadioButtonId(), categories.getCheckedRadioButtonId());
                }
            }
        });
    }

    private void addChoice(RadioGroup group, int id, String name) {
        RadioButton button = new RadioButton(activity);
        button.setId(id);
        button.setText(name);
        group.addView(button);
    }

    public void refreshAttrs(List<CategoryModel> list) {
        // Clears the old categories so that repeated calls replace them rather than append, then
        // resets the choice to 全部.
        categories.removeAllViews();
        addChoice(categories, 0, "全部");
        for (CategoryModel category : list) {
            addChoice(categories, category.cat_id, category.cat_name);
        }
        categories.check(0);
    }

    public void showFilterPopup(View anchor) {
        showAsDropDown(anchor);
    }

    public void setCallBack(OnFilterListener callBack) {
        this.callBack = callBack;
    }
}
