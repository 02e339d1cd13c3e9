/*
 * Callback that lets login fragments ask their host to switch to a named page.
 */
package com.selnorix.interfaces;

public interface LoginFragmentsOnclick {
    void changePagerFragment(String pageName);
}
