/*
 * Callback reporting a refresh's outcome; neither method carries data or an error reason.
 */
package com.ralnerex.callback;

public interface JetsenxRefreshCallback {

    /**
     * Refresh successful
     *
     */
    void onRefreshSuccess();

    /**
     * Refresh fail
     *
     */
    void onRefreshFail();

}
