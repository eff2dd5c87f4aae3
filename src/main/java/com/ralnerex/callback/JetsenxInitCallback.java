/*
 * Callback reporting successful initialization with the app name; other members come from
 * JetsenxBaseCallback.
 */
package com.ralnerex.callback;

public interface JetsenxInitCallback extends JetsenxBaseCallback {

    /**
     * Initialization successful
     *
     * @param appName  app name
     */
    void onInitSuccess(String appName);


}
