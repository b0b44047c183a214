package top.ixbevia.utils.pojo;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

/**
 * A fixed text cell: content is written as it is at row and col.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExcelMappingCustom {
    /**
     * Zero-based indexes: Example puts row 0, col 0 at A1. Null fields are left out of Jackson
     * output.
     */
    private Integer row;
    private Integer col;
    private String content;
}
