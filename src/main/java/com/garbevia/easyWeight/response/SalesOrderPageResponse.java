package com.garbevia.easyWeight.response;

import java.sql.Timestamp;

/**
 * Projection interface; getPendingQuantity is a String while getQuantity is a Double.
 */
public interface SalesOrderPageResponse {
    String getSoNo();

    String getCustomerName();

    String getMaterial();

    Double getQuantity();

    Timestamp getCreatedOn();

    String getStatus();

    String getTransporterName();

    String getPendingQuantity();
}
