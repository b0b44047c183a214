/*
 * Decides, for each request path, whether an API needs a signed token and whether a caller IP has
 * exceeded a request quota; storage and lookup are left to subclasses. Both auth and
 * exceedLimitCount first match the servlet path against the configured open URIs, and the matched
 * URI selects an ApiAuthConfig through getApiAuthConfig. auth reads the Bearer token, looks up its
 * secret with getAuthSecret, and passes both to TokenUtil.validBearerToken. exceedLimitCount keeps
 * a counter per IP and URI: it reads state with getAccessApiAuthConfig, updates it, and writes it
 * back with setAccessApiAuthConfig before deciding.
 */
package top.ixbevia.utils.plugins;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.ixbevia.utils.TokenUtil;
import top.ixbevia.utils.aspect.AspectUtil;
import top.ixbevia.utils.pojo.ApiAuthConfig;

/**
 * api插件，需要根据具体到的插件类型进行完善类中方法;
 */
public abstract class ApiPlugin {

    private static final Logger log = LoggerFactory.getLogger(ApiPlugin.class);


    private static final String API_ACCESS_PREFIX = "API_ACCESS:";

    /**
     * 是否为开放接口不区分大小写
     *
     * @param requestUri
     * @return
     */
    public String isOpenStrIgnoreCase(String requestUri) {

        Set<String> setkeys = getOpenApiUris();
        log.info("isOpenStrIgnoreCase openApis: {}", JSON.toJSONString(setkeys));
        String[] keys = null;
        // With no configured URIs, the single empty key is used, so the method returns an empty
        // string, which callers treat the same as no match.
        if (CollectionUtil.isEmpty(setkeys)) {
            keys = new String[]{""};
        } else {
            keys = Convert.toStrArray(setkeys);
        }

        // Returns the first key found anywhere in the path, ignoring case, or null if none is
        // found. Path '/api/Orders/list' with key '/orders' returns '/orders', so keys act as
        // substrings rather than exact paths.
        return StrUtil.getContainsStrIgnoreCase(requestUri, keys);
    }

    /**
     * 判断是否为开放接口
     * @param requestUri
     * @return
     */
    public boolean isOpenIgnoreCase(String requestUri) {

        String containsStr = isOpenStrIgnoreCase(requestUri);
        log.info("isOpenIgnoreCase containsStr: {}", containsStr);
        if (StrUtil.isNotEmpty(containsStr)) {
            return true;
        }

        return false;
    }

    /**
     * 获取开放接口uri
     * 说明：遍历接口配置信息，将开放接口的uri收集返回
     * @return
     */
    public abstract Set<String> getOpenApiUris();

    /**
     * 接口验证
     *
     * @param request   请求
     * @return
     */
    public boolean auth(HttpServletRequest request) {
        // Direct calls let unlisted paths through; see the isAop branch below.
        return auth(request, false);
    }

    /**
     *
     * @param request
     * @param isAop
     * @return
     */
    @SneakyThrows
    public boolean auth(HttpServletRequest request, boolean isAop) {
        // 是否开放接口
        String openApiUri = isOpenStrIgnoreCase(request.getServletPath());

        // 如果为空，表示接口未收录接口配置信息中，默认通过（AOP调用时不通过）
        if (StrUtil.isEmpty(openApiUri)) {
            // When called from the aspect, a path with no matching open URI is refused; direct
            // calls allow it.
            if (isAop) {
                return false;
            }

            return true;
        }

        // 获取开放接口实体信息
        ApiAuthConfig apiAuthConfig = getApiAuthConfig(openApiUri);
        // Authentication is enforced only when requireAuth is exactly 1. A null config, a null
        // flag or 0 all let the request pass.
        log.info("auth apiAuthConfig: {}", JSON.toJSONString(apiAuthConfig));
        // 无需验证则直接通过
        if (ObjectUtil.isNull(apiAuthConfig) || !ObjectUtil.equal(apiAuthConfig.getRequireAuth(), 1)) {

            return true;
        }

        // @SneakyThrows lets the AuthenticationException for a malformed Bearer header propagate
        // without a throws clause. A missing or non-Bearer header yields a null token, for which
        // validBearerToken returns false.
        String token = TokenUtil.resolveBearerTokenFromRequest(request);
        log.info("auth token present: {}", StrUtil.isNotEmpty(token));
        // 获取token对应的secret
        String appSecret = getAuthSecret(token);
        log.info("auth appSecret found: {}", StrUtil.isNotEmpty(appSecret));
        return TokenUtil.validBearerToken(token, appSecret);
    }

    /**
     * 根据token获取对应的验证密钥
     * @param token
     * @return
     */
    public abstract String getAuthSecret(String token);

