/*
 * Holds per-operation SM4 state: the direction, the 32 round-key slots and the padding flag.
 */
package top.ixbevia.utils.crypt.sm.sm4;

/**
 * SM4加密算法上下文
 *  SM4加密内部上下文计算时的临时中间变量（累加器）
 *  上下文，分加密、解密状态
 */
public class SM4_Context {
    /**
     * 加密或解密模式，1加密，0解密
     */
    public int mode;

    /**
     *  中间结果，长度32
     */
    public long[] sk;

    /**
     * 是否进行数据填充
     */
    public boolean isPadding;

    /**
     * A new context encrypts with padding.
     */
    public SM4_Context(){
        this.mode = 1;
        this.isPadding = true;
        this.sk = new long[32];
    }
}
