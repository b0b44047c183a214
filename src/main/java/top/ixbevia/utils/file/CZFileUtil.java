package top.ixbevia.utils.file;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ObjectUtil;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

import top.ixbevia.utils.enums.ExcelTypeEnum;
import top.ixbevia.utils.enums.ReportFileTypeEnum;

/**
 * 文件工具类
 */
public class CZFileUtil {

    /**
     * 读取文件
     * @param filePath 文件路径
     * @return InputStream 文件流
     */
    public static InputStream readFile(String filePath) {
        return FileUtil.getInputStream(filePath);
    }

    /**
     * 创建空文件，目录为空时使用系统临时目录
     * @param dirPath 目录
     * @param fileName 文件名
     * @return File 文件
     */
    public static File mkFileToResource(String dirPath, String fileName) {
        // Only null selects the system temp directory. Any other value is used as given.
        if (ObjectUtil.isNull(dirPath)) {
            dirPath = FileUtil.getTmpDirPath();
        }
        // touch creates missing parent directories and the file if absent. An existing file is
        // left in place.
        return FileUtil.touch(dirPath, fileName);
    }

    /**
     * 写入文件内容
     * @param file 文件
     * @param bytes 内容
     */
    public static void writeFileToResource(File file, byte[] bytes) {
        FileUtil.writeBytes(bytes, file);
    }

    /**
     * 创建Excel模板临时文件（xlsx）
     * @return File 文件
     */
    public static File createExcelTemplateFile() {
        // Temp files made here are never deleted by this class; the caller owns cleanup.
        return mkFileToResource(null, randomName() + ExcelTypeEnum.XLSX.getExtname());
    }

    /**
     * 创建报表临时文件
     * @param fileType 报表文件类型
     * @return File 文件
     */
    public static File createReportFIle(ReportFileTypeEnum fileType) {
        return mkFileToResource(null, randomName() + fileType.getExtname());
    }

    /**
     * 随机文件名
     */
    static String randomName() {
        // 32 hex characters with the dashes stripped, so temp names made one after another do not
        // clash in practice.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
