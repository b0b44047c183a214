/*
 * Replaces the jxls date conversion so that each value read from Excel comes back as its string
 * form, and a null value stays null.
 */
package top.ixbevia.utils.component;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;

import org.jxls.reader.DateConverter;

/**
 * Excel解析日期转换器
 */
public class ExcelDateConverter extends DateConverter {

    @Override
    public Object convert(Class type, Object value) {
        // Prints every call to standard output.
        System.out.println("convert type: " + type.getName() + ", value: " + Convert.toStr(value));
        if(ObjectUtil.isNull(value)){
            return null;
        }
        return Convert.toStr(value);
    }
}
