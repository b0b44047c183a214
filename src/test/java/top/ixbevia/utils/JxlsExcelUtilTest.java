package top.ixbevia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

import top.ixbevia.utils.Example.Person;
import top.ixbevia.utils.pojo.ExcelMapping;

class JxlsExcelUtilTest {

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
            assertEquals("jx:area(lastCell=\"B2\")", sheet.getRow(0).getCell(0).getCellComment().getString().getString());
            assertEquals("jx:each(items=\"items\" var=\"item\" lastCell=\"B2\")",
                    sheet.getRow(1).getCell(0).getCellComment().getString().getString());
        }

        List<Person> rows = Arrays.asList(new Person("张三", 30), new Person("李四", 41), new Person("王五", 52));
        byte[] bytes = JxlsExcelUtil.exportExcel(template.getBytes(), new JxlsExcelUtil(), rows, new JxlsExcelUtil());
        try (XSSFWorkbook wb = new XSSFWorkbook(new java.io.ByteArrayInputStream(bytes))) {
            assertEquals("导出收货人", text(wb.getSheetAt(0), 0, 1));
        }

        MultipartFile xml = JxlsExcelUtil.createImportXmlToMultipartFile(mapping);
        List<Person> imported = new ArrayList<>();
        JxlsExcelUtil.importExcel(new MockMultipartFile("file", "a.xlsx", null, bytes), xml.getBytes(), imported, false);
        assertEquals(rows, imported);
    }

    private static String text(Sheet sheet, int row, int col) {
        return sheet.getRow(row).getCell(col).getStringCellValue();
    }
}
