/*
 * Wraps Hutool's HTTP client for JSON-style calls and builds sorted, SHA-256 signed parameter
 * strings. The post, get, put and del helpers funnel into one of two request overloads. One sends
 * a raw string body, with objects first serialized by fastjson, and the other sends a map as form
 * fields. Both log the URL and request, read the response as text, and either parse it into the
 * given class or hand back the text when no class is given. The signing helpers turn an object
 * into a map by a JSON round trip, drop null and empty values, sort keys ignoring case, and join
 * them before hashing with a key.
 */
package top.ixbevia.utils.http.request;

import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.digest.DigestUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class HttpsUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpsUtil.class);

    /**
     * The empty map resolves to the map overload and makes its form step skip, so this sends a
     * POST with headers only.
     */
    public static <T> T post(String url, Map<String, String> headers, Class<T> clazz) {
        return request(url, new HashMap<>(), headers, Method.POST, clazz);
    }

    public static <T> T postMap(String url, Map<String, Object> params, Map<String, String> headers, Class<T> clazz) {
        return request(url, params, headers, Method.POST, clazz);
    }

    public static <T> T postMap(String url, Map<String, Object> params, Class<T> clazz) {
        return request(url, params, null, Method.POST, clazz);
    }

    /**
     * The object's fastjson text selects the String overload, so it goes out as the raw body, not
     * as form fields.
     */
    public static <T> T postObj(String url, Object obj, Class<T> clazz) {
        return request(url, JSON.toJSONString(obj), null, Method.POST, clazz);
    }

    public static <T> T postObj(String url, Object obj, Map<String, String> headers, Class<T> clazz) {
        return request(url, JSON.toJSONString(obj), headers, Method.POST, clazz);
    }

    public static <T> T postStr(String url, String body, Map<String, String> headers, Class<T> clazz) {
        return request(url, body, headers, Method.POST, clazz);
    }

    public static <T> T get(String url, Map<String, String> headers, Class<T> clazz) {
        return request(url, new HashMap<>(), headers, Method.GET, clazz);
    }

    public static <T> T getMap(String url, Map<String, Object> params, Map<String, String> headers, Class<T> clazz) {
        return request(url, params, headers, Method.GET, clazz);
    }

    /**
     * Even for GET, the JSON text is handed to the body step, the same way the POST helpers do it.
     */
    public static <T> T getObj(String url, Object obj, Map<String, String> headers, Class<T> clazz) {
        return request(url, JSON.toJSONString(obj), headers, Method.GET, clazz);
    }

    public static <T> T getStr(String url, String body, Map<String, String> headers, Class<T> clazz) {
        return request(url, body, headers, Method.GET, clazz);
    }

    public static <T> T putObj(String url, Object obj, Map<String, String> headers, Class<T> clazz) {
        return request(url, JSON.toJSONString(obj), headers, Method.PUT, clazz);
    }

    /**
     * The empty string is blank, so no body is set and only the URL and headers are sent.
     */
    public static <T> T del(String url, Map<String, String> headers, Class<T> clazz) {
        return request(url, "", headers, Method.DELETE, clazz);
    }

    public static <T> T delObj(String url, Object obj, Map<String, String> headers, Class<T> clazz) {
        return request(url, JSON.toJSONString(obj), headers, Method.DELETE, clazz);
    }


    /**
     * Sends params as form data on a GET and returns only the response's cookie string, ignoring
     * the body.
     */
    public static String getCookie(String url, Map<String, Object> params) {
        HttpRequest httpRequest = HttpUtil.createGet(url);
        httpRequest.form(params);
        log.info("getCookie url: {}, req: {}", url, JSON.toJSONString(params));
        String result = httpRequest.execute().getCookieStr();
        log.info("getCookie result: {}", result);
        return result;
    }


    /**
     * Returns null for a blank response, for a parse failure, or when parsing yields null. With a
     * null clazz the raw text comes back through an unchecked cast, so callers then need T to be
     * String.
     */
    public static <T> T request(String url, String body, Map<String, String> headers, Method method, Class<T> clazz) {
        // A missing method defaults to POST here and in the map overload.
        if (null == method) {
            method = Method.POST;
        }
        HttpRequest httpRequest = HttpUtil.createRequest(method, url);
        // Only this overload sets a connection timeout, given in milliseconds.
        httpRequest.setConnectionTimeout(60000000);
        if (!CollectionUtils.isEmpty(headers)) {
            for (Map.Entry<String, String> head : headers.entrySet()) {
                httpRequest.header(head.getKey(), head.getValue());
            }
        }
        // A blank body is skipped rather than sent as empty.
        if (!StringUtils.isBlank(body)) {
            httpRequest.body(body);
        }
        log.info("request url: {}, req: {}", url, body);
        String result = httpRequest.execute().body();
        log.info("request result: {}", result);
        if (!StringUtils.isBlank(result)) {
            if (null != clazz) {
                try {
                    return JSON.parseObject(result, clazz);
                } catch (Exception e) {
                    log.error("request err: {}, result: {}", e.getMessage(), result);
                }
                return null;
            } else {
                return (T) result;
            }
        }
        return null;
    }

    /**
     * Follows the same flow as the string overload, but the params go through form() as form
     * fields. No connection timeout is set here, and a null or empty map sends no parameters.
     */
    public static <T> T request(String url, Map<String, Object> params, Map<String, String> headers, Method method, Class<T> clazz) {
        if (null == method) {
            method = Method.POST;
        }
        HttpRequest httpRequest = HttpUtil.createRequest(method, url);
        if (!CollectionUtils.isEmpty(headers)) {
            for (Map.Entry<String, String> head : headers.entrySet()) {
                httpRequest.header(head.getKey(), head.getValue());
            }
        }
        if (!CollectionUtils.isEmpty(params)) {
            httpRequest.form(params);
        }
        log.info("request url: {}, req: {}", url, JSON.toJSONString(params));
        String result = httpRequest.execute().body();
        log.info("request result: {}", result);
        if (!StringUtils.isBlank(result)) {
            if (null != clazz) {
                try {
                    return JSON.parseObject(result, clazz);
                } catch (Exception e) {
                    // A parse failure falls through to the final return null.
                    log.error("request err: {}, result: {}", e.getMessage(), result);
                }
            } else {
                return (T) result;
            }
        }
        return null;
    }

    /**
     * 
     * @param toURL        请求地址
     * @param data    参数值
     * @param dataType    数据类型，JSON 或表单
     * @return 响应内容
     */
    public static String httpsPost(String toURL, String data, String dataType) throws Exception {

        // The body is read from the error stream for codes of 400 and above, so an error body is
        // returned as text instead of thrown; a response with no body gives "". Line breaks are
        // dropped when the lines are joined.
        StringBuffer bs = new StringBuffer();

        URL url = new URL(toURL);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        // No method is set, so enabling output and then calling getOutputStream makes
        // HttpURLConnection send a POST.
        connection.setDoOutput(true);

        // Any dataType other than "JSON" in any case, including null, is sent as form-urlencoded,
        // so data must already be encoded to match.
        if ("JSON".equalsIgnoreCase(dataType)) {
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        } else {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        // The body is written as UTF-8 and the writer is closed before the response is read.
        // getOutputStream has already opened the connection, so the later connect() call has no
        // effect.
        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
        out.write(data);
        out.flush();
        out.close();
        connection.connect();

        int code = connection.getResponseCode();
        InputStream is = null;
        if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
            is = connection.getInputStream();
        } else {
            is = connection.getErrorStream();
        }
        // 错误响应无响应体时错误流为空
        if (is == null) {
            return String.valueOf(bs);
        }
        BufferedReader buffer = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String l = null;
        while ((l = buffer.readLine()) != null) {
            bs.append(l);
        }
        buffer.close();
        return String.valueOf(bs);
    }


    /**
     * Converts through fastjson text, so keys are the serialized property names and nested objects
     * arrive as nested JSON maps.
     */
    public static Map<String, Object> objToMap(Object obj) {
        return JSON.parseObject(JSON.toJSONString(obj), HashMap.class, Feature.OrderedField);
    }

    /**
     * Removes null and "" entries from the given map itself, then joins the rest as key=value
     * pairs in case-insensitive key order and drops the final "&". For {b=2, A=1, c=""} the result
     * is "A=1&b=2" and c is also gone from params; a map with nothing left gives an empty builder.
     */
    public static StringBuilder mapToSortStr(Map<String, Object> params) {
        params.entrySet().removeIf(entry -> Objects.isNull(entry.getValue()) || "".equals(entry.getValue()));
        List<Map.Entry<String, Object>> list_Data = new ArrayList<>(params.entrySet());
        // Keys that differ only in case compare equal and, because List.sort is stable, keep the
        // map's iteration order.
        list_Data.sort((o1, o2) -> o1.getKey().compareToIgnoreCase(o2.getKey()));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : list_Data) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("&");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb;
    }

    /**
     * Uses the same filtering and ordering as mapToSortStr and also removes entries from params.
     * The pairs go into a LinkedHashMap so iteration follows the sorted key order.
     */
    public static LinkedHashMap<String, Object> mapToSortMap(Map<String, Object> params) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        params.entrySet().removeIf(entry -> Objects.isNull(entry.getValue()) || "".equals(entry.getValue()));
        List<Map.Entry<String, Object>> list_Data = new ArrayList<>(params.entrySet());
        list_Data.sort((o1, o2) -> o1.getKey().compareToIgnoreCase(o2.getKey()));

        for (Map.Entry<String, Object> entry : list_Data) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }


    /**
     * Joins only the values, separated by single spaces, in sorted key order; {b=2, a=1} gives "1
     * 2". The final trim removes the space added before the first value.
     */
    public static String objToMacBuff (Object obj) {
        StringBuilder sb = new StringBuilder();
        Map<String, Object> mapParams = objToMap(obj);
        mapParams = mapToSortMap(mapParams);
        for (Map.Entry<String,Object>e: mapParams.entrySet()) {
            sb.append(" ").append(e.getValue());
        }
        return StrUtil.trim(sb.toString());
    }

    /**
     * Signs sb's text followed by the key, with no separator; sb itself is not changed. The result
     * is the SHA-256 of the combined text as uppercase hex.
     */
    public static String getSign(StringBuilder sb, String key) throws UnsupportedEncodingException {
        String signTemp = sb.toString() + key;
        String signValue = DigestUtil.sha256Hex(signTemp).toUpperCase();
        return signValue;
    }

    /**
     * Produces the same sign that getParamsAndSign appends, computed over the sorted key=value
     * string.
     */
    public static String getSign(Object obj, String key) throws UnsupportedEncodingException {
        Map<String, Object> params = objToMap(obj);
        StringBuilder sb = mapToSortStr(params);
        String sign = getSign(sb, key);
        return sign;
    }

    /**
     * Returns the sorted query string with "&sign=" and the hash appended, as in "a=1&b=2&sign="
     * followed by the hash, so the sign covers only the pairs. An object with no non-empty fields
     * yields a string that starts with "&sign=".
     */
    public static String getParamsAndSign(Object obj, String key) throws UnsupportedEncodingException {
        Map<String, Object> params = objToMap(obj);
        StringBuilder sb = mapToSortStr(params);
        String sign = getSign(sb,key);
        sb.append("&sign=").append(sign);
        return sb.toString();
    }


}
