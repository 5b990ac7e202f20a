/*
 * Function-style callback that maps a value of type T to R.
 */
package com.dalderen.callbacks;

public interface Transformer<T, R> {
    R apply(T t);
}
