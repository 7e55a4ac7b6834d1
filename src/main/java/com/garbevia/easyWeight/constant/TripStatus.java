/*
 * Lists the stages a trip passes through, each with a numeric code rising by hundreds from TAGGED
 * to TRIP_END, and CANCELLED at zero.
 */
package com.garbevia.easyWeight.constant;

public enum TripStatus {
    TAGGED(100),
    GATE_IN(200),
    TARE_WEIGHT(300),
    LOADING(400),
    GROSS_WEIGHT(500),
    SAP(600),
    E_WAY_BILL(700),
    GATE_OUT(800),
    TRIP_END(900),
    CANCELLED(0);
    public final int code;

    public int getCode() {
        return code;
    }

    TripStatus(int code) {
        this.code = code;
    }

    /**
     * Searches the constants in declaration order for a matching code.
     */
    public static TripStatus fromCode(int code) {
        for (TripStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        // Any code not among the ten listed, such as 150, throws here instead of returning null.
        throw new IllegalArgumentException("Invalid TripStatus code: " + code);
    }
}