    /**
     * 接口是否超过限制
     * @param request
     * @return
     */
    public boolean exceedLimitCount(HttpServletRequest request) {
        // 是否开放接口
        String openApiUri = isOpenStrIgnoreCase(request.getServletPath());

        // 如果为空，表示接口未收录接口配置信息中，默认通过
        if (StrUtil.isEmpty(openApiUri)) {
            // Paths with no matching open URI are never rate limited.
            return false;
        }

        // 设置标记：IP:接口
        String key = API_ACCESS_PREFIX + AspectUtil.getIpAddress(request) + "_" + openApiUri;
        log.info("exceedLimitCount key: {}", key);

        // 获取之前访问配置
        ApiAuthConfig apiAuthConfig = getAccessApiAuthConfig(key);
        log.info("exceedLimitCount ip apiAuthConfig: {}", JSON.toJSONString(apiAuthConfig));

        // 获取开放接口实体信息
        // 空，从接口配置获取
        if (ObjectUtil.isNull(apiAuthConfig)) {

            // Stored per-IP state takes priority. Only when none is stored for this IP and URI is
            // the URI's base configuration used; that object is then updated and saved under the
            // per-IP key.
            apiAuthConfig = getApiAuthConfig(openApiUri);
            log.info("exceedLimitCount apiAuthConfig: {}", JSON.toJSONString(apiAuthConfig));
        }

        // 等于空，表示不限制
        if (ObjectUtil.isNull(apiAuthConfig)) {

            return false;
        }

        Integer limitCount = apiAuthConfig.getLimitCount();
        log.info("exceedLimitCount limitCount: {}", limitCount);
        if (ObjectUtil.isNull(limitCount)) {
            limitCount = 0;
        }
        Integer limitTime = apiAuthConfig.getLimitTime();
        log.info("exceedLimitCount limitTime: {}", limitTime);
        if (ObjectUtil.isNull(limitTime)) {
            limitTime = 0;
        }

        // A null or non-positive count or window turns limiting off, matching the rule in
        // ApiAuthConfig that 0 means no limit.
        if (ObjectUtil.isNull(limitCount) || ObjectUtil.isNull(limitTime)
                || limitCount <= 0 || limitTime <= 0) {
            // 限制为空，则不限制
            return false;
        }

        // 获取当前时间：分钟级时间戳
        Integer curTime =  Convert.toInt(System.currentTimeMillis() / (1000 * 60));
        // curTime is whole minutes since the epoch, the same unit as limitTime and
        // accessFirstTime.
        log.info("exceedLimitCount curTime: {}", curTime);

        // 之前访问次数
        Integer accessCount = apiAuthConfig.getAccessCount();
        log.info("exceedLimitCount accessCount: {}", accessCount);
        if (ObjectUtil.isNull(accessCount)) {
            accessCount = 0;
        }

        // 首次访问时间
        Integer accessTime = apiAuthConfig.getAccessFirstTime();
        log.info("exceedLimitCount accessTime: {}", accessTime);
        // A missing or zero start time opens a new window at the current minute.
        if (ObjectUtil.isNull(accessTime) || accessTime.equals(0)) {
            // 需要重置开始时间为当前时间
            accessTime = curTime;
            apiAuthConfig.setAccessFirstTime(curTime);
        }

        // 比对当前执行，超过重置
        int pastTime = curTime - accessTime; // 过了多久；
        // Example with limitCount 3 and limitTime 10: the window opens at minute 100. Requests at
        // 100, 103 and 105 count 1 to 3. One at 108 counts 4 and is over the limit. A request at
        // 110 has pastTime 10, so the count restarts and becomes 1.
        log.info("exceedLimitCount pastTime: {}", pastTime);

        // 达到统计时间，则重置访问统计时间；
        if (pastTime >= limitTime) {

            // 重新设置
            apiAuthConfig.setAccessCount(0);
            // 首次访问时间重置为当前时间
            apiAuthConfig.setAccessFirstTime(curTime);
            accessCount = 0;
        }

        // 统计次数
        accessCount++;
        // The count is saved even for requests that end up over the limit, so further requests in
        // the same window keep counting up.
        apiAuthConfig.setAccessCount(accessCount);

        // 保存访问配置
        setAccessApiAuthConfig(key, apiAuthConfig);

        // The first request reported is the one that pushes the count past limitCount: with
        // limitCount 3, the fourth request in a window returns true.
        if (accessCount > limitCount) {

            return true;
        }
        // 默认不限制
        return false;
    }

    /**
     * 获取开放接口配置信息
     * @param apiUri
     * @return
     */
    public abstract ApiAuthConfig getApiAuthConfig(String apiUri);

    /**
     * 根据ip获取之前访问配置信息
     * @param ip_apiUri
     * @return
     */
    public abstract ApiAuthConfig getAccessApiAuthConfig(String ip_apiUri);

    /**
     * 设置api访问之前的配置信息
     * @param ip_apiUri
     * @param apiAuthConfig
     */
    public abstract void setAccessApiAuthConfig(String ip_apiUri, ApiAuthConfig apiAuthConfig);
}
