/*
 * Carries the body of an e-way bill generate call as a Jackson bean: document details, consignor
 * and consignee with their GSTINs, addresses, pincodes and state codes, the tax and invoice
 * totals, the transport details and a list of goods. Lombok's getters and setters let Jackson
 * write each field under its own name.
 */
package com.garbevia.easyWeight.request;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of the e-way bill generate call. Null fields are written too: the caller looks up
 * transporterId in the JSON and removes it when it is null.
 */
@Data
@NoArgsConstructor
public class EWayBillRequest {
    private String supplyType;
    private String subSupplyType;
    private String subSupplyDesc;
    private String docType;
    private String docNo;
    private String docDate;
    private String fromGstin;
    private String fromTrdName;
    private String fromAddr1;
    private String fromAddr2;
    private String fromPlace;
    /**
     * fromPincode is an Integer while toPincode is a Long; both serialise as JSON numbers.
     */
    private Integer fromPincode;
    private Integer fromStateCode;
    private Integer actFromStateCode;
    private String dispatchFromGSTIN;
    private String dispatchFromTradeName;
    private String toGstin;
    private String toTrdName;
    private String toAddr1;
    private String toAddr2;
    private String toPlace;
    private Long toPincode;
    private Integer toStateCode;
    private Integer actToStateCode;
    private String shipToGSTIN;
    private String shipToTradeName;
    private Integer transactionType;
    private Double totalValue;
    private Double cgstValue;
    private Double sgstValue;
    private Double igstValue;
    private Double cessValue;
    private Double cessNonAdvolValue;
    private Double totInvValue;
    private String transporterId;
    private String transporterName;
    private String transDocNo;
    private String transMode;
    /**
     * transDistance is a String, so Jackson writes it quoted rather than as a number.
     */
    private String transDistance;
    private String transDocDate;
    private String vehicleNo;
    private String vehicleType;
    /**
     * Each Item is one line of goods with its HSN code, quantity and unit, tax rates and taxable
     * amount.
     */
    private List<Item> itemList;

    @Data
    @NoArgsConstructor
    public static class Item {
        private String productName;
        private String productDesc;
        /**
         * The HSN code is a Long here, so a code that arrives as text, such as 72024100, must be
         * parsed before it is set.
         */
        private Long hsnCode;
        private Double quantity;
        private String qtyUnit;
        private Double cgstRate;
        private Double sgstRate;
        private Double igstRate;
        private Double cessRate;
        private Double taxableAmount;
    }
}
