/*
 * JPA repository for DriverEntity, finding one driver by exact licence number, or null when none
 * matches.
 */
package com.garbevia.easyWeight.repository;

import com.garbevia.easyWeight.entity.DriverEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DriverRepository extends JpaRepository<DriverEntity,Long> {
    DriverEntity findByLicenceNumber(String licenceNumber);
}
