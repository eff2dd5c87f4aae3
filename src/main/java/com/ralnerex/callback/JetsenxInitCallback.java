/*
 * Callback reporting successful initialization with the member code; other members come from
 * JetsenxBaseCallback.
 */
package com.ralnerex.callback;

public interface JetsenxInitCallback extends JetsenxBaseCallback {

    /**
     * Initialization successful
     *
     * @param memberCode  member code
     */
    void onInitSuccess(String memberCode);


}
