/*
 * Hosts AddressPickerDialog as a DialogFragment, building it from the title and location arguments
 * and relaying the chosen address to the callback set through setCallBack.
 */
package com.product.shop.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.product.shop.R;
import com.product.shop.entity.CityModel;
import com.product.shop.entity.DistrictModel;
import com.product.shop.entity.ProvinceModel;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_address_picker)
public class AddressPickerFragment extends DialogFragment implements AddressPickerDialog.OnAddressSetListener {

    public AddressPickerFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is shown, since both keys are read from them
        // here.
        String title = getArguments().getString(AddressPickerDialog.TITLE);
        String location = getArguments().getString(AddressPickerDialog.LOCATION);
        return new AddressPickerDialog(getActivity(), this, title, location);
    }

    private AddressPickerDialog.OnAddressSetListener mCallBack;

    public void setCallBack(AddressPickerDialog.OnAddressSetListener onDataSet) {
        mCallBack = onDataSet;
    }

    /**
     * The fragment acts as the dialog's listener and forwards to mCallBack; if setCallBack was
     * never called, the selection is dropped.
     */
    @Override
    public void onAddressSet(ProvinceModel province, CityModel city, DistrictModel district) {
        if (mCallBack != null) {
            mCallBack.onAddressSet(province, city, district);
        }
    }
}
