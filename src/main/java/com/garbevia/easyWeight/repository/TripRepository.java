/*
 * Reads trip data for a weighing workflow, in which each trip_details row links a sales order,
 * driver and vehicle and carries tare and gross weights and a numeric STATUS. The codes 0, 100,
 * 200, 300, 400, 401–799, 800 and 900 are turned into labels by the CASE blocks and counted by the
 * dashboard aggregates, so both places must change together when a stage is added or moved.
 * Per-order lookups take a sales order id, truck lookups use derived queries on the vehicle's
 * truck number, and dashboard queries come in a global form and a transporter form that joins
 * transporter_salesorder_map and applies a five-day creation window to its lists. The native SQL
 * uses MySQL functions (IFNULL, DATE_FORMAT, CURDATE, LIMIT), and its column aliases tie each
 * value to a property of the response types. No state is held, and each method runs one
 * independent query.
 */
package com.garbevia.easyWeight.repository;

import com.garbevia.easyWeight.entity.TripEntity;
import com.garbevia.easyWeight.response.MainDashboardResponse;
import com.garbevia.easyWeight.response.SalesOrderQuantityInfo;
import com.garbevia.easyWeight.response.TripDetailResponse;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Spring Data generates the implementation at runtime, so the inherited CRUD methods work on
 * TripEntity by its Long id. The native queries bypass the entity mapping and name physical tables
 * and columns directly, so renaming a column means editing the SQL strings as well as the entity.
 */
public interface TripRepository extends JpaRepository<TripEntity, Long> {

    @Query(nativeQuery = true, value = "SELECT \n"
            + "IFNULL(td.TARE_WEIGHT,0) as tareWeight,\n"
            + "IFNULL(td.GROSS_WEIGHT,0) as grossWeight,\n"
            + "v.TRUCK_NO as vehicleNumber,\n"
            + "d.MOBILE as driverMobile,\n"
            + "d.NAME as driverName,\n"
            + "so.SO_NO as salesOrderNumber\n"
            + "FROM trip_details td\n"
            + "INNER JOIN sales_order so on so.id = td.SALES_ORDER_ID\n"
            + "INNER JOIN driver d on d.ID = td.DRIVER_ID\n"
            + "INNER JOIN vehicle v on v.ID = td.VEHICLE_ID\n"
            + "WHERE td.SALES_ORDER_ID = :soId and td.STATUS = :status")
    List<TripDetailResponse> getTripDetails(Long soId, int status);

