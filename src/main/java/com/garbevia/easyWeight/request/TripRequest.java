/*
 * Mutable holder, with Lombok-generated getters and setters, for the vehicle, owner, driver, lorry
 * receipt and sales order details of a trip.
 */
package com.garbevia.easyWeight.request;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TripRequest {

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
	/**
	 * A primitive long, so it reads 0 unless set, while salesOrderId, a boxed Long, can stay null.
	 */
	private long userId;
	private Long salesOrderId;

}
