/*
 * Builds one category's page from the CategoryModel passed as the "cate" argument: one tappable
 * item per sub-category and one per brand, each with its name and logo. Each item carries its own
 * SearchModel, with only category_id or only brand_id set. A tap opens ProductListActivity with
 * that model as "searchMap" and with "model" set to 1.
 */
package com.product.shop.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.product.shop.R;
import com.product.shop.common.ui.BaseFragment;
import com.product.shop.entity.BrandModel;
import com.product.shop.entity.CategoryModel;
import com.product.shop.entity.SearchModel;
import com.product.shop.ui.goodlist.ProductListActivity_;

/** One category's page: its sub-categories and its brands, each opening its goods list. */
public class Fragment_pro_type extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pro_type, container, false);
        // The fragment must be created with arguments holding a CategoryModel under "cate".
        CategoryModel cate = (CategoryModel) getArguments().getSerializable("cate");
        LinearLayout children = (LinearLayout) view.findViewById(R.id.children);
        for (CategoryModel.SubCategoryModel child : cate.children) {
            // A fresh SearchModel per item, captured by addItem's listener, so each item searches
            // by its own id.
            SearchModel model = new SearchModel();
            model.category_id = child.subcat_id;
            addItem(inflater, children, child.subcat_name, child.subcat_logo, model);
        }
        LinearLayout brands = (LinearLayout) view.findViewById(R.id.brands);
        for (BrandModel brand : cate.brands) {
            SearchModel model = new SearchModel();
            model.brand_id = brand.brand_id;
            addItem(inflater, brands, brand.brand_name, brand.brand_logo, model);
        }
        return view;
    }

    /**
     * Inflates item_pro_type without attaching it, fills it in, then adds it to parent, so items
     * appear in list order.
     */
    private void addItem(LayoutInflater inflater, LinearLayout parent, String name, String logo, final SearchModel model) {
        View item = inflater.inflate(R.layout.item_pro_type, parent, false);
        ((TextView) item.findViewById(R.id.text)).setText(name);
        getImageLoad().loadImageDefaultCoding((ImageView) item.findViewById(R.id.image), logo);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProductListActivity_.class);
                intent.putExtra("model", 1);
                intent.putExtra("searchMap", model);
                startActivity(intent);
            }
        });
        parent.addView(item);
    }
}