    /**
     * Returns one row of totals over trips of ACTIVE sales orders. The outer FROM aggregates every
     * such trip, status 0 included, into the distinct order count and the sum of gross minus tare.
     * Each other column is an uncorrelated subquery with its own status filter. Counts can
     * overlap: with trips at 100, 500, 650 and 800, taggedCount is 1, grossWeightCount 2 (500,
     * 650), waybillCount 2 (650, 800) and gateOutCount 1. totalPassingWeight sums vehicle
     * PASSING_WEIGHT over non-cancelled trips, and totalSalesOrderWeight sums QUANTITY for active
     * orders with non-cancelled trips.
     */
    @Query(nativeQuery = true, value = "SELECT \n"
            + "    COUNT(DISTINCT td.SALES_ORDER_ID) AS taggedSalesOrderCount,\n"
            + "    IFNULL(SUM(td.GROSS_WEIGHT - td.TARE_WEIGHT), 0) AS totalFinalWeight,\n"
            + "    (SELECT \n"
            + "            IFNULL(SUM(v.PASSING_WEIGHT), 0) AS totalPassingWeight\n"
            + "        FROM\n"
            + "            trip_details td\n"
            + "                INNER JOIN\n"
            + "            sales_order so ON SO.ID = td.SALES_ORDER_ID\n"
            + "                AND so.STATUS = 'ACTIVE'\n"
            + "                LEFT JOIN\n"
            + "            vehicle v ON v.id = td.VEHICLE_ID\n"
            + "        WHERE\n"
            + "            td.STATUS != 0) totalPassingWeight,\n"
            + "    (SELECT \n"
            + "            SUM(totalSalesOrderWeight)\n"
            + "        FROM\n"
            + "            (SELECT DISTINCT\n"
            + "                so.id, IFNULL(SUM(so.QUANTITY), 0) AS totalSalesOrderWeight\n"
            + "            FROM\n"
            + "                sales_order so\n"
            + "            LEFT JOIN trip_details td ON so.id = td.SALES_ORDER_ID\n"
            + "            WHERE\n"
            + "                td.STATUS != 0 AND so.STATUS = 'ACTIVE'\n"
            + "            GROUP BY td.Id) a) AS totalSalesOrderWeight,\n"
            + "    (SELECT \n"
            + "            IFNULL(COUNT(1), 0) AS tripEndedCount\n"
            + "        FROM\n"
            + "            trip_details td\n"
            + "                INNER JOIN\n"
            + "            sales_order so ON SO.ID = td.SALES_ORDER_ID\n"
            + "                AND so.STATUS = 'ACTIVE'\n"
            + "        WHERE\n"
            + "            td.STATUS = 900) tripEndedCount,\n"
            + "    (SELECT \n"
            + "            IFNULL(COUNT(1), 0) AS taggedCount\n"
            + "        FROM\n"
            + "            trip_details td\n"
            + "                INNER JOIN\n"
            + "            sales_order so ON SO.ID = td.SALES_ORDER_ID\n"
            + "                AND so.STATUS = 'ACTIVE'\n"
            + "        WHERE\n"
            + "            td.STATUS = 100) taggedCount,\n"
            + "    (SELECT \n"
            + "            IFNULL(COUNT(1), 0) AS gateInCount\n"
            + "        FROM\n"
            + "            trip_details td\n"
            + "                INNER JOIN\n"
            + "            sales_order so ON SO.ID = td.SALES_ORDER_ID\n"
            + "                AND so.STATUS = 'ACTIVE'\n"
            + "        WHERE\n"
            + "            td.STATUS = 200) gateInCount,\n"
            + "    (SELECT \n"
            + "            IFNULL(COUNT(1), 0) AS tareWeightCount\n"
            + "        FROM\n"
            + "            trip_details td\n"
            + "                INNER JOIN\n"
            + "            sales_order so ON SO.ID = td.SALES_ORDER_ID\n"
            + "                AND so.STATUS = 'ACTIVE'\n"
            + "        WHERE\n"
            + "            td.STATUS = 300) tareWeightCount,\n"
            + "    (SELECT \n"
            + "            IFNULL(COUNT(1), 0) AS loadingCount\n"
            + "        FROM\n"
            + "            trip_details td\n"
            + "                INNER JOIN\n"
            + "            sales_order so ON SO.ID = td.SALES_ORDER_ID\n"
            + "                AND so.STATUS = 'ACTIVE'\n"
            + "        WHERE\n"
            + "            td.STATUS = 400) loadingCount,\n"
            + "    (SELECT \n"
            + "            IFNULL(COUNT(1), 0) AS grossWeightCount\n"
            + "        FROM\n"
            + "            trip_details td\n"
            + "                INNER JOIN\n"
            + "            sales_order so ON SO.ID = td.SALES_ORDER_ID\n"
            + "                AND so.STATUS = 'ACTIVE'\n"
            + "        WHERE\n"
            + "            td.STATUS > 400 AND td.STATUS < 800) grossWeightCount,\n"
            + "    (SELECT \n"
            + "            IFNULL(COUNT(1), 0) AS gateOutCount\n"
            + "        FROM\n"
            + "            trip_details td\n"
            + "                INNER JOIN\n"
            + "            sales_order so ON SO.ID = td.SALES_ORDER_ID\n"
            + "                AND so.STATUS = 'ACTIVE'\n"
            + "        WHERE\n"
            + "            td.STATUS = 800) gateOutCount,\n"
            + "    (SELECT \n"
            + "            IFNULL(COUNT(1), 0) AS waybillCount\n"
            + "        FROM\n"
            + "            trip_details td\n"
            + "                INNER JOIN\n"
            + "            sales_order so ON SO.ID = td.SALES_ORDER_ID\n"
            + "                AND so.STATUS = 'ACTIVE'\n"
            + "        WHERE\n"
            + "            td.STATUS > 600) waybillCount,\n"
            + "    (SELECT \n"
            + "            IFNULL(COUNT(1), 0) AS cancelledCount\n"
            + "        FROM\n"
            + "            trip_details td\n"
            + "                INNER JOIN\n"
            + "            sales_order so ON SO.ID = td.SALES_ORDER_ID\n"
            + "                AND so.STATUS = 'ACTIVE'\n"
            + "        WHERE\n"
            + "            td.STATUS = 0) cancelledCount\n"
            + "FROM\n"
            + "    trip_details td\n"
            + "        INNER JOIN\n"
            + "    sales_order so ON td.SALES_ORDER_ID = so.ID\n"
            + "        AND so.STATUS = 'ACTIVE'")
    MainDashboardResponse getDashboardDetails();

