/*
 * JPA entity for the transporter table, holding a transporter's name, GSTIN and address; Lombok
 * generates accessors, equals/hashCode and both constructors.
 */
package com.garbevia.easyWeight.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "transporter")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TransporterEntity {
	
	/**
	 * No generation strategy, so the id must be set before saving.
	 */
	@Id
	private Long id;
	
	@Column(name = "NAME")
	private String transporterName;
	
	@Column(name = "GSTIN")
	private String GSTIN;
	
	@Column(name = "ADDRESS")
	private String address;

}
