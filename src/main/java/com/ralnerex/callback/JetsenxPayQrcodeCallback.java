/*
 * Callback reporting the pay address of an order and its QR code; other members come from
 * JetsenxBaseCallback.
 */
package com.ralnerex.callback;

public interface JetsenxPayQrcodeCallback extends JetsenxBaseCallback {

    /**
     * Pay QR code received
     *
     * @param codeUrl   pay url
     * @param qrcodeUrl QR code image url
     */
    void onPayQrcode(String codeUrl, String qrcodeUrl);

}
