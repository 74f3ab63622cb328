/*
 * Lists the two possible sides, LEFT and RIGHT, for clear-screen views.
 */
package com.brideno.live.views.clearscreen;

public enum ClearScreenSide {
    LEFT,
    RIGHT;
}
