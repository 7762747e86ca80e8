/*
 * Callback contract that reports a selected item by its int position.
 */
package com.ixnobex.developer.idcard.interfaces;

public interface ItemSelectionHandler {
    public void onItemSelected(int pos);
}
