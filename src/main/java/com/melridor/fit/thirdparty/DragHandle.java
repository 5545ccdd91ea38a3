/*
 * Holds the listener made by ViewUtils.attachDragListener, so callers can later enable or disable
 * dragging.
 */
package com.melridor.fit.thirdparty;

public class DragHandle {
    public DragTouchListener touchListener;
}
