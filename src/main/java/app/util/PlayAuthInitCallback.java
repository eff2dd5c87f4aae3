/*
 * Resumes an orderAuth after a re-init. On success it repeats orderAuth with the owner's codes and
 * callback. On failure it reports the original ret with a fixed message instead of the init error.
 */
package app.util;

import com.ralnerex.callback.JetsenxInitCallback;

public class PlayAuthInitCallback implements JetsenxInitCallback {
    public final PlayAuthHandler owner;
    public final String retCode;
    
    public PlayAuthInitCallback(PlayAuthHandler owner, String retCode) {
        this.owner = owner;
        this.retCode = retCode;
    }
    
    @Override
    public void onInitSuccess(String memberCode) {
        JetsenxApi.orderAuth(owner.productCode, owner.programCode, owner.callback);
    }
    
    @Override
    public void onFail(String code, String message) {
        JetsenxApi.getMainHandler().post(() -> owner.callback.onFail(retCode, "token失效!"));
    }
}
