/*
 * Static client for a remote video-ordering service. initSdk signs a request with an MD5 of the
 * accesser, secret and request time, and on success stores the member code and tokens in shared
 * static fields. It then lets init load the movie format list before reporting success. Later
 * calls read those fields, and most public ones start with checkInit, which stops them until the
 * credentials and memberCode are set. Replies are posted to the caller's callback through
 * mainHandler, except in refreshToken and againInit, which call theirs directly. Video URL results
 * are enriched from the cached formats, and an order-auth ret of "-100" sends the handler classes
 * through a re-init and a retry.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralnerex.bean.MovieFormatInfo;
import com.ralnerex.bean.SeriesInfo;
import com.ralnerex.bean.VideoInfo;
import com.ralnerex.callback.JetsenxBaseCallback;
import com.ralnerex.callback.JetsenxChangeOrderCallback;
import com.ralnerex.callback.JetsenxFreeSeriesCallback;
import com.ralnerex.callback.JetsenxInitCallback;
import com.ralnerex.callback.JetsenxPayQrcodeCallback;
import com.ralnerex.callback.JetsenxPreOrderCallback;
import com.ralnerex.callback.JetsenxPricesCallback;
import com.ralnerex.callback.JetsenxRefreshCallback;
import com.ralnerex.callback.JetsenxSpecificationsCallback;
import com.ralnerex.callback.JetsenxUrlCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络工具类
 */
public abstract class JetsenxApi {

    /**
     * Also read by the handler classes through getLogTag, so all of their log lines share this
     * tag.
     */
    public static String logTag = "JetsenxNetUtil";
    //服务器地址
    public static String serverUrl = "https://api.example";
    /**
     * Posts onto the main looper, so every listener passed through it runs on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fixed pool of five threads that getVideoUrlsAsync hands work to.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * buildHeaders sends this as the tenant header. initSdk assigns it before its request, while
     * the other credentials are stored only after a successful reply.
     */
    public static String tenant = "";
    //秘钥
    public static String accessSecret = "";
    /**
     * accesser, mac, uid and agcode are signed into buildBaseParams and reused by againInit for a
     * re-login. checkInit requires accesser and agcode to be non-empty.
     */
    public static String accesser = "";
    public static String mac = "";
    public static String uid = "";
    public static String agcode = "";
    //用户code
    public static String memberCode = "";
    public static String packageName = "";
    /**
     * Sent as the "isMemeber" parameter in the form "true" or "false".
     */
    public static boolean isMember = false;
    public static String userType = "";
    public static String extendJson = "";

    /**
     * Holds "Bearer " plus the appToken from init or login. Most calls send it as the
     * Authorization header, but getVideoUrls uses its own auth argument instead.
     */
    public static String authorization = "";
    /**
     * The userToken from init or login. Order and payment calls send it as X-Auth-Token, and
     * refreshToken puts it in the form body.
     */
    public static String token = "";
    /**
     * refreshToken() exchanges this value for a new token pair. It is replaced together with
     * token.
     */
    public static String refreshToken = "";

    /**
     * Cache of format specs that fetchMovieSpecs fills on code "200". It stays null until then,
     * and matchVideoFormats leaves videos unchanged while it is null.
     */
    public static MovieFormatInfo[] formats;
    /**
     * getVideoUrls switches to the free endpoint only when this is non-null and at least one
     * requested code equals one of its programs.
     */
    public static SeriesInfo[] series;

