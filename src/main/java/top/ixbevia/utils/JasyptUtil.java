package top.ixbevia.utils;

import org.jasypt.util.text.BasicTextEncryptor;

/**
 * The same password must be used to encrypt and decrypt. A different password cannot recover the
 * text.
 */
public class JasyptUtil {

    /**
     * 加密
     * @param content 需要加密内容
     * @param secretKey 秘钥
     * @return String 加密后的内容
     */
    public static String encrypt(String content, String secretKey) {
        // 每次使用新的加密器，密码只能在初始化前设置
        BasicTextEncryptor encryptor = new BasicTextEncryptor();
        // 密钥
        encryptor.setPassword(secretKey);
        // A random salt is used on each call, so the same input gives a different result each
        // time.
        return encryptor.encrypt(content);
    }
    /**
     * 解密
     * @param content   需要解密内容
     * @param secretKey 秘钥
     * @return String 解密后的内容
     */
    public static String decrypt(String content, String secretKey) {
        // 每次使用新的加密器，密码只能在初始化前设置
        BasicTextEncryptor encryptor = new BasicTextEncryptor();
        //密钥
        encryptor.setPassword(secretKey);
        return encryptor.decrypt(content);
    }
}
