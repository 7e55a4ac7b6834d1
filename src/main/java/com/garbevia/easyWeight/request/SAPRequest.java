/*
 * Holds 24 text fields as plain strings, with Lombok supplying accessors, a builder, both
 * constructors and toString, and no validation or conversion.
 */
package com.garbevia.easyWeight.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok derives accessor names from the uppercase field names, for example getGROSSWEIGHT() and
 * setGROSSWEIGHT(String).
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class SAPRequest {
 /**
  * Declaration order sets the all-args constructor's parameter order, so reordering or inserting
  * fields shifts positional arguments at call sites.
  */
 private String GROSSWEIGHT;
 private String PASSINGWEIGHT;
 private String TAREWEIGHT;
 private String LRNUMBER;
 private String VEHICLENUMBER;
 private String TRANSPORTERNAME;
 private String TRANSPORTATIONFOR;
 private String DESTINATION;
 private String BILLINGDATE;
 private String DRIVERNAME;
 private String DRIVERMOBILENO;
 private String TIMEOFENTRY;
 private String DRIVERADDRESS;
 private String DRIVERLICENSE;
 private String WHEELNO;
 private String OWNERNAME;
 private String OWNERMOBILENO;
 private String OWNERADDRESS;
 private String VENDORCODE;
 private String TYPE;
 private String BILLTYPE;
 private String ORDERNUMBER;
 private String DOCID;
 private String MODETRAN;
}
