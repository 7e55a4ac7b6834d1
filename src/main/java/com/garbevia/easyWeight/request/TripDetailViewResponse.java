/*
 * Gathers a trip's vehicle, owner, driver, order, image and weighbridge checkpoint fields into one
 * bean with Lombok accessors and a no-argument constructor.
 */
package com.garbevia.easyWeight.request;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class TripDetailViewResponse {
    private String licensePlate;
    /**
     * Primitive fields such as this, wheels and statusCode default to zero when unset, while the
     * Long ids and phones stay null.
     */
    private double passingWeight;
    private int wheels;
    private String type;
    private String ownerName;
    private Long ownerMobile;
    private String ownerAddress;
    private String driverLicense;
    private String driverName;
    private Long driverPhone;
    private String lrNumber;
    private int statusCode;
    private String salesOrderNumber;
    private String partyName;
    private String material;
    private Long tripId;
    private String rcImage;
    private String numberPlateImage;
    private String driverLicenseImage;
    private String driveImage;
    private String gateInTime;
    private String gateInBy;
    /**
     * Weights, times and user names for each checkpoint are plain strings, so their format is set
     * by whoever fills them.
     */
    private String tareweight;
    private String tareWeightTime;
    private String tareWeightBy;
    private String grossweight;
    private String grossWeightTime;
    private String grossWeightBy;
    private String gateOutBy;
    private String gateOutTime;
}
