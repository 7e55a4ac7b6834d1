/*
 * Maps an application user of the users table, keyed by a generated id and identified by a unique
 * mobile number. It holds the password, names, creation time, active flag, roles and a transporter
 * number. Only a no-argument constructor exists, so callers fill a user through its setters.
 */
package com.garbevia.easyWeight.entity;

import java.sql.Timestamp;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "users")
@Data
@NoArgsConstructor
public class User {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * With a generated schema this column is unique. The test base finds a freshly registered user
	 * by this column.
	 */
	@Column(name = "MOBILE", unique = true)
	private Long mobile;

	@Column(name = "PASSWORD")
	private String password;

	@Column(name = "FIRST_NAME")
	private String firstName;

	@Column(name = "LAST_NAME")
	private String lastName;

	@Column(name = "CREATED_ON")
	private Timestamp createdOn;

	@Column(name = "IS_ACTIVE")
	private Boolean isActive;

	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "user_role", joinColumns = @JoinColumn(name = "USER_ID"), inverseJoinColumns = @JoinColumn(name = "ROLE_ID"))
	private Set<Role> roles;

	@Column(name = "TRANSPORTER")
	private Long transporter;
}
