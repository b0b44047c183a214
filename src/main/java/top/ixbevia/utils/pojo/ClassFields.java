/*
 * Holds a class's fields in two lists of ClassFieldInfo; Lombok generates the accessors, and
 * Jackson leaves out whichever list is null.
 */
package top.ixbevia.utils.pojo;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.List;

@ApiModel("类属性（字段）")
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ClassFields {
    @ApiModelProperty("接口类或父类继承的字段")
    private List<ClassFieldInfo> lstParentField;

    @ApiModelProperty("本类声明的字段")
    private List<ClassFieldInfo> lstDeclaredField;
}
