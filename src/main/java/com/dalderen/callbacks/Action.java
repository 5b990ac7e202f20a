/*
 * Callback taking no arguments and returning nothing, run via apply().
 */
package com.dalderen.callbacks;

public interface Action {
    void apply();
}
