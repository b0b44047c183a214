package top.ixbevia.utils.pojo;

import lombok.Data;

/**
 * jwt 头部
 */
@Data
public class TokenHeader {

    /**
     * 签名的算法
     * 默认是 HMAC SHA256
     */
    private String alg;

    /**
     * 这个令牌的类型
     */
    private String typ;

}
