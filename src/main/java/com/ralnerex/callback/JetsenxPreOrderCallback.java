/*
 * Callback reporting a created pre-order; other members come from JetsenxBaseCallback.
 */
package com.ralnerex.callback;

public interface JetsenxPreOrderCallback extends JetsenxBaseCallback {

    /**
     * Pre-order created
     *
     * @param orderCode order code
     * @param preTime   pre time
     */
    void onCreatePreOrder(String orderCode, int preTime);

}
