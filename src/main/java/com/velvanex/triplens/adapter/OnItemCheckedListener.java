package com.velvanex.triplens.adapter;

/**
 * An interface used by classes interested in knowing if an item was checked or
 * not.
 */
public interface OnItemCheckedListener {

    /**
     * Called when an item is checked.
     * 
     * @param index
     *            the index of the item in the list.
     * @param checked
     *            the flag whether or not the item is checked.
     */
    void onItemChecked(int index, boolean checked);
}
