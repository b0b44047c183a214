/*
 * Tests ApiPlugin through MapApiPlugin, an in-memory subclass that supplies the open URIs, a fixed
 * signing secret, per-URI configs and per-address access records. The auth test checks which paths
 * and bearer tokens pass, and the limit test counts repeated calls per path and remote address.
 * Each test builds its own plugin, so access records never carry over between tests.
 */
package top.ixbevia.utils.plugins;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.bean.BeanUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import top.ixbevia.utils.TokenUtil;
import top.ixbevia.utils.pojo.ApiAuthConfig;

class ApiPluginTest {

    /** 调用方实现：配置与访问记录存于内存 map，每次返回配置副本（如同数据库） */
    static class MapApiPlugin extends ApiPlugin {
        final Map<String, ApiAuthConfig> configs = new HashMap<>();
        final Map<String, ApiAuthConfig> access = new HashMap<>();

        MapApiPlugin() {
            configs.put("/open/free", config(0, 0, 0));
            configs.put("/open/auth", config(1, 2, 1));
        }

        private static ApiAuthConfig config(int requireAuth, int limitCount, int limitTime) {
            ApiAuthConfig config = new ApiAuthConfig();
            config.setRequireAuth(requireAuth);
            config.setLimitCount(limitCount);
            config.setLimitTime(limitTime);
            return config;
        }

        @Override
        public Set<String> getOpenApiUris() {
            // Returns the live key set, so a URI added to configs later, as in the auth test, is
            // seen at once.
            return configs.keySet();
        }

        @Override
        public String getAuthSecret(String token) {
            // One secret for every token: tokens signed with it pass, and tokens signed with any
            // other key fail.
            return "app-secret";
        }

        @Override
        public ApiAuthConfig getApiAuthConfig(String apiUri) {
            return BeanUtil.copyProperties(configs.get(apiUri), ApiAuthConfig.class);
        }

        @Override
        public ApiAuthConfig getAccessApiAuthConfig(String ipApiUri) {
            // Keyed by whatever string the plugin passes in, which the limit test shows must
            // include the client address.
            return access.get(ipApiUri);
        }

        @Override
        public void setAccessApiAuthConfig(String ipApiUri, ApiAuthConfig apiAuthConfig) {
            access.put(ipApiUri, apiAuthConfig);
        }
    }

    private static MockHttpServletRequest request(String path, String authorization) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setServletPath(path);
        if (authorization != null) {
            request.addHeader("Authorization", authorization);
        }
        return request;
    }

    @Test
    void authOpenUrisAndTokens() {
        MapApiPlugin plugin = new MapApiPlugin();
        assertTrue(plugin.auth(request("/internal/list", null)));
        // With the extra true flag, the same non-open path is expected to fail.
        assertFalse(plugin.auth(request("/internal/list", null), true));
        // Expected to match /open/free despite the extra prefix, the trailing segment and the
        // upper case.
        assertTrue(plugin.auth(request("/api/OPEN/free/x", null)));
        assertFalse(plugin.auth(request("/open/auth", null)));
        String valid = TokenUtil.toBearerToken(TokenUtil.createHS256JWTToken("app", "app-secret"));
        assertTrue(plugin.auth(request("/open/auth", valid)));
        String wrong = TokenUtil.toBearerToken(TokenUtil.createHS256JWTToken("app", "other-secret"));
        assertFalse(plugin.auth(request("/open/auth", wrong)));
        // 未设置 requireAuth 的开放接口无需验证
        plugin.configs.put("/open/unset", new ApiAuthConfig());
        assertTrue(plugin.auth(request("/open/unset", null)));
    }

    @Test
    void exceedLimitCountPerAddress() throws Exception {
        // 避开分钟边界，使三次调用落在同一分钟内
        if (System.currentTimeMillis() % 60000 > 58000) {
            // For example, at 58500 ms into a minute, sleeping 2500 ms lands 1000 ms into the next
            // minute, leaving about 59 seconds for the calls.
            Thread.sleep(2500);
        }
        MapApiPlugin plugin = new MapApiPlugin();
        assertFalse(plugin.exceedLimitCount(request("/open/auth", null)));
        assertFalse(plugin.exceedLimitCount(request("/open/auth", null)));
        assertTrue(plugin.exceedLimitCount(request("/open/auth", null)));
        MockHttpServletRequest other = request("/open/auth", null);
        other.setRemoteAddr("127.0.0.2");
        // A new address starts its own count.
        assertFalse(plugin.exceedLimitCount(other));
        // A limit count of 0 is expected to mean no limit.
        assertFalse(plugin.exceedLimitCount(request("/open/free", null)));
    }
}
