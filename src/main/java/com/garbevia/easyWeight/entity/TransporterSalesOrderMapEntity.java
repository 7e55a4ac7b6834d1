/*
 * JPA entity for TRANSPORTER_SALESORDER_MAP, recording which transporter was assigned to a sales
 * order, by whom and when; both sides are plain Long ids, not entity relationships.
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
@Table(name = "TRANSPORTER_SALESORDER_MAP")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TransporterSalesOrderMapEntity {
	
	/**
	 * Identity strategy: the database assigns the key on insert, so new rows leave it null.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	@Column(name = "TRANSPORTER_ID")
	private Long transporterId;
	
	@Column(name = "SALESORDER_ID")
	private Long salesOrderId;
	
	@Column(name="ASSIGNED_BY")
	private String assignedBy;
	
	@Column(name="ASSIGNED_ON")
	private Timestamp assignedOn;

}
