package app.support;

import xl.d_2;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface StringCallback {
    void onResult(@d_2 String text);
}