    /**
     * Lists trips of ACTIVE orders at one exact STATUS that were created after CURDATE() -1,
     * adding a status label, the trip id and formatted gate-in and trip-end times. The CASE maps
     * 100 to Tagged, 200 to Gate In, 300 to Tare Weight Completed, 400 to Loaded, 401 to 799 to
     * Gross Weight Completed, 800 to Exited, 900 to Reached Destination and 0 to Closed. Any other
     * value falls through as the raw number. Times are day/month/year with a 12-hour clock and
     * AM/PM, and are an empty string when the column is null, so callers never get null for them.
     */
    @Query(nativeQuery = true, value = "SELECT \n"
            + "IFNULL(td.TARE_WEIGHT,0) as tareWeight,\n"
            + "IFNULL(td.GROSS_WEIGHT,0) as grossWeight,\n"
            + "v.TRUCK_NO as vehicleNumber,\n"
            + "d.MOBILE as driverMobile,\n"
            + "d.NAME as driverName,\n"
            + "so.SO_NO as salesOrderNumber,\n"
            + " CASE "
            + " WHEN td.STATUS = 100 THEN "
            + " 'Tagged' "
            + " WHEN td.STATUS = 200 THEN "
            + " 'Gate In' "
            + " WHEN td.STATUS = 300 THEN "
            + " 'Tare Weight Completed' "
            + " WHEN td.STATUS = 400 THEN "
            + " 'Loaded' "
            + " WHEN td.STATUS > 400 AND td.STATUS < 800 THEN "
            + " 'Gross Weight Completed' "
            + " WHEN td.STATUS = 800 THEN "
            + " 'Exited' "
            + " WHEN td.STATUS = 900 THEN "
            + " 'Reached Destination' "
            + " WHEN td.STATUS = 0 THEN "
            + " 'Closed' "
            + " ELSE td.STATUS "
            + " END AS status , td.ID as id ,IFNULL(DATE_FORMAT(GATE_IN_TIME, '%d/%m/%Y %h:%i %p'),'') as gateInTime ,IFNULL(DATE_FORMAT(TRIP_END_TIME, '%d/%m/%Y %h:%i %p'),'') as tripEndTime FROM trip_details td\n"
            + "INNER JOIN sales_order so on so.id = td.SALES_ORDER_ID AND SO.STATUS = 'ACTIVE' \n"
            + "INNER JOIN driver d on d.ID = td.DRIVER_ID\n"
            + "INNER JOIN vehicle v on v.ID = td.VEHICLE_ID\n"
            + "WHERE td.STATUS = :status and td.CREATED_ON > CURDATE() -1")
    List<TripDetailResponse> getDashboardTripDetails(int status);

    /**
     * Uses the same columns, labels and CURDATE() -1 creation filter as getDashboardTripDetails.
     * Instead of one status, it takes every trip with STATUS above 500. Under the labels above,
     * its rows show Gross Weight Completed (501–799), Exited, Reached Destination, or a raw code
     * above 500. A trip at exactly 500 is not returned, although the CASE would label it Gross
     * Weight Completed. No parameter is taken, so the result covers all ACTIVE orders.
     */
    @Query(nativeQuery = true, value = "SELECT \n"
            + "IFNULL(td.TARE_WEIGHT,0) as tareWeight,\n"
            + "IFNULL(td.GROSS_WEIGHT,0) as grossWeight,\n"
            + "v.TRUCK_NO as vehicleNumber,\n"
            + "d.MOBILE as driverMobile,\n"
            + "d.NAME as driverName,\n"
            + "so.SO_NO as salesOrderNumber,\n"
            + " CASE "
            + " WHEN td.STATUS = 100 THEN "
            + " 'Tagged' "
            + " WHEN td.STATUS = 200 THEN "
            + " 'Gate In' "
            + " WHEN td.STATUS = 300 THEN "
            + " 'Tare Weight Completed' "
            + " WHEN td.STATUS = 400 THEN "
            + " 'Loaded' "
            + " WHEN td.STATUS > 400 AND td.STATUS < 800 THEN "
            + " 'Gross Weight Completed' "
            + " WHEN td.STATUS = 800 THEN "
            + " 'Exited' "
            + " WHEN td.STATUS = 900 THEN "
            + " 'Reached Destination' "
            + " WHEN td.STATUS = 0 THEN "
            + " 'Closed' "
            + " ELSE td.STATUS "
            + " END AS status,  td.ID as id ,IFNULL(DATE_FORMAT(GATE_IN_TIME, '%d/%m/%Y %h:%i %p'),'') as gateInTime ,IFNULL(DATE_FORMAT(TRIP_END_TIME, '%d/%m/%Y %h:%i %p'),'') as tripEndTime FROM trip_details td\n"
            + "INNER JOIN sales_order so on so.id = td.SALES_ORDER_ID AND SO.STATUS = 'ACTIVE' \n"
            + "INNER JOIN driver d on d.ID = td.DRIVER_ID\n"
            + "INNER JOIN vehicle v on v.ID = td.VEHICLE_ID\n"
            + "WHERE td.STATUS > 500 and td.CREATED_ON > CURDATE() -1")
    List<TripDetailResponse> getDashboardTripDetailsForEWayBill();

    /**
     * Suggests up to 10 distinct truck numbers matching a LIKE pattern, searching only vehicles
     * that appear on at least one trip. The argument is the whole pattern, so the caller adds the
     * wildcards: "AB%" matches numbers starting with AB, while "AB" alone matches only that exact
     * number. There is no ORDER BY, so when more than 10 match, the database decides which 10 come
     * back.
     */
    @Query(nativeQuery = true, value = "SELECT DISTINCT v.TRUCK_NO FROM trip_details td INNER JOIN vehicle v on v.ID = td.VEHICLE_ID WHERE v.TRUCK_NO LIKE :truckNumber LIMIT 10")
    List<String> findVehicleNoLike(String truckNumber);

