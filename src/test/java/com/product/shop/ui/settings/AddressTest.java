/*
 * Covers the address list AddressActivity_ and its editor EditAddressActivity_: adding an address
 * through the region picker, editing, making another address default, deleting after a confirm
 * dialog, and opening the list as a picker that returns an address. What was saved is read back
 * from the server with addresses().
 */
package com.product.shop.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.support.v7.app.AlertDialog;

import com.product.shop.R;
import com.product.shop.ShoppingTestCase;
import com.product.shop.entity.AddressModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends ShoppingTestCase
{
    @Test
    public void addAnAddressWithTheRegionPicker() throws Exception
    {
        newUser();
        AddressActivity_ list = Robolectric.setupActivity(AddressActivity_.class);
        touch(list.findViewById(R.id.navEdit));
        Intent intent = nextStarted(list);
        assertEquals(EditAddressActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(null, nextStarted(list)); // one screen a tap, not one a touch event
        EditAddressActivity_ edit = Robolectric.buildActivity(EditAddressActivity_.class, intent).setup().get();
        type(edit, R.id.consignee, "张三");
        type(edit, R.id.mobile, "13912345678");
        type(edit, R.id.address, "人民南路1号");
        click(edit, R.id.save);
        // Saving with name, phone and street but no region is refused with a toast.
        waitForToast("请选择所在地区");

        click(edit, R.id.selectRegion);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddressPickerDialog);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker provinces = (NumberPicker) picker.findViewById(R.id.provinces);
        assertEquals("广东", provinces.getDisplayedValues()[provinces.getValue()]);
        // NumberPicker.setValue does not notify its listener, so the change is passed to the
        // listener by hand.
        provinces.setValue(5);
        shadowOf(provinces).getOnValueChangeListener().onValueChange(provinces, 4, 5);
        confirmDialog();
        waitFor(() -> !picker.isShowing());
        // Confirming gives the region text joined by '-' with no spaces.
        assertEquals("四川-成都市-锦江区", edit.selectRegion.getValue());
        click(edit, R.id.save);
        waitForToast("地址已保存");
        assertTrue(edit.isFinishing());
        JSONObject saved = addresses().getJSONObject(0);
        // The save sends the region codes as numbers, keeps the district name, and stores this
        // only address with default_address 1.
        assertEquals("张三 13912345678 510000 510100 510104 锦江区 人民南路1号 1", saved.getString("consignee") + " "
                + saved.getString("mobile") + " " + saved.getInt("province") + " " + saved.getInt("city") + " "
                + saved.getInt("district") + " " + saved.getString("district_name") + " " + saved.getString("address")
                + " " + saved.getInt("default_address"));
    }

    @Test
    public void editSetDefaultDeleteAndPick() throws Exception
    {
        newUser();
        addAddress("李四", 110000, 110100, 110105);
        addAddress("王五", 330000, 330100, 330106);
        AddressActivity_ list = Robolectric.setupActivity(AddressActivity_.class);
        ListView lines = addressRows(list);
        waitFor(() -> rows(lines, R.id.name).size() == 2);
        // The list joins region names with ' - ' and appends the street, unlike the editor's '-';
        // the first address added is the default.
        assertEquals("北京 - 北京市 - 朝阳区 1号", rows(lines, R.id.address).get(0));
        assertTrue(((CheckBox) lines.getChildAt(0).findViewById(R.id.is_default)).isChecked());

        touch(lines.getChildAt(0).findViewById(R.id.tv_edit));
        EditAddressActivity_ edit = Robolectric.buildActivity(EditAddressActivity_.class, nextStarted(list)).setup().get();
        assertEquals("北京-北京市-朝阳区", edit.selectRegion.getValue());
        type(edit, R.id.consignee, "李四四");
        click(edit, R.id.save);
        waitFor(() -> edit.isFinishing());

        touch(lines.getChildAt(1).findViewById(R.id.is_default));
        // Checking the second row's box makes it default and clears the first; the wait also needs
        // the renamed first row, from the reload after the edit.
        waitFor(() -> rows(lines, R.id.name).get(0).equals("李四四")
                && ((CheckBox) lines.getChildAt(1).findViewById(R.id.is_default)).isChecked());
        assertTrue(!((CheckBox) lines.getChildAt(0).findViewById(R.id.is_default)).isChecked());

        touch(lines.getChildAt(0).findViewById(R.id.tv_del));
        confirmDialog();
        // Delete goes through a confirm dialog, after which the list and the server each hold one
        // address.
        waitFor(() -> rows(lines, R.id.name).equals(Arrays.asList("王五")));
        assertEquals(1, addresses().length());

        // With mStatus false the list works as a picker: tapping a row ends it with RESULT_OK and
        // the AddressModel under result, here 王五, now the default.
        Intent pick = new Intent().putExtra("mStatus", false);
        AddressActivity_ picking = Robolectric.buildActivity(AddressActivity_.class, pick).setup().get();
        waitFor(() -> addressRows(picking).getChildCount() == 1);
        touch(addressRows(picking).getChildAt(0).findViewById(R.id.container));
        assertEquals(Activity.RESULT_OK, shadowOf(picking).getResultCode());
        AddressModel picked = (AddressModel) shadowOf(picking).getResultIntent().getSerializableExtra("result");
        assertEquals("王五 西湖区 1", picked.consignee + " " + picked.district_name + " " + picked.default_address);
    }
}
