package com.garbevia.easyWeight.response;

import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Value;

/**
 * Projection interface; getPendingQuantity is a String while getQuantity is a Double. The order,
 * customer and date fall back to the plain column names that findSalesOrderBySoNo selects.
 */
public interface SalesOrderPageResponse {
    @Value("#{target['soNo'] ?: target['SO_NO']}")
    String getSoNo();

    @Value("#{target['customerName'] ?: target['CUSTOMER_NAME']}")
    String getCustomerName();

    String getMaterial();

    Double getQuantity();

    @Value("#{target['createdOn'] ?: target['CREATED_ON']}")
    Timestamp getCreatedOn();

    String getStatus();

    String getTransporterName();

    String getPendingQuantity();
}
