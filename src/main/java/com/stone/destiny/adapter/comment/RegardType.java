/*
 * Two relation directions, each carrying a string code: REGARD_ME maps to "1" and ME_REGARD maps
 * to "0".
 */
package com.stone.destiny.adapter.comment;

import org.jetbrains.annotations.NotNull;

public enum RegardType {
    REGARD_ME("1"),

    ME_REGARD("0");

    @NotNull
    private final String value;

    RegardType(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }
}