    /**
     * Spring Data walks the vehicleEntity association to its truckNumber property and matches
     * STATUS exactly, returning every trip of that truck at that stage. The result is an empty
     * list, not null, when nothing matches.
     */
    List<TripEntity> findByVehicleEntity_TruckNumberAndStatus(String truckNumber, int status);
    
    /**
     * Returns the truck's trips whose status is not one of the listed codes. For example, passing
     * [0, 900] leaves the trips labelled above as anything other than Closed or Reached
     * Destination.
     */
    List<TripEntity> findByVehicleEntity_TruckNumberAndStatusNotIn(String truckNumber, List<Integer> status);

    /**
     * The opposite of the NotIn query: keeps only the truck's trips whose status is in the list.
     * For example, [200, 300] returns trips that have gated in or have a tare weight recorded.
     */
    List<TripEntity> findByVehicleEntity_TruckNumberAndStatusIn(String truckNumber, List<Integer> status);

    /**
     * Totals the weight consumed by one sales order id as the sum of GROSS_WEIGHT minus
     * TARE_WEIGHT over all its trips. There is no status filter, so trips at 0 count too. A trip
     * with either weight null gives a null difference, which SUM skips, and IFNULL turns the
     * no-row case into 0. Example: trips weighing 30 gross / 12 tare and 25 / 10 give 18 + 15 =
     * 33.
     */
    @Query(nativeQuery = true, value = "select IFNULL(SUM(GROSS_WEIGHT - TARE_WEIGHT),0) from trip_details where SALES_ORDER_ID = :soId")
    Double getConsumedQuantityBySoNo(Long soId);

