/*
 * Static entry point that checks caller input and passes each request to JetsenxApi, which
 * delivers results through the callback it is given. Every method that checks its callback follows
 * one pattern. A null callback is logged and the call ends silently. A missing required string
 * fails with code "600". Any exception thrown synchronously by JetsenxApi becomes onFail with code
 * "603" and the exception message. Several methods then build a HashMap of event fields and pass
 * it to report, whose failures are only logged. init is the only place that calls Logger.init and
 * hands the context and credentials to JetsenxApi.initSdk.
 */
package com.ralnerex.api;

import app.util.JetsenxApi;
import app.util.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralnerex.callback.JetsenxChangeOrderCallback;
import com.ralnerex.callback.JetsenxFreeSeriesCallback;
import com.ralnerex.callback.JetsenxInitCallback;
import com.ralnerex.callback.JetsenxPayQrcodeCallback;
import com.ralnerex.callback.JetsenxPreOrderCallback;
import com.ralnerex.callback.JetsenxPricesCallback;
import com.ralnerex.callback.JetsenxSpecificationsCallback;
import com.ralnerex.callback.JetsenxUrlCallback;

import java.util.HashMap;

/**
 * SDK接口类
 */
public class RalneRex {

    /**
     * Log tag for every Logger and Log message in this class; it is public and non-final, so any
     * code can reassign it and change the tag of later messages.
     */
    public static String TAG = "RalneRex";

    /**
     * Holds no state; every member is static, so an instance is never needed.
     */
    public RalneRex() {

    }

    /**
     * 初始化接口
     *
     * @param context  对象参数
     * @param accesser 接口方给的用户id
     * @param secret   接口方给的密钥
     */
    public static void init(Context context, String agcode, String mac, String area_code, String tenant, String secret, String accesser, String brand_id, String extendJson, JetsenxInitCallback callback) {
        // Runs before the null-callback check, so Logger.init happens even when init returns
        // early.
        Logger.init(context);
        if (callback == null) {
            Logger.warn(TAG, "JetsenxInitCallback is null!");
            return;
        }
        // Only agcode, mac, accesser and secret are required; tenant, area_code, brand_id and
        // extendJson may be empty or null and are passed on unchanged. For example, agcode ""
        // fails here with code "600" and JetsenxApi is never called.
        if (TextUtils.isEmpty(agcode) || TextUtils.isEmpty(mac) || TextUtils.isEmpty(accesser) || TextUtils.isEmpty(secret)) {
            callback.onFail("600", "非法参数！");
            return;
        }

        try {
            // Member status is fixed off; callers cannot turn it on through init.
            boolean isMember = false;
            // context.getPackageName() throws on a null context; that exception is caught below
            // and reported as code "603".
            JetsenxApi.initSdk(tenant, accesser, secret, agcode, mac, area_code, isMember, context.getPackageName(), brand_id, extendJson, callback);
        } catch (Exception e) {
            callback.onFail("603", e.getMessage());
        }

        // Reporting runs whether or not the call above threw, and in its own try, so a reporting
        // failure never reaches the callback.
        try {
            HashMap params = new HashMap();
            params.put("event_type", "init");
            params.put("agcode", agcode);
            params.put("mac", mac);
            params.put("tenant", tenant);
            params.put("accesser", accesser);
            params.put("utype", brand_id);
            params.put("extendJson", extendJson);
            report(params);
        } catch (Exception e) {
            Logger.warn(TAG, "init : " + e.getMessage());
        }
    }


    /**
     * 获取节目视频链接接口
     *
     * @param programCode 节目编码
     * @param seriesCode  剧集编码
     * @param callback    回调
     */
    public static void getVideoUrls(String programCode, String seriesCode, final JetsenxUrlCallback callback) {
        // A null callback ends the call without contacting JetsenxApi and without reporting, since
        // there is no way to hand back a failure.
        if (callback == null) {
            Logger.warn(TAG, "JetsenxAuthCallback is null!");
            return;
        }

        // Unlike init, neither code is checked; empty or null values go straight to JetsenxApi,
        // and the outcome is delivered through callback.
        try {
            JetsenxApi.orderAuth(programCode, seriesCode, callback);
        } catch (Exception e) {
            callback.onFail("603", e.getMessage());
        }

        // Built and sent whether or not the request threw, so the report records the attempt
        // rather than its result.
        try {
            HashMap params = new HashMap();
            params.put("event_type", "getVideoUrls");
            params.put("productCode", programCode);
            params.put("programCode", seriesCode);
            report(params);
        } catch (Exception e) {
            Logger.warn(TAG, "getVideoUrls : " + e.getMessage());
        }

    }

