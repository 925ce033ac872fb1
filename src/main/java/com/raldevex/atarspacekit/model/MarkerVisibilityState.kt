/*
 * Places a marker relative to the visible area: fully or partly shown, off past an edge or corner,
 * or unknown. isFullyOrPartiallyVisible is true only for the first two values.
 */
package com.raldevex.atarspacekit.model

enum class MarkerVisibilityState {
    FULLY_VISIBLE,
    PARTIALLY_VISIBLE,
    GONE_LEFT,
    GONE_RIGHT,
    GONE_UP,
    GONE_DOWN,
    GONE_UP_LEFT,
    GONE_UP_RIGHT,
    GONE_DOWN_LEFT,
    GONE_DOWN_RIGHT,
    UNKNOWN;

    fun isFullyOrPartiallyVisible(): Boolean {
        return this == FULLY_VISIBLE || this == PARTIALLY_VISIBLE
    }
}
