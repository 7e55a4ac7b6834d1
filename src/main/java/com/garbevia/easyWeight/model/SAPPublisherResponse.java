/*
 * Holds one MESSAGE text read from JSON; @JsonSetter binds the upper-case MESSAGE key, and the
 * setter returns this for chaining.
 */
package com.garbevia.easyWeight.model;

import com.fasterxml.jackson.annotation.JsonSetter;

public class SAPPublisherResponse {
    String MESSAGE;

    public String getMESSAGE() {
        return MESSAGE;
    }

    @JsonSetter("MESSAGE")
    public SAPPublisherResponse setMESSAGE(String MESSAGE) {
        this.MESSAGE = MESSAGE;
        return this;
    }
}
