/*
 * Lists the accepted import spreadsheet extensions, each with a description, and resolves an
 * extension string back to its constant.
 */
package top.ixbevia.utils.enums;

/**
 * 导入文件类型
 *  - 支持 xls、xlsx、xlsm
 *  - 否则无效
 */
public enum ExcelTypeEnum {

    XLS(".xls", "Microsoft Excel 97-2003版本版本的默认文件格式扩展名"),
    XLSX(".xlsx", "Microsoft Excel 2007及以后版本的默认文件格式扩展名"),
    XLSM(".xlsm", "带有宏的Excel默认文件格式扩展名");

    private String extname;
    private String desc;

    ExcelTypeEnum(String _extname, String _desc){
        extname = _extname;
        desc = _desc;
    }

    public String getExtname() {
        return extname;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The match is exact and case-sensitive and includes the dot: ".xlsm" gives XLSM, while
     * "xlsm", ".XLSX" or null give null.
     */
    public static ExcelTypeEnum getByExtname(String extname){
        for(ExcelTypeEnum e: values()){
            if(e.getExtname().equals(extname)){
                return e;
            }
        }
        return null;
    }
}
