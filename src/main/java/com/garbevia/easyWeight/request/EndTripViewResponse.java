/*
 * Mutable flat view of a trip's vehicle, driver, order and owner details, filled through setters
 * after the no-args constructor, as it has no other constructor or builder.
 */
package com.garbevia.easyWeight.request;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class EndTripViewResponse {
	
	private String licensePlate;
	/**
	 * Primitive wheels, passingWeight and statusCode default to zero when unset, while the Long
	 * phone fields default to null.
	 */
	private int wheels;
	private String type;
	private double passingWeight;
	private String licenceNumber;
	private String driverName;
	private Long driverPhone;
	private String lrNumber;
	private int statusCode;
	private String status;
	private String salesOrderNumber;
	private String material;
	private String ownerName;
	private Long ownerMobile;
	private String ownerAddress;

}
