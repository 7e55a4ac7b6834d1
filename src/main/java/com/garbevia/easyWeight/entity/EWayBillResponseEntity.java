/*
 * Keeps one raw response text per id in the ewaybill_response table. Because the id is the primary
 * key and is never generated, a trip can have at most one row.
 */
package com.garbevia.easyWeight.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The id is the trip id, set by the caller.
 */
@Entity
@Table(name = "ewaybill_response")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class EWayBillResponseEntity {

	@Id
	@Column(name = "ID")
	private Long id;

	/**
	 * LONGTEXT lets the column hold response bodies longer than a plain VARCHAR allows.
	 */
	@Column(name = "RESPONSE", columnDefinition = "LONGTEXT")
	private String response;
}
