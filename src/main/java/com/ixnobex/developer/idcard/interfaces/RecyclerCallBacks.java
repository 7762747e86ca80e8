/*
 * Callback contract that reports a clicked item by its int position.
 */
package com.ixnobex.developer.idcard.interfaces;

public interface RecyclerCallBacks {
    void recyclerOnItemClicked(int pos);
}
