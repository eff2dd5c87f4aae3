/*
 * Callback reporting every asset package with its prices, each as a map keyed by AssetPrice's
 * fields; other members come from JetsenxBaseCallback.
 */
package com.ralnerex.callback;

import java.util.List;
import java.util.Map;

public interface JetsenxPricesCallback extends JetsenxBaseCallback {

    /**
     * Asset prices received
     *
     * @param prices asset packages
     */
    void onAllAssetPrices(List<Map<String, Object>> prices);

}
