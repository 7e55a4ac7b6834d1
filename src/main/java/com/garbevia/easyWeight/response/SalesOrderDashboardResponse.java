package com.garbevia.easyWeight.response;

import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Value;

/**
 * Spring Data projection; each getter must match a column alias in the query, or it returns null.
 * getCreatedOn reads the plain CREATED_ON column that the dashboard query selects.
 */
public interface SalesOrderDashboardResponse {

    Long getId();
    String getSoNo();
    String getCustomerName();
    String getMaterial();
    Double getQuantity();
    @Value("#{target['CREATED_ON']}")
    Timestamp getCreatedOn();
    Double getPassingWeight();
    Double getUsedQuantity();

    // counts
    Integer getTaggedCount();
    Integer getGateInCount();
    Integer getTareWeightCount();
    Integer getGrossWeightCount();
    Integer getGateOutCount();
    Integer getTripEndedCount();
    Integer getCancelledCount();
    Integer getWaybillCount();

    String getStatus();

    String getTransporter();
    String getOriginalQuantity();


}
