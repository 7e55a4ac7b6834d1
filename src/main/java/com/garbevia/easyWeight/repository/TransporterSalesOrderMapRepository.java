/*
 * JPA repository for the transporter to sales-order mapping rows, keyed by Integer.
 */
package com.garbevia.easyWeight.repository;

import com.garbevia.easyWeight.entity.TransporterSalesOrderMapEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface TransporterSalesOrderMapRepository extends JpaRepository<TransporterSalesOrderMapEntity, Integer> {
    /**
     * Joins the mapping to transporter and returns the name assigned to one sales order id; the
     * single String result needs at most one mapping row for that order, and no row gives null.
     */
    @Query(nativeQuery = true, value = "SELECT name FROM transporter_salesorder_map tsm\n" +
            "INNER JOIN transporter t ON t.id = tsm.TRANSPORTER_ID\n" +
            "where SALESORDER_ID = :soId")
    String findTransporterName(Long soId);
}