    /**
     * 通过外部编码获取节目视频链接接口
     *
     * @param programCode 节目编码
     * @param seriesCode  剧集编码
     * @param callback    回调
     */
    public static void getVideoUrlsByExternalId(String programCode, String seriesCode, final JetsenxUrlCallback callback) {
        if (callback == null) {
            Logger.warn(TAG, "JetsenxAuthCallback is null!");
            return;
        }

        // Same flow as getVideoUrls, but the request goes through orderAuthByExternalId, and the
        // report uses the same event type and keys.
        try {
            JetsenxApi.orderAuthByExternalId(programCode, seriesCode, callback);
        } catch (Exception e) {
            callback.onFail("603", e.getMessage());
        }

        try {
            HashMap params = new HashMap();
            params.put("event_type", "getVideoUrls");
            params.put("productCode", programCode);
            params.put("programCode", seriesCode);
            report(params);
        } catch (Exception e) {
            Logger.warn(TAG, "getVideoUrlsByExternalId : " + e.getMessage());
        }
    }

    /**
     * 获取免费视频接口
     *
     * @param programCode 电影编码,支持多个电影编码，英文逗号分开
     * @param callback    callback
     */
    public static void getFreeVideoUrls(String programCode, JetsenxUrlCallback callback) {
        if (callback == null) {
            Logger.warn(TAG, "JetsenxFreeVideoUrlCallback is null!");
            return;
        }
        // programCode may hold several codes joined by commas, such as "a,b"; only an empty or
        // null string is rejected, and the string is passed on without splitting.
        if (TextUtils.isEmpty(programCode)) {
            Logger.warn(TAG, "movieCodesis null!");
            callback.onFail("600", "非法参数！");
            return;
        }

        try {
            JetsenxApi.getFreeVideoUrls(programCode, callback);
        } catch (Exception e) {
            callback.onFail("603", e.getMessage());
        }

        try {
            HashMap params = new HashMap();
            params.put("event_type", "getFreeVideoUrls");
            // The raw comma-joined string is reported under programCodes.
            params.put("programCodes", programCode);
            report(params);
        } catch (Exception e) {
            Logger.warn(TAG, "getFreeVideoUrls : " + e.getMessage());
        }
    }

    /**
     * 通过编码获取电影url接口
     *
     * @param movieCodes 电影编码（支持多个电影编码，英文逗号分开）
     * @param baseingUrl 垫片编码
     * @param callback   callback
     */
    public static void getMovieUrl(String movieCodes, String baseingUrl, JetsenxUrlCallback callback) {
        if (callback == null) {
            Logger.warn(TAG, "JetsenxUrlCallback is null!");
            return;
        }
        // As in getFreeVideoUrls, only an empty or null movieCodes is rejected; a value like "a,b"
        // is forwarded whole.
        if (TextUtils.isEmpty(movieCodes)) {
            Logger.warn(TAG, "movieCodes is null!");
            callback.onFail("600", "非法参数！");
            return;
        }

        try {
            if (movieCodes.contains(",")) {
                //如果为多个
            } else {
                //如果为单个
            }
            // movieCodes is passed as given with the app token that init stored; baseingUrl is not
            // checked and not sent.
            JetsenxApi.getVideoUrlsAsync(movieCodes, JetsenxApi.authorization, callback);
        } catch (Exception e) {
            callback.onFail("603", e.getMessage());
        }

        // Unlike the other methods, an exception while reporting here is dropped without a log.
        try {
            HashMap params = new HashMap();
            params.put("event_type", "getMovieUrl");
            params.put("programCodes", movieCodes);
            report(params);
        } catch (Exception e) {
        }

    }

    /**
     * Forwards to JetsenxApi.getFreeSeries with no input checks and no report; the callback is
     * used here only when that call throws, to pass code "603".
     */
    public static void getFreeSeries(final JetsenxFreeSeriesCallback callback) {
        try {
            JetsenxApi.getFreeSeries(callback);
        } catch (Exception e) {
            callback.onFail("603", e.getMessage());
        }

    }


    /**
     * 刷新token接口，该接口和前台业务无关
     */

    public static void refreshToken() {
        // Passes a null callback, so no caller receives a result, and any exception is dropped
        // without a log.
        try {
            JetsenxApi.refreshToken(null);
        } catch (Exception e) {
        }


    }

    /**
     * 上报事件接口
     *
     * @param params params
     * @return boolean
     */
    public static boolean report(HashMap params) {
        // Returns false for a null map, or when reportEvent throws (logged with its stack trace),
        // and true otherwise. True means only that reportEvent returned without throwing.
        if (params == null) {
            Logger.warn(TAG, "params is null!");
            return false;
        }

        try {
            JetsenxApi.reportEvent(params);
        } catch (Exception e) {
            Logger.error(TAG, "report --   message : " + e.getMessage(), e);
            return false;
        }

        return true;
    }


