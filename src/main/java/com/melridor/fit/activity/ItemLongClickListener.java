/*
 * Starts a drag on a long-pressed row of the item list. It takes a bitmap snapshot of the row,
 * puts it in the floating dragImage inside appendView, and posts DragStartTask to position the
 * image once layout has run.
 */
package com.melridor.fit.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melridor.fit.thirdparty.ViewUtils;

class ItemLongClickListener
    implements android.widget.AdapterView.OnItemLongClickListener
{
	final DashboardItemOrderActivity activity;

    ItemLongClickListener(DashboardItemOrderActivity dashboarditemorderactivity)
    {
        activity = dashboarditemorderactivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        view = ViewUtils.getViewAtPosition(i, activity.listView);
        activity.pendingPosition = i;
        // Both positions start on the pressed row, so a drop without moving removes the item and
        // puts it back at the same index.
        activity.selectedPosition = i;
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        activity.appendView.setVisibility(View.VISIBLE);
        // The image is hidden until DragStartTask positions it.
        activity.dragImage.setVisibility(View.INVISIBLE);
        ((ViewGroup)activity.appendView).addView(activity.dragImage);
        // The image takes the snapshot's size, and alpha 175 out of 255 makes it partly
        // see-through.
        activity.dragImage.getLayoutParams().width = bitmap.getWidth();
        activity.dragImage.getLayoutParams().height = bitmap.getHeight();
        activity.dragImage.setAlpha(175);
        activity.dragImage.setImageBitmap(bitmap);
        activity.dragImage.post(new DragStartTask(this));
        // Returning true consumes the long press, so no normal click follows.
        return true;
    }
}
