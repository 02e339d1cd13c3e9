/*
 * Single callback reporting the list position of an item that was removed.
 */
package com.selnorix.ui.messenger.interfaces;

public interface NotifyItemDeleted {
    void itemDeleted(int position);
}
