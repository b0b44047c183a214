/*
 * Maps field-mapping kinds to the integer codes 0, 1 and 2, and resolves a code back to its kind.
 */
package top.ixbevia.utils.enums;

/**
 * 字段映射类型
 */
public enum MappingTypeEnum {
    CUSTOM(0, "自定义（直接填充内容）"),
    OBJECT(1, "对象（直接对象属性或方法取值）"),
    LOOP(2, "循环（遍历对象属性或方法取值）"),;

    private Integer val;
    private String desc;
    MappingTypeEnum(Integer _val, String _desc){
        val = _val;
        desc = _desc;
    }

    public Integer getVal() {
        return val;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Integer.equals compares by value, so a code such as 2 from any source finds LOOP; an unknown
     * code or null gives null.
     */
    public static MappingTypeEnum getByVal(Integer _val){
        for(MappingTypeEnum e: values()){
            if(e.getVal().equals(_val)){
                return e;
            }
        }
        return null;
    }
}
