/*
 * Reads a keyword from the search box and opens the goods list with a SearchModel carrying only
 * those keywords.
 */
package com.product.shop.ui.misc;

import android.content.Intent;
import android.widget.EditText;

import com.product.shop.R;
import com.product.shop.common.ui.BaseActivity;
import com.product.shop.entity.SearchModel;
import com.product.shop.ui.goodlist.ProductListActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseActivity {
    @ViewById
    EditText editText;

    @Click
    void navBack() {
        onBackPressed();
    }

    @Click
    void btnSearch() {
        SearchModel model = new SearchModel();
        // Trimmed but not checked, so an empty box still opens the list with empty keywords.
        model.keywords = editText.getText().toString().trim();
        Intent intent = new Intent(this, ProductListActivity_.class);
        // These are the same extras the category pages pass, so the list is opened the same way.
        intent.putExtra("model", 1);
        intent.putExtra("searchMap", model);
        startActivity(intent);
    }
}