    /**
     * Transporter form of getDashboardDetails: every part, the outer totals included, is limited
     * to ACTIVE orders linked to this transporter through transporter_salesorder_map. taggedCount
     * also requires CREATED_ON, and gateInCount GATE_IN_TIME, to be later than midnight five days
     * before today. totalSalesOrderWeight here is read from the mapped active orders grouped by
     * order id, without joining trips, so an order with no trips still adds its QUANTITY.
     * :transporterId is bound in every subquery, so the Java parameter name must match it.
     */
    @Query(nativeQuery = true, value = "SELECT \n"
            + "                        COUNT(DISTINCT td.SALES_ORDER_ID) AS taggedSalesOrderCount, \n"
            + "                        IFNULL(SUM(td.GROSS_WEIGHT - td.TARE_WEIGHT), 0) AS totalFinalWeight, \n"
            + "                        (SELECT  \n"
            + "                                IFNULL(SUM(v.PASSING_WEIGHT), 0) AS totalPassingWeight \n"
            + "                            FROM \n"
            + "                                trip_details td \n"
            + "                                    INNER JOIN \n"
            + "                                sales_order so ON td.SALES_ORDER_ID = so.ID \n"
            + "                                    AND so.STATUS = 'ACTIVE' \n"
            + "                                    INNER JOIN \n"
            + "                                transporter_salesorder_map tsm ON tsm.SALESORDER_ID = so.ID \n"
            + "                                    AND tsm.TRANSPORTER_ID = :transporterId \n"
            + "                                    LEFT JOIN \n"
            + "                                vehicle v ON v.id = td.VEHICLE_ID \n"
            + "                            WHERE \n"
            + "                                td.STATUS != 0) totalPassingWeight, \n"
            + "                        (SELECT  \n"
            + "                                SUM(totalSalesOrderWeight) \n"
            + "                            FROM \n"
            + "                                (SELECT DISTINCT \n"
            + "                                    so.id, IFNULL(SUM(so.QUANTITY), 0) AS totalSalesOrderWeight \n"
            + "                                FROM \n"
            + "                                    sales_order so \n"
            + "                                INNER JOIN transporter_salesorder_map tsm ON tsm.SALESORDER_ID = so.ID \n"
            + "                                    AND tsm.TRANSPORTER_ID = :transporterId  \n"
            + "                                WHERE \n"
            + "                                    so.STATUS = 'ACTIVE' \n"
            + "                                GROUP BY SO.ID) a) AS totalSalesOrderWeight, \n"
            + "                        (SELECT  \n"
            + "                                IFNULL(COUNT(1), 0) AS tripEndedCount \n"
            + "                            FROM \n"
            + "                                trip_details td \n"
            + "                                    INNER JOIN \n"
            + "                                sales_order so ON so.ID = td.SALES_ORDER_ID \n"
            + "                                    AND so.STATUS = 'ACTIVE' \n"
            + "                                    INNER JOIN \n"
            + "                                transporter_salesorder_map map ON map.SALESORDER_ID = so.ID \n"
            + "                                    AND map.TRANSPORTER_ID = :transporterId  \n"
            + "                            WHERE \n"
            + "                                td.STATUS = 900) tripEndedCount, \n"
            + "                        (SELECT  \n"
            + "                                IFNULL(COUNT(1), 0) AS taggedCount \n"
            + "                            FROM \n"
            + "                                trip_details td \n"
            + "                                    INNER JOIN \n"
            + "                                sales_order so ON so.ID = td.SALES_ORDER_ID \n"
            + "                                    AND so.STATUS = 'ACTIVE' \n"
            + "                                    INNER JOIN \n"
            + "                                transporter_salesorder_map map ON map.SALESORDER_ID = so.ID \n"
            + "                                    AND map.TRANSPORTER_ID = :transporterId  \n"
            + "                            WHERE \n"
            + "                                td.STATUS = 100 \n"
            + "                                    AND td.CREATED_ON > DATE_ADD(DATE(NOW()), INTERVAL - 5 DAY)) taggedCount, \n"
            + "                        (SELECT  \n"
            + "                                IFNULL(COUNT(1), 0) AS gateInCount \n"
            + "                            FROM \n"
            + "                                trip_details td \n"
            + "                                    INNER JOIN \n"
            + "                                sales_order so ON so.ID = td.SALES_ORDER_ID \n"
            + "                                    AND so.STATUS = 'ACTIVE' \n"
            + "                                    INNER JOIN \n"
            + "                                transporter_salesorder_map map ON map.SALESORDER_ID = so.ID \n"
            + "                                    AND map.TRANSPORTER_ID = :transporterId  \n"
            + "                            WHERE \n"
            + "                                td.STATUS = 200 \n"
            + "                                    AND td.GATE_IN_TIME > DATE_ADD(DATE(NOW()), INTERVAL - 5 DAY)) gateInCount, \n"
            + "                        (SELECT  \n"
            + "                                IFNULL(COUNT(1), 0) AS tareWeightCount \n"
            + "                            FROM \n"
            + "                                trip_details td \n"
            + "                                    INNER JOIN \n"
            + "                                sales_order so ON so.ID = td.SALES_ORDER_ID \n"
            + "                                    AND so.STATUS = 'ACTIVE' \n"
            + "                                    INNER JOIN \n"
            + "                                transporter_salesorder_map map ON map.SALESORDER_ID = so.ID \n"
            + "                                    AND map.TRANSPORTER_ID = :transporterId  \n"
            + "                            WHERE \n"
            + "                                td.STATUS = 300) tareWeightCount, \n"
            + "                        (SELECT  \n"
            + "                                IFNULL(COUNT(1), 0) AS loadingCount \n"
            + "                            FROM \n"
            + "                                trip_details td \n"
            + "                                    INNER JOIN \n"
            + "                                sales_order so ON so.ID = td.SALES_ORDER_ID \n"
            + "                                    AND so.STATUS = 'ACTIVE' \n"
            + "                                    INNER JOIN \n"
            + "                                transporter_salesorder_map map ON map.SALESORDER_ID = so.ID \n"
            + "                                    AND map.TRANSPORTER_ID = :transporterId  \n"
            + "                            WHERE \n"
            + "                                td.STATUS = 400) loadingCount, \n"
            + "                        (SELECT  \n"
            + "                                IFNULL(COUNT(1), 0) AS grossWeightCount \n"
            + "                            FROM \n"
            + "                                trip_details td \n"
            + "                                    INNER JOIN \n"
            + "                                sales_order so ON so.ID = td.SALES_ORDER_ID \n"
            + "                                    AND so.STATUS = 'ACTIVE' \n"
            + "                                    INNER JOIN \n"
            + "                                transporter_salesorder_map map ON map.SALESORDER_ID = so.ID \n"
            + "                                    AND map.TRANSPORTER_ID = :transporterId  \n"
            + "                            WHERE \n"
            + "                                td.STATUS > 400 AND td.STATUS < 800) grossWeightCount, \n"
            + "                        (SELECT  \n"
            + "                                IFNULL(COUNT(1), 0) AS gateOutCount \n"
            + "                            FROM \n"
            + "                                trip_details td \n"
            + "                                    INNER JOIN \n"
            + "                                sales_order so ON so.ID = td.SALES_ORDER_ID \n"
            + "                                    AND so.STATUS = 'ACTIVE' \n"
            + "                                    INNER JOIN \n"
            + "                                transporter_salesorder_map map ON map.SALESORDER_ID = so.ID \n"
            + "                                    AND map.TRANSPORTER_ID = :transporterId  \n"
            + "                            WHERE \n"
            + "                                td.STATUS = 800) gateOutCount, \n"
            + "                        (SELECT  \n"
            + "                                IFNULL(COUNT(1), 0) AS waybillCount \n"
            + "                            FROM \n"
            + "                                trip_details td \n"
            + "                                    INNER JOIN \n"
            + "                                sales_order so ON so.ID = td.SALES_ORDER_ID \n"
            + "                                    AND so.STATUS = 'ACTIVE' \n"
            + "                                    INNER JOIN \n"
            + "                                transporter_salesorder_map map ON map.SALESORDER_ID = so.ID \n"
            + "                                    AND map.TRANSPORTER_ID = :transporterId  \n"
            + "                            WHERE \n"
            + "                                td.STATUS > 600) waybillCount, \n"
            + "                        (SELECT \n"
            + "                                IFNULL(COUNT(1), 0) AS cancelledCount \n"
            + "                            FROM \n"
            + "                                trip_details td  \n"
            + "                                    INNER JOIN \n"
            + "                                sales_order so ON so.ID = td.SALES_ORDER_ID \n"
            + "                                    AND so.STATUS = 'ACTIVE' \n"
            + "                                    INNER JOIN \n"
            + "                                transporter_salesorder_map map ON map.SALESORDER_ID = so.ID \n"
            + "                                    AND map.TRANSPORTER_ID = :transporterId  \n"
            + "                            WHERE \n"
            + "                                td.STATUS = 0) cancelledCount \n"
            + "                    FROM \n"
            + "                        trip_details td \n"
            + "                            INNER JOIN \n"
            + "                        sales_order so ON td.SALES_ORDER_ID = so.ID \n"
            + "                            AND so.STATUS = 'ACTIVE' \n"
            + "                            INNER JOIN \n"
            + "                        transporter_salesorder_map tsm ON tsm.SALESORDER_ID = so.ID  \n"
            + "                            AND tsm.TRANSPORTER_ID = :transporterId ")
    MainDashboardResponse getDashboardDetailsForTransporter(Long transporterId);

