/*
 * Callback with no arguments; the host alone decides what a FAB click does.
 */
package com.welrilix.blu.listener;

/**
 * Implemented by the activity that hosts a fragment, to hear about clicks on the fragment's FAB.
 */
public interface OnFabClickListener {

    void onFabClick();
}
