// Stand-in for SmartRefreshLayout's RefreshHeader (served only for AndroidX): the look of the
// spinner a pull shows.
package com.scwang.smart.refresh.layout.api;

public interface RefreshHeader {

    /** The colour of the disc behind the spinner. */
    int getBackgroundColor();
}