    /**
     * Transporter form of getDashboardTripDetails, with the same columns and status labels and an
     * exact STATUS match. It is restricted to ACTIVE orders mapped to the transporter and to trips
     * created after midnight five days ago (DATE_ADD on DATE(NOW()) with -5 days). An order with
     * no transporter mapping never appears, because the map is an inner join. Both :status and
     * :transporterId are bound by name.
     */
    @Query(nativeQuery = true, value = "SELECT \n"
            + "IFNULL(td.TARE_WEIGHT,0) as tareWeight,\n"
            + "IFNULL(td.GROSS_WEIGHT,0) as grossWeight,\n"
            + "v.TRUCK_NO as vehicleNumber,\n"
            + "d.MOBILE as driverMobile,\n"
            + "d.NAME as driverName,\n"
            + "so.SO_NO as salesOrderNumber,\n"
            + " CASE "
            + " WHEN td.STATUS = 100 THEN "
            + " 'Tagged' "
            + " WHEN td.STATUS = 200 THEN "
            + " 'Gate In' "
            + " WHEN td.STATUS = 300 THEN "
            + " 'Tare Weight Completed' "
            + " WHEN td.STATUS = 400 THEN "
            + " 'Loaded' "
            + " WHEN td.STATUS > 400 AND td.STATUS < 800 THEN "
            + " 'Gross Weight Completed' "
            + " WHEN td.STATUS = 800 THEN "
            + " 'Exited' "
            + " WHEN td.STATUS = 900 THEN "
            + " 'Reached Destination' "
            + " WHEN td.STATUS = 0 THEN "
            + " 'Closed' "
            + " ELSE td.STATUS "
            + " END AS status , td.ID as id ,IFNULL(DATE_FORMAT(GATE_IN_TIME, '%d/%m/%Y %h:%i %p'),'') as gateInTime ,IFNULL(DATE_FORMAT(TRIP_END_TIME, '%d/%m/%Y %h:%i %p'),'') as tripEndTime FROM trip_details td\n"
            + "INNER JOIN sales_order so on so.id = td.SALES_ORDER_ID AND SO.STATUS = 'ACTIVE' \n"
            + "INNER JOIN transporter_salesorder_map tsm ON tsm.SALESORDER_ID = so.ID and tsm.TRANSPORTER_ID = :transporterId \n"
            + "INNER JOIN driver d on d.ID = td.DRIVER_ID \n"
            + "INNER JOIN vehicle v on v.ID = td.VEHICLE_ID \n"
            + "WHERE td.STATUS = :status and td.CREATED_ON > DATE_ADD(DATE(NOW()), INTERVAL -5 DAY) ")
    List<TripDetailResponse> getDashboardTripDetailsForTransporter(int status, Long transporterId);

