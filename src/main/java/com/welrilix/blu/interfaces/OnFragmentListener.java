package com.welrilix.blu.interfaces;

/**
 * Implemented by the activity that hosts a fragment, to hear about the fragment's state.
 */
public interface OnFragmentListener {

    /**
     * The fragment's data changed; label describes it, e.g. "2/5 Posts".
     */
    void onDataChange(String label);

    /**
     * The fragment's search bar was opened (true) or closed (false).
     */
    void isSearching(boolean searching);
}
