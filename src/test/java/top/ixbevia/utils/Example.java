/*
 * Walks the Excel helper end to end: one mapping drives both the export template and the import
 * XML, so the three exported Person rows read back into equal objects.
 */
package top.ixbevia.utils;

import cn.hutool.core.io.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

import top.ixbevia.utils.pojo.ExcelMapping;
import top.ixbevia.utils.pojo.ExcelMappingCustom;
import top.ixbevia.utils.pojo.ExcelMappingLoop;
import top.ixbevia.utils.pojo.ExcelMappingObject;

/**
 * 示例：映射 → 导出模板 → 导出三行 → 导入xml → 导入
 */
public class Example {

    /**
     * 循环行对象
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Person {
        /**
         * These property names match the loop fields "name" and "age", which are used for export
         * placeholders and for import binding.
         */
        private String name;
        private Integer age;
    }

    /**
     * 映射：A1自定义标题，B1取 object.title，第2行循环 name、age 两列
     */
    public static ExcelMapping mapping() {
        ExcelMappingCustom custom = new ExcelMappingCustom();
        custom.setRow(0);
        custom.setCol(0);
        custom.setContent("名单");
        ExcelMapping mapping = new ExcelMapping();
        // With maxRow and maxCol of 1, the template area ends at B2.
        mapping.setMaxRow(1);
        mapping.setMaxCol(1);
        mapping.setLstCustom(Arrays.asList(custom));
        mapping.setLstObject(Arrays.asList(field(0, 1, "title")));
        ExcelMappingLoop loop = new ExcelMappingLoop();
        // Import fills its rows as instances of this class, named by its fully qualified name.
        loop.setVarType(Person.class.getName());
        // Row index 1 alone is the repeating row, and export repeats it once per item.
        loop.setMinRow(1);
        loop.setMaxRow(1);
        loop.setLstData(Arrays.asList(field(1, 0, "name"), field(1, 1, "age")));
        mapping.setMappingLoop(loop);
        return mapping;
    }

    private static ExcelMappingObject field(int row, int col, String name) {
        ExcelMappingObject object = new ExcelMappingObject();
        object.setRow(row);
        object.setCol(col);
        object.setObjectItemName(name);
        return object;
    }

    public static void main(String[] args) throws Exception {
        ExcelMapping mapping = mapping();
        MultipartFile template = JxlsExcelUtil.createExportTemplate(mapping);
        List<Person> rows = Arrays.asList(new Person("张三", 30), new Person("李四", 41), new Person("王五", 52));
        // JxlsExcelUtil 同时作为 object（getTitle）与函数命名空间
        byte[] bytes = JxlsExcelUtil.exportExcel(template.getBytes(), new JxlsExcelUtil(), rows, new JxlsExcelUtil());
        FileUtil.writeBytes(bytes, "target/example.xlsx");
        System.out.println("exported target/example.xlsx");

        MultipartFile xml = JxlsExcelUtil.createImportXmlToMultipartFile(mapping);
        List<Person> imported = new ArrayList<>();
        // With skipErrs false, a cell read error is thrown instead of collected; imported rows are
        // appended to the given list.
        JxlsExcelUtil.importExcel(new MockMultipartFile("file", "example.xlsx", null, bytes), xml.getBytes(), imported, false);
        imported.forEach(System.out::println);
    }
}
