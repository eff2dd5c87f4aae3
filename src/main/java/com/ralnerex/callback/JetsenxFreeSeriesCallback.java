/*
 * Callback reporting the codes of the free series; other members come from JetsenxBaseCallback.
 */
package com.ralnerex.callback;

public interface JetsenxFreeSeriesCallback extends JetsenxBaseCallback {

    /**
     * Free series received
     *
     * @param series series codes
     */
    void onSuccess(String[] series);

}
