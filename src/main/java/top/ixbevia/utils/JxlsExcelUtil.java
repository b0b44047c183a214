/*
 * Static helpers that use Apache POI and jxls to edit, read, fill and generate Excel workbooks.
 * Row deletion loads an upload, removes rows and returns a new upload-style file. Every import
 * overload ends in the stream-based importExcel, which runs a jxls-reader XML configuration. Every
 * export overload ends in the File-based exportExcelToMultiPartFile, with temporary .xlsx copies
 * in between. From one ExcelMapping, createExportTemplate writes cells and jx comments and
 * createImportXml writes the reader XML, and the fixed names "object", "items", "item" and "funcs"
 * link those outputs to the fill and read steps.
 */
package top.ixbevia.utils;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.XmlUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.lang.NullArgumentException;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jxls.common.Context;
import org.jxls.expression.JexlExpressionEvaluator;
import org.jxls.reader.ReaderBuilder;
import org.jxls.reader.ReaderConfig;
import org.jxls.reader.XLSReadStatus;
import org.jxls.reader.XLSReader;
import org.jxls.transform.Transformer;
import org.jxls.transform.poi.PoiTransformer;
import org.jxls.transform.poi.WritableCellValue;
import org.jxls.transform.poi.WritableHyperlink;
import org.jxls.util.JxlsHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import top.ixbevia.utils.component.ExcelDateConverter;
import top.ixbevia.utils.enums.ExcelTypeEnum;
import top.ixbevia.utils.file.CZFileUtil;
import top.ixbevia.utils.file.MultipartFileUtil;
import top.ixbevia.utils.file.XMLUtil;
import top.ixbevia.utils.pojo.ExcelFieldInfo;
import top.ixbevia.utils.pojo.ExcelMapping;
import top.ixbevia.utils.pojo.ExcelMappingCustom;
import top.ixbevia.utils.pojo.ExcelMappingLoop;
import top.ixbevia.utils.pojo.ExcelMappingObject;
import top.ixbevia.utils.pojo.ExcelReadException;

/**
 * jxls excel 工具类
 *  @Description Jxls excel 工具类
 */
public class JxlsExcelUtil {

    /**
     * Shared by the import, template-building and export methods, mostly to log inputs and wrapped
     * I/O errors.
     */
    private static final Logger log = LoggerFactory.getLogger(JxlsExcelUtil.class);

    /**
     * 删除指定行，排除指定行号集合
     *  @Description 删除指定行，排除指定行号集合
     *  @Param [file 单个文件, sheetIndex sheet下标, startRow 开始编辑行, lstExclusionRow 排除行号集合]
     */
    @SneakyThrows
    public static MultipartFile delWithExclusionRow(MultipartFile file, Integer sheetIndex, Integer startRow, List<Integer> lstExclusionRow) {
        //请求参数合法校验
        if (ObjectUtil.isNull(file) || ObjectUtil.isNull(sheetIndex) || CollectionUtil.isEmpty(lstExclusionRow)) {
            // An empty exclusion list returns null rather than deleting every row from startRow
            // onward.
            return null;
        }

        //根据后缀名，使用不同 Workbook，解析文件流
        Workbook workbook = null;
        // The suffix checks are case-sensitive and cannot both match. A name ending in neither
        // suffix leaves workbook null, and getSheetAt then throws NullPointerException.
        if (file.getOriginalFilename().endsWith(".xls")) {
            workbook = new HSSFWorkbook(file.getInputStream());
        }
        if (file.getOriginalFilename().endsWith(".xlsx")) {
            try (InputStream is = file.getInputStream()) {
                workbook = new XSSFWorkbook(is);
            }
        }

        //获取指定sheet下待删除的行
        Sheet sheet = workbook.getSheetAt(sheetIndex);
        int lastRowNum = sheet.getLastRowNum();
        // lastRowNum is the index of the sheet's last row, so the bound is inclusive. Rows listed
        // in lstExclusionRow and rows that do not exist are skipped. A null startRow makes the
        // unboxing throw.
        for (int i = startRow; i <= lastRowNum; i++) {
            Row row = sheet.getRow(i);
            if (lstExclusionRow.contains(i) || ObjectUtil.isNull(row)) {
                continue;
            }
            // removeRow empties the slot without shifting later rows up, so the indices that are
            // still to be visited keep their meaning.
            sheet.removeRow(row);
        }

        //将更新后的Workbook写入为文件流，转为MultipartFile输出
        FileItemFactory factory = new DiskFileItemFactory(16, null);
        // The item takes the multipart field name from file.getName(), not the original file name,
        // and is marked as a text/plain form field.
        FileItem fileItem = factory.createItem("textField",
                "text/plain",
                true,
                file.getName());
        OutputStream os = fileItem.getOutputStream();
        // The whole workbook is written and the stream closed before wrapping, so the returned
        // file holds the finished content.
        workbook.write(os);
        os.close();
        workbook.close();
        return MultipartFileUtil.getMultipartFile(fileItem);
    }

    /**
     * 删除指定行
     *  @Description 删除指定行
     *  @Param [file 单个文件, sheetIndex sheet下标, lstRow 待删除行号集合]
     */
    @SneakyThrows
    public static MultipartFile delRow(MultipartFile file, Integer sheetIndex, List<Integer> lstRow) {
        //请求参数合法校验
        if (ObjectUtil.isNull(file) || ObjectUtil.isNull(sheetIndex) || CollectionUtil.isEmpty(lstRow)) {
            // Returns null when file or sheetIndex is null or when no row numbers are given.
            return null;
        }

        //根据后缀名，使用不同 Workbook，解析文件流
        Workbook workbook = null;
        if (file.getOriginalFilename().endsWith(".xls")) {
            workbook = new HSSFWorkbook(file.getInputStream());
        }
        if (file.getOriginalFilename().endsWith(".xlsx")) {
            try (InputStream is = file.getInputStream()) {
                workbook = new XSSFWorkbook(is);
            }
        }

        //根据待删除行号集合，获取所有待删除行
        Sheet sheet = workbook.getSheetAt(sheetIndex);
        // Row numbers are 0-based sheet indices. An index with no row is skipped, and a repeated
        // index finds nothing the second time because the row is already gone.
        for (Integer rowIdx : lstRow) {
            Row row = sheet.getRow(rowIdx);
            if (ObjectUtil.isNotNull(row)) {
                // Rows are not shifted after removal, so the order of lstRow does not change the
                // result.
                sheet.removeRow(row);
            }
        }

        //将更新后的Workbook写入为文件流，转为MultipartFile输出
        FileItemFactory factory = new DiskFileItemFactory(16, null);
        FileItem fileItem = factory.createItem("textField",
                "text/plain",
                true,
                file.getName());
        OutputStream os = fileItem.getOutputStream();
        workbook.write(os);
        os.close();
        workbook.close();
        return MultipartFileUtil.getMultipartFile(fileItem);
    }

