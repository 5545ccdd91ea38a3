/*
 * Delivers one ACTION_DRAG callback later, through the target view's message queue. It carries a
 * copied motion event and passes the listener's dragDeltaY as read when run executes.
 */
package com.melridor.fit.thirdparty;

import android.view.MotionEvent;

class DragRunnable implements Runnable
{
    final DragTouchListener outer;
    private final MotionEvent event;

    DragRunnable(DragTouchListener dragListener, MotionEvent event)
    {
        outer = dragListener;
        this.event = event;
    }

    @Override
    public void run()
    {
        outer.listener.onDragEvent(outer.target, event, DragAction.ACTION_DRAG, outer.dragDeltaY);
    }
}
