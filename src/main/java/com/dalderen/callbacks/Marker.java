/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.dalderen.callbacks;

public interface Marker {
}
