/*
 * Test helper: a callback of every kind that records the last call it gets, and waits for it
 * while the main looper runs, as an app's main thread would.
 */
package com.ralnerex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnerex.bean.MovieFormatInfo;
import com.ralnerex.bean.VideoInfo;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Implements every callback interface, so one object fits any callback parameter. The shared
 * onFail from JetsenxBaseCallback is a single method, and each method records its own name and
 * arguments through got.
 */
public class Calls implements JetsenxInitCallback, JetsenxUrlCallback, JetsenxFreeSeriesCallback,
        JetsenxPricesCallback, JetsenxPreOrderCallback, JetsenxPayQrcodeCallback,
        JetsenxChangeOrderCallback, JetsenxSpecificationsCallback, JetsenxRefreshCallback {

    /**
     * volatile, because a callback may write these from a thread other than the test's while
     * expect reads them.
     */
    private volatile String name;
    private volatile Object[] args;

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void runLooperUntil(BooleanSupplier done) {
        // The deadline is 10 s. Each round runs whatever is posted to the main looper, then parks
        // for 5 ms (5,000,000 ns) so the callback thread is not starved.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        // Checks once more after the loop, so a call that lands exactly at the deadline still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for a call and checks that it is the one named; returns its arguments. */
    public Object[] expect(String name) {
        // Waits for any call, not just the named one, so an unexpected call such as onFail fails
        // the assert at once, with a message like "onFail[600, …]". A later call overwrites an
        // earlier one.
        runLooperUntil(() -> this.name != null);
        assertEquals(toString(), name, this.name);
        return args;
    }

    private void got(String name, Object... args) {
        // args is written before name, and expect waits on name. Once name is seen as non-null,
        // the args of that same call are therefore visible too.
        this.args = args;
        this.name = name;
    }

    @Override
    public String toString() {
        return name + Arrays.deepToString(args);
    }

    @Override
    public void onFail(String code, String message) {
        got("onFail", code, message);
    }

    @Override
    public void onInitSuccess(String memberCode) {
        got("onInitSuccess", memberCode);
    }

    @Override
    public void onVideoUrls(VideoInfo[] videoInfos) {
        // The cast keeps the array as one argument; without it, varargs would spread its elements
        // into args.
        got("onVideoUrls", (Object) videoInfos);
    }

    @Override
    public void onSuccess(String[] series) {
        got("onSuccess", (Object) series);
    }

    @Override
    public void onAllAssetPrices(List<Map<String, Object>> prices) {
        got("onAllAssetPrices", prices);
    }

    @Override
    public void onCreatePreOrder(String orderCode, int preTime) {
        got("onCreatePreOrder", orderCode, preTime);
    }

    @Override
    public void onPayQrcode(String codeUrl, String qrcodeUrl) {
        got("onPayQrcode", codeUrl, qrcodeUrl);
    }

    @Override
    public void onChangeOrderDetail(String desc, String orderCode, int payFee) {
        got("onChangeOrderDetail", desc, orderCode, payFee);
    }

    @Override
    public void onMovieSpecifications(MovieFormatInfo[] formats) {
        got("onMovieSpecifications", (Object) formats);
    }

    @Override
    public void onRefreshSuccess() {
        got("onRefreshSuccess");
    }

    @Override
    public void onRefreshFail() {
        got("onRefreshFail");
    }
}
