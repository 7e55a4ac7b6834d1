/*
 * Weighbridge screen view of a trip, with Lombok getters and setters, covering the vehicle,
 * driver, order, owner, gate-in and tare-weighing fields.
 */
package com.garbevia.easyWeight.request;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WeighBridgeViewResponse {

	private String licensePlate;
	private int wheels;
	private String type;
	private double passingWeight;
	private String driverName;
	private Long driverPhone;
	private String licenceNumber;
	
	private String lrNumber;
	/**
	 * Holds a numeric status beside the status text, so a caller can branch on the number without
	 * parsing the label.
	 */
	private int statusCode;
	private String status;

	private String salesOrderNumber;
	private String material;
	
	private String ownerName;
	private Long ownerMobile;
	private String ownerAddress;
	
	
	private String gateInTime;
	private String gateInBy;

	/**
	 * Tare weight is a String, like its time and operator fields.
	 */
	private String tareweight;
	private String tareWeightTime;
	private String tareWeightBy;
}
