/*
 * Places the floating drag image over the long-pressed row and turns on drag touch handling. It
 * runs as a posted task so the image has already been measured.
 */
package com.melridor.fit.activity;

import android.graphics.Point;
import android.view.View;

import com.melridor.fit.thirdparty.ViewUtils;

class DragStartTask
    implements Runnable
{
	final ItemLongClickListener listener;

    DragStartTask(ItemLongClickListener itemlongclicklistener)
    {
        listener = itemlongclicklistener;
    }

    @Override
    public void run()
    {
        Point point = ViewUtils.getScreenLocation(ViewUtils.getViewAtPosition(listener.activity.pendingPosition, listener.activity.listView));
        Point point1 = ViewUtils.getScreenLocation((View)listener.activity.listView.getParent());
        // The top is the row's screen y less the list parent's screen y, less half the image
        // height. A row at 500 with the parent at 200 and a 120-pixel image gives 500 - 200 - 60 =
        // 240.
        int i = point.y - point1.y - listener.activity.dragImage.getLayoutParams().height / 2;
        listener.activity.dragImage.layout(0, i, listener.activity.dragImage.getMeasuredWidth(), listener.activity.dragImage.getMeasuredHeight() + i);
        listener.activity.dragImage.setVisibility(View.VISIBLE);
        listener.activity.dragImage.setVisibility(View.VISIBLE);
        listener.activity.dragController.touchListener.setEnabled(true);
    }
}
