/*
 * Builds a full-screen date-picker popup. The picker's change events store the year, month and day
 * in static fields and update a header label, and confirm formats those fields as a zero-padded
 * year-month-day string for the callback. Because the fields are static, every popup shares them,
 * so a value picked in one popup carries into the next. If no change has been reported yet, the
 * fields hold earlier values, or zero on first use, which formats as "0-00-00".
 */
package com.brivitro.object.viewutils;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.datepick.MyDatePicker;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.utils.SupportPopupWindow;

public class PopouTimePick {
    /**
     * Static state written by the change listener and read by the confirm button, shared by every
     * popup this class creates.
     */
    static int dateYear;
    static int dateMonth;
    static int dateDay;
    static String dateTime;
    /**
     * Each call builds a separate popup, but they all share the static date fields.
     */
    public static SupportPopupWindow getTimePopupWindow(LayoutInflater inflater, Do_Confirm_Do doConfirm ) {
        View view = inflater.inflate(R.layout.lay_wheel_view,null,true);
        final SupportPopupWindow popupWindow = new SupportPopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        datePickerShow( popupWindow, inflater, view, doConfirm);

        // A tap on the background closes the popup without calling the callback.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;

    }

        /**
         * The popup is passed in only so the confirm and cancel buttons can dismiss it.
         */
        protected static void datePickerShow(PopupWindow popupWindow, LayoutInflater inflater, View view, final Do_Confirm_Do doConfirm){

            MyDatePicker dpicker=(MyDatePicker)view.findViewById(R.id.datepicker_layout);
            final TextView txDateAndWeekDay=(TextView)view.findViewById(R.id.datepicker_date_and_weekday);
            final Button btBeDown=(Button)view.findViewById(R.id.datepicker_btsure);
            Button btCancel=(Button)view.findViewById(R.id.datepicker_btcancel);

            dpicker.setOnChangeListener(new MyDatePicker.OnChangeListener() {
                @Override
                public void onChange(int year, int month, int day, int day_of_week) {

                      dateYear=year;
                      dateMonth=month;
                      dateDay=day;
                    // The four branches pad month and day with a leading zero when they are below
                    // 10. For example, month 3 and day 15 give "-03-15", and month 11 and day 5
                    // give "-11-05".
                    if (dateMonth < 10 && dateDay < 10) {
                        // The header adds a space, a fixed prefix and the weekday text from
                        // MyDatePicker.getDayOfWeekCN after the padded date.
                        txDateAndWeekDay.setText(dateYear + "-" + "0" + dateMonth + "-0" + dateDay + " " + "星期" + MyDatePicker.getDayOfWeekCN(day_of_week));
                    } else if (dateMonth >= 10 && dateDay < 10) {
                        txDateAndWeekDay.setText(dateYear + "-" + dateMonth + "-0" + dateDay + " " + "星期" + MyDatePicker.getDayOfWeekCN(day_of_week));
                    } else if (dateMonth < 10 && dateDay >= 10) {
                        txDateAndWeekDay.setText(dateYear + "-" + "0" + dateMonth + "-" + dateDay + " " + "星期" + MyDatePicker.getDayOfWeekCN(day_of_week));
                    } else {
                        txDateAndWeekDay.setText(dateYear + "-" + dateMonth + "-" + dateDay + " " + "星期" + MyDatePicker.getDayOfWeekCN(day_of_week));
                    }
                }
            });

            btBeDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rebuilds the same padded date without the weekday from the stored fields, so
                    // it returns the last date the picker reported, not one read at click time.
                    if (dateMonth < 10 && dateDay < 10) {
                        dateTime = dateYear + "-" + "0" + dateMonth + "-0" + dateDay;
                    } else if (dateMonth >= 10 && dateDay < 10) {
                        dateTime = dateYear + "-" + dateMonth + "-0" + dateDay;
                    } else if (dateMonth < 10 && dateDay >= 10) {
                        dateTime = dateYear + "-" + "0" + dateMonth + "-" + dateDay;
                    } else {
                        dateTime = dateYear + "-" + dateMonth + "-" + dateDay;
                    }
                    // The popup closes even when no callback was supplied.
                    if (doConfirm != null) {
                        doConfirm.doConfirm(dateTime);
                    }
                    popupWindow.dismiss();
                }
            });

            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    popupWindow.dismiss();

                }
            });

        }
}
