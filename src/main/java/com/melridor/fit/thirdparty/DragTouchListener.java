/*
 * Detects a mostly vertical drag on a view and reports its start, moves and end to a DragCallback.
 * A touch-down records the start point. The first move that reaches touchSlop vertically and is
 * more vertical than horizontal begins a drag. Later moves are posted to the target view as
 * DragRunnable tasks, and up or cancel ends the drag. Nothing is reported until setEnabled(true).
 */
package com.melridor.fit.thirdparty;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class DragTouchListener implements View.OnTouchListener
{
    DragCallback listener;
    View         target;
    private boolean consumeEvents;

    private int     touchSlop    = 5;
    private boolean dragging     = false;
    private PointF  startPoint   = null;
    int             dragDeltaY   = 0;
    private boolean enabled      = false;

    public DragTouchListener(View target, DragCallback listener, boolean consumeEvents)
    {
        this.listener = listener;
        this.target = target;
        this.consumeEvents = consumeEvents;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // While disabled, returning false leaves the event to the view's normal handling.
        if (!enabled) return false;
        final float y = event.getY();
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            startPoint = new PointF(event.getX(), event.getY());
        }
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            // A move with no recorded down point starts measuring from here.
            if(startPoint == null) startPoint = new PointF(event.getX(), event.getY());
            if(!dragging) {
                dragDeltaY = (int)(y - startPoint.y);
                if(Math.abs(dragDeltaY) >= touchSlop)
                {
                    int difX = Math.abs((int)(startPoint.x - event.getX()));
                    int difY = Math.abs((int)(startPoint.y - event.getY()));
                    // Only mostly vertical movement starts a drag. For example, dx 3 with dy 8
                    // starts one, while dx 9 with dy 8 does not and is checked again on the next
                    // move.
                    if(difX < difY)
                    {
                        dragging = true;
                        listener.onDragEvent(target, event, DragAction.ACTION_START, dragDeltaY);
                    }
                }
            } else {
                // The event is copied because the system may reuse the original after onTouch
                // returns.
                target.post(new DragRunnable(this, MotionEvent.obtain(event)));
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            if(dragging) {
                dragging = false;
                listener.onDragEvent(target, event, DragAction.ACTION_END, dragDeltaY);
                return true;
            }
            else
            {
                // Clearing the start point means the next gesture measures from its own down or
                // first move.
                startPoint = null;
            }

        }
        // Claims the event only when consumeEvents is false. The up or cancel that ends a drag
        // returns true earlier regardless.
        return !consumeEvents;
    }
}
