/*
 * An AddressModel extra with a nonzero id fills the form, and saving then posts it with its id to
 * the update endpoint. Otherwise a fresh model is filled and posted to the add endpoint. The
 * region picker's callback writes province, city and district ids into the same model, while the
 * text fields are copied into it only when saving. The server's answer returns through parseJson,
 * which closes the screen on success.
 */
package com.product.shop.ui.settings;

import android.os.Bundle;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.product.shop.MyApp;
import com.product.shop.R;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BackActivity;
import com.product.shop.common.widget.ListItem1;
import com.product.shop.entity.AddressModel;
import com.product.shop.entity.CityModel;
import com.product.shop.entity.DistrictModel;
import com.product.shop.entity.ProvinceModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/** Adds an address, or edits the one it is given. */
@EActivity(R.layout.activity_edit_address)
public class EditAddressActivity extends BackActivity {

    @Extra
    AddressModel mJumpParam;

    @ViewById
    EditText consignee, mobile, address;
    @ViewById
    ListItem1 selectRegion;

    private final String addUrl = Global.HOST_API + "=/address/add";
    private final String updateUrl = Global.HOST_API + "=/address/update";
    private AddressModel model;

    @AfterViews
    protected void initView() {
        // Without an extra, a fresh model is used. An id of 0 is what this screen treats as not
        // yet saved, both here and in save.
        model = mJumpParam != null ? mJumpParam : new AddressModel();
        if (model.id != 0) {
            consignee.setText(model.consignee);
            mobile.setText(model.mobile);
            address.setText(model.address);
            // The region row shows the three names joined by hyphens, as province-city-district.
            selectRegion.setValue(model.province_name + "-" + model.city_name + "-" + model.district_name);
        }
    }

    @Click
    void navBack() {
        onBackPressed();
    }

    @Click
    void selectRegion() {
        AddressPickerFragment picker = new AddressPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AddressPickerDialog.TITLE, "选择所在地");
        picker.setArguments(bundle);
        picker.setCallBack(new AddressPickerDialog.OnAddressSetListener() {
            @Override
            public void onAddressSet(ProvinceModel province, CityModel city, DistrictModel district) {
                // Only the ids go into the model. The names are shown in the row, but the model's
                // name fields are left as they were.
                model.province = province.ProvinceID;
                model.city = city.CityID;
                model.district = district.DistrictID;
                selectRegion.setValue(province.ProvinceName + "-" + city.CityName + "-" + district.DistrictName);
            }
        });
        picker.show(getSupportFragmentManager(), "provincesPicker");
    }

    @Click
    void save() {
        // The form's text is read only now, so whatever was typed before tapping save is what gets
        // sent.
        model.consignee = consignee.getText().toString();
        model.mobile = mobile.getText().toString();
        model.address = address.getText().toString();
        RequestParams params = new RequestParams();
        params.put("session", MyApp.getAuthData());
        try {
            params.put("address", model.postData().toString());
        } catch (JSONException e) {
            Global.errorLog(e);
        }
        String url = addUrl;
        if (model.id != 0) {
            // For example, a model with id 12 sends address_id 12 and goes to the update URL
            // instead of the add URL.
            params.put("address_id", model.id);
            url = updateUrl;
        }
        showProgressBar(true, "正在保存");
        // The URL doubles as the request tag, but parseJson does not branch on it.
        postNetwork(url, params, url);
    }

    @Override
    public void parseJson(int code, JSONObject respanse, String tag, int pos, Object data) throws JSONException {
        // Hidden for both outcomes, before the code is checked.
        showProgressBar(false);
        // A code of 1 means success here. Any other code goes to showErrorMsg with the whole
        // response.
        if (code == 1) {
            showMiddleToast("地址已保存");
            finish();
        } else {
            showErrorMsg(code, respanse);
        }
    }
}
