/*
 * Maps one row of the blacklist table: an identity string with its type, a note, and when and by
 * whom it was added. Lombok supplies the accessors and both constructors.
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
@Table(name = "blacklist")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class BlackListEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "IDENTITY")
	private String identity;

	@Column(name = "TYPE")
	private String type;

	@Column(name = "NOTE")
	private String note;

	/**
	 * The all-argument constructor takes fields in declaration order, so here createdOn comes
	 * before createdBy, the reverse of AuditEntity.
	 */
	@Column(name = "CREATED_ON")
	private Timestamp createdOn;

	@Column(name = "CREATED_BY")
	private String createdBy;
}
