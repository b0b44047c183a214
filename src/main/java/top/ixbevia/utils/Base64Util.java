package top.ixbevia.utils;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64工具类
 */
public class Base64Util {

    /**
     * 对象转JSON后做Base64 URL编码（无填充）
     * @param obj 待编码对象
     * @return String 编码后的内容
     */
    public static String urlEncode(Object obj) {
        byte[] bytes = JSON.toJSONString(obj).getBytes(StandardCharsets.UTF_8);
        // URL-safe alphabet with no '=' padding, so the output needs no escaping in URLs or
        // headers.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
