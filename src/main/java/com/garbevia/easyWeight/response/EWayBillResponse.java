/*
 * Mirrors an e-way bill reply so Jackson can bind it: nested static classes hold the error, the
 * bill data and the echoed request header. Lombok @Data supplies accessors, equals, hashCode and
 * toString.
 */
package com.garbevia.easyWeight.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.ToString;

@lombok.Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class EWayBillResponse {
    private Error error;
    private Data data;
    /**
     * Snake_case names give getters such as getStatus_cd, so Jackson uses the same keys without
     * annotations.
     */
    private String status_cd;
    private String status_desc;
    private Header header;

    @lombok.Data
    @AllArgsConstructor
    @NoArgsConstructor
    @ToString
    public static class Error{
        private ErrorMessage message;
        private String error_cd;
        private String info;
    }

    @lombok.Data
    @AllArgsConstructor
    @NoArgsConstructor
    @ToString
    public static class Data{
        private Long ewayBillNo;
        private String ewayBillDate;
        private String validUpto;
        private String alert;
    }

    @lombok.Data
    @AllArgsConstructor
    @NoArgsConstructor
    @ToString
    public static class Header{
        private String client_id;
        private String client_secret;
        @JsonProperty("content-type")
        private String content_type;
        private String gstin;
        private String ip_address;
        private String via;
        /**
         * Same hyphenated-key mapping as content_type.
         */
        @JsonProperty("x-amz-cf-id")
        private String xamzcfid;
    }

    @lombok.Data
    @AllArgsConstructor
    @NoArgsConstructor
    @ToString
    public static class ErrorMessage{
        private String errorCodes;
    }
}
