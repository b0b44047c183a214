/*
 * Pairs a column index with the name of the field that column maps onto.
 */
package top.ixbevia.utils.pojo;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExcelImportMapper {
    private Integer colIndex;

    private String mapperField;
}
