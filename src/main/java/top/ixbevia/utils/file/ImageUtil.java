/*
 * Turns images into Base64 text, either from a local file or from an HTTP(S) URL, and can shrink
 * downloaded bytes first. The lower-case netImage2Base64 overloads download through netImageToByte
 * and pick the type from the URL extension. When a target size in kb is given they call
 * compressPicForScale, and they finish in the private byte-array overload. compressPicForScale
 * re-encodes with Thumbnailator, using a factor that getAccuracy picks once. The capitalised
 * NetImage2Base64 overloads download and encode on their own without compression,
 * LocalImage2Base64 reads a file, and isNetImage only checks a URL prefix.
 */
package top.ixbevia.utils.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Base64;

/**
 * <p>describe: 把图片转成base64工具类
 */
public class ImageUtil {
	
	private static final Logger log = LoggerFactory.getLogger(ImageUtil.class);
	
	/**
	 * 零
	 */
	private static final Integer ZERO = 0;
	/**
	 * 一千零二十四
	 */
	private static final Integer ONE_ZERO_TWO_FOUR = 1024;
	/**
	 * 九百
	 */
	private static final Integer NINE_ZERO_ZERO = 900;
	/**
	 * 三千二百七十五
	 */
	private static final Integer THREE_TWO_SEVEN_FIVE = 3275;
	/**
	 * 两千零四十七
	 */
	private static final Integer TWO_ZERO_FOUR_SEVEN = 2047;
	/**
	 * 零点八五
	 */
	private static final Double ZERO_EIGHT_FIVE = 0.85;
	/**
	 * 零点六
	 */
	private static final Double ZERO_SIX = 0.6;
	/**
	 * 零点四四
	 */
	private static final Double ZERO_FOUR_FOUR = 0.44;
	/**
	 * 零点四
	 */
	private static final Double ZERO_FOUR = 0.4;

	/**
	 * 按约定压缩图片
	 *
	 * @param srcBytes     原始图片字节流
	 * @param desFileSize  指定图片大小，单位kb
	 * @return 指定图片大小的字节流
	 */
	public static byte[] compressPicForScale(byte[] srcBytes, long desFileSize) {
		// The target is desFileSize * 1024 bytes, so 200 means 204800 bytes. Input already under
		// it comes back unchanged, and so do null and empty input.
		if (srcBytes == null || srcBytes.length <= ZERO
				|| srcBytes.length < (desFileSize * ONE_ZERO_TWO_FOUR)) {
			return srcBytes;
		}
		long srcFileSize = srcBytes.length;
		// The kb size uses integer division, and the factor is chosen once from the original size
		// and reused on every pass. For example, 1,000,000 bytes gives 976 kb, which getAccuracy
		// maps to 0.6.
		double accuracy = getAccuracy(srcFileSize / ONE_ZERO_TWO_FOUR);

		try {
			// Each pass scales both dimensions and the output quality by the same factor and feeds
			// its output into the next pass, so shrinking compounds until the bytes fit the
			// target.
			while (srcBytes.length > desFileSize * ONE_ZERO_TWO_FOUR) {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(srcBytes);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(srcBytes.length);
				Thumbnails.of(inputStream)
						.scale(accuracy)
						.outputQuality(accuracy)
						.toOutputStream(outputStream);
				srcBytes = outputStream.toByteArray();
			}
			log.info("图片原大小={}kb | 压缩后大小={}kb",
					srcFileSize / ONE_ZERO_TWO_FOUR, srcBytes.length / ONE_ZERO_TWO_FOUR);
		} catch (Exception e) {
			// On failure, the bytes from the last finished pass are returned, and these may still
			// be the original input.
			log.error("【图片压缩】msg=图片压缩失败!", e);
		}
		return srcBytes;
	}

	/**
	 * 自动调节精度
	 *
	 * @param size 源图片大小，单位kb
	 * @return 图片压缩质量比
	 */
	private static double getAccuracy(long size) {
		double accuracy;
		// Larger sources get a smaller factor: under 900 kb it is 0.85, under 2047 kb 0.6, under
		// 3275 kb 0.44, and 0.4 otherwise.
		if (size < NINE_ZERO_ZERO) {
			accuracy = ZERO_EIGHT_FIVE;
		} else if (size < TWO_ZERO_FOUR_SEVEN) {
			accuracy = ZERO_SIX;
		} else if (size < THREE_TWO_SEVEN_FIVE) {
			accuracy = ZERO_FOUR_FOUR;
		} else {
			accuracy = ZERO_FOUR;
		}
		return accuracy;
	}

	public static boolean isNetImage(String image) {
		if(StringUtils.isBlank(image)){
			return false;
		}

		String prefix = image.substring(0, Math.min(10, image.length())).toLowerCase();
		if(!prefix.contains("http:") && !prefix.contains("https:")){
			return false;
		}
		return true;
	}

