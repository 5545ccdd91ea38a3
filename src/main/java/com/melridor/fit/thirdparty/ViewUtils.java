/*
 * Static view helpers: finding a view's screen position, attaching a DragTouchListener, and
 * getting the view for a list position whether or not it is on screen.
 */
package com.melridor.fit.thirdparty;

import android.graphics.Point;
import android.view.View;
import android.widget.ListView;

public class ViewUtils {
    public static Point getScreenLocation(View v)
    {
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        return new Point(l[0], l[1]);
    }

    public static DragHandle attachDragListener(View v, DragCallback listener, boolean consumeEvents, boolean enableInitially)
    {
        DragHandle draglistener = new DragHandle();
        draglistener.touchListener = new DragTouchListener(v, listener, consumeEvents);
        draglistener.touchListener.setEnabled(enableInitially);
        // Replaces any touch listener already on v; for views other than ListView the click
        // listener is also cleared.
        v.setOnTouchListener(draglistener.touchListener);
        if(v instanceof ListView)
        {
            // leave in any OnClickListener that's there
        }
        else
        {
            v.setOnClickListener(null);
        }
        return draglistener;
    }

    public static View getViewAtPosition(int position, final ListView listView)
    {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // Positions outside the visible range get a new view from the adapter with nothing to
        // recycle. For example, first visible 10 with 5 children covers 10 to 14, so position 12
        // returns child 2.
        if (position < firstListItemPosition || position > lastListItemPosition ) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
}