    /**
     * E-way bill list for one transporter: every trip of its mapped ACTIVE orders with STATUS
     * above 500 that was created within the five-day window, using the same label mapping. Rows at
     * 501–799 read Gross Weight Completed, and rows at 800 and 900 read Exited and Reached
     * Destination.
     */
    @Query(nativeQuery = true, value = "SELECT \n"
            + "IFNULL(td.TARE_WEIGHT,0) as tareWeight,\n"
            + "IFNULL(td.GROSS_WEIGHT,0) as grossWeight,\n"
            + "v.TRUCK_NO as vehicleNumber,\n"
            + "d.MOBILE as driverMobile,\n"
            + "d.NAME as driverName,\n"
            + "so.SO_NO as salesOrderNumber,\n"
            + " CASE "
            + " WHEN td.STATUS = 100 THEN "
            + " 'Tagged' "
            + " WHEN td.STATUS = 200 THEN "
            + " 'Gate In' "
            + " WHEN td.STATUS = 300 THEN "
            + " 'Tare Weight Completed' "
            + " WHEN td.STATUS = 400 THEN "
            + " 'Loaded' "
            + " WHEN td.STATUS > 400 AND td.STATUS < 800 THEN "
            + " 'Gross Weight Completed' "
            + " WHEN td.STATUS = 800 THEN "
            + " 'Exited' "
            + " WHEN td.STATUS = 900 THEN "
            + " 'Reached Destination' "
            + " WHEN td.STATUS = 0 THEN "
            + " 'Closed' "
            + " ELSE td.STATUS "
            + " END AS status,  td.ID as id, IFNULL(DATE_FORMAT(GATE_IN_TIME, '%d/%m/%Y %h:%i %p'),'') as gateInTime ,IFNULL(DATE_FORMAT(TRIP_END_TIME, '%d/%m/%Y %h:%i %p'),'') as tripEndTime FROM trip_details td\n"
            + "INNER JOIN sales_order so on so.id = td.SALES_ORDER_ID AND SO.STATUS = 'ACTIVE' \n"
            + "INNER JOIN transporter_salesorder_map tsm ON tsm.SALESORDER_ID = so.ID and tsm.TRANSPORTER_ID = :transporterId \n"
            + "INNER JOIN driver d on d.ID = td.DRIVER_ID\n"
            + "INNER JOIN vehicle v on v.ID = td.VEHICLE_ID\n"
            + "WHERE td.STATUS > 500 and td.CREATED_ON > DATE_ADD(DATE(NOW()), INTERVAL -5 DAY)")
    List<TripDetailResponse> getDashboardTripDetailsForTransporterEWayBill(Long transporterId);

    /**
     * Global list of trips at the gross-weight stage, STATUS 401–799, on ACTIVE orders created
     * after CURDATE() -1. The range matches the CASE branch, so every row is labelled Gross Weight
     * Completed. It uses the same status range as grossWeightCount in getDashboardDetails, but the
     * count has no date filter, so the two can differ.
     */
    @Query(nativeQuery = true, value = "SELECT \n"
            + "IFNULL(td.TARE_WEIGHT,0) as tareWeight,\n"
            + "IFNULL(td.GROSS_WEIGHT,0) as grossWeight,\n"
            + "v.TRUCK_NO as vehicleNumber,\n"
            + "d.MOBILE as driverMobile,\n"
            + "d.NAME as driverName,\n"
            + "so.SO_NO as salesOrderNumber,\n"
            + " CASE "
            + " WHEN td.STATUS = 100 THEN "
            + " 'Tagged' "
            + " WHEN td.STATUS = 200 THEN "
            + " 'Gate In' "
            + " WHEN td.STATUS = 300 THEN "
            + " 'Tare Weight Completed' "
            + " WHEN td.STATUS = 400 THEN "
            + " 'Loaded' "
            + " WHEN td.STATUS > 400 AND td.STATUS < 800 THEN "
            + " 'Gross Weight Completed' "
            + " WHEN td.STATUS = 800 THEN "
            + " 'Exited' "
            + " WHEN td.STATUS = 900 THEN "
            + " 'Reached Destination' "
            + " WHEN td.STATUS = 0 THEN "
            + " 'Closed' "
            + " ELSE td.STATUS "
            + " END AS status , td.ID as id ,IFNULL(DATE_FORMAT(GATE_IN_TIME, '%d/%m/%Y %h:%i %p'),'') as gateInTime ,IFNULL(DATE_FORMAT(TRIP_END_TIME, '%d/%m/%Y %h:%i %p'),'') as tripEndTime FROM trip_details td\n"
            + "INNER JOIN sales_order so on so.id = td.SALES_ORDER_ID AND SO.STATUS = 'ACTIVE' \n"
            + "INNER JOIN driver d on d.ID = td.DRIVER_ID\n"
            + "INNER JOIN vehicle v on v.ID = td.VEHICLE_ID\n"
            + "WHERE td.STATUS > 400 and td.STATUS < 800 and td.CREATED_ON > CURDATE() -1")
    List<TripDetailResponse> getDashboardTripDetailsForGrossWeight();

