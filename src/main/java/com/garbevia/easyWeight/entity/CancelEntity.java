/*
 * Maps one row of the trip_cancel table, tying a note and two image columns to a trip. Lombok
 * supplies the accessors and constructors.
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
@Table(name = "trip_cancel")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CancelEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The trip is held as a plain Long id rather than a mapped relation, so loading this row never
	 * loads the trip.
	 */
	@Column(name = "TRIP_ID")
	private Long tripId;

	@Column(name = "NOTE")
	private String note;

	@Column(name = "CANCEL_1_IMAGE")
	private String cancel1Image;

	@Column(name = "CANCEL_2_IMAGE")
	private String cancel2Image;
}
