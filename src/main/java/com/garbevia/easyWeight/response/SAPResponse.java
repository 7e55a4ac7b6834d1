/*
 * Holds one SAP record as public String fields, weights and dates included, so any numeric or date
 * parsing happens outside this class. Lombok adds getters, setters, an empty constructor and an
 * all-fields constructor.
 */
package com.garbevia.easyWeight.response;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class SAPResponse {

    /**
     * The all-fields constructor takes its parameters in field declaration order, so reordering
     * these fields changes that constructor.
     */
    public String TAREWEIGHT;
    public String DELIVERYNO;
    public String INVOICENO;
    public String NETWEIGHT;
    public String GROSSWEIGHT;
    public String CHALLANNO;
    public String CHALLANDATE;

    public String TRANSANCTION_NO;
    public String BUYER_ADDRESS;
    public String BUYER_PINCODE;
    public String BUYER_STATE;
    public String BUYER_STATE_CODE;
    public String HSN_CODE;
    public String SHIPPING_GSTIN;
    public String CONSIGNEE_NAME;
    public String CONSIGNEE_ADDR;
    public String SHIPPING_PINCODE;
    public String SHIPPING_STATE;
    public String SHIP_STATE_CODE;

    public String STATUS;
    public String DEL_STATUS;
    public String BILL_STATUS;

}
