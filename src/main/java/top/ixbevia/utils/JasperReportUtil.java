/*
 * Fills a compiled JasperReports template with parameters and a list of row maps, writes the
 * result in the requested format to a report file, and returns that file as a MultipartFile. The
 * class-path overload only opens the template and passes it on. The stream overload does the work
 * in order: load, fill, default the type, pick the exporter, then convert the file and close the
 * template stream.
 */
package top.ixbevia.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ObjectUtil;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleXlsReportConfiguration;
import net.sf.jasperreports.export.SimpleXlsxReportConfiguration;

import org.springframework.core.io.ClassPathResource;
import org.springframework.web.multipart.MultipartFile;

import top.ixbevia.utils.enums.ReportFileTypeEnum;
import top.ixbevia.utils.file.CZFileUtil;
import top.ixbevia.utils.file.MultipartFileUtil;

/***
 * @methodName: generateReport
 * @description  : 生成报表（PDF、EXCEL、HTML等）
 * @param  templatePath 报表模板路径
 * @param  fileType 文件类型，默认为PDF格式，可选择EXCEL、HTML等类型
 * @param  parameters 模板参数，一般为报表中需要使用的非列表数据
 * @param  fields 数据列表，一般为报表中的列表数据，如果采用JRBeanCollectionDataSource方式取数据，不能缺省
 * @return  org.springframework.web.multipart.MultipartFile
 * @throws Exception
 */
public class JasperReportUtil {

    /**
     * 调用时模板从类路径获取
     */
    public static MultipartFile generateReport(String templatePath,
                                               ReportFileTypeEnum fileType,
                                               Map<String, Object> parameters,
                                               List<Map<String, Object>> fields) throws Exception{
        // 获取文档流
        ClassPathResource resource = new ClassPathResource(templatePath);
        // ClassPathResource throws when the path does not resolve, so this route never passes a
        // null stream to the overload below.
        InputStream is = resource.getInputStream();
        return generateReport(is, fileType, parameters, fields);
    }

    /**
     * 主调
     */
    public static MultipartFile generateReport(InputStream isTemplate,
                                               ReportFileTypeEnum fileType,
                                               Map<String, Object> parameters,
                                               List<Map<String, Object>> fields) throws Exception{
        // A null template stream gives a null result and creates no file, so callers must check
        // for null.
        if(ObjectUtil.isNull(isTemplate)){
            return null;
        }

        // loadObject deserializes an already compiled report object, so the stream must hold a
        // compiled template and not the JRXML source, or this cast fails.
        JasperReport jasperReport = (JasperReport) JRLoader.loadObject(isTemplate);
        // 设置报表参数，循环数据参数使用JRBeanCollectionDataSource的方式获取
        JRBeanCollectionDataSource listBeanDataSource = new JRBeanCollectionDataSource(fields);
        // Filling runs before the type is checked, so one JasperPrint feeds whichever exporter is
        // picked below; each map in fields is one record of the data source.
        JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameters, listBeanDataSource);
        // 未指定文件类型时默认为PDF
        if(ObjectUtil.isNull(fileType)){
            // Defaulting here, before the file is created, gives the file helper a non-null type
            // and sends a null type down the PDF branch.
            fileType = ReportFileTypeEnum.PDF;
        }
        // 获取文件对象
        File reportFIle = CZFileUtil.createReportFIle(fileType);
        // 生成对应的文件
        switch (fileType){
            // The PDF and HTML exporters take a path string, while the two Excel branches bind an
            // exporter to the File through an output stream wrapper.
            case PDF:
                JasperExportManager.exportReportToPdfFile(jasperPrint, reportFIle.getAbsolutePath());
                break;
            case XLS:
                // 创建并初始化EXCEL生成器
                JRXlsExporter exporter = new JRXlsExporter();
                exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
                exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(reportFIle));
                SimpleXlsReportConfiguration configuration = new SimpleXlsReportConfiguration();
                // With one page per sheet, a three-page report gives three sheets and not one long
                // sheet.
                configuration.setOnePagePerSheet(true);
                exporter.setConfiguration(configuration);
                exporter.exportReport();
                break;
            case XLSX:
                // 创建并初始化EXCEL生成器
                JRXlsxExporter exporterXlsx = new JRXlsxExporter();
                exporterXlsx.setExporterInput(new SimpleExporterInput(jasperPrint));
                exporterXlsx.setExporterOutput(new SimpleOutputStreamExporterOutput(reportFIle));
                SimpleXlsxReportConfiguration configurationXlsx = new SimpleXlsxReportConfiguration();
                configurationXlsx.setOnePagePerSheet(true);
                exporterXlsx.setConfiguration(configurationXlsx);
                exporterXlsx.exportReport();
                break;
            // HTML lands here, as would any constant later added to the enum without its own case.
            default:
                JasperExportManager.exportReportToHtmlFile(jasperPrint, reportFIle.getAbsolutePath());
        }

        // 处理文件，返回生成后的MultipartFile对象
        MultipartFile multipartFile = null;
        // Gives null instead of throwing when the helper returned no file or the exporter left
        // nothing on disk.
        if(ObjectUtil.isNotNull(reportFIle) && FileUtil.exist(reportFIle)){
            multipartFile = MultipartFileUtil.getMultipartFile(reportFIle);
        }
        // 处理完毕
        isTemplate.close();

        return multipartFile;
    }
}
