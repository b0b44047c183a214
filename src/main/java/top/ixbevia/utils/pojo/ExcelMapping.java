/*
 * Describes how one sheet is read: its index, its row and column limits, lists of custom and
 * object mappings, and an optional loop block.
 */
package top.ixbevia.utils.pojo;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

import java.util.List;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExcelMapping {
    private Integer sheetIndex;
    private Integer maxRow;
    private Integer maxCol;

    private List<ExcelMappingCustom> lstCustom;

    private List<ExcelMappingObject> lstObject;

    private ExcelMappingLoop mappingLoop;
}
