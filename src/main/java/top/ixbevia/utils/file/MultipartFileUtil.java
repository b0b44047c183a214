/*
 * Wraps upload items as Spring MultipartFile objects, either directly or after copying a local
 * file's bytes into a new disk-backed item.
 */
package top.ixbevia.utils.file;

import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.io.OutputStream;

import lombok.SneakyThrows;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * MultipartFile工具类
 */
public class MultipartFileUtil {

    /**
     * FileItem转MultipartFile
     * @param fileItem 文件项
     * @return MultipartFile
     */
    public static MultipartFile getMultipartFile(FileItem fileItem) {
        return new CommonsMultipartFile(fileItem);
    }

    /**
     * File转MultipartFile，内容复制到文件项，原文件删除后仍可读取
     * @param file 文件
     * @return MultipartFile
     */
    @SneakyThrows
    public static MultipartFile getMultipartFile(File file) {
        // A 16-byte threshold with a null repository keeps tiny content in memory and spills
        // anything larger to a temporary file.
        FileItemFactory factory = new DiskFileItemFactory(16, null);
        FileItem fileItem = factory.createItem("textField",
                "text/plain",
                true,
                file.getName());
        // Try-with-resources closes the item's stream, so the copied bytes are complete before the
        // item is wrapped.
        try (OutputStream os = fileItem.getOutputStream()) {
            FileUtil.writeToStream(file, os);
        }
        return getMultipartFile(fileItem);
    }
}
