package com.garbevia.easyWeight.response;

import java.sql.Timestamp;

/**
 * Spring Data projection; each getter must match a column alias in the query, or it returns null.
 */
public interface SalesOrderDashboardResponse {

    Long getId();
    String getSoNo();
    String getCustomerName();
    String getMaterial();
    Double getQuantity();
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