	/**
	 * Downloads the URL with a GET and returns the whole body; only the connect step has a
	 * 5-second timeout. Blank input or any failure gives null after the message is logged, and an
	 * error status also fails because getInputStream throws for it.
	 */
	public static byte[] netImageToByte(String imageUrl) {
		if(org.apache.commons.lang3.StringUtils.isBlank(imageUrl)){
			return null;
		}

		try{
			URL url = new URL(imageUrl);
			byte[] buf = new byte[10240];

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			int len = -1;
			try {
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
			} finally {
				is.close();
			}

			return os.toByteArray();
		}catch(Exception e) {
			log.error(e.getMessage());
		}

		return null;
	}

	/**
	 * Encodes the download without a data URI header and without compression.
	 */
	public static String netImage2Base64(String imageUrl) {
		return netImage2Base64(imageUrl, false);
	}

	public static String netImage2Base64(String imageUrl, boolean head) {
		return netImage2Base64(imageUrl, head, 0);
	}

	/**
	 * The type is the extension of the URL without its query string, and "png" when there is
	 * none. A desFileSize of zero or less skips compression.
	 */
	public static String netImage2Base64(String imageUrl, boolean head, long desFileSize) {
		if(org.apache.commons.lang3.StringUtils.isBlank(imageUrl)){
			return null;
		}

		String extName = FileUtil.extName(StrUtil.subBefore(imageUrl, "?", false));
		String type = "png";
		if(StringUtils.isNotBlank(extName)){
			type = extName;
		}

		// A failed download leaves null, which compressPicForScale passes through and the private
		// overload turns into a null result.
		byte[] imageBytes = netImageToByte(imageUrl);
		if(desFileSize > 0){
			imageBytes = compressPicForScale(imageBytes, desFileSize);
		}

		return netImage2Base64(imageBytes, type, head);
	}

	/**
	 * Null or empty bytes give null. The MIME encoder breaks the Base64 text into lines of 76
	 * characters separated by CRLF, and with head the text is prefixed as a data URI such as
	 * "data:image/jpg;base64,...".
	 */
	private static String netImage2Base64(byte[] imageBytes, String type, boolean head){
		if(imageBytes == null || imageBytes.length <= ZERO) {
			return null;
		}

		try{
			Base64.Encoder encoder = Base64.getMimeEncoder();
			if(head){
				return "data:image/" + type + ";base64," + encoder.encodeToString(imageBytes);
			}
			return encoder.encodeToString(imageBytes);

		}catch(Exception e){
			log.error(e.getMessage());
		}
		return null;
	}

	/**
	 * The capitalised overloads repeat the download inline and never compress. This one returns
	 * bare Base64, so its null type is never used.
	 */
	public static String NetImage2Base64(String imageUrl){
		return NetImage2Base64(imageUrl, null, false);
	}

	public static String NetImage2FullBase64(String imageUrl){
		return NetImage2Base64(imageUrl, "png", true);
	}

	/**
	 * Always adds the data URI header, falling back to png when the type is blank.
	 */
	public static String NetImage2Base64(String imageUrl, String type) {
		return NetImage2Base64(imageUrl, type, true);
	}

	/**
	 * Unlike the lower-case overloads, an empty response still encodes: it gives "" or a header
	 * with no data rather than null.
	 */
	public static String NetImage2Base64(String imageUrl, String type, boolean head) {
		if(StringUtils.isBlank(imageUrl)) {
			return null;
		}
		try {
			URL url = new URL(imageUrl);
			byte[] buf = new byte[1024];
			int len = -1;

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000); // only for "open" connection
			
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			
			try {
				while((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
			} finally {
				is.close();
			}
			
			Base64.Encoder encoder = Base64.getMimeEncoder();
			if(head){
				if(StringUtils.isBlank(type)){
					type = "png";
				}
				return "data:image/" + type + ";base64," + encoder.encodeToString(os.toByteArray()); 
			}else {
				return encoder.encodeToString(os.toByteArray());
			}
		}catch(Exception e) {
			log.error(e.getMessage());
		}
		
		return null;
	}

	
	/**
	 * Reads the whole file into a buffer sized from available() and encodes it with the MIME
	 * encoder, without a data URI header. A missing or unreadable file gives null after logging.
	 */
	public static String LocalImage2Base64(String imagePath) {
		if(StringUtils.isBlank(imagePath)) {
			return null;
		}
		try {
			InputStream is = new FileInputStream(imagePath);
			byte[] buf = new byte[is.available()];
			try {
				is.read(buf);
			} finally {
				is.close();
			}
			
			Base64.Encoder encoder = Base64.getMimeEncoder();

			return encoder.encodeToString(buf);
		}catch(Exception e) {
			log.error(e.getMessage());
		}
		
		return null;
	}
}
