/*
 * A plain data holder, not a Throwable, that pairs cell text with a message.
 */
package top.ixbevia.utils.pojo;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
public class ExcelReadException {
    private String exCell;
    private String exMessage;
}
