package top.ixbevia.utils.crypt;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密工具类
 */
public class AESUtil {

    public static String AES = "AES";
    /**
     * The length is in bits: 128 bits is a 16-byte key, which Base64-encodes to 24 characters.
     */
    public static int KEY_LEN = 128;
    public static String UTF_8 = "UTF-8";


    /**
     * AES key 生成
     *
     * @return AES key BASE64编码
     */
    public static String genAESKey() throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(AES);
        keyGenerator.init(KEY_LEN);
        SecretKey sKey = keyGenerator.generateKey();
        // The key is returned as Base64 text, which is the form encrypt and decrypt expect.
        return Base64.getEncoder().encodeToString(sKey.getEncoded());
    }

    /**
     * AES加密
     *
     * @param key  加密 key
     * @param data 待加密 data
     * @return base64编码后的 AES加密的 data
     * @throws Exception
     */
    public static String encrypt(String key, String data) throws Exception {
        // 1. 反序列化AES key
        SecretKey secretKey = new SecretKeySpec(Base64.getDecoder().decode(key.getBytes()), AES);
        // 2. 密钥初始化
        Cipher cipher = Cipher.getInstance(AES);
        // The decoded key must be 16, 24 or 32 bytes long, or init throws. The bare "AES" name
        // takes the provider's default mode and padding, so decrypt must run with the same
        // defaults.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // 3. data 加密
        byte[] byte_data = data.getBytes(UTF_8);
        // With the standard defaults, the output is padded to whole 16-byte blocks. For example, 5
        // input bytes give 16 and 16 give 32.
        byte[] AES_data = cipher.doFinal(byte_data);
        // 4. AES加密后的data 用 base64编码
        return new String(Base64.getEncoder().encode(AES_data));
    }


    /**
     * AES解密
     *
     * @param key  解密key
     * @param data base64编码的 data
     * @return AES解密后的data
     * @throws Exception
     */
    public static String decrypt(String key, String data) throws Exception {
        // 1. 反序列化AES key
        SecretKeySpec secretKey = new SecretKeySpec(Base64.getDecoder().decode(key.getBytes()), AES);
        // 2. 密钥初始化
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        // 3. data base64解码
        byte[] dataByte = Base64.getDecoder().decode(data.getBytes(UTF_8));
        // 4. data 解密
        byte[] decryptData = cipher.doFinal(dataByte);
        // A wrong key normally fails in doFinal with a padding error instead of returning text.
        return new String(decryptData, UTF_8);
    }

}
