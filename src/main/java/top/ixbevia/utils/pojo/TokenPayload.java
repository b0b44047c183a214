package top.ixbevia.utils.pojo;

import lombok.Data;

/**
 * token载荷
 */
@Data
public class TokenPayload {

    /**
     * jwt的主体，即appId
     */
    private String sub;

    /**
     * jwt的签发时间；
     * 秒级的时间戳
     * 将使用BASE64进行编码
     */
    private Long iat;

}
