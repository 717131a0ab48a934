/*
 * Dialog with three linked wheels for choosing a province, a city and a district loaded from the
 * local database through DatabaseHelper. pIndex, cIndex and dIndex hold the selection. Changing a
 * higher wheel reloads the lists below it and resets their indices to 0, so the lower indices
 * always point into the currently loaded cityModels and districtModels. The constructor fills the
 * provinces, preselects index 4 and cascades once. Done hands the three models at the current
 * indices to the listener.
 */
package com.product.shop.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.product.shop.R;
import com.product.shop.entity.CityModel;
import com.product.shop.entity.DistrictModel;
import com.product.shop.entity.ProvinceModel;
import com.product.shop.utils.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.List;

public class AddressPickerDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    private final OnAddressSetListener mCallBack;
    public static final String TITLE = "title";
    public static final String LOCATION = "location";
    /**
     * Positions into provinceModels, cityModels and districtModels; each is reset whenever the
     * list it indexes is reloaded.
     */
    private int pIndex = 0;
    private int cIndex = 0;
    private int dIndex = 0;

    /**
     * Callback receiving the chosen province, city and district.
     */
    public interface OnAddressSetListener {
        void onAddressSet(ProvinceModel provinceModel, CityModel cityModel, DistrictModel districtModel);
    }

    private final NumberPicker mProvincesPicker;
    private final NumberPicker mCityPicker;
    private final NumberPicker mDistrictPicker;
    String[] provincesString;
    String[] cityString;
    String[] districtString;
    List<ProvinceModel> provinceModels;
    List<CityModel> cityModels;
    List<DistrictModel> districtModels;
    private Context context;

    /**
     * Example: moving from province 4 to 5 loads the cities of provinceModels[5]. setCity resets
     * cIndex to 0, so setDistrict(cIndex) then loads the districts of that first city.
     */
    private NumberPicker.OnValueChangeListener onProvinceChangeListener = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (oldVal != newVal) {
                pIndex = newVal;
                setCity(pIndex);
                setDistrict(cIndex);
            }
        }
    };

    /**
     * Only the districts depend on the city, so the province list is left as it is.
     */
    private NumberPicker.OnValueChangeListener onCityChangeListener = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (oldVal != newVal) {
                cIndex = newVal;
                setDistrict(cIndex);
            }
        }
    };

    private NumberPicker.OnValueChangeListener onDistrictChangeListener = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (oldVal != newVal) {
                dIndex = newVal;
            }
        }
    };


    public AddressPickerDialog(Context context, OnAddressSetListener callBack, String title, String location) {
        this(context, 0, callBack, title, location);
    }

    public AddressPickerDialog(Context mcontext, int theme, OnAddressSetListener callBack, String title, String location) {
        // A theme of 0 makes AlertDialog use the context's default dialog theme, and getContext
        // then returns that themed context for strings and inflation.
        super(mcontext, theme);
        mCallBack = callBack;
        this.context = mcontext;
        Context themeContext = getContext();
        setButton(DialogInterface.BUTTON_POSITIVE, themeContext.getString(R.string.btn_dialog_done), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, themeContext.getString(R.string.btn_dialog_cancel), this);
        setIcon(0);
        LayoutInflater inflater =
                (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_address_picker, null);
        setView(view);

        provinceModels = DatabaseHelper.getInstance(context).getProvince(context);

        mProvincesPicker = (NumberPicker) view.findViewById(R.id.provinces);
        mProvincesPicker.setOnValueChangedListener(onProvinceChangeListener);
        mCityPicker = (NumberPicker) view.findViewById(R.id.city);
        mCityPicker.setOnValueChangedListener(onCityChangeListener);
        mDistrictPicker = (NumberPicker) view.findViewById(R.id.district);
        mDistrictPicker.setOnValueChangedListener(onDistrictChangeListener);
        // The divider drawables are swapped before any values are set; the three calls do not
        // depend on each other.
        setNumberPicker(mProvincesPicker);
        setNumberPicker(mCityPicker);
        setNumberPicker(mDistrictPicker);

        provinceModels = DatabaseHelper.getInstance(context).getProvince(context);
        provincesString = new String[provinceModels.size()];
        for (int i = 0; i < provinceModels.size(); i++) {
            provincesString[i] = provinceModels.get(i).ProvinceName;
        }
        // setProvince sets pIndex itself, so the following setCity and setDistrict cascade from
        // province 4 and its first city.
        setProvince(4);
        setCity(pIndex);
        setDistrict(cIndex);
        setTitle(title);
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                // Clearing focus commits any text typed into a wheel's edit field, which fires the
                // change listeners before the indices are read.
                mProvincesPicker.clearFocus();
                mCityPicker.clearFocus();
                mDistrictPicker.clearFocus();
                if (mCallBack != null) {
                    mCallBack.onAddressSet(provinceModels.get(pIndex), cityModels.get(cIndex), districtModels.get(dIndex));
                }
                break;
            case BUTTON_NEGATIVE:
            // Cancel needs no work, since AlertDialog dismisses itself on either button.
            default:
        }
    }

    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
    }

    private void setProvince(int pIndex) {
        this.pIndex = pIndex;
        // Labels are cleared before the range changes because NumberPicker looks up its current
        // labels when min or max change, and the old array may be shorter than the new range.
        mProvincesPicker.setDisplayedValues(null);
        mProvincesPicker.setMinValue(0);
        mProvincesPicker.setMaxValue(provincesString.length - 1);
        mProvincesPicker.setDisplayedValues(provincesString);
        mProvincesPicker.setValue(pIndex);
        mProvincesPicker.clearFocus();
    }


    /**
     * The argument indexes provinceModels. The wheel's max is the list size minus one, so the
     * province is assumed to have at least one city, and the wheel starts on entry 0.
     */
    private void setCity(int pIndex) {
        cIndex = 0;
        ProvinceModel model = provinceModels.get(pIndex);
        cityModels = DatabaseHelper.getInstance(context).getCitys(context, model.ProvinceID);
        cityString = new String[cityModels.size()];
        for (int i = 0; i < cityModels.size(); i++) {
            cityString[i] = cityModels.get(i).CityName;
        }

        mCityPicker.setDisplayedValues(null);
        mCityPicker.setMinValue(0);
        mCityPicker.setMaxValue(cityString.length - 1);
        mCityPicker.setDisplayedValues(cityString);
        mCityPicker.setValue(cIndex);
    }

    /**
     * The argument indexes cityModels. dIndex is reset to 0 once the districts are loaded,
     * matching the wheel's starting value.
     */
    private void setDistrict(int pIndex) {
        CityModel model = cityModels.get(pIndex);
        districtModels = DatabaseHelper.getInstance(context).getDistricts(context, model.CityID);
        districtString = new String[districtModels.size()];
        for (int i = 0; i < districtModels.size(); i++) {
            districtString[i] = districtModels.get(i).DistrictName;
        }
        dIndex = 0;
        mDistrictPicker.setDisplayedValues(null);
        mDistrictPicker.setMinValue(0);
        mDistrictPicker.setMaxValue(districtString.length - 1);
        mDistrictPicker.setDisplayedValues(districtString);
        mDistrictPicker.setValue(dIndex);

    }


    /**
     * Joins the displayed province and city labels with a space, for example "A B". It reads the
     * wheels' current labels, so it reflects whatever lists are loaded.
     */
    private String getProvinceStr() {
        String pName = mProvincesPicker.getDisplayedValues()[pIndex];
        pName += " " + mCityPicker.getDisplayedValues()[cIndex];
        return pName;
    }


    // Replaces the picker's private selection divider drawable via reflection
    public void setNumberPicker(NumberPicker spindle) {
        // Searches NumberPicker's declared fields by name. If none matches, nothing changes; any
        // reflection or resource error is printed, and the default divider stays.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(spindle, getContext().getResources().getDrawable(R.drawable.line_green));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
