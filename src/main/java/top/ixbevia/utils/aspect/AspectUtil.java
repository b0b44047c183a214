package top.ixbevia.utils.aspect;

import javax.servlet.http.HttpServletRequest;

/**
 * 切面工具类
 */
public class AspectUtil {

    /**
     * 获取请求方ip地址
     * @param request 请求
     * @return String ip地址
     */
    public static String getIpAddress(HttpServletRequest request) {
        // Returns the direct peer address only. Forwarding headers such as X-Forwarded-For are not
        // consulted.
        return request.getRemoteAddr();
    }
}
