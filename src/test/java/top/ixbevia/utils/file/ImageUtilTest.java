/*
 * Tests image helpers against a loopback HTTP server started once for the class, which serves a
 * fixed 16-pixel noisy PNG. The same bytes are compared after download, Base64 conversion,
 * compression and a local file read.
 */
package top.ixbevia.utils.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageUtilTest {

    private static HttpServer server;
    private static String url;
    private static byte[] png;

    /** 随机像素 PNG，噪声使其难以压缩 */
    private static byte[] noisyPng(int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Seed 1 makes the pixel noise, and so the PNG bytes, identical on every run.
        Random random = new Random(1);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Random colors defeat PNG compression, so a 400-pixel image is large enough for
                // the size assertions.
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageIO.write(image, "png", os);
        return os.toByteArray();
    }

    /** 本机回环服务：/img.png 返回测试生成的 PNG */
    @BeforeAll
    static void start() throws Exception {
        png = noisyPng(16);
        // Port 0 lets the OS choose a free port, which is read back when building the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    private static byte[] decode(String base64) {
        // The MIME decoder ignores line separators, so the checks pass whether or not the helper
        // wraps its Base64 output.
        return Base64.getMimeDecoder().decode(base64);
    }

    @Test
    void isNetImage() {
        assertTrue(ImageUtil.isNetImage("http://a.test/x.png"));
        assertTrue(ImageUtil.isNetImage("HTTPS://a.test/x.png"));
        // The scheme must appear at the start and is matched case-insensitively; blank input is
        // not a network image.
        assertFalse(ImageUtil.isNetImage("/data/img/http://a.test/x.png"));
        assertFalse(ImageUtil.isNetImage(" "));
    }

    @Test
    void compressPicForScale() throws Exception {
        byte[] large = noisyPng(400);
        // Noise pushes the 400x400 PNG past 300 KB, so the compressor has to shrink it below 100
        // KB, which it does by scaling down.
        assertTrue(large.length > 300 * 1024);
        byte[] small = ImageUtil.compressPicForScale(large, 100);
        assertTrue(small.length < 100 * 1024, "size " + small.length);
        assertTrue(ImageIO.read(new ByteArrayInputStream(small)).getWidth() < 400);
        // An image already under the limit comes back as the very same array instance.
        assertSame(png, ImageUtil.compressPicForScale(png, 100));
    }

    @Test
    void networkAndLocalImagesToBase64(@TempDir File dir) throws Exception {
        assertArrayEquals(png, ImageUtil.netImageToByte(url));
        String full = ImageUtil.netImage2Base64(url, true);
        assertTrue(full.startsWith("data:image/png;base64,"));
        assertArrayEquals(png, decode(full.substring("data:image/png;base64,".length())));
        // With the extra argument 100, the small PNG still comes back byte-identical.
        assertArrayEquals(png, decode(ImageUtil.netImage2Base64(url, false, 100)));
        assertArrayEquals(png, decode(ImageUtil.NetImage2Base64(url)));
        assertArrayEquals(png, decode(ImageUtil.NetImage2FullBase64(url).substring("data:image/png;base64,".length())));
        assertNull(ImageUtil.netImage2Base64(""));
        // Loopback port 1 is expected to refuse the connection, so both spellings of the method
        // return null instead of throwing.
        assertNull(ImageUtil.NetImage2Base64("http://127.0.0.1:1/x.png"));
        assertNull(ImageUtil.netImage2Base64("http://127.0.0.1:1/x.png"));

        // TempDir supplies a per-test directory that JUnit deletes afterwards.
        File file = new File(dir, "a.png");
        Files.write(file.toPath(), png);
        assertArrayEquals(png, decode(ImageUtil.LocalImage2Base64(file.getAbsolutePath())));
    }
}
