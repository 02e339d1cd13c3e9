/*
 * Single-method callback that hands a count on for a tab badge.
 */
package com.selnorix.ui.fragments.tasks.fragments.assignments;

public interface ChatCountInterface {
    void updateTabsBadge(int count);
}
