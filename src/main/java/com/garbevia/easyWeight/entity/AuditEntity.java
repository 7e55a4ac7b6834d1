/*
 * Maps one row of the audit table as a JPA entity, recording an operation, an identity with its
 * type, who created it and when, and a message. Lombok generates the accessors, equals, hashCode,
 * toString and both constructors.
 */
package com.garbevia.easyWeight.entity;

import java.sql.Timestamp;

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
@Table(name = "audit")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AuditEntity {

	/**
	 * The database fills the id through an identity column on insert, so a new instance has a null
	 * id until it is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "OPERATION")
	private String operation;

	@Column(name = "IDENTITY")
	private String identity;

	@Column(name = "TYPE")
	private String type;

	@Column(name = "CREATED_BY")
	private String createdBy;

	@Column(name = "CREATED_ON")
	private Timestamp createdOn;

	@Column(name = "MESSAGE")
	private String message;
}
