/*
 * Phases of a vertical drag reported to a DragCallback: start, each move, end.
 */
package com.melridor.fit.thirdparty;

public enum DragAction {
    ACTION_START,
    ACTION_DRAG,
    ACTION_END
}
