/*
 * Read-only view of one trip, with Lombok getters and setters. It joins the vehicle, owner and
 * driver fields with order and party details, and then a who-and-when pair for each stage:
 * gate-in, tare weighing, gross weighing, loading, gate-out, trip end and cancellation.
 */
package com.garbevia.easyWeight.request;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TripViewOnlyDetailResponse {
	private String licensePlate;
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
	private String status;

    private String salesOrderNumber;
    private String material;

    private String challanno;
    private String ewaybillno;
    private String transporter;
    private String partyName;
    
    private String gateInTime;
    private String gateInBy;
    
    /**
     * Weights here are Strings, unlike the double passingWeight, so the class itself does no
     * number parsing or formatting.
     */
    private String tareweight;
    private String tareWeightTime;
    private String tareWeightBy;
    
    private String grossweight;
    private String grossWeightTime;
    private String grossWeightBy;
    
    private String gateOutBy;
    private String gateOutTime;
    
    private String tripEndby;
    private String tripEndTime;
    
    private String loadingBy;
    private String loadingTime;
    
    private String tripCancelBy;
    private String tripCancelOn;
    private String tripCancelNote;
    
    /**
     * Each image, including both cancel and both trip-end images, is referenced by a String rather
     * than carried as file content.
     */
    private String rcImage;
    private String numberPlateImage;
    private String driverLicenseImage;
    private String driveImage;
    private String cancelImage1;
    private String cancelImage2;
    private String tripEndImage1;
    private String tripEndImage2;
}
