/*
 * Backs an expandable list of cart lines grouped by supplier, reading and writing the choose,
 * choosed and edit flags stored on the CardForSupplierModel and CartModel objects it was given.
 * Rows bind those flags on every draw. Taps change the flags first and then tell the host through
 * three listener interfaces: ticks, quantity changes, and opening a line. The host must set all
 * three before the user can tap, because the click handlers call them directly.
 */
package com.product.shop.ui.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.product.shop.R;
import com.product.shop.common.ImageLoadTool;
import com.product.shop.entity.CardForSupplierModel;
import com.product.shop.entity.CartModel;

import java.util.List;

/**
 * The cart's lines grouped by supplier. Ticking a supplier ticks its lines, ticking every line of a supplier
 * ticks it; in edit mode each line shows its quantity with minus and plus, otherwise "×n".
 */
public class ShopCartAdapter extends BaseExpandableListAdapter {

    /**
     * Called after the tick has already been written to the models, with the new checked state.
     */
    public interface CheckInterface {
        void checkGroup(int groupPosition, boolean isChecked);

        void checkChild(int groupPosition, int childPosition, boolean isChecked);
    }

    /**
     * Receives the TextView showing the quantity, so the host can update it, and whether the line
     * is ticked; this adapter never changes goods_number itself.
     */
    public interface ModifyCountInterface {
        void doIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);

        void doDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);

        void doDelete(int groupPosition);
    }

    /**
     * Called when the body of a line is tapped, not its check box or its quantity buttons.
     */
    public interface TouchInterface {
        void onChildTouch(int groupPosition, int childPosition);
    }

    /**
     * The caller's list, kept by reference. Counts and rows are read from it on each call, so the
     * host must call notifyDataSetChanged after changing it.
     */
    private final List<CardForSupplierModel> groups;
    /**
     * Used only to get its activity for a LayoutInflater, so the fragment must be attached
     * whenever rows are drawn.
     */
    private final Fragment fragment;
    private final ImageLoadTool imageLoad = new ImageLoadTool();
    private CheckInterface checkInterface;
    private ModifyCountInterface modifyCountInterface;
    private TouchInterface touchInterface;

    public ShopCartAdapter(List<CardForSupplierModel> groups, Fragment fragment) {
        this.groups = groups;
        this.fragment = fragment;
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }

    public void setTouchInterface(TouchInterface touchInterface) {
        this.touchInterface = touchInterface;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getGoodsList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getGoodsList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.shop_cart_group_item, parent, false);
        }
        final CardForSupplierModel group = groups.get(groupPosition);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.groupCheck);
        ((TextView) convertView.findViewById(R.id.groupName)).setText(group.getSupplier_name());
        // Set from the model on every bind because convertView may be a recycled row of another
        // supplier. A click listener, unlike a checked-change listener, does not fire on this
        // setChecked.
        check.setChecked(group.isChoose());
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked() is the new state,
                // and it is copied into every line of the supplier. No redraw is requested here,
                // so the lines' boxes on screen update on the next redraw.
                for (CartModel child : group.getGoodsList()) {
                    child.setChoosed(check.isChecked());
                }
                checkInterface.checkGroup(groupPosition, check.isChecked());
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.shop_cart_child_item, parent, false);
        }
        final CardForSupplierModel group = groups.get(groupPosition);
        final CartModel child = group.getGoodsList().get(childPosition);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.childCheck);
        // Below, the price shows two decimals (12.5 becomes ￥12.50), and the attribute line is
        // "name:value", or empty when the line has none.
        final TextView count = (TextView) convertView.findViewById(R.id.childCount);
        ((TextView) convertView.findViewById(R.id.childName)).setText(child.goods_name);
        ((TextView) convertView.findViewById(R.id.childAttr)).setText(
                child.goods_attr == null ? "" : child.goods_attr.name + ":" + child.goods_attr.value);
        ((TextView) convertView.findViewById(R.id.childPrice)).setText(String.format("￥%.2f", child.shop_price));
        ((TextView) convertView.findViewById(R.id.childNumber)).setText("×" + child.goods_number);
        imageLoad.loadImageDefaultCoding((ImageView) convertView.findViewById(R.id.childImg), child.img);
        // The quantity appears twice: as "×n" in normal mode, and as a plain number between minus
        // and plus in edit mode. isEdtor decides which one shows.
        count.setText(String.valueOf(child.goods_number));
        convertView.findViewById(R.id.childNumber).setVisibility(child.isEdtor() ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.childEdit).setVisibility(child.isEdtor() ? View.VISIBLE : View.GONE);
        check.setChecked(child.isChoosed());
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group is ticked only when every one of its lines is ticked. With three lines
                // and two ticked, ticking the third sets choose to true; unticking any line sets
                // it to false.
                child.setChoosed(check.isChecked());
                boolean all = true;
                for (CartModel other : group.getGoodsList()) {
                    all &= other.isChoosed();
                }
                group.setChoose(all);
                checkInterface.checkChild(groupPosition, childPosition, check.isChecked());
                // Redraws the whole list so the group header's box shows the recomputed choose
                // flag.
                notifyDataSetChanged();
            }
        });
        convertView.findViewById(R.id.childAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current tick state along; the count change itself is left to the
                // host.
                modifyCountInterface.doIncrease(groupPosition, childPosition, count, check.isChecked());
            }
        });
        convertView.findViewById(R.id.childReduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyCountInterface.doDecrease(groupPosition, childPosition, count, check.isChecked());
            }
        });
        convertView.findViewById(R.id.childBody).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchInterface.onChildTouch(groupPosition, childPosition);
            }
        });
        return convertView;
    }
}
