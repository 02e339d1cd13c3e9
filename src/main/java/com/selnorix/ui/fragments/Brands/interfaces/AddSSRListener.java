/*
 * Declares one callback, loadAddSSRListenerActivity, taking no arguments and returning nothing.
 */
package com.selnorix.ui.fragments.Brands.interfaces;

public interface AddSSRListener {
    void loadAddSSRListenerActivity();
}
