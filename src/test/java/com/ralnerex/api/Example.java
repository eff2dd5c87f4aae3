/*
 * The README's example: an app's use of the SDK, run in Robolectric against the stand-in back end
 * of stubs/. Its name is outside the test run's default includes; run it with -Dtest=Example.
 */
package com.ralnerex.api;

import app.util.JetsenxApi;
import backend.BackEndStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric provides the Application context and the main looper that RalneRex and Calls use.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        BackEndStandIn standIn = new BackEndStandIn();
        // serverUrl is set before init so that every request, init included, goes to the local
        // server.
        JetsenxApi.serverUrl = standIn.url();

        Calls init = new Calls();
        RalneRex.init(RuntimeEnvironment.getApplication(), "AG001", "00:11:22:33:44:55", null, null,
                "secret", "app001", null, null, init);
        // expect blocks until init reports; the first argument of onInitSuccess is the member
        // code.
        System.out.println("init: memberCode " + init.expect("onInitSuccess")[0]);

        Calls free = new Calls();
        RalneRex.getFreeVideoUrls("PROG003", free);
        free.expect("onVideoUrls");
        System.out.println("getFreeVideoUrls: " + free);

        Calls prices = new Calls();
        RalneRex.getAllAssetPrices("app001", null, prices);
        prices.expect("onAllAssetPrices");
        System.out.println("getAllAssetPrices: " + prices);

        Calls order = new Calls();
        RalneRex.createPreOrder("app001", "PROG001", "SER001", "PKG_MONTH", null, order);
        // getPayQrcodeUrl below needs this order code, so these two steps must run in this order.
        String orderCode = (String) order.expect("onCreatePreOrder")[0];
        System.out.println("createPreOrder: " + order);

        Calls pay = new Calls();
        RalneRex.getPayQrcodeUrl(null, "SER001", orderCode, "wechat", 1, null, pay);
        pay.expect("onPayQrcode");
        System.out.println("getPayQrcodeUrl: " + pay);

        // Frees the server's port once all steps are done.
        standIn.stop();
    }
}
