/*
 * Carries out drag-to-reorder on the dashboard item list. While dragging, it moves the floating
 * image with the finger, finds the row under the image's centre and queues a short auto-scroll
 * toward it. When the drag ends, it moves the dragged item to the last row hovered in the static
 * orderedItems list. It then resets every index and redraws the list.
 */
package com.melridor.fit.activity;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melridor.fit.thirdparty.DragAction;
import com.melridor.fit.thirdparty.DragCallback;
import com.melridor.fit.thirdparty.ViewUtils;
import com.melridor.fit.ui.data.DataItem;

import java.util.ArrayList;
import java.util.Iterator;

class ItemDragListener
    implements DragCallback
{
    /**
     * Last list position the image was over, or -1 when none has been reached in this drag.
     */
    int lastPosition;
    final DashboardItemOrderActivity activity;

    ItemDragListener(DashboardItemOrderActivity dashboarditemorderactivity)
    {
        activity = dashboarditemorderactivity;
        lastPosition = -1;
    }

    @Override
    public void onDragEvent(View view, MotionEvent motionevent, DragAction dragaction, int i)
    {
        if(dragaction == DragAction.ACTION_DRAG)
        {
            int j = (int)motionevent.getY();
            Point point = ViewUtils.getScreenLocation((View)activity.listView.getParent());
            // The touch y is made relative to the list parent and then raised by the full image
            // height. A touch at 900 with the parent at 200 and a 120-pixel image puts the top at
            // 580.
            j = j - point.y - activity.dragImage.getMeasuredHeight();
            activity.dragImage.layout(0, j, activity.dragImage.getMeasuredWidth(), j + activity.dragImage.getMeasuredHeight());
            int k = point.x + activity.dragImage.getMeasuredWidth() / 2;
            int l = j + activity.dragImage.getMeasuredHeight() / 2;
            // pointToPosition returns -1 when no row lies under the probe point. The check below
            // then skips such moves and moves that stay on the same row.
            j = activity.listView.pointToPosition(k, l);
            if(j >= 0 && lastPosition != j)
            {
                view = ViewUtils.getViewAtPosition(j, activity.listView);
                activity.pendingPosition = j;
                // Moving down queues a scroll of one row height and moving up queues the negative.
                // Removing the earlier callback first keeps at most one scroll pending on that row
                // view, and each runs 700 milliseconds later.
                if(j > lastPosition)
                {
                    view.removeCallbacks(activity.touchListener);
                    activity.touchListener.setScrollDelta(view.getMeasuredHeight());
                    view.postDelayed(activity.touchListener, 700L);
                } else
                {
                    view.removeCallbacks(activity.touchListener);
                    activity.touchListener.setScrollDelta(-view.getMeasuredHeight());
                    view.postDelayed(activity.touchListener, 700L);
                }
                lastPosition = j;
            }
        }
        if(dragaction == DragAction.ACTION_END)
        {
            if(activity.pendingPosition != -1)
            {
                // The item is removed before it is reinserted, so pendingPosition indexes the
                // shortened list. With [A,B,C,D], selected 0 and pending 2, removing A gives
                // [B,C,D]. The rebuild yields [B,C,A,D].
                DataItem dataitem = (DataItem)DashboardItemOrderActivity.orderedItems.get(activity.selectedPosition);
                DashboardItemOrderActivity.orderedItems.remove(activity.selectedPosition);
                ArrayList<DataItem> list = new ArrayList<DataItem>();
                for(i = 0; i < activity.pendingPosition; i++)
                {
                    list.add(DashboardItemOrderActivity.orderedItems.get(i));
                }

                list.add(dataitem);
                for(i = activity.pendingPosition; i < DashboardItemOrderActivity.orderedItems.size(); i++)
                {
                    list.add(DashboardItemOrderActivity.orderedItems.get(i));
                }

                DashboardItemOrderActivity.orderedItems.clear();
                // Clearing and refilling keeps the same static list object, so any other holder of
                // orderedItems sees the new order.
                for(Iterator<DataItem> iterator = list.iterator(); iterator.hasNext(); DashboardItemOrderActivity.orderedItems.add(iterator.next()));
            }
            // All three indexes return to -1 so that a later drag starts fresh.
            activity.selectedPosition = -1;
            activity.pendingPosition = -1;
            lastPosition = -1;
            // The floating image and its container are hidden and emptied. The next long press
            // then adds the image to a clean container.
            activity.dragImage.setVisibility(View.GONE);
            ((ViewGroup)activity.appendView).removeAllViews();
            activity.appendView.setVisibility(View.GONE);
            activity.dragController.touchListener.setEnabled(false);
            activity.refreshDisplay();
        }
    }
}
