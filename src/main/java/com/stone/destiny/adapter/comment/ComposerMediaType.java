/*
 * Three constants with no fields or behavior: ADD, IMAGE and VIDEO.
 */
package com.stone.destiny.adapter.comment;

public enum ComposerMediaType {
    ADD,
    IMAGE, VIDEO
}
