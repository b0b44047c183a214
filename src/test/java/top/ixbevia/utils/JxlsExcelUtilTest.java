/*
 * Tests the JXLS-based Excel helper using workbooks built in memory with POI: template generation
 * from a mapping with its jx comment commands, export with the custom functions, import through
 * generated XML with and without error skipping, row deletion, cell-to-text conversion and the
 * date string helpers. upload() and bytes() serialize workbooks into MockMultipartFile inputs, and
 * every output is reopened to check cell text, comments and links.
 */
package top.ixbevia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Dict;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jxls.reader.XLSDataReadException;
import org.jxls.reader.XLSReadStatus;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

import top.ixbevia.utils.Example.Person;
import top.ixbevia.utils.pojo.ExcelFieldInfo;
import top.ixbevia.utils.pojo.ExcelMapping;
import top.ixbevia.utils.pojo.ExcelReadException;

class JxlsExcelUtilTest {

    /**
     * Round trip: placeholders and comments are checked on the template, then the export output is
     * checked, then the imported rows must equal the exported list.
     */
    @Test
    void mappingTemplateExportImportRoundTrip() throws Exception {
        ExcelMapping mapping = Example.mapping();
        MultipartFile template = JxlsExcelUtil.createExportTemplate(mapping);
        try (XSSFWorkbook wb = new XSSFWorkbook(template.getInputStream())) {
            Sheet sheet = wb.getSheetAt(0);
            assertEquals("名单", text(sheet, 0, 0));
            assertEquals("${object.title}", text(sheet, 0, 1));
            assertEquals("${item.name}", text(sheet, 1, 0));
            assertEquals("${item.age}", text(sheet, 1, 1));
            // A1 carries the area command and A2 the each command; lastCell B2 comes from the
            // mapping's maxRow and maxCol of 1.
            assertEquals("jx:area(lastCell=\"B2\")", sheet.getRow(0).getCell(0).getCellComment().getString().getString());
            assertEquals("jx:each(items=\"items\" var=\"item\" lastCell=\"B2\")",
                    sheet.getRow(1).getCell(0).getCellComment().getString().getString());
        }

        List<Person> rows = Arrays.asList(new Person("张三", 30), new Person("李四", 41), new Person("王五", 52));
        // A JxlsExcelUtil instance is passed as the object, so ${object.title} is resolved from it
        // and B1 gets the value asserted below.
        byte[] bytes = JxlsExcelUtil.exportExcel(template.getBytes(), new JxlsExcelUtil(), rows, new JxlsExcelUtil());
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(bytes))) {
            assertEquals("导出收货人", text(wb.getSheetAt(0), 0, 1));
        }

        MultipartFile xml = JxlsExcelUtil.createImportXmlToMultipartFile(mapping);
        List<Person> imported = new ArrayList<>();
        JxlsExcelUtil.importExcel(new MockMultipartFile("file", "a.xlsx", null, bytes), xml.getBytes(), imported, false);
        // Equality relies on the Lombok-generated equals of Person and on import keeping row
        // order.
        assertEquals(rows, imported);
    }

    @Test
    void delRowAndDelWithExclusionRow() throws Exception {
        // Both calls read the same six-row upload (r0 to r5), so the second call starts from the
        // original rows, not from delRow's output. Its result shows that row 0 stays and that, of
        // rows 1 to 5, only the excluded row 3 survives.
        MockMultipartFile file = upload("a.xlsx", new XSSFWorkbook(), 6);
        // delRow：0起始下标，不存在的行忽略
        assertEquals(Arrays.asList("r0", "r2", "r3", "r5"), values(JxlsExcelUtil.delRow(file, 0, Arrays.asList(1, 4, 9))));
        // delWithExclusionRow：含最后一行在内，仅保留排除行
        assertEquals(Arrays.asList("r0", "r3"), values(JxlsExcelUtil.delWithExclusionRow(file, 0, 1, Arrays.asList(3))));
    }

    @Test
    void createExportTemplateFromExistingFileKeepsA1() throws Exception {
        ExcelMapping mapping = Example.mapping();
        // Clearing the custom cells leaves the uploaded A1 text in place, so A1 must keep r0 while
        // still receiving the area comment.
        mapping.setLstCustom(null);
        // Both the binary and the XML workbook formats are tried, with the file name extension
        // matching the workbook type.
        for (Workbook upload : Arrays.<Workbook>asList(new HSSFWorkbook(), new XSSFWorkbook())) {
            String name = upload instanceof HSSFWorkbook ? "t.xls" : "t.xlsx";
            MultipartFile template = JxlsExcelUtil.createExportTemplate(upload(name, upload, 1), mapping);
            try (Workbook wb = WorkbookFactory.create(template.getInputStream())) {
                Sheet sheet = wb.getSheetAt(0);
                assertEquals("r0", text(sheet, 0, 0));
                assertEquals("jx:area(lastCell=\"B2\")", sheet.getRow(0).getCell(0).getCellComment().getString().getString());
                assertEquals("${object.title}", text(sheet, 0, 1));
                assertEquals("jx:each(items=\"items\" var=\"item\" lastCell=\"B2\")",
                        sheet.getRow(1).getCell(0).getCellComment().getString().getString());
                assertEquals("${item.age}", text(sheet, 1, 1));
            }
        }
        // 模板没有A1单元格时新建A1承载区域批注
        MultipartFile template = JxlsExcelUtil.createExportTemplate(upload("b.xlsx", new XSSFWorkbook(), 0), mapping);
        try (XSSFWorkbook wb = new XSSFWorkbook(template.getInputStream())) {
            assertEquals("jx:area(lastCell=\"B2\")", wb.getSheetAt(0).getRow(0).getCell(0).getCellComment().getString().getString());
        }
    }

    /**
     * Builds a one-row template by hand, exports two items both to a servlet response and to a
     * MultipartFile, and checks that both outputs hold the same formatted cells.
     */
    @Test
    void exportToResponseAndMultipartFileWithTemplateFunctions() throws Exception {
        XSSFWorkbook template = new XSSFWorkbook();
        Row row = template.createSheet().createRow(0);
        row.createCell(0).setCellValue("${funcs:formatDate(item.date)}");
        row.createCell(1).setCellValue("${funcs:timeChange(item.ms)}");
        row.createCell(2).setCellValue("${funcs:myLink(item.url, item.title)}");
        Comment comment = template.getSheetAt(0).createDrawingPatriarch().createCellComment(new XSSFClientAnchor());
        // One comment holds both commands, one per line, and both the area and the loop end at C1.
        comment.setString(new XSSFRichTextString("jx:area(lastCell=\"C1\")\njx:each(items=\"items\" var=\"item\" lastCell=\"C1\")"));
        row.getCell(0).setCellComment(comment);
        byte[] bytes = bytes(template);
        // The second item has no date and an ms of 0, which both render as "--" in row 2.
        List<Dict> items = Arrays.asList(
                Dict.create().set("date", DateUtil.parse("2021-01-02 03:04:05")).set("ms", 1234L).set("url", "http://a.test/x").set("title", "x"),
                Dict.create().set("ms", 0L).set("url", "http://a.test/y").set("title", "y"));

        MockHttpServletResponse response = new MockHttpServletResponse();
        // With a null object, only the item data and the funcs namespace (here a JxlsExcelUtil
        // instance) feed the placeholders.
        JxlsExcelUtil.exportExcel(bytes, null, items, new JxlsExcelUtil(), response, new MockHttpServletRequest());
        MultipartFile file = JxlsExcelUtil.exportExcelToMultiPartFile(bytes, null, items, new JxlsExcelUtil());
        for (byte[] out : Arrays.asList(response.getContentAsByteArray(), file.getBytes())) {
            try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(out))) {
                Sheet sheet = wb.getSheetAt(0);
                assertEquals("2021-01-02 03:04:05", text(sheet, 0, 0));
                // timeChange turns 1234 ms into "1.23s".
                assertEquals("1.23s", text(sheet, 0, 1));
                assertEquals("x", text(sheet, 0, 2));
                // myLink writes the title as the cell text and the url as the cell's hyperlink.
                assertEquals("http://a.test/x", sheet.getRow(0).getCell(2).getHyperlink().getAddress());
                assertEquals("--", text(sheet, 1, 0));
                assertEquals("--", text(sheet, 1, 1));
            }
        }
    }

    @Test
    void importErrorsWithAndWithoutSkipErrs() throws Exception {
        ExcelMapping mapping = Example.mapping();
        // Renaming the age column's property to "nosuch" makes every B-column read fail while
        // names still bind.
        mapping.getMappingLoop().getLstData().get(1).setObjectItemName("nosuch");
        byte[] xml = JxlsExcelUtil.createImportXmlToMultipartFile(mapping).getBytes();
        XSSFWorkbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet();
        sheet.createRow(0).createCell(0).setCellValue("名单");
        // Rows 1 and 2 hold "n1" and "n2" in column A and 1 and 2 in column B, matching the
        // mapping's loop row.
        for (int i = 1; i <= 2; i++) {
            sheet.createRow(i).createCell(0).setCellValue("n" + i);
            sheet.getRow(i).createCell(1).setCellValue(i);
        }
        MockMultipartFile file = new MockMultipartFile("file", "a.xlsx", null, bytes(wb));

        // With skipErrs false, the first failing cell aborts the import, and the thrown exception
        // carries the read status.
        XLSDataReadException ex = assertThrows(XLSDataReadException.class,
                () -> JxlsExcelUtil.importExcel(file, xml, new ArrayList<Person>(), false));
        ExcelReadException first = JxlsExcelUtil.getReadExceptions(ex.getReadStatus()).get(0);
        // B2 is row index 1, column 1: the age cell of the first loop row.
        assertEquals("B2", first.getExCell());
        assertNotNull(first.getExMessage());

        List<Person> imported = new ArrayList<>();
        // With skipErrs true, both failures are collected, one per row, and each Person is still
        // added with its age left null.
        XLSReadStatus status = JxlsExcelUtil.importExcel(file, xml, imported, true);
        assertEquals(2, JxlsExcelUtil.getReadExceptions(status).size());
        assertEquals(Arrays.asList(new Person("n1", null), new Person("n2", null)), imported);

        // skipErrs 不应残留到之后的导入
        assertThrows(XLSDataReadException.class, () -> JxlsExcelUtil.importExcel(file, xml, new ArrayList<Person>(), false));
    }

    @Test
    void readExcelByRowAndCellValues() throws Exception {
        // Each assertion runs against both an HSSF and an XSSF workbook.
        for (Workbook wb : Arrays.<Workbook>asList(new HSSFWorkbook(), new XSSFWorkbook())) {
            String name = wb instanceof HSSFWorkbook ? "h.xls" : "h.xlsx";
            Row row = wb.createSheet().createRow(0);
            row.createCell(0).setCellValue("name");
            row.createCell(1).setCellValue(12.5);
            row.createCell(2).setCellValue(true);
            // An empty cell is created at column 3 to check both blank conversion and field
            // skipping.
            row.createCell(3);
            Cell date = row.createCell(4);
            date.setCellValue(DateUtil.parse("2021-01-02 03:04:05"));
            CellStyle style = wb.createCellStyle();
            style.setDataFormat((short) 14);
            date.setCellStyle(style);
            assertEquals("12.5", JxlsExcelUtil.getCellValueByCell(row.getCell(1)));
            assertEquals("true", JxlsExcelUtil.getCellValueByCell(row.getCell(2)));
            assertEquals("", JxlsExcelUtil.getCellValueByCell(row.getCell(3)));
            // With the data format set above, the date cell converts to a date-only string rather
            // than a number.
            assertEquals("2021-01-02", JxlsExcelUtil.getCellValueByCell(date));

            MockMultipartFile file = new MockMultipartFile("file", name, null, bytes(wb));
            // A row count of 1 takes field names from row 0; the blank D1 is skipped, so four
            // fields remain and the last has column index 4.
            List<ExcelFieldInfo> fields = JxlsExcelUtil.readExcelByRow(file, 0, 1);
            assertEquals(4, fields.size());
            assertEquals("name", fields.get(0).getFieldName());
            assertEquals("B1", fields.get(1).getCell());
            assertEquals(Integer.valueOf(0), fields.get(3).getRowIdx());
            assertEquals(Integer.valueOf(4), fields.get(3).getColIdx());
            // Asking for 2 rows on a one-row sheet throws with this message.
            assertEquals("指定字段名行数不正确",
                    assertThrows(Exception.class, () -> JxlsExcelUtil.readExcelByRow(file, 0, 2)).getMessage());
        }
    }

    @Test
    void dateHelpers() {
        // Slash and backslash separators are normalized to dashes.
        assertEquals("2021-01-02", JxlsExcelUtil.toDate("2021/01/02"));
        assertEquals("2021-01-02", JxlsExcelUtil.toDate("2021\\01\\02"));
        assertEquals("2021-01-02", JxlsExcelUtil.toDate("2021-01-02"));
        // These two calls run without changing the default time zone, unlike toDate below.
        assertEquals("2021-01-01 12:00:00", JxlsExcelUtil.toDateDash("44197.5"));
        assertEquals("2021/01/01 12:00:00", JxlsExcelUtil.toDateSlash("44197.5"));
        // doubleToDate 按 UTC+8 的 JVM 计算
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // The finally block restores the previous default zone, so later tests in the same JVM are
        // unaffected.
        try {
            assertEquals("2021-01-01 12:00:00", JxlsExcelUtil.toDate("44197.5"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Adds a sheet with "r0" onward in column A of the given number of rows, then serializes the
     * workbook; the file name is passed so its extension matches the workbook format.
     */
    private static MockMultipartFile upload(String name, Workbook wb, int rows) throws Exception {
        Sheet sheet = wb.createSheet();
        for (int i = 0; i < rows; i++) {
            sheet.createRow(i).createCell(0).setCellValue("r" + i);
        }
        return new MockMultipartFile("file", name, null, bytes(wb));
    }

    private static byte[] bytes(Workbook wb) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        wb.write(os);
        return os.toByteArray();
    }

    /**
     * Opens the file as XSSF, so it only suits .xlsx outputs, and collects column A of every row
     * in sheet 0.
     */
    private static List<String> values(MultipartFile file) throws Exception {
        List<String> out = new ArrayList<>();
        try (XSSFWorkbook wb = new XSSFWorkbook(file.getInputStream())) {
            for (Row row : wb.getSheetAt(0)) {
                out.add(row.getCell(0).getStringCellValue());
            }
        }
        return out;
    }

    /**
     * Assumes the row and cell exist; a missing one throws NullPointerException.
     */
    private static String text(Sheet sheet, int row, int col) {
        return sheet.getRow(row).getCell(col).getStringCellValue();
    }
}
