/*
 * Reads an e-way bill authentication reply, reusing the error and header types nested in
 * EWayBillResponse.
 */
package com.garbevia.easyWeight.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class EWayBillAuthResponse {
    /**
     * JsonProperty maps the snake_case keys status_cd and status_desc onto camel-case fields.
     */
    @JsonProperty("status_cd")
    private String statusCd;
    @JsonProperty("status_desc")
    private String statusDesc;
    private EWayBillResponse.Error error;
    private EWayBillResponse.Header header;
}
