/*
 * Ties a row and column position to an object's name, description and type, and to an item name
 * and description.
 */
package top.ixbevia.utils.pojo;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExcelMappingObject {
    private Integer row;
    private Integer col;
    private String objectName;
    private String objectDesc;
    private String objectType;
    private String objectItemName;
    private String objectItemDesc;
}
