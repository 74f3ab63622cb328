/*
 * Two kinds of system message, told apart only by the enum constant.
 */
package com.stone.destiny.moments.mvp.api.model;

public enum SystemMessageType {
    SYSTEM, SQUARE
}
