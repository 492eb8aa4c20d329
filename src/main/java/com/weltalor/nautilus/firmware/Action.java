/*
 * A callback with no arguments or result, run through perform.
 */
package com.weltalor.nautilus.firmware;

public interface Action {
    void perform();
}