    /**
     * 读取单个Excel输入流，使用指定XLSForm模板，输入序列化属性对象列表，返回读取状态
     *  @Description 读取单个Excel输入流，使用指定XLSForm模板，输入序列化属性对象列表，返回读取状态
     *  @Param [file    导入文件流, templateFilePath 导入模板路径名, items 集合, skipErrs 是否跳过错误]
     */
    @SneakyThrows
    public static XLSReadStatus importExcel(MultipartFile file, String templateFilePath, Object items, Boolean skipErrs) {
        //读取待导入模板文件
        InputStream isImportXmlTemplate = CZFileUtil.readFile(templateFilePath);

        //获取待导入文件流
        InputStream isImportFile = file.getInputStream();

        // The template comes from a path that CZFileUtil.readFile resolves, and the data comes
        // from the upload. Both are handed to the stream overload.
        return importExcel(isImportFile, isImportXmlTemplate, items, skipErrs);
    }

    /**
     * 读取单个Excel输入流，使用指定XLSForm模板，输入序列化属性对象列表，返回读取状态
     *  @Description 读取单个Excel输入流，使用指定XLSForm模板，输入序列化属性对象列表，返回读取状态
     *  @Param [file    导入文件流, templateFile 导入模板文件流, items 集合, skipErrs 是否跳过错误]
     */
    @SneakyThrows
    public static XLSReadStatus importExcel(MultipartFile file, byte[] templateFile, Object items, Boolean skipErrs) {
        //模板文件字节转为输入流
        InputStream isImportXmlTemplate = new ByteArrayInputStream(templateFile);

        //获取待导入文件流
        InputStream isImportFile = file.getInputStream();

        // Same as the path-template variant, except that the XML template is already in memory as
        // bytes.
        return importExcel(isImportFile, isImportXmlTemplate, items, skipErrs);
    }

    /**
     * 读取单个Excel文件，使用指定XLSForm模板，输入序列化属性对象列表，返回读取状态
     *
     * @param importFilePath     导入文件路径
     * @param templateFilePath   导入模板路径名
     * @param items              映射内容,属性列表
     * @param skipErrs           是否跳过错误，默认false
     * @return XLSReadStatus     是否导入完全成功
     * @description 读取单个Excel文件，使用指定XLSForm模板，输入序列化属性对象列表，返回读取状态
     */
    @SneakyThrows
    public static XLSReadStatus importExcel(String importFilePath, String templateFilePath, Object items, Boolean skipErrs) {
        //读取待导入模板文件
        InputStream isImportXmlTemplate = CZFileUtil.readFile(templateFilePath);

        //读取待导入文件
        InputStream isImportFile = CZFileUtil.readFile(importFilePath);

        // Both the data workbook and the XML template are read by path through
        // CZFileUtil.readFile.
        return importExcel(isImportFile, isImportXmlTemplate, items, skipErrs);
    }

    /**
     * 读取单个Excel文件，使用指定XLSForm模板，输入序列化属性对象列表，返回读取状态
     *  @Description 读取单个Excel文件，使用指定XLSForm模板，输入序列化属性对象列表，返回读取状态
     *  @Param [importFilePath 导入文件路径, templateFile 导入模板文件, items 映射内容, skipErrs 是否跳过错误]
     */
    @SneakyThrows
    public static XLSReadStatus importExcel(String importFilePath, byte[] templateFile, Object items, Boolean skipErrs) {
        //模板文件字节转为输入流
        InputStream isImportXmlTemplate = new ByteArrayInputStream(templateFile);

        //读取待导入文件
        InputStream isImportFile = CZFileUtil.readFile(importFilePath);

        // The data is read by path and the template is wrapped from bytes. The stream overload
        // does all validation.
        return importExcel(isImportFile, isImportXmlTemplate, items, skipErrs);
    }

    /**
     * 读取单个Excel文件，使用指定XLSForm模板，输入需序列化的属性对象列表，返回读取状态
     *
     * @param isImportFile          待导入文件
     * @param isImportXmlTemplate   导入模板
     * @param items                 映射内容
     * @param skipErrs              是否跳过错误，默认false
     * @return XLSReadStatus        是否导入完全成功
     * @description 读取单个Excel文件，使用指定XLSForm模板，输入需序列化的属性对象列表，返回读取状态
     */
    @SneakyThrows
    public static XLSReadStatus importExcel(
            InputStream isImportFile, InputStream isImportXmlTemplate, Object items, Boolean skipErrs) {
        // A null skipErrs means failing rows stop the read.
        if (ObjectUtil.isNull(skipErrs)) {
            skipErrs = false;
        }

        //输入对象输出
        log.info("importExcel items: {}", JSON.toJSONString(items));

        //参数校验
        if (ObjectUtil.isNull(isImportFile)) {
            // These checks throw before any ReaderConfig setting is changed.
            throw new NullArgumentException("待导入数据文件流不能为空");
        }
        if (ObjectUtil.isNull(isImportXmlTemplate)) {
            throw new NullArgumentException("导入模板流不能为空");
        }
        if (ObjectUtil.isNull(items)) {
            throw new NullArgumentException("输出对象集合不能为空");
        }

        //是否跳过导入错误行
        // ReaderConfig is a process-wide singleton, so the flag is set on every call.
        ReaderConfig.getInstance().setSkipErrors(skipErrs);
        // 基本类型未设置时使用默认值
        ReaderConfig.getInstance().setUseDefaultValuesForPrimitiveTypes(true);

        //读取数据
        XLSReader reader = ReaderBuilder.buildFromXML(isImportXmlTemplate);
        //自定义转换器
        reader.getConvertUtilsBeanProvider().getConvertUtilsBean().register(new ExcelDateConverter(), String.class);

        //上下文变量绑定与待导入数据文件流
        Map beans = new HashMap();
        // The key must equal the loop's items attribute, which createElementLoop always writes as
        // "items". The reader adds each parsed row bean to this object, so callers pass a
        // collection and read it after the call.
        beans.put("items", items);
        // When skipErrs is true, rows that fail are recorded in the status messages, which
        // getReadExceptions turns into cell and message pairs.
        return reader.read(isImportFile, beans);
    }

