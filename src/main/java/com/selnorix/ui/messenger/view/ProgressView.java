/*
 * Declares what a progress widget must offer: getting and setting its progress and the colors of
 * its finished and unfinished parts, plus visibility.
 */
package com.selnorix.ui.messenger.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ProgressView {
    int getProgress();

    void setProgress(int progress);

    int getUnfinishedColor();

    void setUnfinishedColor(int unfinishedColor);

    int getFinishedColor();

    void setFinishedColor(int finishedColor);

    void setVisibility(@Visibility int visibility);

    /**
     * With SOURCE retention, the compiler discards this annotation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Visibility {
    }
}
