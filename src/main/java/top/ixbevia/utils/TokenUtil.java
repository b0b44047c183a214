/*
 * Extracts a Bearer token from an Authorization header. It builds a signed token of the form
 * encoded header, dot, encoded payload, dot, signature, where the signature is an HMAC-SHA256
 * keyed by an app secret. It checks such a token by recomputing the signature over the token's
 * first two parts. createHS256JWTToken and validBearerToken both sign through HMacUtil.SHA256, so
 * a token made with one secret passes validation only with that same secret.
 * resolveBearerTokenFromRequest returns the token without its prefix, and toBearerToken adds the
 * prefix back.
 */
package top.ixbevia.utils;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.auth.AuthenticationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.ixbevia.utils.crypt.HMacUtil;

/**
 * token类
 *
 * token格式（头部 + 载荷 + 签名），分割符 .
 */
public class TokenUtil {

    private static final Logger log = LoggerFactory.getLogger(TokenUtil.class);

    /**
     * 从头部获取Authorization参数
     * @param request
     * @return
     * @throws AuthenticationException
     */
    public static String resolveBearerTokenFromRequest(HttpServletRequest request) throws AuthenticationException {
        // 请求头获取Authorization参数
        String authorization = request.getHeader("Authorization");
        // 提取bearer token
        return resolveBearerTokenFromAuthorization(authorization);
    }
    /**
     * 提取bearer token
     * @param authorization
     * @return
     * @throws AuthenticationException
     */
    public static String resolveBearerTokenFromAuthorization(String authorization) throws AuthenticationException {

        log.info("resolveBearerTokenFromAuthorization authorization present: {}", StrUtil.isNotEmpty(authorization));
        // The whole header is matched ignoring case: 'Bearer abc.def.ghi' yields 'abc.def.ghi'.
        // The token part allows letters, digits and -:._~+/ followed by optional '=' padding.
        Pattern authorizationPattern = Pattern.compile(
                "^Bearer (?<token>[a-zA-Z0-9-:._~+/]+=*)$", Pattern.CASE_INSENSITIVE);

        // A null header, or one with another scheme such as 'Basic xyz', returns null instead of
        // throwing, so callers must handle a missing token.
        if (!StringUtils.startsWithIgnoreCase(authorization, "bearer")) {
            return null;
        }

        Matcher matcher = authorizationPattern.matcher(authorization);

        // The header starts with 'bearer' but does not fit the pattern, for example 'Bearerabc'
        // with no space, or a token containing a space. It is rejected with an exception rather
        // than returning null.
        if (!matcher.matches()) {
            throw new AuthenticationException("Bearer token is malformed");
        }

        return matcher.group("token");
    }


    /**
     * 生成token
     * @param appId
     * @param appSecret
     * @return
     */
    public static String createHS256JWTToken(String appId, String appSecret) {

        // A null issue time makes the three-argument overload use the current time.
        return createHS256JWTToken(appId, appSecret, null);
    }

    /**
     * 生成token
     * @param appId
     * @param appSecret
     * @param iat
     * @return
     */
    @SneakyThrows
    public static String createHS256JWTToken(String appId, String appSecret, Long iat) {

        log.info("createHS256JWTToken appId: {}, iat: {}", appId, iat);
        // 用户id + 用户密码 + 当前时间构建 jwt 令牌
        // jwt令牌包括三个部分：头部（header）、载荷（payload）、签名（signature）；
        //      头部：定义使用的算法HS256、typ（令牌类型）
        //          base64编码后作为jwt令牌的第一部分
        //      载荷：存放需要传递的信息，这些信息也叫claim
        //          base64编码后作为jwt令牌的第二部分
        // 签名使用HMACSHA256（）生成，要求一个密钥；

        // 1.定义头部信息
        LinkedHashMap<String, Object> header = new LinkedHashMap<String, Object>();
        header.put("alg", "HS256"); // alg属性表示签名的算法（algorithm），默认是 HMAC SHA256（写成 HS256）；
        header.put("typ", "JWT");   // typ属性表示这个令牌（token）的类型（type），JWT 令牌统一写为JWT；

        // 生成当前时间的秒数
        if (ObjectUtil.isNull(iat)) {

            // The issue time is in seconds since the epoch, found by integer division:
            // 1700000000123 ms becomes 1700000000.
            iat = System.currentTimeMillis()/1000L;
        }

        // 2.载荷信息
        LinkedHashMap<String, Object> payload = new LinkedHashMap<String, Object>();
        payload.put("iat", iat);    // iat: jwt的签发时间；秒级的时间戳格式，将使用BASE64进行编码；
        // LinkedHashMap keeps insertion order, so the header keys iterate as alg then typ, and the
        // payload keys as iat then sub.
        payload.put("sub", appId);

        // 3.分别做Base64 URL 编码
        String headerEncode = Base64Util.urlEncode(header);
        String payloadEncode = Base64Util.urlEncode(payload);

        // The signed input is the two encoded parts joined by a dot. validBearerToken rebuilds
        // exactly this string from the first two dot-separated parts, so both sides must keep this
        // layout.
        String data = headerEncode + "." + payloadEncode;
        log.info("createHS256JWTToken data: {}", data);
        // 4.生成签名
        String sign = HMacUtil.SHA256(data, appSecret);

        // 5.组合头部、载荷、签名
        return data + "." + sign;
    }

    /**
     * 组装成bearer token
     * @param token
     * @return
     */
    public static String toBearerToken(String token) {
        // The single space after 'Bearer' is the one the pattern in
        // resolveBearerTokenFromAuthorization expects, so tokens built here resolve back to the
        // bare token.
        return "Bearer " + token;
    }


    /**
     * 校验token签名是否正确
     * @param token bearerToken
     * @param appSecret scret
     * @return
     */
    public static boolean validBearerToken(String token, String appSecret){
        log.info("validBearerToken token present: {}", StrUtil.isNotEmpty(token));
        // An empty token or secret returns false before any HMAC is computed. This also covers the
        // null token that resolveBearerTokenFromAuthorization returns for non-Bearer headers.
        if (StrUtil.isEmpty(token) || StrUtil.isEmpty(appSecret)) {
            return false;
        }

        // 清理头部Bearer字符串
        token = token.replaceAll("Bearer ", "");
        // replaceAll removes every occurrence of 'Bearer ', matching case exactly. A bare token
        // passes through unchanged, while a lowercase 'bearer ' prefix is left in place.
        if (StrUtil.isEmpty(token)) {
            return false;
        }
        // 分割token
        List<String> split = StrUtil.split(token, ".");
        // Only the first three parts are read: 'h.p.s' gives h, p and s, and any fourth part is
        // ignored. The signature is then compared with MessageDigest.isEqual, whose running time
        // does not depend on where the bytes first differ.
        if (CollectionUtil.isEmpty(split) ||split.size() < 3) {
            return false;
        }
        // 使用 头部 +  payload + 后端密钥 进行摘要
        String sign = HMacUtil.SHA256(split.get(0) + "." + split.get(1), appSecret);

        // 比对签名是否正确
        return MessageDigest.isEqual(split.get(2).getBytes(StandardCharsets.UTF_8),
                sign.getBytes(StandardCharsets.UTF_8));

    }

}
