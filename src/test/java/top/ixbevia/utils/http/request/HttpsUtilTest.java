/*
 * Tests the HTTP helpers against a loopback server that echoes each request's method, raw query,
 * body, X-Token and Content-Type as JSON. Each request helper is checked by reading its echo back
 * into Echo, and the parameter sorting and signing helpers are checked against hand-built strings.
 */
package top.ixbevia.utils.http.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.IoUtil;
import cn.hutool.crypto.digest.DigestUtil;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpsUtilTest {

    private static HttpServer server;
    private static String url;

    /** 回显请求 */
    @Data
    public static class Echo {
        /**
         * Field names match the JSON keys the server writes, so fastjson can bind the echo.
         */
        private String method;
        private String query;
        private String body;
        private String token;
        private String contentType;
    }

    /** 本机回环服务：/echo 以 JSON 回显请求并写 cookie，/text 返回非 JSON，/fail 返回 400，/created 以 201 回显，/status/NNN 返回无响应体的该状态码 */
    @BeforeAll
    static void start() throws Exception {
        // Port 0 picks a free port, and the handler on "/" receives every path.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/status/")) {
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(Integer.parseInt(path.substring("/status/".length())), -1);
                exchange.close();
                return;
            }
            JSONObject echo = new JSONObject();
            echo.put("method", exchange.getRequestMethod());
            echo.put("query", exchange.getRequestURI().getRawQuery());
            echo.put("body", IoUtil.read(exchange.getRequestBody(), StandardCharsets.UTF_8));
            echo.put("token", exchange.getRequestHeaders().getFirst("X-Token"));
            echo.put("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
            // Only /text and /fail replace the echo with plain text; /created and any other path
            // return the echo.
            String answer = path.equals("/text") ? "plain text" : path.equals("/fail") ? "bad request" : echo.toJSONString();
            exchange.getResponseHeaders().add("Set-Cookie", "sid=abc");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/fail") ? 400 : path.equals("/created") ? 201 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void requestsThroughEachMethod() throws Exception {
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("a", 1);
        form.put("b", "x");
        Map<String, String> headers = Collections.singletonMap("X-Token", "t1");

        // postMap form-encodes the map in its iteration order, which the LinkedHashMap fixes as
        // a=1&b=x.
        Echo post = HttpsUtil.postMap(url + "/echo", form, Echo.class);
        assertEquals("POST", post.getMethod());
        assertEquals("a=1&b=x", post.getBody());
        // postObj sends the object as a JSON body.
        Echo postObj = HttpsUtil.postObj(url + "/echo", Collections.singletonMap("k", "v"), Echo.class);
        assertEquals("{\"k\":\"v\"}", postObj.getBody());
        Echo get = HttpsUtil.get(url + "/echo?q=1", headers, Echo.class);
        assertEquals("GET", get.getMethod());
        assertEquals("q=1", get.getQuery());
        assertEquals("t1", get.getToken());
        // getMap appends the same form as the query string.
        assertEquals("a=1&b=x", HttpsUtil.getMap(url + "/echo", form, headers, Echo.class).getQuery());
        Echo put = HttpsUtil.putObj(url + "/echo", Collections.singletonMap("k", 2), headers, Echo.class);
        assertEquals("PUT", put.getMethod());
        // The integer stays unquoted in the JSON body.
        assertEquals("{\"k\":2}", put.getBody());
        assertEquals("DELETE", HttpsUtil.del(url + "/echo", headers, Echo.class).getMethod());
        // A null target class returns the raw response text.
        String raw = HttpsUtil.postStr(url + "/echo", "raw", null, null);
        assertTrue(raw.contains("\"body\":\"raw\""), raw);
        // When a class is given but the response is not JSON, null is returned instead of an
        // exception.
        assertNull(HttpsUtil.postStr(url + "/text", "raw", null, Echo.class));
        // getCookie returns the Set-Cookie value written by the server.
        assertEquals("sid=abc", HttpsUtil.getCookie(url + "/echo", new HashMap<>()));

        Echo json = JSONObject.parseObject(HttpsUtil.httpsPost(url + "/echo", "{\"k\":1}", "json"), Echo.class);
        // The "json" type sets a UTF-8 JSON content type, while "form" sets the URL-encoded type.
        assertEquals("application/json;charset=UTF-8", json.getContentType());
        assertEquals("{\"k\":1}", json.getBody());
        Echo formPost = JSONObject.parseObject(HttpsUtil.httpsPost(url + "/echo", "a=1", "form"), Echo.class);
        assertEquals("application/x-www-form-urlencoded", formPost.getContentType());
        // The 400 response body is returned as text rather than raised.
        assertEquals("bad request", HttpsUtil.httpsPost(url + "/fail", "a=1", "JSON"));
    }

    @Test
    void httpsPostStatusesOtherThan200() throws Exception {
        Echo created = JSONObject.parseObject(HttpsUtil.httpsPost(url + "/created", "{\"k\":1}", "json"), Echo.class);
        assertEquals("{\"k\":1}", created.getBody());
        // Responses without a body yield an empty string, whether the status is 204 or 404.
        assertEquals("", HttpsUtil.httpsPost(url + "/status/204", "a=1", "form"));
        assertEquals("", HttpsUtil.httpsPost(url + "/status/404", "a=1", "form"));
    }

    @Test
    void sortingAndSigning() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("b", 2);
        params.put("A", 1);
        params.put("c", "");
        params.put("d", null);
        // Keys sort by character code, so uppercase A precedes b, and the empty and null values
        // are dropped.
        assertEquals("A=1&b=2", HttpsUtil.mapToSortStr(new HashMap<>(params)).toString());
        assertEquals(Arrays.asList("A", "b"),
                new ArrayList<>(HttpsUtil.mapToSortMap(new HashMap<>(params)).keySet()));

        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("b", 2);
        obj.put("a", 1);
        obj.put("e", null);
        assertEquals(2, HttpsUtil.objToMap(obj).get("b"));
        // The values of a and b are joined by a space in key order, and the null e is left out.
        assertEquals("1 2", HttpsUtil.objToMacBuff(obj));
        // The expected sign is the uppercase SHA-256 hex of the sorted string with the key
        // appended directly, with no separator.
        String sign = DigestUtil.sha256Hex("a=1&b=2" + "key").toUpperCase();
        assertEquals(sign, HttpsUtil.getSign(obj, "key"));
        // The sign is appended as a final sign parameter after the sorted pairs.
        assertEquals("a=1&b=2&sign=" + sign, HttpsUtil.getParamsAndSign(obj, "key"));
    }
}
