/*
 * Stand-in for the SDK's back end, which can't be had here; it is not the real service. A small
 * HTTP server on 127.0.0.1 (a free port) that answers each request JetsenxApi sends, in the
 * shapes JetsenxApi parses, computed from what the request carries and from a small content list
 * of its own. Sign-in and billing are plain stand-ins: no password or token hash is checked,
 * orders live in memory, and billing answers unpaid: nothing here marks a product bought; only
 * test code adds to {@link #bought}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BackEndStandIn {

    public record Program(String code, String externalId, boolean free, String... specs) {
    }

    public record Pack(String code, String name, int chargeType, int price, int days) {
    }

    public static class Member {
        public final String code;
        public volatile String userToken;
        public volatile String refreshToken;

        Member(String code) {
            this.code = code;
        }
    }

    public static class Order {
        public final String code;
        public final String memberCode;
        public final String productCode;
        public final Pack pack;
        public final String seriesCode;
        public final List<String> actions = new CopyOnWriteArrayList<>();

        Order(String code, String memberCode, String productCode, Pack pack, String seriesCode) {
            this.code = code;
            this.memberCode = memberCode;
            this.productCode = productCode;
            this.pack = pack;
            this.seriesCode = seriesCode;
        }
    }

    /** Movie specs: code, name, desc. */
    public static final String[][] SPECS = {{"SD", "标清", "480P"}, {"HD", "高清", "1080P"}, {"4K", "超清", "2160P"}};
    public static final List<Program> PROGRAMS = List.of(
            new Program("PROG001", "EXT001", false, "SD", "HD"),
            new Program("PROG002", null, false, "SD", "HD", "4K"),
            new Program("PROG003", null, true, "SD"));
    public static final List<String> FREE_SERIES = List.of("SER001");
    public static final List<Pack> PACKS = List.of(
            new Pack("PKG_MONTH", "包月", 1, 1500, 30),
            new Pack("PKG_YEAR", "包年", 2, 15000, 365));

    /** memberCode + "/" + productCode of each product bought; only test code adds to it. */
    public final Set<String> bought = ConcurrentHashMap.newKeySet();
    /** Members by memberCode, with their latest tokens. */
    public final Map<String, Member> members = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Every event that /acs/sdk/ received. */
    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    private final AtomicInteger orderCount = new AtomicInteger();
    private final Gson gson = new Gson();
    private final HttpServer server;

    public BackEndStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
        Object answer;
        switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
            case "GET /ums_api/openapi/init":
            case "GET /ums_api/member/openapi/login":
                answer = login(query);
                break;
            case "GET /services/open/sdk/common/getMovieSpecifications":
                List<Map<String, Object>> specs = new ArrayList<>();
                for (String[] spec : SPECS) {
                    specs.add(Map.of("code", spec[0], "name", spec[1], "desc", spec[2]));
                }
                answer = code("200", null, Map.of("specs", specs));
                break;
            case "POST /services/open/sdk/user/refreshToken":
                answer = refreshToken(parse(body));
                break;
            case "GET /bms_api/openapi/orderAuth":
                answer = orderAuth(query, token, false);
                break;
            case "GET /bms_api/openapi/orderAuthByExternalId":
                answer = orderAuth(query, token, true);
                break;
            case "POST /services/open/sdk/common/getVideoUrls":
                answer = videoUrls(body, false);
                break;
            case "POST /services/open/sdk/common/getFreeVideoUrls":
                answer = videoUrls(body, true);
                break;
            case "GET /services/open/sdk/common/getFreeSeries":
                answer = code("200", null, Map.of("list", FREE_SERIES));
                break;
            case "POST /acs/sdk/":
                Map<String, Object> event = gson.fromJson(body, Map.class);
                events.add(event);
                System.out.println("stand-in event: " + event);
                answer = code("200", null, null);
                break;
            case "POST /bms_api/openapi/getAllAssetPrices":
                answer = prices(query.get("memberCode"));
                break;
            case "POST /bms_api/openapi/createPreOrder":
                answer = createPreOrder(query);
                break;
            case "POST /bms_api/openapi/getPayQrcodeUrl":
                answer = payQrcode(parse(body));
                break;
            case "POST /bms_api/openapi/changeOrderDetail":
                answer = changeOrder(query);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Map<String, Object> login(Map<String, String> query) {
        String memberCode = String.format("M%08x", (query.get("accesser") + "/" + query.get("mac")).hashCode());
        Member member = members.computeIfAbsent(memberCode, Member::new);
        member.userToken = UUID.randomUUID().toString();
        member.refreshToken = UUID.randomUUID().toString();
        return ret("1", "成功", Map.of("memberCode", memberCode, "appToken", UUID.randomUUID().toString(),
                "userToken", member.userToken, "refreshToken", member.refreshToken));
    }

    private Map<String, Object> refreshToken(Map<String, String> form) {
        for (Member member : members.values()) {
            if (member.refreshToken.equals(form.get("refreshToken"))) {
                member.userToken = UUID.randomUUID().toString();
                member.refreshToken = UUID.randomUUID().toString();
                return code("1000", null, Map.of("token", member.userToken, "refreshToken", member.refreshToken));
            }
        }
        return code("1001", "refreshToken失效", null);
    }

    private Map<String, Object> orderAuth(Map<String, String> query, String token, boolean byExternalId) {
        Member member = members.get(String.valueOf(query.get("memberCode")));
        if (member == null || !member.userToken.equals(token)) {
            return ret("-100", "token失效", null);
        }
        if (!bought.contains(member.code + "/" + query.get("productCode"))) {
            return ret("2", "未订购", null);
        }
        Program program = find(query.get("programCode"), byExternalId);
        if (program == null) {
            return ret("3", "节目不存在", null);
        }
        return ret("1", "成功", Map.of("videoUrls", urlsOf(program)));
    }

    /** The program whose code, or external id, is the one given; null when there is none. */
    private static Program find(String code, boolean byExternalId) {
        for (Program program : PROGRAMS) {
            if (code != null && code.equals(byExternalId ? program.externalId() : program.code())) {
                return program;
            }
        }
        return null;
    }

    private Map<String, Object> videoUrls(String body, boolean freeOnly) {
        List<Map<String, Object>> urls = new ArrayList<>();
        for (JsonElement code : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("progCodes")) {
            Program program = find(code.getAsString(), false);
            if (program == null) {
                return code("404", "节目不存在: " + code.getAsString(), null);
            }
            if (freeOnly && !program.free()) {
                return code("403", "非免费节目: " + code.getAsString(), null);
            }
            urls.addAll(urlsOf(program));
        }
        return code("200", null, Map.of("videoUrls", urls));
    }

    private static List<Map<String, Object>> urlsOf(Program program) {
        List<Map<String, Object>> urls = new ArrayList<>();
        for (String spec : program.specs()) {
            urls.add(Map.of("programCode", program.code(), "specCode", spec,
                    "url", "https://media.example/" + program.code() + "/" + spec + ".m3u8"));
        }
        return urls;
    }

    private Map<String, Object> prices(String memberCode) {
        List<Map<String, Object>> prices = new ArrayList<>();
        for (Pack pack : PACKS) {
            Map<String, Object> price = new LinkedHashMap<>();
            price.put("packageCode", pack.code());
            price.put("packageName", pack.name());
            price.put("assetDescription", pack.name() + " " + pack.days() + "天");
            price.put("chargeType", pack.chargeType());
            price.put("isOrder", bought.contains(memberCode + "/" + pack.code()) ? 1 : 0);
            price.put("pricingList", List.of(Map.of("price", pack.price(), "days", pack.days())));
            prices.add(price);
        }
        return ret("1", "成功", Map.of("prices", prices));
    }

    private Map<String, Object> createPreOrder(Map<String, String> query) {
        Pack pack = PACKS.stream().filter(p -> p.code().equals(query.get("vendorPolicyCode"))).findFirst().orElse(null);
        if (pack == null) {
            return ret("0", "资源包不存在", null);
        }
        String orderCode = "ORD" + orderCount.incrementAndGet();
        orders.put(orderCode, new Order(orderCode, query.get("memberCode"), query.get("productCode"), pack, query.get("seriesCode")));
        return ret("1", "成功", Map.of("orderCode", orderCode, "preTime", (int) (System.currentTimeMillis() / 1000)));
    }

    private Map<String, Object> payQrcode(Map<String, String> form) {
        Order order = orders.get(String.valueOf(form.get("orderCode")));
        if (order == null) {
            return ret("0", "订单不存在", null);
        }
        String codeUrl = "https://pay.example/" + form.get("source") + "/" + order.code
                + "?type=" + form.get("type") + "&fee=" + order.pack.price();
        return ret("1", "成功", Map.of("codeUrl", codeUrl, "qrcodeUrl", "https://pay.example/qrcode/" + order.code + ".png"));
    }

    private Map<String, Object> changeOrder(Map<String, String> query) {
        Order order = orders.get(String.valueOf(query.get("orderCode")));
        if (order == null) {
            return ret("0", "订单不存在", null);
        }
        order.actions.add(query.get("actionType"));
        return ret("1", "订单已更新", Map.of("orderCode", order.code, "payFee", order.pack.price()));
    }

    private static Map<String, Object> ret(String ret, String desc, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ret", ret);
        answer.put("desc", desc);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> code(String code, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
