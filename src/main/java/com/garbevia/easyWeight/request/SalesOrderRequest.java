/*
 * Carries one sales-order line as a Lombok @Data bean for Jackson: quotation, customer, shipping,
 * GSTIN and tax fields, with generated accessors, equals, hashCode and toString.
 */
package com.garbevia.easyWeight.request;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import lombok.Data;

@Data
public class SalesOrderRequest {
     private String quotationno;
     /**
      * Quantities, prices and tax amounts are raw strings, so nothing here parses or checks them
      * as numbers.
      */
     private String quotationqty;
     private String no;//SO_number
     private String item;
     private String customerno;
     private String customername;
     private String shippingpoint;
     private String quantity;
     private String material;
     private String hsncode;
     private String price;
     private String destaddress;
     /**
      * Jackson reads and writes this as an eight-digit year-month-day string with no separators;
      * other shapes fail to bind.
      */
     @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyyMMdd")
     private Date createdate;
     private String deliveryqty;
     private String refrenceparty;
     private String shippingto;
     private String togstin;
     private String shippingfrom;
     private String fromgstin;
     private String modeoftransport;
     private String transportername;
     private String type;
     private String billto;
     private String  billType;
     private String  statecode;
     private String taxCgst;
     private String taxSgst;
     private String taxIgst;


}
