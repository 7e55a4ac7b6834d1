package com.garbevia.easyWeight.response;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * The payload takes any object, so a controller may answer a list or a message in place of T.
 */
@Data
@NoArgsConstructor
@Accessors(chain = true)
public class ServiceResponse<T> {
    private Object payload;
    /**
     * Status travels in the body; the tests read it here, as 200 or 500, rather than from the HTTP
     * status.
     */
    private Integer status;
    private String error;
}
