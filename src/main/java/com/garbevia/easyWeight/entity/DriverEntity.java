/*
 * Maps one row of the driver table with a name, mobile number and licence number. The id comes
 * from an identity column.
 */
package com.garbevia.easyWeight.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "driver")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DriverEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	private Long id;

	@Column(name = "NAME")
	private String name;

	/**
	 * Because the mobile number is a Long, leading zeros are lost and only digits can be stored.
	 */
	@Column(name = "MOBILE")
	private Long mobile;

	@Column(name = "LICENCE_NUMBER")
	private String licenceNumber;
}
