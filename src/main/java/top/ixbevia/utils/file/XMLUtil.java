/*
 * Serializes a DOM document to a new randomly named .xml file in the system temp directory and
 * returns that file.
 */
package top.ixbevia.utils.file;

import cn.hutool.core.util.XmlUtil;

import java.io.File;

import org.w3c.dom.Document;

/**
 * xml工具类
 */
public class XMLUtil {

    /**
     * xml文档写入临时文件
     * @param document xml文档
     * @return File xml文件
     */
    public static File toFile(Document document) {
        File file = CZFileUtil.mkFileToResource(null, CZFileUtil.randomName() + ".xml");
        XmlUtil.toFile(document, file.getAbsolutePath());
        return file;
    }
}
