/*
 * Builds and shows a dialog with a date picker above a 24-hour time picker, both starting from
 * this instance's Calendar. Pressing "设置" stores the chosen moment in that Calendar and writes it
 * into the given ListItem1 in yyyy-MM-dd HH:mm form. Because the Calendar is kept, a second dialog
 * from the same instance opens at the last picked time, not at the current time.
 */
package com.product.shop.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.product.shop.common.widget.ListItem1;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框: 选定后写入 ListItem1 的值 (yyyy-MM-dd HH:mm)。
 */
public class DateTimePickDialogUtil {
    /**
     * One formatter shared by all instances; hours and minutes are zero-padded, so 9:07 shows as
     * 09:07.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Activity activity;
    /**
     * Holds the moment of construction until a pick is confirmed, then holds each confirmed pick.
     */
    private final Calendar calendar = Calendar.getInstance();

    /** initDateTime: the only caller passes null, so the pickers start at now. */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
    }

    public AlertDialog dateTimePickDialog(final ListItem1 inputDate) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        // DatePicker months count from 0, as Calendar.MONTH does, so the value passes through
        // unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        // show() both builds and displays the dialog, so the returned AlertDialog is already on
        // screen. Cancel has no listener, so it only closes the dialog and leaves the field and
        // the Calendar as they were.
        return new AlertDialog.Builder(activity).setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Seconds and milliseconds keep whatever the Calendar held; the format
                        // drops them.
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        inputDate.setValue(FORMAT.format(calendar.getTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
