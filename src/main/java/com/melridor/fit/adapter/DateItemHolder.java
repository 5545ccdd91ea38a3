/*
 * Binds one dashboard date row: it shows or hides two status icons from the item's synced and
 * deleted flags, and it labels the date relative to the current day. The relative label comes from
 * comparing the item's day-of-year and year against today, then against one and two days earlier.
 * When none of these match, it falls back to a yyyy/MM/dd string in the default locale. The host
 * supplies the context for string resources, and the view fields must be assigned before bind is
 * called.
 */
package com.melridor.fit.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.ui.data.DateData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class DateItemHolder
{
    final DashboardAdapter host;
    
    TextView dateText;
    ImageView leftIcon;
    ImageView rightIcon;

    DateItemHolder(DashboardAdapter host)
    {
        this.host = host;
    }

    public void bind(DateData itemData)
    {
        // INVISIBLE keeps the icon's space in the layout, so the date text stays in the same place
        // whether or not the icon shows.
        if( itemData.synced == true ){
            leftIcon.setVisibility(View.VISIBLE);
        }
        else{
            leftIcon.setVisibility(View.INVISIBLE);
        }
        if( itemData.deleted == true ){
            rightIcon.setVisibility(View.VISIBLE);
        }
        else{
            rightIcon.setVisibility(View.INVISIBLE);
        }
        Calendar itemCalendar = Calendar.getInstance(); //設定日期資料時間
        itemCalendar.setTime(itemData.date);
        Calendar compCalendar = Calendar.getInstance();
        // 今天
        compCalendar.setTime(new Date());
        // Both fields must match, since day-of-year alone would also match the same date in
        // another year.
        if(itemCalendar.get(Calendar.DAY_OF_YEAR) == compCalendar.get(Calendar.DAY_OF_YEAR)
                && itemCalendar.get(Calendar.YEAR) == compCalendar.get(Calendar.YEAR))
        {
            dateText.setText( host.context.getString(R.string.string_dashboard_date_item_today) );
        }
        else
        {
            // 昨天
            compCalendar.add(Calendar.DAY_OF_YEAR, -1);
            // Calendar.add rolls the year when crossing January 1, so for today Jan 1 2024 the
            // compared day becomes Dec 31 2023 and the year check still holds.
            if(itemCalendar.get(Calendar.DAY_OF_YEAR) == compCalendar.get(Calendar.DAY_OF_YEAR)
                    && itemCalendar.get(Calendar.YEAR) == compCalendar.get(Calendar.YEAR))
            {
                dateText.setText( host.context.getString(R.string.string_dashboard_date_item_yesterday) );
            }
            else
            {
                // 前天
                compCalendar.add(Calendar.DAY_OF_YEAR, -1);
                if(itemCalendar.get(Calendar.DAY_OF_YEAR) == compCalendar.get(Calendar.DAY_OF_YEAR)
                        && itemCalendar.get(Calendar.YEAR) == compCalendar.get(Calendar.YEAR))
                {
                    dateText.setText( host.context.getString(R.string.string_dashboard_date_item_before_yesterday) );
                }
                else
                {
                    // Dates three or more days back, and any future date, reach this branch and
                    // show as an absolute date.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    dateText.setText(dateFormat.format( itemData.date ));
                }
            }
        }
    }

}
