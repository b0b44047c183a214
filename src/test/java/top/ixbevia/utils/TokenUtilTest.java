/*
 * Checks HS256 token creation and bearer handling. A token for a subject and issue time is split
 * on dots, its payload is decoded with the URL-safe decoder, and the Authorization header helpers
 * round-trip it. Tampered, wrongly keyed, truncated, missing and malformed inputs are refused.
 */
package top.ixbevia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.auth.AuthenticationException;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class TokenUtilTest {

    @Test
    void createResolveAndValidate() throws Exception {
        String token = TokenUtil.createHS256JWTToken("app1", "secret", 1700000000L);
        String[] parts = token.split("\\.");
        // The header segment is expected to equal this fixed constant.
        assertEquals("eyJhbGciOiJIUzI1NiIsInR5cCI6IkpXVCJ9", parts[0]);
        JSONObject payload = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        assertEquals("app1", payload.getString("sub"));
        // The third argument becomes the iat claim unchanged.
        assertEquals(1700000000L, payload.getLongValue("iat"));

        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("Authorization", TokenUtil.toBearerToken(token));
        assertEquals(token, TokenUtil.resolveBearerTokenFromRequest(request));
        assertTrue(TokenUtil.validBearerToken(TokenUtil.toBearerToken(token), "secret"));
    }

    @Test
    void refusesTamperedWrongSecretMissingAndMalformed() throws Exception {
        String token = TokenUtil.createHS256JWTToken("app1", "secret", 1700000000L);
        String other = TokenUtil.createHS256JWTToken("app2", "secret", 1700000000L);
        String[] parts = token.split("\\.");
        // Takes the header and signature from the first token and the payload from the second, so
        // the signature no longer matches.
        String tampered = parts[0] + "." + other.split("\\.")[1] + "." + parts[2];
        assertFalse(TokenUtil.validBearerToken(tampered, "secret"));
        assertFalse(TokenUtil.validBearerToken(token, "another"));
        // A value with two segments and no signature must be rejected rather than throw.
        assertFalse(TokenUtil.validBearerToken(parts[0] + "." + parts[1], "secret"));

        MockHttpServletRequest request = new MockHttpServletRequest();
        assertNull(TokenUtil.resolveBearerTokenFromRequest(request));
        assertFalse(TokenUtil.validBearerToken(null, "secret"));
        // A bearer value with more than one space-separated part throws instead of returning null.
        assertThrows(AuthenticationException.class, () -> TokenUtil.resolveBearerTokenFromAuthorization("Bearer a b"));
    }
}
