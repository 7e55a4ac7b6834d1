/*
 * Read-only view of a trip's vehicle, driver, weights, order and status; the id and both times are
 * Strings.
 */
package com.garbevia.easyWeight.response;

public interface TripDetailResponse {
    String getVehicleNumber();

    String getDriverName();

    Long getDriverMobile();

    Double getTareWeight();

    Double getGrossWeight();

    String getSalesOrderNumber();

    String getStatus();

    String getId();

    String getGateInTime();
    String getTripEndTime();

}