    /**
     * 从XLSReadStatus对象解析文件异常列表
     *
     * @param xlsReadStatus
     * @return List<ExcelReadException>
     * @description 从XLSReadStatus对象解析文件异常列表
     */
    public static List<ExcelReadException> getReadExceptions(XLSReadStatus xlsReadStatus) {

        // Matches A1-style references such as "B7": one or more capital letters followed by
        // digits.
        String regex = "[A-Z]+[0-9]+";
        Pattern pattern = Pattern.compile(regex);
        // Null messages return null; an empty message list returns an empty list.
        if (ObjectUtil.isNotNull(xlsReadStatus.getReadMessages())) {
            List<ExcelReadException> lstReadException = new ArrayList<>();
            // The messages are round-tripped through fastjson so their getter-derived keys
            // "message" and "exception" can be read without depending on the message class.
            JSONArray jsonArray = JSONArray.parseArray(JSON.toJSONString(xlsReadStatus.getReadMessages()));
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (ObjectUtil.isNull(jsonObject)) {
                    continue;
                }
                ExcelReadException readException = new ExcelReadException();

                //报错位置解析
                String errCell = jsonObject.getString("message");
                log.info("getReadExceptions errCell: {}", errCell);
                if (StrUtil.isNotEmpty(errCell)) {
                    Matcher matcher = pattern.matcher(errCell);
                    // Each match overwrites the previous one, so the last reference wins. For
                    // example, "failed at B7 near C2" yields "C2".
                    while (matcher.find()) {
                        readException.setExCell(matcher.group());
                    }
                }

                //异常详情解析
                JSONObject exception = jsonObject.getJSONObject("exception");
                if (ObjectUtil.isNotNull(exception)) {
                    // exMessage stays unset when the message carries no exception.
                    readException.setExMessage(exception.getString("message"));
                }

                // Every non-null message produces one entry, even when no cell reference was found
                // in it.
                lstReadException.add(readException);
            }
            return lstReadException;
        }
        return null;
    }

    /**
     * 导出文件 excel
     *
     * @param templateFilePath  文件存储路径
     * @param mapperObject      映射对象
     * @param mapperLoop        映射列表
     * @param mapperFunc        映射方法
     * @param response          http/s服务请求响应
     * @param request           http/s服务请求
     * @return void
     * @description 导出文件 excel
     */
    @SneakyThrows
    public static void exportExcel(String templateFilePath, Object mapperObject, Object mapperLoop, Object mapperFunc,
                                   HttpServletResponse response, HttpServletRequest request) {
        // The whole template is loaded into memory, and the byte overload then writes it back to a
        // temporary file for jxls.
        File file = new File(templateFilePath);
        FileInputStream fis = new FileInputStream(file);
        byte[] bytes = new byte[(int) file.length()];
        fis.read(bytes);
        fis.close();

        exportExcel(bytes, mapperObject, mapperLoop, mapperFunc, response, request);
    }

    /**
     * 导出文件 excel
     *
     * @param templateFile      文件字节临时 bytes
     * @param mapperObject      映射对象
     * @param mapperLoop        映射列表
     * @param mapperFunc        映射方法
     * @param response          http 响应
     * @param request           http 请求
     * @description 导出文件 excel
     */
    @SneakyThrows
    public static void exportExcel(byte[] templateFile, Object mapperObject, Object mapperLoop, Object mapperFunc,
                                   HttpServletResponse response, HttpServletRequest request) {
        byte[] bytes = exportExcel(templateFile, mapperObject, mapperLoop, mapperFunc);

        // Only the body is written, so content type and download headers must be set on the
        // response before this call; flushing commits the response.
        ServletOutputStream outputStream = response.getOutputStream();
        outputStream.write(bytes);
        outputStream.flush();
        outputStream.close();
    }

    /**
     * 导出文件 excel
     *
     * @param templateFilePath  文件存储路径
     * @param mapperObject      映射对象
     * @param mapperLoop        映射列表
     * @param mapperFunc        映射方法
     * @return byte[]           文件流 bytes
     * @description 导出文件 excel
     */
    @SneakyThrows
    public static byte[] exportExcel(String templateFilePath, Object mapperObject, Object mapperLoop, Object mapperFunc) {
        // Reads the template the same way as the response variant, but returns the filled workbook
        // instead of streaming it.
        File file = new File(templateFilePath);
        FileInputStream fis = new FileInputStream(file);
        byte[] bytes = new byte[(int) file.length()];
        fis.read(bytes);
        fis.close();

        return exportExcel(bytes, mapperObject, mapperLoop, mapperFunc);
    }

    /**
     * 导出文件 excel
     *
     * @param templateFile      文件字节临时文件
     * @param mapperObject      映射对象
     * @param mapperLoop        映射列表
     * @param mapperFunc        映射方法
     * @return byte[]           文件流bytes
     * @description 导出文件 excel
     */
    @SneakyThrows
    public static byte[] exportExcel(byte[] templateFile, Object mapperObject, Object mapperLoop, Object mapperFunc) {
        //生成待导出相关配置
        String templateFileName = UUID.randomUUID().toString().replaceAll("-", "") +
                ExcelTypeEnum.XLSX.getExtname();
        // Both the template copy and the output file get random UUID names with the .xlsx
        // extension, so concurrent exports never share a file. Both are deleted once the export
        // has been read back.
        File tmpFile = CZFileUtil.mkFileToResource(null, templateFileName);
        // The template bytes must be on disk before the export runs, because the File overload
        // checks that both files exist. The export file starts empty and the transformer fills it.
        CZFileUtil.writeFileToResource(tmpFile, templateFile);
        String exportFileName = UUID.randomUUID().toString().replaceAll("-", "") +
                ExcelTypeEnum.XLSX.getExtname();
        File expFile = CZFileUtil.mkFileToResource(null, exportFileName);

        try {
            // Runs inside try so that the finally block deletes both temporary files even when the
            // export throws.
            return exportExcel(tmpFile, expFile, mapperObject, mapperLoop, mapperFunc);
        } finally {
            FileUtil.del(tmpFile);
            FileUtil.del(expFile);
        }
    }

    /**
     * 导出文件 excel
     *
     * @param templateFile      文件模板临时文件
     * @param exportFile        导出文件
     * @param mapperObject      映射对象
     * @param mapperLoop        映射列表
     * @param mapperFunc        映射方法
     * @return byte[]           文件流 bytes
     * @description 导出文件 excel
     */
    @SneakyThrows
    public static byte[] exportExcel(File templateFile, File exportFile, Object mapperObject, Object mapperLoop, Object mapperFunc) {
        // A null result from the MultipartFile step comes back as null bytes.
        MultipartFile file = exportExcelToMultiPartFile(templateFile, exportFile, mapperObject, mapperLoop, mapperFunc);
        if (ObjectUtil.isNull(file)) {
            return null;
        }

        //文件流转 bytes
        return file.getBytes();
    }

    /**
     * 导出文件 excel
     *
     * @param templateFile      文件字节临时文件
     * @param mapperObject      映射对象
     * @param mapperLoop        映射列表
     * @param mapperFunc        映射方法
     * @return MultipartFile    文件流
     * @description 导出文件 excel
     */
    @SneakyThrows
    public static MultipartFile exportExcelToMultiPartFile(byte[] templateFile, Object mapperObject, Object mapperLoop, Object mapperFunc) {
        //生成待导出相关配置
        String templateFileName = UUID.randomUUID().toString().replaceAll("-", "") +
                ExcelTypeEnum.XLSX.getExtname();
        // Same temporary-file setup as the byte[] export, but the result is returned as a
        // MultipartFile before both files are deleted.
        File tmpFile = CZFileUtil.mkFileToResource(null, templateFileName);
        CZFileUtil.writeFileToResource(tmpFile, templateFile);
        String exportFileName = UUID.randomUUID().toString().replaceAll("-", "") +
                ExcelTypeEnum.XLSX.getExtname();
        File expFile = CZFileUtil.mkFileToResource(null, exportFileName);

        try {
            return exportExcelToMultiPartFile(tmpFile, expFile, mapperObject, mapperLoop, mapperFunc);
        } finally {
            FileUtil.del(tmpFile);
            FileUtil.del(expFile);
        }
    }

    /**
     * 导出文件 excel
     *
     * @param templateFile      文件模板临时文件
     * @param exportFile        导出文件
     * @param mapperObject      映射对象
     * @param mapperLoop        映射列表
     * @param mapperFunc        映射方法
     * @return MultipartFile    文件流
     * @description 导出文件 excel
     */
    @SneakyThrows
    public static MultipartFile exportExcelToMultiPartFile(File templateFile, File exportFile, Object mapperObject, Object mapperLoop, Object mapperFunc) {
        // Both files must already exist. Callers normally create them through
        // CZFileUtil.mkFileToResource.
        if (!FileUtil.exist(templateFile) || !FileUtil.exist(exportFile)) {
            throw new Exception("模板或导出文件不存在");
        }

        //模板流读取
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(templateFile);
            fos = new FileOutputStream(exportFile);

            JxlsHelper jxlsHelper = JxlsHelper.getInstance();
            // The transformer reads the template from fis and writes the filled workbook to fos.
            // Both streams are closed only in the finally block.
            Transformer trans = jxlsHelper.createTransformer(fis, fos);

            //函数映射
            if (ObjectUtil.isNotNull(mapperFunc)) {
                //函数命名空间绑定
                Map<String, Object> mapFunc = new HashMap<>();
                // With the namespace "funcs", template expressions such as ${funcs:someMethod(x)}
                // call public methods on mapperFunc through JEXL namespace syntax.
                mapFunc.put("funcs", mapperFunc);
                JexlExpressionEvaluator evaluator =
                        (JexlExpressionEvaluator) trans.getTransformationConfig().getExpressionEvaluator();
                evaluator.setJexlEngine(new JexlBuilder().namespaces(mapFunc).create());
            }

            //变量输入上下文
            Context context = PoiTransformer.createInitialContext();
            if (ObjectUtil.isNotNull(mapperObject)) {
                context.putVar("object", mapperObject);
            }
            if (ObjectUtil.isNotNull(mapperLoop)) { //集合循环输出
                context.putVar("items", mapperLoop);
            }

            // The fast formula processor is turned off before the template is processed.
            // processTemplate fills the area and writes the result through fos into exportFile.
            jxlsHelper.setUseFastFormulaProcessor(false).processTemplate(context, trans);

            //文件流转换
            return MultipartFileUtil.getMultipartFile(exportFile);
        } catch (FileNotFoundException fe) {
            log.error("export file not found err: {}", fe.getMessage());
            throw new Exception(fe.getMessage());
        } catch (IOException ie) {
            log.error("export io err: {}", ie.getMessage());
            throw new Exception(ie.getMessage());
        } finally {//关闭流
            // fos is flushed and closed before fis. An IOException here is rethrown, and it
            // replaces any exception that was already leaving the try block.
            try {
                if (ObjectUtil.isNotNull(fos)) {
                    fos.flush();
                    fos.close();
                }
                if (ObjectUtil.isNotNull(fis)) {
                    fis.close();
                }
            } catch (IOException e) {
                log.error("export io err: {}", e.getMessage());
                throw new Exception(e.getMessage());
            }
        }
    }

    /**
     * 标注指定单元格
     *
     * @param cell      目标单元格
     * @param value     指定批注内容
     * @param excelType excel类型
     * @description 标注指定单元格
     */
    private static void addComment(Cell cell, String value, ExcelTypeEnum excelType) {
        // 未指定类型时按单元格所在工作簿判断
        if (ObjectUtil.isNull(excelType)) {
            // When no type is given, it is inferred from the workbook class: an HSSF workbook
            // means XLS, anything else XLSX.
            excelType = cell.getSheet().getWorkbook() instanceof HSSFWorkbook ? ExcelTypeEnum.XLS : ExcelTypeEnum.XLSX;
        }

        //sheet 获取
        Sheet sheet = cell.getSheet();

        //移除原有批注
        cell.removeCellComment();

        //根据excel类型处理批注
        if (ExcelTypeEnum.XLS.equals(excelType)) {
            // Zero offsets and equal start and end cells anchor the comment box to this one cell.
            // The XLSX branch uses the same anchor.
            ClientAnchor anchor = new HSSFClientAnchor();
            anchor.setDx1(0);
            anchor.setDx2(0);
            anchor.setDy1(0);
            anchor.setDy2(0);
            anchor.setCol1(cell.getColumnIndex());
            anchor.setRow1(cell.getRowIndex());
            anchor.setCol2(cell.getColumnIndex());
            anchor.setRow2(cell.getRowIndex());
            Drawing drawing = sheet.createDrawingPatriarch();
            Comment comment = drawing.createCellComment(anchor);
            // Comment text must use the rich-text class that matches the workbook format, which is
            // why the two branches are kept separate.
            RichTextString str = new HSSFRichTextString(value);
            comment.setString(str);
            cell.setCellComment(comment);
        } else if (ExcelTypeEnum.XLSX.equals(excelType)) {
            // Any enum value other than XLS or XLSX leaves the cell with its comment removed and
            // nothing new attached.
            ClientAnchor anchor = new XSSFClientAnchor();
            anchor.setDx1(0);
            anchor.setDx2(0);
            anchor.setDy1(0);
            anchor.setDy2(0);
            anchor.setCol1(cell.getColumnIndex());
            anchor.setRow1(cell.getRowIndex());
            anchor.setCol2(cell.getColumnIndex());
            anchor.setRow2(cell.getRowIndex());
            Drawing drawing = sheet.createDrawingPatriarch();
            Comment comment = drawing.createCellComment(anchor);
            RichTextString str = new XSSFRichTextString(value);
            comment.setString(str);
            cell.setCellComment(comment);
        }
    }

    /**
     * 创建导出模板
     *
     * @param mapping       映射配置
     * @return MultipartFile    导出模板文件流
     * @description 创建导出模板
     */
    @SneakyThrows
    public static MultipartFile createExportTemplate(ExcelMapping mapping) {
        //1.创建工作簿
        //创建新工作簿,目前只兼容xlsx格式生成导出模板
        Workbook workBook = new XSSFWorkbook();
        // Generated templates are always XLSX with a single sheet named "Sheet1".
        Sheet sheet = workBook.createSheet("Sheet1");
        if (ObjectUtil.isNull(sheet)) {
            throw new NullPointerException("创建sheet失败");
        }

        //2.创建所有行数据
        Map<Integer, Row> allRow = createAllRow(sheet, mapping);
        log.info("createExportTemplate allRow size: {}", allRow.size());
        if (ObjectUtil.isNull(allRow.get(0))) {
            throw new NullPointerException("创建单元格失败");
        }

        //3.创建所有行的所有单元格数据
        Map<Integer, Map<Integer, Cell>> allCell = createAllCell(allRow, mapping);

        //4.批注写入
        //A1单元格添加区域注解
        Cell a1 = null;
        // A1 is reused when the mapping put something at row 0, column 0. Otherwise a blank string
        // cell is created so the area comment has a cell to attach to.
        if (CollectionUtil.isNotEmpty(allCell) &&
                ObjectUtil.isNotNull(allCell.get(0)) &&
                ObjectUtil.isNotNull(allCell.get(0).get(0))) {
            a1 = allCell.get(0).get(0);
        } else {
            a1 = allRow.get(0).createCell(0, CellType.STRING);
        }
        // getMaxRow is a 0-based row index and A1 references are 1-based, so a maxRow of 9 gives
        // row number 10 in the reference.
        String a1Rich = ConvertUtil.numberToLetter(mapping.getMaxCol()) + (mapping.getMaxRow() + 1);
        // jxls reads this jx:area comment on A1 to find the rectangle it processes, from A1 to the
        // computed lastCell.
        addComment(a1, "jx:area(lastCell=\"" +a1Rich+ "\")", null);

        //5.创建临时文件，write到文件便于转 MultipartFile
        File tmpFile = CZFileUtil.createExcelTemplateFile();
        FileOutputStream fos = new FileOutputStream(tmpFile);
        workBook.write(fos);

        //6.处理 I/O
        workBook.close();
        fos.flush();
        fos.close();
        MultipartFile multipartFile = MultipartFileUtil.getMultipartFile(tmpFile);
        FileUtil.del(tmpFile);
        return multipartFile;
    }

    /**
     * 创建导出模板
     *
     * @param templateFile  模板文件
     * @param mapping       映射配置
     * @return MultipartFile    导出模板文件流
     * @description 创建导出模板
     */
    @SneakyThrows
    public static MultipartFile createExportTemplate(MultipartFile templateFile, ExcelMapping mapping) {
        //1.加载工作簿
        //根据后缀名，使用不同 Workbook 加载模板文件
        Workbook workbook = null;
        // Same suffix rules as the row-deletion methods: a name ending in neither suffix leaves
        // workbook null.
        if (templateFile.getOriginalFilename().endsWith(".xls")) {
            workbook = new HSSFWorkbook(templateFile.getInputStream());
        }
        if (templateFile.getOriginalFilename().endsWith(".xlsx")) {
            try (InputStream is = templateFile.getInputStream()) {
                workbook = new XSSFWorkbook(is);
            }
        }
        // The first sheet is always used here, whatever sheet index the mapping holds.
        Sheet sheet = workbook.getSheetAt(0);
        if (ObjectUtil.isNull(sheet)) {
            throw new NullPointerException("加载sheet失败");
        }

        //2.创建所有行数据
        Map<Integer, Row> allRow = createAllRow(sheet, mapping);
        log.info("createExportTemplate allRow size: {}", allRow.size());
        if (ObjectUtil.isNull(allRow.get(0))) {
            throw new NullPointerException("创建单元格失败");
        }

        //3.创建所有行的所有单元格数据
        Cell a1 = allRow.get(0).getCell(0, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
        CellStyle a1Style = a1.getCellStyle();
        // The returned cell map is ignored, because every mapped cell is already changed in place
        // in the loaded sheet.
        createAllCell(allRow, mapping);

        //4.批注写入
        //A1单元格添加区域注解
        String a1Rich = ConvertUtil.numberToLetter(mapping.getMaxCol()) + (mapping.getMaxRow() + 1);
        addComment(a1, "jx:area(lastCell=\"" +a1Rich+ "\")", null);
        // Throws if A1 holds a non-string value. A1 is created blank when the template lacks it.
        if (StrUtil.isNotEmpty(a1.getStringCellValue())) {
            // The value is written again and the saved style reapplied, so A1 keeps its template
            // text and formatting after the comment is added.
            a1.setCellValue(a1.getStringCellValue());
        }
        if (ObjectUtil.isNotNull(a1Style)) {
            a1.setCellStyle(a1Style);
        }

        //5.创建临时文件，write到文件便于转 MultipartFile
        File tmpFile = CZFileUtil.createExcelTemplateFile();
        FileOutputStream fos = new FileOutputStream(tmpFile);
        workbook.write(fos);

        //6.处理 I/O
        workbook.close();
        fos.flush();
        fos.close();

        //7.文件流转换
        MultipartFile multipartFile = MultipartFileUtil.getMultipartFile(tmpFile);
        FileUtil.del(tmpFile);

        return multipartFile;
    }

    /**
     * 创建所有row
     *  @Description 创建所有row
     *  @Param [sheet 目标sheet, mapping 映射配置]
     */
    private static Map<Integer, Row> createAllRow(Sheet sheet, ExcelMapping mapping) {
        // Null inputs return null, and createExportTemplate would then fail when it reads
        // allRow.size().
        if (ObjectUtil.isNull(sheet) || ObjectUtil.isNull(mapping)) {
            return null;
        }

        //根据映射配置，构建空白Row
        Map<Integer, Row> mapAllRows = new HashMap<>();
        Set<Integer> rows = new HashSet<>();

        //根据 ExcelMapping 对象，从LstCustom、LstObject、loop子项，获取待创建行号
        //1.从LstCustom获取
        if (CollectionUtil.isNotEmpty(mapping.getLstCustom())) {
            // Collecting into a set drops duplicate row numbers, so each row is looked up or
            // created only once.
            Set<Integer> setRows = mapping.getLstCustom().stream().map(ExcelMappingCustom::getRow).collect(Collectors.toSet());
            if (CollectionUtil.isNotEmpty(setRows)) {
                rows.addAll(setRows);
            }
        }

        //2.从LstObject获取
        if (CollectionUtil.isNotEmpty(mapping.getLstObject())) {
            Set<Integer> setRows = mapping.getLstObject().stream().map(ExcelMappingObject::getRow).collect(Collectors.toSet());
            if (CollectionUtil.isNotEmpty(setRows)) {
                rows.addAll(setRows);
            }
        }

        //3.从mappingLoop获取
        if (ObjectUtil.isNotNull(mapping.getMappingLoop()) && CollectionUtil.isNotEmpty(mapping.getMappingLoop().getLstData())) {
            Set<Integer> setRows = mapping.getMappingLoop().getLstData().stream().map(ExcelMappingObject::getRow).collect(Collectors.toSet());
            if (CollectionUtil.isNotEmpty(setRows)) {
                rows.addAll(setRows);
            }
        }

        //处理所有row
        if (CollectionUtil.isEmpty(rows) || !rows.contains(0)) {
            // Row 0 always ends up in the set; adding it when it is already present changes
            // nothing.
            rows.add(0);
        }
        for (Integer row : rows) {
            // Existing template rows are reused so their formatting survives; only missing rows
            // are created.
            Row excelRow = sheet.getRow(row);
            if (ObjectUtil.isNull(excelRow)) {
                excelRow = sheet.createRow(row);
            }
            if (ObjectUtil.isNotNull(excelRow)) {
                mapAllRows.put(row, excelRow);
            }
        }
        return mapAllRows;
    }

    /**
     * 创建所有单元格
     *  @Description 创建所有单元格
     *  @Param [mapAllRows 所有row, mapping 映射配置]
     */
    private static Map<Integer, Map<Integer, Cell>> createAllCell(Map<Integer, Row> mapAllRows, ExcelMapping mapping) {
        // Returns null for empty rows or a null mapping; the caller then falls back to creating A1
        // itself.
        if (CollectionUtil.isEmpty(mapAllRows) || ObjectUtil.isNull(mapping)) {
            return null;
        }

        //所有单元格
        Map<Integer, Map<Integer, Cell>> mapAllCells = new HashMap<>(); //key宿主行，子key宿主列

        //lstCustom处理
        if (CollectionUtil.isNotEmpty(mapping.getLstCustom())) {
            for (ExcelMappingCustom custom : mapping.getLstCustom()) {
                //当前自定义行从映射行map中获取
                Row row = mapAllRows.get(custom.getRow());
                if (ObjectUtil.isNull(row)) {
                    throw new NullPointerException("行单元格模板未找到");
                }

                //构建单元格
                Map<Integer, Cell> mapCells = mapAllCells.get(custom.getRow());
                // isEmpty also covers null, so the first cell of a row starts a new column map.
                if (CollectionUtil.isEmpty(mapCells)) {
                    mapCells = new HashMap<>();
                }
                Cell cell = row.getCell(custom.getCol());
                if (ObjectUtil.isNull(cell)) {
                    cell = row.createCell(custom.getCol(), CellType.STRING);
                }
                //保持原单元格模板格式
                CellStyle cellStyle = cell.getCellStyle();
                // Custom entries get their literal content with no placeholder. Custom, then
                // object, then loop entries are written in that order, so a later entry overwrites
                // an earlier one at the same cell.
                cell.setCellValue(custom.getContent());
                if (ObjectUtil.isNotNull(cellStyle)) {
                    cell.setCellStyle(cellStyle);
                }
                //单元格更新
                mapCells.put(custom.getCol(), cell);
                //当前行下所有单元格从映射行map中覆盖/新增
                mapAllCells.put(custom.getRow(), mapCells);
            }
        }

        //lstObject处理
        if (CollectionUtil.isNotEmpty(mapping.getLstObject())) {
            for (ExcelMappingObject object : mapping.getLstObject()) {
                //当前自定义行从映射行map中获取
                Row row = mapAllRows.get(object.getRow());
                if (ObjectUtil.isNull(row)) {
                    throw new NullPointerException("行单元格模板未找到");
                }

                //构建单元格
                Map<Integer, Cell> mapCells = mapAllCells.get(object.getRow());
                if (CollectionUtil.isEmpty(mapCells)) {
                    mapCells = new HashMap<>();
                }
                StringBuilder sb = new StringBuilder();
                // For objectItemName "name" the cell text becomes "${object.name}", which resolves
                // against the "object" context variable at export time.
                sb.append("${object.").append(object.getObjectItemName()).append("}");
                Cell cell = row.getCell(object.getCol());
                if (ObjectUtil.isNull(cell)) {
                    cell = row.createCell(object.getCol(), CellType.STRING);
                }
                //保持原单元格模板格式
                CellStyle cellStyle = cell.getCellStyle();
                cell.setCellValue(sb.toString());
                if (ObjectUtil.isNotNull(cellStyle)) {
                    cell.setCellStyle(cellStyle);
                }
                //单元格更新
                mapCells.put(object.getCol(), cell);
                //当前行下所有单元格从映射行map中覆盖/新增
                mapAllCells.put(object.getRow(), mapCells);
            }
        }

        //loop处理
        if (ObjectUtil.isNotNull(mapping.getMappingLoop()) && CollectionUtil.isNotEmpty(mapping.getMappingLoop().getLstData())) {
            List<ExcelMappingObject> lstData = mapping.getMappingLoop().getLstData();
            //获取loop列表宿主行开始最小列、宿主行结束最大列
            Integer minCol = lstData.stream().map(ExcelMappingObject::getCol).min((v1, v2) -> v1 - v2).get();
            Integer maxCol = lstData.stream().map(ExcelMappingObject::getCol).max((v1, v2) -> v1 - v2).get();
            if (ObjectUtil.isNull(minCol)) {
                minCol = 0;
            }
            for (ExcelMappingObject object : lstData) {
                //当前循环自定义行从映射行map中获取
                Row row = mapAllRows.get(object.getRow());
                if (ObjectUtil.isNull(row)) {
                    throw new NullPointerException("行单元格模板未找到");
                }

                //构建单元格
                Map<Integer, Cell> mapCells = mapAllCells.get(object.getRow());
                if (CollectionUtil.isEmpty(mapCells)) {
                    mapCells = new HashMap<>();
                }
                StringBuilder sb = new StringBuilder();
                // For objectItemName "name" the text is "${item.name}", matching the var="item" in
                // the jx:each comment below.
                sb.append("${item.").append(object.getObjectItemName()).append("}");
                Cell cell = row.getCell(object.getCol());
                if (ObjectUtil.isNull(cell)) {
                    cell = row.createCell(object.getCol(), CellType.STRING);
                }
                //保持原单元格模板格式
                CellStyle cellStyle = cell.getCellStyle();
                cell.setCellValue(sb.toString());
                if (ObjectUtil.isNotNull(cellStyle)) {
                    cell.setCellStyle(cellStyle);
                }
                //单元格更新
                mapCells.put(object.getCol(), cell);
                //当前行下所有单元格从映射行map中覆盖/新增
                mapAllCells.put(object.getRow(), mapCells);
            }
            //设置第一行第一个单元格批注，便于 jxls 识别该区域
            String loopRich = ConvertUtil.numberToLetter(maxCol) + (mapping.getMappingLoop().getMaxRow() + 1);
            // Requires a loop entry at the loop's minRow and minCol. Otherwise the row lookup or
            // the comment call throws NullPointerException.
            Cell firstLoopCell = mapAllCells.get(mapping.getMappingLoop().getMinRow()).get(minCol);
            // The comment goes on the loop's top-left cell so jxls repeats that block once for
            // each element of the "items" variable.
            addComment(firstLoopCell, "jx:each(items=\"items\" var=\"item\" lastCell=\"" +loopRich+ "\")", null);
        }

        return mapAllCells;
    }

    /**
     * 生成导入模板文件流注解
     *
     * @param mapping       映射配置
     * @return MultipartFile    导入模板文件流
     * @description 生成导入模板文件流注解
     */
    @SneakyThrows
    public static MultipartFile createImportXmlToMultipartFile(ExcelMapping mapping) {
        // createImportXml throws instead of returning null when the mapping or its loop is
        // missing.
        Document xml = createImportXml(mapping);
        if (ObjectUtil.isNull(xml)) {
            return null;
        }

        //转为 MultipartFile
        File tmpFile = XMLUtil.toFile(xml);
        MultipartFile multipartFile = MultipartFileUtil.getMultipartFile(tmpFile);
        FileUtil.del(tmpFile);

        return multipartFile;
    }

    /**
     * 生成导入模板xml注解
     *
     * @param mapping       映射配置
     * @return Document     xml文件内容
     * @description 生成导入模板xml注解
     */
    public static Document createImportXml(ExcelMapping mapping) {
        // A loop is required because the generated XML describes only the excluded header rows and
        // the repeating data rows.
        if (ObjectUtil.isNull(mapping) || ObjectUtil.isNull(mapping.getMappingLoop())) {
            throw new NullArgumentException("映射内容不能为空");
        }

        //生成xml文档内容
        Document xml = XmlUtil.createXml();

        //根节点构建
        Element workbook = xml.createElement("workbook");

        //sheet节点构建：默认为第一张
        if (ObjectUtil.isNull(mapping.getSheetIndex())) {
            // Defaults the sheet index to 0 by setting it on the caller's mapping object itself.
            mapping.setSheetIndex(0);
        }
        Element worksheet = xml.createElement("worksheet");
        worksheet.setAttribute("idx", Convert.toStr(mapping.getSheetIndex()));

        //排除banner区域：仅处理loop节点，排除loop最小之前的所有行数据，但至少取1行
        Element exclusionSection = createExclusionSection(xml, 0, mapping.getMappingLoop().getMinRow());
        worksheet.appendChild(exclusionSection);

        //循环区域构建
        Element loop = createElementLoop(xml, mapping.getMappingLoop());
        // The exclusion section is appended before the loop, so the reader passes the header rows
        // before it reaches the data.
        worksheet.appendChild(loop);

        //节点合并
        workbook.appendChild(worksheet);
        xml.appendChild(workbook);

        return xml;
    }

    /**
     * 创建loop节点
     *  @Description 创建loop节点
     *  @Param [xml Document对象, mappingLoop 映射数据]
     */
    private static Element createElementLoop(Document xml, ExcelMappingLoop mappingLoop) {
        //待创建循环区域行号范围
        Integer startRow = mappingLoop.getMinRow();
        Integer endRow = mappingLoop.getMaxRow();
        System.out.println("createElementLoop endRow: " + endRow);

        //校验参数
        String varType = mappingLoop.getVarType();
        // varType must be non-empty; an empty value throws before any node is built.
        if (StrUtil.isEmpty(varType)) {
            throw new NullArgumentException("必须指定映射对象的全类名");
        }

        //构建loop节点属性
        Element loop = xml.createElement("loop");
        loop.setAttribute("startRow", Convert.toStr(startRow));
        loop.setAttribute("endRow", Convert.toStr(endRow));
        // The names "items" and "item" must match importExcel's binding and the "item." prefix on
        // each mapping text.
        loop.setAttribute("items", "items");
        loop.setAttribute("var", "item");
        // varType is the class the reader creates for each data row; the error message asks for a
        // fully qualified class name.
        loop.setAttribute("varType", varType);

        //构建section节点，配置数据读取行号范围
        Element sectionData = xml.createElement("section");
        // The section covers exactly the loop's row range, so one bean is filled for each
        // repetition of that block.
        sectionData.setAttribute("startRow", Convert.toStr(startRow));
        sectionData.setAttribute("endRow", Convert.toStr(endRow));

        //构建mapping节点，配置Excel列与对象属性映射
        for (ExcelMappingObject item : mappingLoop.getLstData()) {
            Element mapping = xml.createElement("mapping");
            // Row and column are written exactly as the mapping stores them, as 0-based sheet
            // positions with no offset from startRow.
            mapping.setAttribute("row", Convert.toStr(item.getRow()));      //注意：此处直接当前单元格所相对于excel的行号
            mapping.setAttribute("col", Convert.toStr(item.getCol()));      //注意：此处直接当前单元格所相对于excel的列号
            // The mapping text is the bean path the reader assigns the cell value to.
            mapping.setTextContent("item." + item.getObjectItemName()); // 如：item.name、item.sex
            sectionData.appendChild(mapping);
        }

        //构建loopbreakcondition节点，指定列均为空时结束循环
        Element loopbreakcondition = xml.createElement("loopbreakcondition");
        Element rowcheck = xml.createElement("rowcheck");
        rowcheck.setAttribute("offset", "0");
        for (ExcelMappingObject item : mappingLoop.getLstData()) {
            Element cellcheck = xml.createElement("cellcheck");
            // Each mapped column becomes a cellcheck offset, so all mapped columns take part in
            // the break check.
            cellcheck.setAttribute("offset", Convert.toStr(item.getCol()));
            rowcheck.appendChild(cellcheck);
        }
        loopbreakcondition.appendChild(rowcheck);

        //子节点合并
        loop.appendChild(loopbreakcondition);
        // The break condition is appended before the data section inside the loop element.
        loop.appendChild(sectionData);

        return loop;
    }

    /**
     * 创建排除区域节点
     *
     * @param xml  Document内容
     * @param startRow 待排除区域开始行
     * @param endRow 待排除区域结束行
     * @return Element    排除区域节点
     * @description 创建排除区域节点
     */
    private static Element createExclusionSection(Document xml, Integer startRow, Integer endRow) {
        Element sectionExclusion = xml.createElement("section");
        sectionExclusion.setAttribute("startRow", Convert.toStr(startRow));
        //若loop之前无数据行，则一律设为1行，取最小行是为了排除后续loop行
        if (ObjectUtil.isNotNull(endRow) && endRow > 0) {
            sectionExclusion.setAttribute("endRow", Convert.toStr(endRow - 1));
        } else {
            sectionExclusion.setAttribute("endRow", "0");
        }
        return sectionExclusion;
    }

    /**
     * 根据 Row 读取所有列名称，生成导入文件信息
     *
     * @param file              上传导入excel模板文件流
     * @param sheetIdx          sheet下标，默认取0
     * @param row               读取哪一行作为字段名所在行，从1开始
     * @return List<ExcelFieldInfo> 导入字段信息
     * @description 根据row读取所有列名称，生成导入文件信息
     */
    @SneakyThrows
    public static List<ExcelFieldInfo> readExcelByRow(MultipartFile file, Integer sheetIdx, Integer row) {

        //初始化参数，若sheetIndex、row为空，默认取第一张sheet第一行
        if (ObjectUtil.isNull(sheetIdx)) {
            // Null arguments fall back to the first sheet and to row 1.
            sheetIdx = 0;
        }
        if (ObjectUtil.isNull(row)) {
            row = 1;
        }

        //根据上传模板文件，生成Workbook
        Workbook workbook = null;
        if (file.getOriginalFilename().endsWith(".xls")) {
            workbook = new HSSFWorkbook(file.getInputStream());
        }
        if (file.getOriginalFilename().endsWith(".xlsx")) {
            try (InputStream is = file.getInputStream()) {
                workbook = new XSSFWorkbook(is);
            }
        }

        //获取指定sheet下指定行
        Sheet sheet = workbook.getSheetAt(sheetIdx);
        int lastRowNum = sheet.getLastRowNum();    //sheet最后一行下标
        // A negative last-row index means the sheet has no rows.
        if (lastRowNum < 0) {
            throw new Exception("Excel文件Sheet不能为空");
        }
        // row is 1-based while sheet indices are 0-based, so row 1 becomes rowIdx 0; anything
        // outside 0..lastRowNum is rejected.
        int rowIdx = row - 1;    //相对于sheet下标，row行索引
        if (rowIdx > lastRowNum || rowIdx < 0) {
            throw new Exception("指定字段名行数不正确");
        }
        Row r = sheet.getRow(rowIdx);
        if (ObjectUtil.isNull(r)) {
            throw new Exception("指定字段名行数据不能为空");
        }

        //遍历指定行下所有列
        short lastCellNum = r.getLastCellNum();
        if (lastCellNum < 0) {
            throw new Exception("指定字段名行数据列不能为空");
        }
        List<ExcelFieldInfo> lstFields = new ArrayList<>();
        for (int i = 0; i < lastCellNum; i++) {
            //单元格为空不处理
            Cell cell = r.getCell(i);
            String cellVal = getCellValueByCell(cell);
            // Empty or missing cells are skipped, so the returned columns can have gaps in colIdx.
            if (StrUtil.isEmpty(cellVal)) {
                continue;
            }
            //写入准备结果集
            ExcelFieldInfo fieldInfo = new ExcelFieldInfo();
            // The cell name joins the letters for the 0-based column with the 1-based row number
            // the caller gave.
            fieldInfo.setCell(ConvertUtil.numberToLetter(i) + row);  //单元格名称
            fieldInfo.setRowIdx(rowIdx);    //行下标
            fieldInfo.setColIdx(i);         //列下标
            fieldInfo.setFieldName(cellVal); //单元格值
            lstFields.add(fieldInfo);
        }
        return lstFields;
    }

    /**
     * 单元格解析
     *
     * @param cell
     * @return String
     * @description 单元格解析
     */
    public static String getCellValueByCell(Cell cell) {
        //判断是否为null或空串
        if (cell == null || cell.toString().trim().equals("")) {
            return "";
        }
        String cellValue = "";
        CellType cellType = cell.getCellType();
        switch (cellType) {
            case NUMERIC: //数字、日期、时间
                // Only the data format index of the cell's style decides which date pattern is
                // used below.
                short format = cell.getCellStyle().getDataFormat();
                if (HSSFDateUtil.isCellDateFormatted(cell)) {
                    String dtFormat = "yyyy-MM-dd HH:mm:ss";
                    // 这些对应yyyy-MM-dd
                    if (format == 14 || format == 31 || format == 57 || format == 58) {
                        dtFormat = "yyyy-MM-dd";
                    } else if (format == 20 || format == 32) {
                        dtFormat = "HH:mm";
                    } else if (format == 179) {
                        dtFormat = "HH:mm:ss";
                    } else {
                        dtFormat = "yyyy-MM-dd HH:mm:ss";
                    }
                    cellValue = cn.hutool.core.date.DateUtil.format(cell.getDateCellValue(), dtFormat);
                } else {
                    // Changes the passed cell's type to string before reading it, so the caller's
                    // workbook is modified as a side effect.
                    cell.setCellType(CellType.STRING);
                    cellValue = cell.getStringCellValue();
                }
                break;
            case STRING:
                cellValue = cell.getStringCellValue();   //字符串类型直接获取
                break;
            case BOOLEAN:
                cellValue = cell.getBooleanCellValue() + ""; //布尔类型
                break;
            case FORMULA:
                //公式类型,自动转换为字符串
                cell.setCellType(CellType.STRING);
                cellValue = cell.getStringCellValue();
                break;
            case BLANK:
                cellValue = "";
                break;
            case ERROR:
                // Error cells and unlisted types return fixed marker strings rather than throwing.
                cellValue = "ERROR VALUE";
                break;
            default:
                cellValue = "UNKNOWN VALUE";
                break;
        }
        return cellValue;
    }

    /**
     * yyyy-MM-dd HH:mm:ss 类型日期装换
     *
     * @param val
     * @return String
     * @description yyyy-MM-dd HH:mm:ss 类型日期装换
     */
    public static String toDateDash(String val) {
        // The string must parse as a number, which POI's DateUtil reads as an Excel serial date;
        // empty input is returned unchanged.
        if (StrUtil.isNotEmpty(val)) {
            Double date = Convert.toDouble(val);
            System.out.println("toDate: " + date);
            return cn.hutool.core.date.DateUtil.format(
                    org.apache.poi.ss.usermodel.DateUtil.getJavaDate(date),
                    "yyyy-MM-dd HH:mm:ss");
        }
        return val;
    }

    /**
     * 日期转换
     * 数字型时间戳兼容处理
     * 常见格式 yyyy-MM-dd、yyyy-MM-dd HH:mm:ss、yyyy/MM/dd、yyyy\MM\dd
     * @param val
     * @return String
     * @description 日期转换，数字型时间戳兼容处理
     */
    public static String toDate(String val) {
        if (StrUtil.isNotEmpty(val)) {
            // The checks run in order and the first match wins. A value with any dash is returned
            // as is, and "a/b/c" becomes "a-b-c".
            if (StrUtil.contains(val, "-")) {
                return val;
            }
            if (StrUtil.contains(val, "/")) {
                return val.replaceAll("/", "-");
            }
            if (StrUtil.contains(val, "\\")) {
                // In the regex, the four backslashes match a single literal backslash, so "a\b"
                // becomes "a-b".
                return val.replaceAll("\\\\", "-");
            }
            // A value with no separator is treated as a numeric serial and converted through
            // doubleToDate.
            Double date = Convert.toDouble(val);
            return doubleToDate(date);
        }
        return val;
    }

    /**
     * Turns a numeric day serial into a "yyyy-MM-dd HH:mm:ss" string, adjusting by the fixed
     * offset of Asia/Shanghai.
     */
    public static String doubleToDate(Double date) {
        //目标时区
        Calendar calendar = Calendar.getInstance();
        TimeZone targetTimeZone = TimeZone.getTimeZone("Asia/Shanghai");
        calendar.setTimeZone(targetTimeZone);
        //目标时区相对UTC的偏移毫秒数
        int zoneOffset=calendar.get(Calendar.ZONE_OFFSET);

        Date tDate = new Date();
        // The arithmetic is done in double and then truncated to long. Example: 25569.5 gives 0.5
        // × 86400000 − 28800000 = 14400000 ms.
        tDate.setTime((long)((date - 25569) * 24 * 3600 * 1000 - zoneOffset));
        return cn.hutool.core.date.DateUtil.format(
                tDate,
                "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * yyyy/MM/dd HH:mm:ss 类型日期装换
     *
     * @param val
     * @return String
     * @description yyyy/MM/dd HH:mm:ss 类型日期装换
     */
    public static String toDateSlash(String val) {
        // Same conversion as toDateDash, but the output uses slashes as separators.
        if (StrUtil.isNotEmpty(val)) {
            Double date = Convert.toDouble(val);
            System.out.println("toDate: " + date);
            return cn.hutool.core.date.DateUtil.format(
                    org.apache.poi.ss.usermodel.DateUtil.getJavaDate(date),
                    "yyyy/MM/dd HH:mm:ss");
        }
        return val;
    }

    /**
     * An instance method; a null date gives "--" instead of a formatted string.
     */
    public Object formatDate(Date dt) {
        if (ObjectUtil.isNotNull(dt)) {
            String dateStr = cn.hutool.core.date.DateUtil.format(dt, "yyyy-MM-dd HH:mm:ss");
            return dateStr;
        }
        return "--";
    }

    public Object timeChange(Long time) {
        if (time != null) {
            //获取小数点后两位
            DecimalFormat df = new DecimalFormat("0.00");
            // Example: 1500 gives "1.50", returned as "1.50s", while 4 rounds to "0.00".
            String result = df.format((time / 1000.00));
            // A zero result after rounding is shown as "--" rather than "0.00s".
            return result.equals("0.00") ? "--" : result + "s";
        }
        return "--";
    }

    /**
     * The returned WritableHyperlink is a jxls cell value that the POI transformer writes as a
     * hyperlink cell with the given title.
     */
    public WritableCellValue myLink(String address, String title) {
        return new WritableHyperlink(address, title);
    }


    /**
     * Always returns the same fixed title string.
     */
    public String getTitle() {
        return "导出收货人";
    }
}
