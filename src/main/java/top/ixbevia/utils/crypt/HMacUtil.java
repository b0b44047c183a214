/*
 * Computes an HMAC-SHA256 over UTF-8 text and returns it as URL-safe Base64, the signature format
 * TokenUtil writes into and checks against the third token part.
 */
package top.ixbevia.utils.crypt;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.crypto.digest.HMac;
import cn.hutool.crypto.digest.HmacAlgorithm;

public class HMacUtil {

    /**
     * HmacSHA256 加密
     * @param data
     * @param salt
     * @return base64字符串
     */
    public static String SHA256(String data, String salt) {
        HMac mac = new HMac(HmacAlgorithm.HmacSHA256, salt.getBytes());
        String macResult = mac.digestBase64(data, CharsetUtil.CHARSET_UTF_8, true);
        return macResult;
    }

}
