/*
 * Receives each drag phase from DragTouchListener, with the target view, the motion event and a
 * vertical distance.
 */
package com.melridor.fit.thirdparty;

import android.view.MotionEvent;
import android.view.View;

public interface DragCallback
{
    public void onDragEvent(View v, MotionEvent event, DragAction action, int deltaY);
}
