/*
 * Describes where a named field sits in a spreadsheet, both as cell text and as row and column
 * indexes; unset values stay null and Jackson omits them.
 */
package top.ixbevia.utils.pojo;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@ApiModel("excel字段信息")
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExcelFieldInfo {
    @ApiModelProperty("字段名")
    private String fieldName;

    @ApiModelProperty("单元格")
    private String cell;

    @ApiModelProperty("行索引")
    private Integer rowIdx;

    @ApiModelProperty("列索引")
    private Integer colIdx;
}
