/*
 * Names the report output formats the report generator can write, each with its file extension,
 * and resolves an extension to its constant.
 */
package top.ixbevia.utils.enums;

/**
 * 报表文件类型
 */
public enum  ReportFileTypeEnum {

    // 以下为目前常用的类型

    PDF(".pdf", "pdf"),
    XLS(".xls", "Excel97 ~ 2003版本"),
    XLSX(".xlsx", "Excel2007及之后版本"),
    HTML(".html", "网页html");
    private String extname;
    private String desc;

    ReportFileTypeEnum(String _extName, String _desc){
        extname = _extName;
        desc = _desc;
    }

    public String getExtname() {
        return extname;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Exact, case-sensitive match on the dotted extension: ".html" gives HTML, while "html" or
     * null give null.
     */
    public static ReportFileTypeEnum getByExtName(String extName){
        for(ReportFileTypeEnum  e : values()){
            if(e.getExtname().equals(extName)){
                return e;
            }
        }
        return null;
    }
}
