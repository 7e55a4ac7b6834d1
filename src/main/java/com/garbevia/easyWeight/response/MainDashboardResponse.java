/*
 * Getter-only interface exposing dashboard aggregates. Counts use Integer and weight totals use
 * Double, both boxed, so any value may be null.
 */
package com.garbevia.easyWeight.response;

public interface MainDashboardResponse {
    Integer getTaggedCount();
    Integer getGateInCount();
    Integer getTareWeightCount();
    Integer getGrossWeightCount();
    Integer getGateOutCount();
    Integer getLoadingCount();
    Integer getTripEndedCount();
    Integer getCancelledCount();
    Integer getWaybillCount();

    // Weight analysis
    Double getTotalPassingWeight();
    Double getTotalSalesOrderWeight();
    Double getTotalFinalWeight();
    Double getTaggedSalesOrderCount();
}
