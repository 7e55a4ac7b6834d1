/*
 * JPA repository for VehicleEntity, finding a vehicle by exact truck number, or null when none
 * matches.
 */
package com.garbevia.easyWeight.repository;

import com.garbevia.easyWeight.entity.VehicleEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface VehicleRepository extends JpaRepository<VehicleEntity, Long> {
    VehicleEntity findByTruckNumber(String truckNumber);
}
