/*
 * Maps one name and value pair of the config table, with a generated id and both values held as
 * strings.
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
@Table(name = "config")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConfigEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * When JPA generates the schema it adds a unique constraint here, so a second row with the
	 * same name fails on insert.
	 */
	@Column(name = "NAME", unique = true)
	private String name;

	@Column(name = "VALUE")
	private String value;
}
