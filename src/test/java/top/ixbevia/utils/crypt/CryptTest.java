/*
 * Covers three crypto helpers: Jasypt string encryption with a password, AES with generated string
 * keys, and HMAC-SHA256 checked against the JCA result.
 */
package top.ixbevia.utils.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.junit.jupiter.api.Test;

import top.ixbevia.utils.JasyptUtil;

class CryptTest {

    @Test
    void jasyptRoundTripAndWrongKey() {
        String encrypted = JasyptUtil.encrypt("db-password", "key1");
        assertEquals("db-password", JasyptUtil.decrypt(encrypted, "key1"));
        // Decrypting with a different password throws rather than returning wrong text.
        assertThrows(EncryptionOperationNotPossibleException.class, () -> JasyptUtil.decrypt(encrypted, "key2"));
    }

    @Test
    void aesRoundTripAndWrongKey() throws Exception {
        String key = AESUtil.genAESKey();
        String encrypted = AESUtil.encrypt(key, "明文 text");
        assertEquals("明文 text", AESUtil.decrypt(key, encrypted));
        String other = AESUtil.genAESKey();
        try {
            // A wrong AES key may either fail padding or decrypt to other text, and both outcomes
            // pass.
            assertNotEquals("明文 text", AESUtil.decrypt(other, encrypted));
        } catch (javax.crypto.BadPaddingException expected) {
            // 另一把密钥通常在填充校验时失败
        }
    }

    @Test
    void hmacSha256IsUrlSafeBase64WithoutPadding() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("salt".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The expected value is the raw HMAC over UTF-8 bytes with "salt" as the key, encoded
        // URL-safe without padding, which HMacUtil.SHA256 must reproduce.
        String expected = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(mac.doFinal("数据 data".getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, HMacUtil.SHA256("数据 data", "salt"));
    }
}
