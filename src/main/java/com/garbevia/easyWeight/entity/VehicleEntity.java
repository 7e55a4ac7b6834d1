/*
 * JPA entity for the vehicle table, holding a truck's number, passing weight, wheel count, type
 * and owner details; Lombok adds a builder besides both constructors.
 */
package com.garbevia.easyWeight.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "vehicle")
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class VehicleEntity {

	/**
	 * Database-assigned on insert, so builders for new vehicles leave it unset.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "TRUCK_NO")
	private String truckNumber;

	@Column(name = "PASSING_WEIGHT")
	private Double passingWeight;

	@Column(name = "WHEEL_COUNT")
	private Integer wheelCount;

	@Column(name = "TYPE")
	private String truckType;

	@Column(name = "OWNER_NAME")
	private String ownerName;

	/**
	 * Stored as a number, so a leading zero or + prefix in a mobile number is not kept.
	 */
	@Column(name = "OWNER_MOBILE")
	private Long ownerMobile;

	@Column(name = "OWNER_ADDRESS")
	private String ownerAddress;

}
