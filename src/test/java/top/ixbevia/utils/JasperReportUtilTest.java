/*
 * Compiles the test report once, then renders it through both overloads of generateReport into
 * PDF, XLS, XLSX and HTML, checking each output's file extension and that the title parameter and
 * both data rows appear in its text.
 */
package top.ixbevia.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;
import org.apache.poi.ooxml.extractor.ExtractorFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.web.multipart.MultipartFile;

import top.ixbevia.utils.enums.ReportFileTypeEnum;

class JasperReportUtilTest {

    private static File jasper;

    /** 把 report.jrxml 编译到测试类路径下的 report.jasper */
    @BeforeAll
    static void compile() throws Exception {
        // Turning the resource URL into a File requires the test resources to sit on the file
        // system rather than inside a jar.
        File jrxml = new File(JasperReportUtilTest.class.getResource("/report.jrxml").toURI());
        // The compiled .jasper is written into the same test resource folder as the source
        // template.
        jasper = new File(jrxml.getParentFile(), "report.jasper");
        JasperCompileManager.compileReportToFile(jrxml.getAbsolutePath(), jasper.getAbsolutePath());
    }

    @Test
    void generateEachFileType() throws Exception {
        // A null file type is expected to yield a PDF.
        assertPdf(JasperReportUtil.generateReport(new FileInputStream(jasper), null, parameters(), fields()));
        assertPdf(JasperReportUtil.generateReport("report.jasper", ReportFileTypeEnum.PDF, parameters(), fields()));
        for (ReportFileTypeEnum type : Arrays.asList(ReportFileTypeEnum.XLS, ReportFileTypeEnum.XLSX)) {
            MultipartFile file = JasperReportUtil.generateReport(new FileInputStream(jasper), type, parameters(), fields());
            assertTrue(file.getOriginalFilename().endsWith(type.getExtname()));
            // ExtractorFactory detects XLS or XLSX from the stream, so one text check covers both
            // formats.
            assertHasValues(ExtractorFactory.createExtractor(file.getInputStream()).getText());
        }
        MultipartFile html = JasperReportUtil.generateReport(new FileInputStream(jasper), ReportFileTypeEnum.HTML, parameters(), fields());
        assertTrue(html.getOriginalFilename().endsWith(".html"));
        assertHasValues(new String(html.getBytes(), StandardCharsets.UTF_8));
    }

    private static void assertPdf(MultipartFile file) throws Exception {
        assertTrue(file.getOriginalFilename().endsWith(".pdf"));
        // ISO-8859-1 maps every byte to exactly one char, so the binary header can be checked as
        // text.
        assertTrue(new String(file.getBytes(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    private static void assertHasValues(String text) {
        assertTrue(text.contains("Monthly") && text.contains("Alice") && text.contains("Bob"), text);
    }

    private static Map<String, Object> parameters() {
        return new HashMap<>(Collections.singletonMap("title", "Monthly"));
    }

    private static List<Map<String, Object>> fields() {
        // Each map is one data row with a single "name" field.
        return Arrays.asList(Collections.singletonMap("name", "Alice"), Collections.singletonMap("name", "Bob"));
    }
}
