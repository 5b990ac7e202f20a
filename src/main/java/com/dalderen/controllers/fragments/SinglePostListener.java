/*
 * Wraps a SinglePostFragment so the comment adapter receives it as its Marker callback.
 */
package com.dalderen.controllers.fragments;

import com.dalderen.callbacks.Marker;

/** Adapter callback holding the fragment. */
public final class SinglePostListener implements Marker {
    private final SinglePostFragment fragment;
    public SinglePostListener(SinglePostFragment fragment) { this.fragment = fragment; }
}
