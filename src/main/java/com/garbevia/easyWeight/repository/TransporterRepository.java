/*
 * JPA repository for TransporterEntity, with a derived lookup by transporterName and a native
 * query that lists transporter names.
 */
package com.garbevia.easyWeight.repository;

import com.garbevia.easyWeight.entity.TransporterEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface TransporterRepository extends JpaRepository<TransporterEntity, Long> {
    TransporterEntity findByTransporterName(String transporterName);

    /**
     * The query has no WHERE or LIMIT, so it returns the name of every transporter row, including
     * repeated names.
     */
    @Query(countQuery = "SELECT 1``",nativeQuery = true, value = "SELECT name FROM  transporter")
    List<String> findAllName();
}
