/*
 * Maps a zero-based column index to Excel column letters, using bijective base 26.
 */
package top.ixbevia.utils;

/**
 * 转换工具类
 */
public class ConvertUtil {

    /**
     * 列下标转Excel列字母
     * @param number 列下标，从0开始（0为A，25为Z，26为AA）
     * @return String 列字母
     */
    public static String numberToLetter(int number) {
        StringBuilder sb = new StringBuilder();
        // For 26, n=27 gives A, then n=1 gives A, so the result is AA; a negative index gives an
        // empty string.
        for (int n = number + 1; n > 0; n = (n - 1) / 26) {
            sb.insert(0, (char) ('A' + (n - 1) % 26));
        }
        return sb.toString();
    }
}
