/*
 * Base of every callback that JetsenxApi can fail: each failure carries a code and a message.
 */
package com.ralnerex.callback;

public interface JetsenxBaseCallback {

    /**
     * Fail
     *
     * @param code    error code
     * @param message error message
     */
    void onFail(String code, String message);

}
