/*
 * Describes a repeating block: a type label, the row range it spans, and the object mappings it
 * holds.
 */
package top.ixbevia.utils.pojo;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

import java.util.List;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExcelMappingLoop {
    private String varType;
    private Integer minRow;
    private Integer maxRow;

    private List<ExcelMappingObject> lstData;
}