    /**
     * 初始化
     */
    public static void initSdk(String tenant, String accesser, String accessSecret, String agcode, String mac, String uid,
                               boolean isMember, String packageName, String userType, String extendJson,
                               JetsenxInitCallback callback) {
        // Assigned before buildHeaders below because that method reads the tenant header from this
        // field. The other arguments are stored only once the server answers ret "1", so a failed
        // init keeps the earlier values.
        JetsenxApi.tenant = tenant;

        // Seconds as text, e.g. 12345678 ms becomes "12345". The same value is sent as reqtime and
        // folded into the token.
        final String reqtime = System.currentTimeMillis() / 1000 + "";

        HashMap<String, String> params = new HashMap<>();
        params.put("accesser", accesser);
        params.put("reqtime", reqtime);
        // Plain concatenation with no separators: accesser "a", secret "s" and reqtime "12345"
        // hash the string "as12345".
        params.put("token", Md5Utils.md5(accesser + accessSecret + reqtime));
        params.put("agcode", agcode);
        params.put("mac", mac);
        params.put("uid", uid);
        params.put("isMemeber", isMember + "");
        params.put("type", "sdk");
        params.put("packageName", packageName);
        params.put("source", "sdk");
        params.put("utype", userType);
        params.put("extendJson", extendJson);

        Map<String, String> headers = buildHeaders();

        HttpHelper.httpGet(serverUrl + "/ums_api/openapi/init", params, headers, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(logTag, "initAuth response received");

                // With no callback the reply is dropped before parsing, so nothing is stored and
                // init never continues.
                if (callback == null) {
                    Logger.warn(logTag, "initAuth callback is null ");
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(response);
                    // getString throws if ret is missing, which ends in the catch and a 604
                    // failure.
                    String ret = obj.getString("ret");
                    if ("1".equals(ret)) {

                        // The arguments become shared state only here, after success. checkInit
                        // depends on the accesser, accessSecret and agcode set in this block and
                        // on memberCode below.
                        setAccessSecret(accessSecret);
                        setAccesser(accesser);
                        setMac(mac);
                        setUid(uid);
                        setAgcode(agcode);
                        setPackageName(packageName);
                        setMember(isMember);
                        setUserType(userType);
                        setExtendJson(extendJson);

                        // A missing key throws into the catch and gives 604. Setters that already
                        // ran in this block are not undone.
                        JSONObject data = obj.getJSONObject("data");
                        setMemberCode(data.getString("memberCode"));
                        // Stored with the Bearer prefix so later calls can put it straight into
                        // the Authorization header.
                        setAuthorization("Bearer " + data.getString("appToken"));
                        setToken(data.getString("userToken"));
                        setRefreshToken(data.getString("refreshToken"));

                        // Success is not reported yet. init loads the format list first, and
                        // fetchMovieSpecs then calls onInitSuccess.
                        init(callback);
                    } else {
                        String desc = obj.getString("desc");
                        // The server's own ret and desc are passed through unchanged.
                        getMainHandler().post(() -> callback.onFail(ret, desc));
                    }
                } catch (Exception e) {
                    getMainHandler().post(() -> callback.onFail("604", "返回数据异常!"));
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
                if (callback != null) {
                    // Transport failure: the HTTP code is turned into a string and sent with the
                    // exception message.
                    getMainHandler().post(() -> callback.onFail(code + "", e.getMessage()));
                }
            }
        });
    }

    /**
     * Continues initialisation. The callback's result comes from fetchMovieSpecs, not from here.
     */
    public static void init(JetsenxInitCallback callback) {
        fetchMovieSpecs(callback);
    }

    /**
     * 获取影片影视格式
     */
    public static void fetchMovieSpecs(JetsenxInitCallback callback){
        // Reports onInitSuccess with the current memberCode in every outcome: code 200, any other
        // code, a parse error or a network failure. So init cannot fail at this stage, and only
        // the formats cache differs. A null callback just refreshes the cache, which is how
        // orderAuth uses it.
        Map<String, String> headers = JetsenxApi.buildHeaders();
        headers.put("Authorization", authorization);
        HttpHelper.httpGet(serverUrl + "/services/open/sdk/common/getMovieSpecifications", null, headers, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.debug(logTag, "getMovieSpecifications response: " + response);
                    JSONObject obj = new JSONObject(response);
                    String code = obj.getString("code");
                    // Only code "200" updates the cache. Any other code keeps the previous
                    // formats, which may still be null.
                    if ("200".equals(code)) {
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray specs = data.getJSONArray("specs");
                        // Gson maps each element of specs to a MovieFormatInfo, and the result
                        // replaces the whole array.
                        setFormats(new Gson().fromJson(specs.toString(), MovieFormatInfo[].class));
                    }
                    getMainHandler().post(() -> {
                        if (callback != null) {
                            callback.onInitSuccess(getMemberCode());
                        }
                    });
                } catch (Exception e) {
                    Logger.error(logTag, "getMovieSpecifications -- message : " + e.getMessage(), e);
                    getMainHandler().post(() -> {
                        if (callback != null) {
                            callback.onInitSuccess(getMemberCode());
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
                Logger.error(logTag, "getMovieSpecifications -- code : " + code + "  message : " + e.getMessage(), e);
                getMainHandler().post(() -> {
                    if (callback != null) {
                        callback.onInitSuccess(getMemberCode());
                    }
                });
            }
        });
    }


    /**
     * 获取影片格式
     */
    public static void getMovieSpecifications(JetsenxSpecificationsCallback callback) {
        // When not initialised, checkInit posts 605 to the callback and returns true, so nothing
        // is sent.
        if (checkInit(callback)) return;
        Map<String, String> headers = JetsenxApi.buildHeaders();
        headers.put("Authorization", authorization);
        // Same endpoint as fetchMovieSpecs, but the list goes to the caller and is not stored in
        // formats. A non-200 code becomes onFail with the server's message.
        HttpHelper.httpGet(serverUrl + "/services/open/sdk/common/getMovieSpecifications", null, headers, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.debug(logTag, "getMovieSpecifications response: " + response);
                    JSONObject obj = new JSONObject(response);
                    String code = obj.getString("code");
                    if ("200".equals(code)) {
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray specs = data.getJSONArray("specs");
                        MovieFormatInfo[] formatInfos = new Gson().fromJson(specs.toString(), MovieFormatInfo[].class);
                        getMainHandler().post(() -> callback.onMovieSpecifications(formatInfos));
                    } else {
                        String msg = obj.getString("message");
                        getMainHandler().post(() -> callback.onFail(code, msg));
                    }
                } catch (Exception e) {
                    Logger.error(logTag, "getMovieSpecifications -- message : " + e.getMessage(), e);
                    getMainHandler().post(() -> callback.onFail("604", "返回数据异常!"));
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
                Logger.error(logTag, "getMovieSpecifications -- code : " + code + "  message : " + e.getMessage(), e);
                if (callback != null) {
                    getMainHandler().post(() -> callback.onFail(code + "", e.getMessage()));
                }
            }
        });
    }

    /**
     * 刷新token
     */
    public static void refreshToken(JetsenxRefreshCallback callback) {
        // checkInit gets null, so it posts no 605. onRefreshFail is called directly, on the
        // calling thread.
        if (checkInit(null)) {
            if (callback != null) {
                callback.onRefreshFail();
            }
            return;
        }

        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        headers.put("Content-Type", "application/json");
        headers.put("Cookie","locale=en-us");

        Map<String, String> params = new HashMap<>();
        // Both the current refresh token and the current user token go in the form body.
        params.put("refreshToken", refreshToken);
        params.put("token",token);

        HttpHelper.httpPostForm(serverUrl + "/services/open/sdk/user/refreshToken", params, headers, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.debug(logTag, "refreshToken response received");
                    JSONObject obj = new JSONObject(response);
                    String code = obj.getString("code");
                    // Success needs code "1000" and a non-empty new token. Any other reply falls
                    // through to a full re-login below.
                    if ("1000".equals(code)) {
                        JSONObject data = obj.getJSONObject("data");
                        String token = data.getString("token");
                        String refreshToken = data.getString("refreshToken");
                        if (!TextUtils.isEmpty(token)) {
                            // The token pair is replaced together. authorization and memberCode
                            // are not changed by a refresh.
                            setToken(token);
                            setRefreshToken(refreshToken);
                            if (callback != null) {
                                // Called directly, not posted to mainHandler, so it runs on
                                // whatever thread delivered the reply.
                                callback.onRefreshSuccess();
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        // Fallback: re-authenticate with the stored credentials. The callback's
                        // final outcome then comes from againInit.
                        relogin(callback);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        relogin(callback);
                    }
                    Logger.error(logTag, "refreshToken -- message : " + e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
                if (callback != null) {
                    // A network failure also falls back to relogin. With a null callback nothing
                    // happens at all.
                    relogin(callback);
                }
                Logger.error(logTag, "refreshToken -- code : " + code + "  message : " + e.getMessage(), e);
            }
        });
    }

    /**
     * 重新登录获取token
     */
    public static void relogin(JetsenxRefreshCallback callback) {
        // Delegates to againInit with the same callback and adds no logic of its own.
        againInit(callback);
    }

    /**
     * 重新登录获取token
     */
    public static void againInit(JetsenxRefreshCallback callback) {
        // Rebuilds the signed init parameters from the stored fields, leaving out utype and
        // extendJson, and calls the login endpoint. There is no checkInit, so the request is sent
        // even when the fields are empty.
        HashMap<String, String> params = new HashMap<>();
        String reqtime = System.currentTimeMillis() / 1000 + "";
        params.put("accesser", accesser);
        params.put("reqtime", reqtime);
        params.put("token", Md5Utils.md5(accesser + accessSecret + reqtime));
        params.put("agcode", agcode);
        params.put("mac", mac);
        params.put("uid", uid);
        params.put("isMemeber", "" + isMember);
        params.put("type", "sdk");
        params.put("packageName", packageName);
        params.put("source", "sdk");

        HttpHelper.httpGet(serverUrl + "/ums_api/member/openapi/login", params, buildHeaders(), new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(logTag, "againInit response received");

                // A null callback drops the reply, so the tokens are not updated.
                if (callback == null) {
                    Logger.warn(logTag, "againInit callback is null ");
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(response);
                    // ret "1" replaces memberCode, authorization, token and refreshToken as
                    // initSdk does. It leaves formats and the stored credentials untouched.
                    if ("1".equals(obj.getString("ret"))) {
                        JSONObject data = obj.getJSONObject("data");
                        setMemberCode(data.getString("memberCode"));
                        setAuthorization("Bearer " + data.getString("appToken"));
                        setToken(data.getString("userToken"));
                        setRefreshToken(data.getString("refreshToken"));
                        // Invoked directly here, not posted through mainHandler.
                        callback.onRefreshSuccess();
                    } else {
                        callback.onRefreshFail();
                    }
                } catch (Exception e) {
                    callback.onRefreshFail();
                    Logger.error(logTag, "againInit -- message : " + e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
                if (callback != null) {
                    callback.onRefreshFail();
                    Logger.error(logTag, "againInit -- code : " + code + "  message : " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * 订购鉴权并获取播放地址
     * @param callback 返回视频播放地址
     */
    public static void orderAuth(String productCode, String programCode, JetsenxUrlCallback callback) {

        // Fails with 605 before init. After init the request is signed with fresh parameters from
        // buildBaseParams.
        if (checkInit(callback)) return;

        // Starts a background fetch of the formats without waiting for it. If this order's reply
        // is handled first, matchVideoFormats still sees null and returns the videos without
        // format names.
        if (formats == null) {
            fetchMovieSpecs(null);
        }

        // Each request gets a fresh reqtime and signature, and the product, member and program
        // codes are added on top.
        HashMap<String, String> params = buildBaseParams();

        params.put("productCode", productCode);
        params.put("memberCode", memberCode);
        params.put("programCode", programCode);

        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        // X-Auth-Token carries the userToken alongside the app-level Authorization header.
        headers.put("X-Auth-Token", token);

        // PlayAuthHandler keeps the product and program codes so it can repeat this same call
        // after a re-init on ret "-100".
        HttpHelper.httpGet(serverUrl + "/bms_api/openapi/orderAuth", params, headers, new PlayAuthHandler(callback, productCode, programCode));
    }

    /**
     * 按外部id订购鉴权并获取播放地址
     * @param callback 返回视频播放地址
     */
    public static void orderAuthByExternalId(String productCode, String programCode, JetsenxUrlCallback callback) {

        if (checkInit(callback)) return;

        if (formats == null) {
            fetchMovieSpecs(null);
        }

        HashMap<String, String> params = buildBaseParams();

        params.put("productCode", productCode);
        params.put("memberCode", memberCode);
        params.put("programCode", programCode);

        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        headers.put("X-Auth-Token", token);

        // Same parameters and headers as orderAuth but a different endpoint. Its handler retries
        // through orderAuthByExternalId.
        HttpHelper.httpGet(serverUrl + "/bms_api/openapi/orderAuthByExternalId", params, headers, new OrderAuthExternalIdHandler(callback, productCode, programCode));
    }

    /**
     * 获取播放地址,以非阻塞方式在线程池中执行
     * @param progCodes 以逗号分隔的节目编号串
     * @param callback 回调,返回视频播放地址
     */
    public static void getVideoUrlsAsync(String progCodes, String auth, JetsenxUrlCallback callback) {
        // Checked here as well, so an uninitialised call fails with 605 before a task is
        // submitted. getVideoUrls checks again on the worker thread.
        if (checkInit(callback)) return;
        // The returned Future is not kept, so an exception thrown inside the task stays in it and
        // reaches no callback.
        executor.submit(() -> getVideoUrls(progCodes, auth, callback));
    }
    /**
     * 获取播放地址
     * @param progCodes 以逗号分隔的节目编号串
     * @param callback 返回视频播放地址
     */
    public static void getVideoUrls(String progCodes, String auth, JetsenxUrlCallback callback) {
        if (checkInit(callback)) return;

        // 命中免费剧集，走免费通道接口
        if (series != null && containsProgram(progCodes)) {
            // One match sends the whole comma list, not just the matching codes, to the free
            // endpoint. For example, "p1,p2" goes free when series has a program "p2".
            getFreeVideoUrls(progCodes, callback);
            return;
        }

        // The body is {"progCodes":[...]}, built by splitting on commas. "a,b" becomes ["a","b"],
        // and an empty string becomes [""].
        JsonObject obj = new JsonObject();
        obj.add("progCodes", new Gson().toJsonTree(progCodes.split(",")));

        Map<String, String> headers = buildHeaders();
        // Uses the caller-supplied auth value as Authorization, not the stored appToken, and sends
        // no X-Auth-Token.
        headers.put("Authorization", auth);
        HttpHelper.httpPostJson(serverUrl + "/services/open/sdk/common/getVideoUrls", obj.toString(), headers, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(logTag, "getVideoUrls response: " + response);

                // A null callback drops the reply before parsing.
                if (callback == null) {
                    Logger.warn(logTag, "getVideoUrls callback is null ");
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.getString("code");
                    if ("200".equals(code)) {
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray videoUrls = data.getJSONArray("videoUrls");
                        VideoInfo[] videoInfos = new Gson().fromJson(videoUrls.toString(), VideoInfo[].class);
                        // Fills in format name and description from the cached formats before the
                        // list is delivered.
                        VideoInfo[] infos = resolveVideoFormats(videoInfos);
                        getMainHandler().post(() -> callback.onVideoUrls(infos));
                    } else {
                        String message = obj.getString("message");
                        getMainHandler().post(() -> callback.onFail(code, message));
                    }
                } catch (Exception e) {
                    getMainHandler().post(() -> callback.onFail("604", "返回数据异常!"));
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
                if (callback != null) {
                    getMainHandler().post(() -> callback.onFail(code + "", e.getMessage()));
                }
            }
        });
    }

    /**
     * Needs series to be non-null, which getVideoUrls checks first. Returns true when any series
     * program equals one of the comma-separated codes exactly. For example, "a,b" against the
     * programs {"c","b"} returns true at the second entry, and a partial string never matches.
     */
    public static boolean containsProgram(String programCode) {
        String[] codes = programCode.split(",");
        for (SeriesInfo info : series) {
            String program = info.getProgram();
            if (Arrays.asList(codes).contains(program)) {
                return true;
            }
        }
        return false;
    }

    public static void getFreeVideoUrls(String progCodes, JetsenxUrlCallback callback) {
        // Checked again because this method is public too. When reached from getVideoUrls, the
        // check has already passed.
        if (checkInit(callback)) return;

        // Like orderAuth, starts the format fetch but does not wait for it.
        if (formats == null) {
            fetchMovieSpecs(null);
        }

        JsonObject obj = new JsonObject();
        obj.add("progCodes", new Gson().toJsonTree(progCodes.split(",")));

        Map<String, String> headers = buildHeaders();
        // Unlike getVideoUrls, authorises with the stored appToken.
        headers.put("Authorization", authorization);
        HttpHelper.httpPostJson(serverUrl + "/services/open/sdk/common/getFreeVideoUrls", obj.toString(), headers, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(logTag, "getFreeVideoUrls response: " + response);
                if (callback == null) {
                    Logger.warn(logTag, "getFreeVideoUrls callback is null ");
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.getString("code");
                    // Same response shape and enrichment as getVideoUrls: code "200", then
                    // data.videoUrls.
                    if ("200".equals(code)) {
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray videoUrls = data.getJSONArray("videoUrls");
                        VideoInfo[] videoInfos = new Gson().fromJson(videoUrls.toString(), VideoInfo[].class);
                        VideoInfo[] infos = resolveVideoFormats(videoInfos);
                        getMainHandler().post(() -> callback.onVideoUrls(infos));
                    } else {
                        String message = obj.getString("message");
                        getMainHandler().post(() -> callback.onFail(code, message));
                    }
                } catch (Exception e) {
                    getMainHandler().post(() -> callback.onFail("604", "返回数据异常!"));
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
                if (callback != null) {
                    getMainHandler().post(() -> callback.onFail(code + "", e.getMessage()));
                }
            }
        });
    }

    /**
     * 获取免费剧集
     */
    public static void getFreeSeries(JetsenxFreeSeriesCallback callback) {
        if (checkInit(callback)) return;

        Map<String, String> headers = JetsenxApi.buildHeaders();
        headers.put("Authorization", authorization);
        // Delivers the list to the callback as a String array.
        HttpHelper.httpGet(serverUrl + "/services/open/sdk/common/getFreeSeries", null, headers, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(logTag, "getFreeSeries response: " + response);
                if (callback == null) {
                    Logger.warn(logTag, "getFreeSeries callback is null ");
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    String code = obj.getString("code");
                    if ("200".equals(code)) {
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");

                        // Copies the list entries into an array of the same length, in the
                        // server's order.
                        String[] array = new String[list.length()];
                        for (int i = 0; i < list.length(); i++) {
                            array[i] = list.getString(i);
                        }
                        getMainHandler().post(() -> callback.onSuccess(array));
                    } else {
                        // This endpoint's error text is read from "msg". If that key is absent,
                        // getString throws and 604 is reported.
                        String message = obj.getString("msg");
                        getMainHandler().post(() -> callback.onFail(code, message));
                    }
                } catch (Exception e) {
                    getMainHandler().post(() -> callback.onFail("604", "返回数据异常!"));
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
                if (callback != null) {
                    getMainHandler().post(() -> callback.onFail(code + "", e.getMessage()));
                }
            }
        });
    }

    /**
     * 事件上报
     */
    public static void reportEvent(HashMap<String, String> event) {
        // There is no checkInit here, so before init the base params carry empty credentials. The
        // event entries are added after the base ones, so an event key such as "reqtime" overrides
        // the generated value.
        HashMap<String, String> params = buildBaseParams();
        params.putAll(event);
        // Gson writes the map as a flat JSON object of strings. The reply is only logged, and
        // nothing is reported to the caller.
        HttpHelper.httpPostJson(serverUrl + "/acs/sdk/", new Gson().toJson(params), buildHeaders(), new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug(logTag, "report response: " + response);
            }

            @Override
            public void onFailure(int code, Exception e) {
                Logger.error(logTag, "report -- code : " + code + "  message : " + e.getMessage(), e);
            }
        });
    }

    /**
     * 获取所有资产价格
     * @param accessSecret 秘钥
     */
    public static void getAllAssetPrices(String accesser, String accessSecret,
                                         JetsenxPricesCallback callback) {
        // The signature uses the accesser and accessSecret arguments, not the stored fields.
        // memberCode and the tokens still come from init.
        if (checkInit(callback)) return;
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        headers.put("X-Auth-Token", token);
        long reqtime = System.currentTimeMillis() / 1000;
        // All parameters go in the query string with a null form body, and each value is appended
        // as given.
        HttpHelper.httpPostForm(serverUrl + "/bms_api/openapi/getAllAssetPrices?" +
                        "accesser=" + accesser +
                        "&reqtime=" + reqtime +
                        "&token=" + Md5Utils.md5(accesser + accessSecret + reqtime) +
                        "&memberCode=" + memberCode,
                null, headers, new HttpHelper.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Logger.debug(logTag, "getAllAssetPrices response: " + response);
                            JSONObject obj = new JSONObject(response);
                            String ret = obj.getString("ret");
                            // This endpoint signals success with ret "1" and puts errors in desc,
                            // unlike the code/message shape of the services endpoints.
                            if ("1".equals(ret)) {
                                JSONObject data = obj.getJSONObject("data");
                                JSONArray prices = data.getJSONArray("prices");
                                // JsonUtils turns each price object into a map for the callback.
                                List<Map<String, Object>> mapList = JsonUtils.toMapList(prices);
                                getMainHandler().post(() -> callback.onAllAssetPrices(mapList));
                            } else {
                                String desc = obj.getString("desc");
                                getMainHandler().post(() -> callback.onFail(ret, desc));
                            }
                        } catch (Exception e) {
                            Logger.error(logTag, "getAllAssetPrices -- message : " + e.getMessage(), e);
                            getMainHandler().post(() -> callback.onFail("604", "返回数据异常!"));
                        }
                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        if (callback != null) {
                            getMainHandler().post(() -> callback.onFail(code + "", e.getMessage()));
                        }
                    }
                });
    }

    /**
     * 创建预订单
     * @param accessSecret 秘钥
     */
    public static void createPreOrder(String accesser, String accessSecret, String productCode,
                                      String vendorPolicyCode, String seriesCode,
                                      JetsenxPreOrderCallback callback) {
        if (checkInit(callback)) return;
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        headers.put("X-Auth-Token", token);
        long reqtime = System.currentTimeMillis() / 1000;
        // The query carries the signature plus the product, policy and series codes. A null
        // argument is appended as the text "null".
        HttpHelper.httpPostForm(serverUrl + "/bms_api/openapi/createPreOrder?" +
                        "accesser=" + accesser +
                        "&reqtime=" + reqtime +
                        "&token=" + Md5Utils.md5(accesser + accessSecret + reqtime) +
                        "&memberCode=" + memberCode +
                        "&productCode=" + productCode +
                        "&vendorPolicyCode=" + vendorPolicyCode +
                        "&seriesCode=" + seriesCode,
                null, headers, new HttpHelper.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Logger.debug(logTag, "createPreOrder response: " + response);
                            JSONObject obj = new JSONObject(response);
                            String ret = obj.getString("ret");
                            if ("1".equals(ret)) {
                                JSONObject data = obj.getJSONObject("data");
                                String orderCode = data.getString("orderCode");
                                // getInt throws if preTime is missing or cannot be read as a
                                // number, which gives 604.
                                int preTime = data.getInt("preTime");
                                getMainHandler().post(() -> callback.onCreatePreOrder(orderCode, preTime));
                            } else {
                                String desc = obj.getString("desc");
                                getMainHandler().post(() -> callback.onFail(ret, desc));
                            }
                        } catch (Exception e) {
                            Logger.error(logTag, "createPreOrder -- message : " + e.getMessage(), e);
                            getMainHandler().post(() -> callback.onFail("604", "返回数据异常!"));
                        }
                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        if (callback != null) {
                            getMainHandler().post(() -> callback.onFail(code + "", e.getMessage()));
                        }
                    }
                });
    }

    /**
     * 获取二维码支付地址
     * @param accessSecret 秘钥
     */
    public static void getPayQrcodeUrl(String agcode, String accesser, String accessSecret,
                                       String orderCode, int type, String source,
                                       JetsenxPayQrcodeCallback callback) {
        if (checkInit(callback)) return;
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        headers.put("X-Auth-Token", token);
        // orderCode, type and source go in the form body, while the signature and agcode go in the
        // query. type is sent as decimal text, e.g. 2 becomes "2".
        Map<String, String> params = new HashMap<>();
        params.put("orderCode", orderCode);
        params.put("type", type + "");
        params.put("source", source);
        long reqtime = System.currentTimeMillis() / 1000;
        HttpHelper.httpPostForm(serverUrl + "/bms_api/openapi/getPayQrcodeUrl?" +
                        "accesser=" + accesser +
                        "&reqtime=" + reqtime +
                        "&token=" + Md5Utils.md5(accesser + accessSecret + reqtime) +
                        "&agcode=" + agcode,
                params, headers, new HttpHelper.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Logger.debug(logTag, "getPayQrcodeUrl response: " + response);
                            JSONObject obj = new JSONObject(response);
                            String ret = obj.getString("ret");
                            if ("1".equals(ret)) {
                                JSONObject data = obj.getJSONObject("data");
                                // Both codeUrl and qrcodeUrl are required. If either is missing,
                                // the catch reports 604.
                                String codeUrl = data.getString("codeUrl");
                                String qrcodeUrl = data.getString("qrcodeUrl");
                                getMainHandler().post(()
                                        -> callback.onPayQrcode(codeUrl, qrcodeUrl));
                            } else {
                                String desc = obj.getString("desc");
                                getMainHandler().post(() -> callback.onFail(ret, desc));
                            }
                        } catch (Exception e) {
                            Logger.error(logTag, "getPayQrcodeUrl -- message : " + e.getMessage(), e);
                            getMainHandler().post(() -> callback.onFail("604", "返回数据异常!"));
                        }
                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        if (callback != null) {
                            getMainHandler().post(() -> callback.onFail(code + "", e.getMessage()));
                        }
                    }
                });
    }

    /**
     * 修改订单详情
     * @param accessSecret 秘钥
     */
    public static void changeOrderDetail(String accesser, String accessSecret, String orderCode,
                                         int actionType, String payAccountType, String refundReason,
                                         JetsenxChangeOrderCallback callback) {
        if (checkInit(callback)) return;
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        headers.put("X-Auth-Token", token);
        long reqtime = System.currentTimeMillis() / 1000;
        HttpHelper.httpPostForm(serverUrl + "/bms_api/openapi/changeOrderDetail?" +
                        "accesser=" + accesser +
                        "&reqtime=" + reqtime +
                        "&token=" + Md5Utils.md5(accesser + accessSecret + reqtime) +
                        "&orderCode=" + orderCode +
                        "&actionType=" + actionType +
                        "&payAccountType=" + payAccountType +
                        "&refundReason=" + refundReason,
                null, headers, new HttpHelper.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Logger.debug(logTag, "changeOrderDetail response: " + response);
                            JSONObject obj = new JSONObject(response);
                            String ret = obj.getString("ret");
                            // desc is read before the ret check, so it must be present on both
                            // success and failure. Without it the result is 604.
                            String desc = obj.getString("desc");
                            if ("1".equals(ret)) {
                                JSONObject data = obj.optJSONObject("data");
                                // A success with no data object echoes the request's orderCode
                                // with a payFee of 0.
                                if (data == null) {
                                    getMainHandler().post(()
                                            -> callback.onChangeOrderDetail(desc, orderCode, 0));
                                    return;
                                }
                                // From here on, orderCode is the response value, shadowing the
                                // parameter. Missing keys default to "" and 0.
                                String orderCode = data.has("orderCode")
                                        ? data.getString("orderCode") : "";
                                int payFee = data.has("payFee") ? data.getInt("payFee") : 0;
                                getMainHandler().post(()
                                        -> callback.onChangeOrderDetail(desc, orderCode, payFee));
                            } else {
                                getMainHandler().post(() -> callback.onFail(ret, desc));
                            }
                        } catch (Exception e) {
                            Logger.error(logTag, "changeOrderDetail -- message : " + e.getMessage(), e);
                            getMainHandler().post(() -> callback.onFail("604", "返回数据异常!"));
                        }
                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        if (callback != null) {
                            getMainHandler().post(() -> callback.onFail(code + "", e.getMessage()));
                        }
                    }
                });
    }

    /**
     * 检查是否已初始化，未初始化时回调失败
     */
    public static boolean checkInit(JetsenxBaseCallback callback) {
        // Returns true when not ready, so callers return at once. Ready means agcode, accesser,
        // accessSecret and memberCode are all non-empty; mac, uid and the tokens are not checked.
        // When a callback is given, 605 is posted to it on the main thread.
        if (TextUtils.isEmpty(agcode) || TextUtils.isEmpty(accesser)
                || TextUtils.isEmpty(accessSecret) || TextUtils.isEmpty(memberCode)) {
            Logger.warn(logTag, "请先进行init初始化！");
            if (callback != null) {
                mainHandler.post(() -> callback.onFail("605", "请先进行init初始化！"));
            }
            return true;
        }
        return false;
    }

    /**
     * Each call creates a new map with a new reqtime and signature, so callers can add fields
     * freely. The values come from the stored fields, which are empty strings before init.
     */
    public static HashMap<String, String> buildBaseParams() {
        HashMap<String, String> params = new HashMap<>();
        String reqtime = System.currentTimeMillis() / 1000 + "";
        params.put("accesser", accesser);
        params.put("reqtime", reqtime);
        params.put("token", Md5Utils.md5(accesser + accessSecret + reqtime));
        params.put("agcode", agcode);
        params.put("mac", mac);
        params.put("uid", uid);

        return params;
    }

    /**
     * Returns a new mutable map on each call, so Authorization or X-Auth-Token added by one caller
     * never reaches another. The two version headers are fixed values.
     */
    public static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("tenant", tenant);
        headers.put("versionCode", "15");
        headers.put("versionName", "com.ralnerex");
        return headers;
    }

    /**
     * Delegates to matchVideoFormats. Used by the two video URL methods and by both order-auth
     * handlers.
     */
    public static VideoInfo[] resolveVideoFormats(VideoInfo[] videoInfos) {
        return matchVideoFormats(videoInfos);
    }

    /**
     * Changes the given objects in place and returns the same array. For each video, the first
     * format whose code contains the spec code as a substring wins; e.g. spec "HD" matches a
     * format coded "FHD" if that one comes first. A null spec code makes String.contains throw,
     * which the callers turn into 604. Videos with no match keep their parsed values.
     */
    public static VideoInfo[] matchVideoFormats(VideoInfo[] videoInfos) {
        if (formats != null) {
            for (VideoInfo videoInfo : videoInfos) {
                String code = videoInfo.getSpecCode();
                for (MovieFormatInfo format : formats) {
                    if (format.getCode().contains(code)) {
                        videoInfo.setFormat(format.getName());
                        videoInfo.setDesc(format.getDesc());
                        break;
                    }
                }
            }
        }
        return videoInfos;
    }

    public static String getTenant() {
        return tenant;
    }

    public static String getAccesser() {
        return accesser;
    }

    public static String getAccessSecret() {
        return accessSecret;
    }

    public static String getUid() {
        return uid;
    }

    public static String getMac() {
        return mac;
    }

    public static String getAgcode() {
        return agcode;
    }

    public static boolean isMember() {
        return isMember;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getUserType() {
        return userType;
    }

    public static String getExtendJson() {
        return extendJson;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * fetchMovieSpecs reads this when it reports onInitSuccess, so the callback receives the code
     * stored by initSdk.
     */
    public static String getMemberCode() {
        return memberCode;
    }

    /**
     * Each setter returns the value it assigned. initSdk and againInit use them to update the
     * shared state.
     */
    public static String setAccessSecret(String accessSecret) {
        return JetsenxApi.accessSecret = accessSecret;
    }

    public static String setAccesser(String accesser) {
        return JetsenxApi.accesser = accesser;
    }

    public static String setMac(String mac) {
        return JetsenxApi.mac = mac;
    }

    public static String setUid(String uid) {
        return JetsenxApi.uid = uid;
    }

    public static String setAgcode(String agcode) {
        return JetsenxApi.agcode = agcode;
    }

    public static String setPackageName(String packageName) {
        return JetsenxApi.packageName = packageName;
    }

    public static boolean setMember(boolean member) {
        return isMember = member;
    }

    public static String setUserType(String userType) {
        return JetsenxApi.userType = userType;
    }

    public static String setExtendJson(String extendJson) {
        return JetsenxApi.extendJson = extendJson;
    }

    public static String setMemberCode(String memberCode) {
        return JetsenxApi.memberCode = memberCode;
    }

    public static String setAuthorization(String authorization) {
        return JetsenxApi.authorization = authorization;
    }

    public static String setToken(String token) {
        return JetsenxApi.token = token;
    }

    public static String setRefreshToken(String refreshToken) {
        return JetsenxApi.refreshToken = refreshToken;
    }

    /**
     * Replaces the whole cache. fetchMovieSpecs calls this on code "200".
     */
    public static MovieFormatInfo[] setFormats(MovieFormatInfo[] formats) {
        return JetsenxApi.formats = formats;
    }
}
