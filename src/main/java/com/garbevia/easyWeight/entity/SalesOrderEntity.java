/*
 * JPA entity mapped to the sales_order table, one row per instance, with each field bound to the
 * column named in its annotation. Lombok generates the accessors, equals, hashCode, toString, a
 * no-argument constructor and an all-arguments constructor whose parameters follow the field
 * declaration order.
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
@Table(name = "sales_order")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SalesOrderEntity {
	
	/**
	 * Left null on new objects; the database identity column supplies the value at insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "SO_NO")
	private String soNo;

	@Column(name = "QUOTATION_NUMBER")
	private String quotationNumber;

	/**
	 * Wrapper types such as Double let unset numeric columns load as null rather than zero.
	 */
	@Column(name = "QUOTATION_QUANTITY")
	private Double quotationQuantity;

	@Column(name = "ITEM")
	private String item;

	@Column(name = "CUSTOMER_NUMBER")
	private String customerNumber;

	@Column(name = "CUSTOMER_NAME")
	private String customerName;
	
	@Column(name = "SHIPPING_POINT")
	private String shippingPoint;

	@Column(name = "MATERIAL")
	private String material;
	
	@Column(name = "HSN_CODE")
	private String hsnCode;

	@Column(name = "PRICE")
	private Double price;

	@Column(name = "DESTINATION_ADDRESS")
	private String destinationAddress;

	@Column(name = "QUANTITY")
	private Double quantity;
	
	@Column(name = "ORIGINAL_QUANTITY")
	private Double originalQuantity;
	
	@Column(name = "CREATED_ON")
	private Timestamp createdOn;
	
	/**
	 * Held as text, unlike the Double quantity fields, so numeric use needs parsing.
	 */
	@Column(name = "DELIVERY_QUANTITY")
	private String deliveryQuantity;
	
	@Column(name = "REFERENCE_PARTY")
	private String referenceParty;
	
	@Column(name = "SHIPPING_TO")
	private String shippingTo;
	
	@Column(name = "TO_GSTIN")
	private String toGSTIN;
	
	@Column(name = "SHIPPING_FROM")
	private String shippingFrom;
	
	@Column(name = "FROM_GSTIN")
	private String fromGSTIN;

	@Column(name = "MODE_OF_TRANSPORT")
	private String modeOfTransport;
	
	@Column(name = "TRANSPORTER_NAME")
	private String transporterName;
	
	@Column(name = "TYPE")
	private String type;
	
	@Column(name = "BILL_TO")
	private String billTo;

	@Column(name = "BILL_TYPE")
	private String billType;
	
	@Column(name = "STATE_CODE")
	private String stateCode;
	
	@Column(name = "TAX_SGST")
	private Double taxSGST;

	@Column(name = "TAX_CGST")
	private Double taxCGST;
	
	@Column(name = "TAX_IGST")
	private Double taxIGST;

	@Column(name = "STATUS")
	private String status;

	/**
	 * A Long wrapper can hold null, matching the nullable column.
	 */
	@Column(name = "CLOSED_BY", nullable = true)
	private Long closedBy;
}
