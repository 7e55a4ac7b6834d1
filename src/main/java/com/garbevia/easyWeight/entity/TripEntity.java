/*
 * JPA entity mapped to the trip_details table that records one trip as a single row. For each
 * stage (gate-in, tare and gross weighing, loading, gate-out, trip end, cancellation) it stores a
 * timestamp and usually a user string. The row links one-to-one to a sales order, a driver and a
 * vehicle. Lombok generates the accessors and constructors.
 */
package com.garbevia.easyWeight.entity;

import java.sql.Timestamp;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Table(name = "trip_details")
public class TripEntity {

	/**
	 * The database's identity column assigns the id on insert, so it stays null until the entity
	 * is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "GATE_IN_TIME")
	private Timestamp gateInOn;

	@Column(name = "GATE_IN_BY")
	private String gateInBy;

	/**
	 * Boxed Double, so the weight stays null until recorded rather than defaulting to zero.
	 */
	@Column(name = "TARE_WEIGHT")
	private Double tareWeight;

	@Column(name = "TARE_WEIGHT_ON")
	private Timestamp tareWeightOn;

	@Column(name = "TARE_WEIGHT_BY")
	private String tareWeightBy;

	@Column(name = "GROSS_WEIGHT")
	private Double grossWeight;

	@Column(name = "GROSS_WEIGHT_ON")
	private Timestamp grossWeightON;

	@Column(name = "GROSS_WEIGHT_BY")
	private String grossWeightBy;

	@Column(name = "GATE_OUT_TIME")
	private Timestamp gateOutOn;

	@Column(name = "GATE_OUT_BY")
	private String gateOutBy;

	@Column(name = "TRIP_END_TIME")
	private Timestamp tripEndOn;

	@Column(name = "TRIP_END_BY")
	private String tripEndBy;

	@Column(name = "E_WAYBILL_ON")
	private Timestamp eWayBillOn;

	@Column(name = "CANCELLED_ON")
	private Timestamp cancelledOn;

	@Column(name = "CANCELLED_BY")
	private String cancelledBy;

	@Column(name = "LOADED_ON")
	private Timestamp loadedOn;

	@Column(name = "LOADED_BY")
	private String loadedBy;

	@Column(name = "CREATED_ON")
	private Timestamp createdOn;

	@Column(name = "CREATED_BY")
	private String createdBy;

	/**
	 * Primitive int, so the no-arg constructor leaves status at 0.
	 */
	@Column(name = "STATUS")
	private int status;

	@Column(name = "LR_NUMBER")
	private String lrNumber;

	@Column(name = "TRANSPORTER")
	private String transporter;

	@Column(name = "DRIVER_IMAGE")
	private String driverImage;

	@Column(name = "DRIVER_LICENSE_IMAGE")
	private String driverLicenseImage;

	@Column(name = "VEHICLE_LICENSE_IMAGE")
	private String vehicleLicenseImage;

	@Column(name = "VEHICLE_RC_IMAGE")
	private String vehicleRCImage;

	@Column(name = "TRIP_END_1_IMAGE")
	private String endTrip1Image;

	@Column(name = "TRIP_END_2_IMAGE")
	private String endTrip2Image;

	/**
	 * No cascade here, so saving a trip does not save its sales order.
	 */
	@OneToOne
	@JoinColumn(name = "SALES_ORDER_ID")
	private SalesOrderEntity salesOrderEntity;

	/**
	 * With CascadeType.ALL, persisting, merging or removing the trip applies the same operation to
	 * its driver.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "DRIVER_ID", referencedColumnName = "ID")
	private DriverEntity driverEntity;

	/**
	 * nullable = false makes VEHICLE_ID a NOT NULL column when the schema is generated.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "VEHICLE_ID", referencedColumnName = "ID", nullable = false)
	private VehicleEntity vehicleEntity;
}