    /**
     * Transporter version of the gross-weight list: trips in the 401–799 range on ACTIVE orders
     * mapped to the transporter and created within the five-day window. Every row is labelled
     * Gross Weight Completed.
     */
    @Query(nativeQuery = true, value = "SELECT \n"
            + "IFNULL(td.TARE_WEIGHT,0) as tareWeight,\n"
            + "IFNULL(td.GROSS_WEIGHT,0) as grossWeight,\n"
            + "v.TRUCK_NO as vehicleNumber,\n"
            + "d.MOBILE as driverMobile,\n"
            + "d.NAME as driverName,\n"
            + "so.SO_NO as salesOrderNumber,\n"
            + " CASE "
            + " WHEN td.STATUS = 100 THEN "
            + " 'Tagged' "
            + " WHEN td.STATUS = 200 THEN "
            + " 'Gate In' "
            + " WHEN td.STATUS = 300 THEN "
            + " 'Tare Weight Completed' "
            + " WHEN td.STATUS = 400 THEN "
            + " 'Loaded' "
            + " WHEN td.STATUS > 400 AND td.STATUS < 800 THEN "
            + " 'Gross Weight Completed' "
            + " WHEN td.STATUS = 800 THEN "
            + " 'Exited' "
            + " WHEN td.STATUS = 900 THEN "
            + " 'Reached Destination' "
            + " WHEN td.STATUS = 0 THEN "
            + " 'Closed' "
            + " ELSE td.STATUS "
            + " END AS status , td.ID as id ,IFNULL(DATE_FORMAT(GATE_IN_TIME, '%d/%m/%Y %h:%i %p'),'') as gateInTime ,IFNULL(DATE_FORMAT(TRIP_END_TIME, '%d/%m/%Y %h:%i %p'),'') as tripEndTime FROM trip_details td\n"
            + "INNER JOIN sales_order so on so.id = td.SALES_ORDER_ID AND SO.STATUS = 'ACTIVE' \n"
            + "INNER JOIN transporter_salesorder_map tsm ON tsm.SALESORDER_ID = so.ID and tsm.TRANSPORTER_ID = :transporterId \n"
            + "INNER JOIN driver d on d.ID = td.DRIVER_ID \n"
            + "INNER JOIN vehicle v on v.ID = td.VEHICLE_ID \n"
            + "WHERE td.STATUS > 400 and td.STATUS < 800 and td.CREATED_ON > DATE_ADD(DATE(NOW()), INTERVAL -5 DAY) ")
    List<TripDetailResponse> getDashboardTripDetailsForTransporterGrossWeight(Long transporterId);

    /**
     * Returns two figures for one sales order. netWeight sums gross minus tare over non-cancelled
     * trips that have a gross weight, treating a null tare as 0, and rounds to two decimals.
     * passingWeight sums a per-vehicle figure over trips with no gross weight whose status is
     * neither 0 nor 100: WHEEL_COUNT 10 gives 20, 6 gives 10, and any other count uses the
     * vehicle's PASSING_WEIGHT. Example: pending trucks with 10 wheels, 6 wheels and a passing
     * weight of 15 give 45. With no pending trips there are no rows to sum, so passingWeight is
     * null, not 0.
     */
    @Query(nativeQuery = true, value = "SELECT \n"
            + "    (SELECT \n"
            + "            ROUND(IFNULL(SUM(IFNULL(td.GROSS_WEIGHT, 0) - IFNULL(td.TARE_WEIGHT, 0)),\n"
            + "                                0),\n"
            + "                        2)\n"
            + "        FROM\n"
            + "            trip_details td\n"
            + "        WHERE\n"
            + "            td.GROSS_WEIGHT IS NOT NULL\n "
            + "AND td.STATUS != 0 \n"
            + "                AND td.SALES_ORDER_ID = :soId) AS netWeight,\n"
            + "    (SELECT \n"
            + "            SUM(passingWeight) AS passingWeight\n"
            + "        FROM\n"
            + "            (SELECT \n"
            + "                CASE\n"
            + "                        WHEN v.WHEEL_COUNT = 10 THEN 20\n"
            + "                        WHEN v.WHEEL_COUNT = 6 THEN 10\n"
            + "                        ELSE v.PASSING_WEIGHT\n"
            + "                    END AS passingWeight\n"
            + "            FROM\n"
            + "                trip_details td\n"
            + "            INNER JOIN vehicle v ON v.ID = td.VEHICLE_ID\n"
            + "            WHERE\n"
            + "                td.GROSS_WEIGHT IS NULL\n "
            + "AND td.STATUS NOT IN ( 0 , 100) \n"
            + "                    AND td.SALES_ORDER_ID = :soId) a) passingWeight")
    SalesOrderQuantityInfo getSalesOrderById(Long soId);
    
    /**
     * Suggests up to 10 distinct transporter names from the TRANSPORTER column of trips. The
     * column is lowercased before matching but the pattern is not, so the caller passes a
     * lowercase pattern with its own wildcards, such as "abc%". Names come back in their stored
     * case, and without ORDER BY the choice among more than 10 matches is left to the database.
     */
    @Query(value = "SELECT DISTINCT TRANSPORTER FROM trip_details td\n"
            + "WHERE LOWER(TRANSPORTER) LIKE :transporter LIMIT 10", nativeQuery = true)
    List<String> findTransporterByLike(String transporter);
}
