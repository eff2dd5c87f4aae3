/*
 * One test for each job of RalneRex against the stand-in back end, then the rules and error paths
 * that the jobs rest on.
 */
package com.ralnerex.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.HttpHelper;
import app.util.JetsenxApi;
import backend.BackEndStandIn;

import com.ralnerex.bean.MovieFormatInfo;
import com.ralnerex.bean.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every test starts from a new BackEndStandIn and a finished init, so bought, orders and events
 * are empty and a member is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class RalneRexTest {

    private static final String AGCODE = "AG001";
    private static final String MAC = "00:11:22:33:44:55";
    private static final String ACCESSER = "app001";

    private BackEndStandIn standIn;
    private String memberCode;

    @Before
    public void setUp() throws Exception {
        standIn = new BackEndStandIn();
        // serverUrl is static, so it is set again for each new server before init runs.
        JetsenxApi.serverUrl = standIn.url();
        Calls init = new Calls();
        RalneRex.init(RuntimeEnvironment.getApplication(), AGCODE, MAC, null, null, "secret", ACCESSER, null, null, init);
        // bought entries are keyed by this member code, so later tests read it from here.
        memberCode = (String) init.expect("onInitSuccess")[0];
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Flattens each VideoInfo to "program spec format desc url". One assertion then also checks
     * format and desc, which the server's answer leaves out.
     */
    private static String[] programsAndFormats(Object videoInfos) {
        return Arrays.stream((VideoInfo[]) videoInfos)
                .map(v -> v.getProgramCode() + " " + v.getSpecCode() + " " + v.getFormat() + " " + v.getDesc() + " " + v.getUrl())
                .toArray(String[]::new);
    }

    private String createOrder() {
        Calls calls = new Calls();
        // The server numbers orders ORD1, ORD2… per instance, and since each test has a new
        // server, the first order is ORD1.
        RalneRex.createPreOrder(ACCESSER, "PROG001", "SER001", "PKG_MONTH", null, calls);
        return (String) calls.expect("onCreatePreOrder")[0];
    }

    @Test
    public void initSignsInAndLoadsMovieSpecs() {
        assertEquals(memberCode, JetsenxApi.getMemberCode());
        assertEquals(standIn.members.get(memberCode).userToken, JetsenxApi.token);
        // Three is the length of BackEndStandIn.SPECS.
        assertEquals(3, JetsenxApi.formats.length);
        Calls.runLooperUntil(() -> !standIn.events.isEmpty());
        // Waits for the first event init is expected to send, and checks that the secret passed to
        // init is not in it as a "secret" key.
        assertFalse(standIn.events.get(0).containsKey("secret"));
    }

    @Test
    public void getVideoUrlsNeedsTheProductBought() {
        Calls notOrdered = new Calls();
        RalneRex.getVideoUrls("PKG_MONTH", "PROG001", notOrdered);
        // The server's desc is "未订购", but the expected message ends with '!'.
        assertEquals("[2, 未订购!]", Arrays.toString(notOrdered.expect("onFail")));

        // Marks PKG_MONTH bought for this member only, since the key is memberCode + "/" +
        // productCode.
        standIn.bought.add(memberCode + "/PKG_MONTH");
        Calls calls = new Calls();
        RalneRex.getVideoUrls("PKG_MONTH", "PROG001", calls);
        // SD comes before HD because that is the order of PROG001's specs. The format and desc
        // values come from SPECS.
        assertArrayEquals(new String[]{
                "PROG001 SD 标清 480P https://media.example/PROG001/SD.m3u8",
                "PROG001 HD 高清 1080P https://media.example/PROG001/HD.m3u8"}, programsAndFormats(calls.expect("onVideoUrls")[0]));
    }

    @Test
    public void getVideoUrlsByExternalId() {
        standIn.bought.add(memberCode + "/PKG_MONTH");
        Calls calls = new Calls();
        // EXT001 is PROG001's external id, so its two URLs come back.
        RalneRex.getVideoUrlsByExternalId("PKG_MONTH", "EXT001", calls);
        String[] urls = programsAndFormats(calls.expect("onVideoUrls")[0]);
        assertEquals(2, urls.length);
        assertTrue(urls[0].startsWith("PROG001 SD 标清"));
    }

    @Test
    public void getFreeVideoUrls() {
        Calls calls = new Calls();
        // PROG003 is the only free program and has a single spec.
        RalneRex.getFreeVideoUrls("PROG003", calls);
        assertArrayEquals(new String[]{"PROG003 SD 标清 480P https://media.example/PROG003/SD.m3u8"},
                programsAndFormats(calls.expect("onVideoUrls")[0]));
    }

    @Test
    public void getMovieUrlOfTwoCodes() {
        Calls calls = new Calls();
        RalneRex.getMovieUrl("PROG001,PROG002", null, calls);
        String[] urls = programsAndFormats(calls.expect("onVideoUrls")[0]);
        // PROG001 has 2 specs and PROG002 has 3, giving 5 URLs in request order: index 1 is
        // PROG001's HD and index 4 is PROG002's 4K.
        assertEquals(5, urls.length);
        assertTrue(urls[1].startsWith("PROG001 HD 高清"));
        assertTrue(urls[4].startsWith("PROG002 4K 超清 2160P"));
    }

    @Test
    public void getFreeSeries() {
        Calls calls = new Calls();
        RalneRex.getFreeSeries(calls);
        assertArrayEquals(new String[]{"SER001"}, (String[]) calls.expect("onSuccess")[0]);
    }

    @Test
    public void refreshTokenStoresTheNewTokens() {
        String old = JetsenxApi.token;
        RalneRex.refreshToken();
        // refreshToken takes no callback, so the test polls until the static token changes, then
        // compares both tokens with the member's latest ones.
        Calls.runLooperUntil(() -> !old.equals(JetsenxApi.token));
        BackEndStandIn.Member member = standIn.members.get(memberCode);
        assertEquals(member.userToken, JetsenxApi.token);
        assertEquals(member.refreshToken, JetsenxApi.refreshToken);
    }

    @Test
    public void reportSendsTheEventWithBaseParams() {
        HashMap<String, String> event = new HashMap<>();
        event.put("event_type", "play");
        // true only means report accepted the event; the send comes later, so the test polls
        // events.
        assertTrue(RalneRex.report(event));
        Calls.runLooperUntil(() -> standIn.events.stream().anyMatch(e -> "play".equals(e.get("event_type"))));
        Map<String, Object> got = standIn.events.stream().filter(e -> "play".equals(e.get("event_type"))).findFirst().get();
        assertEquals(ACCESSER, got.get("accesser"));
        assertEquals(AGCODE, got.get("agcode"));
        assertEquals(MAC, got.get("mac"));
        // The reported token is 32 characters long, while the server's UUID tokens are 36, so
        // report sends some other value than the user token.
        assertEquals(32, ((String) got.get("token")).length());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getAllAssetPrices() {
        Calls calls = new Calls();
        RalneRex.getAllAssetPrices(ACCESSER, null, calls);
        List<Map<String, Object>> prices = (List<Map<String, Object>>) calls.expect("onAllAssetPrices")[0];
        assertEquals(2, prices.size());
        assertEquals("PKG_MONTH", prices.get(0).get("packageCode"));
        assertEquals(0, prices.get(0).get("isOrder"));
        // assertEquals compares objects, so the price must arrive as an Integer; a Long or Double
        // 1500 would not be equal.
        assertEquals(1500, ((Map<String, Object>) ((List<Object>) prices.get(0).get("pricingList")).get(0)).get("price"));
    }

    @Test
    public void createPreOrder() {
        BackEndStandIn.Order order = standIn.orders.get(createOrder());
        assertEquals(memberCode, order.memberCode);
        assertEquals("PROG001", order.productCode);
        // The server chose the pack from the request, so this checks that the package code reached
        // it.
        assertEquals("PKG_MONTH", order.pack.code());
        assertEquals("SER001", order.seriesCode);
    }

    @Test
    public void getPayQrcodeUrlOfTheOrder() {
        String orderCode = createOrder();
        Calls calls = new Calls();
        RalneRex.getPayQrcodeUrl(null, "SER001", orderCode, "wechat", 1, null, calls);
        // The fee of 1500 is the order's pack price, and type=1 and wechat echo the arguments.
        assertEquals("[https://pay.example/wechat/" + orderCode + "?type=1&fee=1500, https://pay.example/qrcode/" + orderCode + ".png]",
                Arrays.toString(calls.expect("onPayQrcode")));
    }

    @Test
    public void changeOrderDetailOfTheOrder() {
        String orderCode = createOrder();
        Calls calls = new Calls();
        RalneRex.changeOrderDetail("PROG001", "SER001", orderCode, 2, "PKG_MONTH", "none", calls);
        assertEquals("[订单已更新, " + orderCode + ", 1500]", Arrays.toString(calls.expect("onChangeOrderDetail")));
        assertEquals(List.of("2"), standIn.orders.get(orderCode).actions);
        // The action type "2" is recorded on the order, but nothing is marked bought.
        assertTrue(standIn.bought.isEmpty());
    }

    @Test
    public void getMovieSpecifications() {
        Calls calls = new Calls();
        RalneRex.getMovieSpecifications(calls);
        MovieFormatInfo[] formats = (MovieFormatInfo[]) calls.expect("onMovieSpecifications")[0];
        // Index 2 is the third spec, 4K.
        assertEquals("4K 超清 2160P", formats[2].getCode() + " " + formats[2].getName() + " " + formats[2].getDesc());
    }

    @Test
    public void emptyRequiredParameterGives600AndNullContext603() {
        Calls init = new Calls();
        RalneRex.init(RuntimeEnvironment.getApplication(), "", MAC, null, null, "secret", ACCESSER, null, null, init);
        // An empty agcode is expected to fail with "600", and a null context with "603".
        assertEquals("600", init.expect("onFail")[0]);
        Calls noContext = new Calls();
        RalneRex.init(null, AGCODE, MAC, null, null, "secret", ACCESSER, null, null, noContext);
        assertEquals("603", noContext.expect("onFail")[0]);
        Calls free = new Calls();
        RalneRex.getFreeVideoUrls("", free);
        assertEquals("600", free.expect("onFail")[0]);
        Calls movie = new Calls();
        RalneRex.getMovieUrl(null, null, movie);
        assertEquals("600", movie.expect("onFail")[0]);
        Calls prices = new Calls();
        RalneRex.getAllAssetPrices("", null, prices);
        assertEquals("600", prices.expect("onFail")[0]);
        Calls order = new Calls();
        RalneRex.createPreOrder("", "PROG001", "SER001", "PKG_MONTH", null, order);
        assertEquals("600", order.expect("onFail")[0]);
        Calls pay = new Calls();
        RalneRex.getPayQrcodeUrl(null, "", "ORD1", "wechat", 1, null, pay);
        assertEquals("600", pay.expect("onFail")[0]);
        Calls change = new Calls();
        RalneRex.changeOrderDetail("", "SER001", "ORD1", 2, "PKG_MONTH", null, change);
        assertEquals("600", change.expect("onFail")[0]);
    }

    @Test
    public void nullCallbackEndsTheCallQuietly() {
        RalneRex.init(RuntimeEnvironment.getApplication(), "", MAC, null, null, "secret", ACCESSER, null, null, null);
        RalneRex.getFreeVideoUrls("", null);
        RalneRex.getMovieUrl("", null, null);
        RalneRex.getAllAssetPrices("", null, null);
        RalneRex.createPreOrder("", null, null, null, null, null);
        RalneRex.getPayQrcodeUrl(null, "", null, null, 1, null, null);
        RalneRex.changeOrderDetail("", null, null, 2, null, null, null);
    }

    @Test
    public void callBeforeInitGives605() {
        // An empty member code is expected to count as not initialised.
        JetsenxApi.setMemberCode("");
        Calls calls = new Calls();
        RalneRex.getFreeSeries(calls);
        assertEquals("605", calls.expect("onFail")[0]);
    }

    @Test
    public void staleUserTokenSignsInAgainAndRetries() {
        standIn.bought.add(memberCode + "/PKG_MONTH");
        // The server answers ret "-100" to this token. The call is still expected to reach
        // onVideoUrls, with the token replaced by the member's new one.
        JetsenxApi.setToken("stale");
        Calls calls = new Calls();
        RalneRex.getVideoUrls("PKG_MONTH", "PROG001", calls);
        calls.expect("onVideoUrls");
        assertEquals(standIn.members.get(memberCode).userToken, JetsenxApi.token);
    }

    @Test
    public void staleRefreshTokenSignsInAgain() {
        // The server answers code "1001" to this refresh token, yet success and the new refresh
        // token are expected.
        JetsenxApi.setRefreshToken("stale");
        Calls calls = new Calls();
        JetsenxApi.refreshToken(calls);
        calls.expect("onRefreshSuccess");
        assertEquals(standIn.members.get(memberCode).refreshToken, JetsenxApi.refreshToken);
    }

    @Test
    public void serverErrorOrNoServerReachesOnFail() {
        // The server has no routes under this prefix, so every request gets 404.
        JetsenxApi.serverUrl = standIn.url() + "/missing";
        Calls notFound = new Calls();
        RalneRex.getMovieSpecifications(notFound);
        assertEquals("404", notFound.expect("onFail")[0]);

        JetsenxApi.serverUrl = standIn.url();
        // With the server stopped the connection fails, so the code is NO_RESPONSE as a string,
        // "-1".
        standIn.stop();
        Calls unreachable = new Calls();
        RalneRex.getFreeSeries(unreachable);
        assertEquals(HttpHelper.NO_RESPONSE + "", unreachable.expect("onFail")[0]);
    }

    @Test
    public void unknownFreeVideoOrOrderReachesOnFailWithItsCode() {
        Calls free = new Calls();
        RalneRex.getFreeVideoUrls("PROG001", free);
        // A known but non-free program gives 403, and an unknown order gives ret "0". In both
        // cases the server's message is passed through unchanged.
        assertEquals("[403, 非免费节目: PROG001]", Arrays.toString(free.expect("onFail")));
        Calls pay = new Calls();
        RalneRex.getPayQrcodeUrl(null, "SER001", "ORD404", "wechat", 1, null, pay);
        assertEquals("[0, 订单不存在]", Arrays.toString(pay.expect("onFail")));
    }

    @Test
    public void reportOfNullIsFalse() {
        assertFalse(RalneRex.report(null));
    }
}
