/*
 * Continues an external-id order after a re-init. On success it repeats orderAuthByExternalId with
 * the owner's codes and callback. On failure it reports the original ret with a fixed message
 * instead of the init error.
 */
package app.util;

import com.ralnerex.callback.JetsenxInitCallback;

public class OrderAuthExternalIdInitCallback implements JetsenxInitCallback {
    public final OrderAuthExternalIdHandler owner;
    public final String retCode;
    
    public OrderAuthExternalIdInitCallback(OrderAuthExternalIdHandler owner, String retCode) {
        this.owner = owner;
        this.retCode = retCode;
    }
    
    @Override
    public void onInitSuccess(String memberCode) {
        JetsenxApi.orderAuthByExternalId(owner.productCode, owner.programCode, owner.callback);
    }
    
    @Override
    public void onFail(String code, String message) {
        JetsenxApi.getMainHandler().post(() -> owner.callback.onFail(retCode, "token失效!"));
    }
}