    /**
     * 获取全部资产信息
     *
     * @param accesser 接口方给的用户id
     * @param baseing  基础节目编码
     * @param callback pricescallback
     */
    public static void getAllAssetPrices(String accesser, String baseing, JetsenxPricesCallback callback) {
        // The pricing and order methods log through android.util.Log rather than Logger, so their
        // messages do not depend on Logger.init having run.
        if (callback == null) {
            Log.e(TAG, "JetsenxPricesCallback is null!");
            return;
        }
        // Only accesser is required; baseing may be empty or null and is not sent.
        if (TextUtils.isEmpty(accesser)) {
            Log.e(TAG, "accesser is null!");
            callback.onFail("600", "非法参数！");
            return;
        }

        try {
            JetsenxApi.getAllAssetPrices(accesser, JetsenxApi.getAccessSecret(), callback);
        } catch (Exception e) {
            callback.onFail("603", e.getMessage());
        }

    }


    /**
     * 创建订单接口
     *
     * @param accesser     接口方给的用户id
     * @param baseing      基础节目编码
     * @param series       剧集编码
     * @param packageCode  资源包id
     * @param extendedJson 扩展字段(json串)
     * @param callback     JetsenxPreOrderCallback
     */
    public static void createPreOrder(String accesser, String baseing, String series, String packageCode, String extendedJson, final JetsenxPreOrderCallback callback) {
        if (callback == null) {
            Log.e(TAG, "JetsenxPreOrderCallback is null!");
            return;
        }
        // Only accesser is validated; baseing, series and packageCode reach createPreOrder
        // unchecked, extendedJson is not sent, and order creation sends no report.
        if (TextUtils.isEmpty(accesser)) {
            Log.e(TAG, "accesser is null!");
            callback.onFail("600", "非法参数！");
            return;
        }
        try {
            JetsenxApi.createPreOrder(accesser, JetsenxApi.getAccessSecret(), baseing, packageCode, series, callback);
        } catch (Exception e) {
            callback.onFail("603", e.getMessage());
        }
    }

    /**
     * 获取付款二维码接口
     *
     * @param baseing     基础节目编码
     * @param series      剧集编码
     * @param orderCode   订单编码
     * @param channelCode 支付渠道代码
     * @param callback    JetsenxPayQrcodeCallback
     */
    public static void getPayQrcodeUrl(String baseing, String series, String orderCode, String channelCode, int type, String notifyUrl, final JetsenxPayQrcodeCallback callback) {
        if (callback == null) {
            Log.e(TAG, "JetsenxPayQrcodeCallback is null!");
            return;
        }
        // series is the only required field here; orderCode, channelCode and type are
        // forwarded unchecked, and baseing and notifyUrl are not sent.
        if (TextUtils.isEmpty(series)) {
            Log.e(TAG, "accesser is null!");
            callback.onFail("600", "非法参数！");
            return;
        }


        try {
            JetsenxApi.getPayQrcodeUrl(JetsenxApi.getAgcode(), JetsenxApi.getAccesser(), JetsenxApi.getAccessSecret(), orderCode, type, channelCode, callback);
        } catch (Exception e) {
            callback.onFail("603", e.getMessage());
        }
    }

    /**
     * 修改订单详情接口
     *
     * @param baseing     基础节目编码
     * @param series      剧集编码
     * @param orderCode   订单编码
     * @param payState    付款状态
     * @param productCode 产品编码
     * @param callback    JetsenxChangeOrderCallback
     */
    public static void changeOrderDetail(String baseing, String series, String orderCode, int payState, String productCode, String extra, final JetsenxChangeOrderCallback callback) {
        if (callback == null) {
            Log.e(TAG, "JetsenxChangeOrderCallback is null!");
            return;
        }
        // baseing is the only required field; payState is passed through as given, with no range
        // check.
        if (TextUtils.isEmpty(baseing)) {
            Log.e(TAG, "accesser is null!");
            callback.onFail("600", "非法参数！");
            return;
        }
        try {
            JetsenxApi.changeOrderDetail(JetsenxApi.getAccesser(), JetsenxApi.getAccessSecret(), orderCode, payState, productCode, extra, callback);
        } catch (Exception e) {
            callback.onFail("603", e.getMessage());
        }
    }

    /**
     * 获取影片参数
     *
     * @param callback JetsenxSpecificationsCallback
     */
    public static void getMovieSpecifications(final JetsenxSpecificationsCallback callback) {
        if (callback == null) {
            Log.e(TAG, "JetsenxSpecificationsCallback is null!");
            return;
        }
        // There is no input to check, so the only failure raised here is code "603" from a
        // synchronous exception.
        try {
            JetsenxApi.getMovieSpecifications(callback);
        } catch (Exception e) {
            callback.onFail("603", e.getMessage());
        }
    }


}
