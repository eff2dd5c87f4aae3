/*
 * Callback reporting a changed order; other members come from JetsenxBaseCallback.
 */
package com.ralnerex.callback;

public interface JetsenxChangeOrderCallback extends JetsenxBaseCallback {

    /**
     * Order changed
     *
     * @param desc      description
     * @param orderCode order code
     * @param payFee    pay fee
     */
    void onChangeOrderDetail(String desc, String orderCode, int payFee);

}
