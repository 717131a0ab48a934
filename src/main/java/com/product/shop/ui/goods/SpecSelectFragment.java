/*
 * Wraps SpecSelectDialog in a DialogFragment. Callers set the goods data and listener and then
 * show it, and onCreateDialog builds the dialog from whatever was set. The fragment acts as the
 * dialog's listener and passes each onBuy or onAddCart list on to the listener given in
 * setCallBack, dropping it if none was set. Two setters first turn package or second-buy data into
 * a GoodsModel.
 */
package com.product.shop.ui.goods;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.product.shop.R;
import com.product.shop.entity.CartModel;
import com.product.shop.entity.GoodsModel;
import com.product.shop.entity.PackageModel;
import com.product.shop.entity.SecondBuyModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_spec_select)
public class SpecSelectFragment extends DialogFragment implements SpecSelectDialog.SpecSelectListener
{
    private GoodsModel theModel;
    private SpecSelectDialog.SpecSelectListener mCallBack;
    private boolean mState;
    private SpecSelectDialog dialog;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // made again by the system (e.g. on rotation) without the goods it was given: close it
        if (theModel == null)
        {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        dialog = new SpecSelectDialog(getActivity(), this, theModel);
        dialog.setState(mState);
        return dialog;
    }

    /**
     * onCreateDialog hands state to the dialog's setState, so set it before the fragment is shown.
     */
    public void setCallBack(SpecSelectDialog.SpecSelectListener callBack, boolean state)
    {
        mCallBack = callBack;
        this.mState = state;
    }

    public void setTheModel(GoodsModel model)
    {
        theModel = model;
    }

    public void setPackageModel(PackageModel model)
    {
        // Only the id and inventory are set here; if specs is empty, the dialog adds a default
        // spec whose stock is package_number.
        theModel = new GoodsModel();
        theModel.goods_id = model.package_id;
        theModel.goods_invertory = model.package_number;
    }

    public void setSecondItemModel(SecondBuyModel.SecondBuyGoodModel model, GoodsModel goodsModel)
    {
        // Changes the passed goodsModel and its specs in place, keeping only the spec matching
        // goods_attr_id, with limit_number as its stock. For example, specs 4 and 9 with attr 9
        // and limit 2 leave only spec 9 with stock 2. With no match, the list is empty and the
        // dialog falls back to a default spec with stock 2.
        theModel = goodsModel;
        theModel.goods_id = model.goods_id;
        theModel.goods_invertory = model.limit_number;
        // The copy keeps the old specs available to walk after theModel.specs is replaced below.
        ArrayList<GoodsModel.SpecModel> list = new ArrayList<GoodsModel.SpecModel>(theModel.specs);
        theModel.specs = new ArrayList<GoodsModel.SpecModel>();
        for (int i = 0; i < list.size(); i++)
        {
            GoodsModel.SpecModel spec = list.get(i);
            if (spec.id == model.goods_attr_id)
            {
                spec.invertory = model.limit_number;
                theModel.specs.add(spec);
            }
        }
    }

    @Override
    public void onBuy(List<CartModel> list)
    {
        if (mCallBack != null)
        {
            mCallBack.onBuy(list);
        }
    }

    @Override
    public void onAddCart(List<CartModel> list)
    {
        if (mCallBack != null)
        {
            mCallBack.onAddCart(list);
        }
    }
}
