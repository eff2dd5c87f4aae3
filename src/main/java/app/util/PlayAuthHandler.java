/*
 * Handles the orderAuth reply. On ret "1" it parses videoUrls into VideoInfo objects, fills in
 * format details and posts them to the caller. On ret "-100" it re-runs initSdk with the stored
 * credentials and hands itself to PlayAuthInitCallback, which repeats orderAuth. Any other ret is
 * posted as a failure with that ret and a fixed message.
 */
package app.util;

import com.google.gson.Gson;
import com.ralnerex.bean.VideoInfo;
import com.ralnerex.callback.JetsenxUrlCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayAuthHandler implements HttpHelper.HttpCallback {
    public final JetsenxUrlCallback callback;
    public final String productCode;
    /**
     * Kept so the retry after re-init can resend the same product and program.
     */
    public final String programCode;
    public PlayAuthHandler(JetsenxUrlCallback callback, String productCode, String programCode) {
        this.callback = callback;
        this.productCode = productCode;
        this.programCode = programCode;
    }
    @Override
    public void onSuccess(String response) {
        Logger.debug(JetsenxApi.getLogTag(), "playAuth response: " + response);

        // Returns before parsing, so with no callback a "-100" reply does not re-init.
        if (callback == null) {
            Logger.warn(JetsenxApi.getLogTag(), "playAuth callback is null ");
            return;
        }

        try {
            JSONObject obj = new JSONObject(response);
            String ret = obj.getString("ret");
            if ("1".equals(ret)) {
                JSONObject data = obj.getJSONObject("data");
                JSONArray videoUrls = data.getJSONArray("videoUrls");
                VideoInfo[] videoInfos = new Gson().fromJson(videoUrls.toString(), VideoInfo[].class);
                VideoInfo[] infos = JetsenxApi.resolveVideoFormats(videoInfos);
                JetsenxApi.getMainHandler().post(() -> callback.onVideoUrls(infos));
            } else if ("-100".equals(ret)){
                // The re-init reuses every stored field, so it needs an earlier successful
                // initSdk. The original ret travels along so a failed re-init can report it.
                JetsenxApi.initSdk(JetsenxApi.getTenant(), JetsenxApi.getAccesser(), JetsenxApi.getAccessSecret(), JetsenxApi.getAgcode(),
                        JetsenxApi.getMac(), JetsenxApi.getUid(), JetsenxApi.isMember(),JetsenxApi.getPackageName(), JetsenxApi.getUserType(), JetsenxApi.getExtendJson(),
                        new PlayAuthInitCallback(this, ret));
            } else {
                JetsenxApi.getMainHandler().post(() -> callback.onFail(ret, "未订购!"));
            }
        } catch (Exception e) {
            JetsenxApi.getMainHandler().post(() -> callback.onFail("604", "返回数据异常!"));
        }
    }

    @Override
    public void onFailure(int code, Exception e) {
        if (callback != null) {
            JetsenxApi.getMainHandler().post(() -> callback.onFail(code + "", e.getMessage()));
        }
    }
}
