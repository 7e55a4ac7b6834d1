/*
 * Searches and summarises sales orders, mostly through native SQL that joins sales_order with
 * transporter_salesorder_map, transporter and trip_details. The search methods take a LIKE pattern
 * that the caller must build, since no wildcard is added here, and return at most ten rows. The
 * summary queries project rows onto SalesOrderPageResponse and SalesOrderDashboardResponse by
 * column alias, so each alias has to match a property name on those types. Trip STATUS values
 * drive every total: trips with status 0 are left out of used quantity, and the dashboard counts
 * trips in fixed status ranges.
 */
package com.garbevia.easyWeight.repository;

import com.garbevia.easyWeight.entity.SalesOrderEntity;
import com.garbevia.easyWeight.response.SalesOrderDashboardResponse;
import com.garbevia.easyWeight.response.SalesOrderPageResponse;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Extends CrudRepository only, so there is no paging or sorting beyond what each query fixes for
 * itself.
 */
@Repository
public interface SalesOrderRepository extends CrudRepository<SalesOrderEntity, Long> {
    /**
     * Derived lookup on soNo; it expects at most one order per number and returns null when none
     * matches.
     */
    SalesOrderEntity findBySoNo(String soNo);

    /**
     * Inner joins keep only the orders mapped to the given transporter, so unassigned orders never
     * appear, and 'Not Assigned' shows up only when the transporter row has a null name. Native
     * :name placeholders bind to method parameters by name, so tarnsporterId in the signature must
     * stay spelled exactly as in the SQL. DISTINCT compares all selected columns, so an order
     * mapped twice to the same transporter still yields one row, and LIMIT 10 applies after that.
     */
    @Query(value = "SELECT DISTINCT SO_NO as soNo,CUSTOMER_NAME as customerName,MATERIAL as material,QUANTITY, CREATED_ON as createdOn,  STATUS as status, \n " +
            "IFNULL(t.name,'Not Assigned') as transporterName \n" +
            " FROM \n" +
            "sales_order so INNER JOIN transporter_salesorder_map tsm on tsm.SALESORDER_ID = so.ID  and tsm.TRANSPORTER_ID = :tarnsporterId \n" +
            "INNER JOIN TRANSPORTER t on t.id = tsm.TRANSPORTER_ID \n" +
            "WHERE SO_NO LIKE :soNoLike LIMIT 10", nativeQuery = true)
    List<SalesOrderPageResponse> findSoByLikeByTransporter(String soNoLike, Long tarnsporterId);

    /**
     * Left joins keep orders that have no transporter mapping and label them 'Not Assigned'. An
     * order mapped to two transporters comes back twice, once per name, because DISTINCT removes
     * only fully identical rows. Example: the pattern 'SO12%' matches SO120 and SO1299. With no
     * ORDER BY, the database decides which ten rows LIMIT keeps.
     */
    @Query(value = "SELECT DISTINCT SO_NO as soNo,CUSTOMER_NAME as customerName,MATERIAL as material,QUANTITY, CREATED_ON as createdOn,  STATUS as status, \n " +
            "IFNULL(t.name,'Not Assigned') as transporterName \n" +
            " FROM \n" +
            "sales_order so LEFT JOIN transporter_salesorder_map tsm on tsm.SALESORDER_ID = so.ID \n" +
            "LEFT JOIN TRANSPORTER t on t.id = tsm.TRANSPORTER_ID \n" +
            "WHERE SO_NO LIKE :soNoLike LIMIT 10", nativeQuery = true)
    List<SalesOrderPageResponse> findSoByLike(String soNoLike);

    /**
     * Returns distinct order numbers only, at most ten and in no defined order.
     */
    @Query(value = "SELECT DISTINCT SO_NO  FROM sales_order so WHERE SO_NO LIKE :soNoLike LIMIT 10", nativeQuery = true)
    List<String> findSoNoByLike(String soNoLike);

    /**
     * Only the column side is lowercased, so a pattern built in lowercase matches whatever the
     * stored case, e.g. 'steel%' finds 'Steel Works'.
     */
    @Query(value = "SELECT DISTINCT CUSTOMER_NAME  FROM sales_order so WHERE LOWER(CUSTOMER_NAME) LIKE :customerName LIMIT 10", nativeQuery = true)
    List<String> findCustomerNameByLike(String customerName);


    /**
     * Pending quantity is the ordered quantity minus net weight already moved. Only trips with
     * status other than 0 and a recorded gross weight count toward it. For example, QUANTITY 100
     * with trips netting 30.5 and 20 gives 49.5. When an order has no counted trips COALESCE
     * counts nothing moved, so the full quantity is pending. Only ACTIVE orders are returned.
     */
    @Query(value = "SELECT \n" +
            "    so.ID AS SOID,\n" +
            "    so.SO_NO AS soNo,\n" +
            "    so.CUSTOMER_NAME AS customerName,\n" +
            "    so.MATERIAL AS material,\n" +
            "    so.QUANTITY as quantity,\n" +
            "    ROUND(so.QUANTITY - COALESCE(td_sum.usedQuantity, 0),2) AS pendingQuantity,\n" +
            "    so.CREATED_ON as createdOn,\n" +
            "    so.STATUS,\n" +
            "    IFNULL(t.NAME, 'Not Assigned') AS transporterName\n" +
            "FROM \n" +
            "    sales_order so\n" +
            "LEFT JOIN \n" +
            "    transporter_salesorder_map tsm ON tsm.SALESORDER_ID = so.ID\n" +
            "LEFT JOIN \n" +
            "    transporter t ON t.ID = tsm.TRANSPORTER_ID\n" +
            "LEFT JOIN (\n" +
            "    SELECT \n" +
            "        td.SALES_ORDER_ID,\n" +
            "        SUM(IFNULL(td.GROSS_WEIGHT, 0) - IFNULL(td.TARE_WEIGHT, 0)) AS usedQuantity\n" +
            "    FROM \n" +
            "        trip_details td \n" +
            "    WHERE td.STATUS != 0 and td.GROSS_WEIGHT is not null \n" +
            "    GROUP BY \n" +
            "        td.SALES_ORDER_ID\n" +
            ") td_sum ON so.ID = td_sum.SALES_ORDER_ID\n" +
            "WHERE \n" +
            "    so.STATUS = 'ACTIVE'", nativeQuery = true)
    List<SalesOrderPageResponse> getRecentSalesOrder();

    /**
     * Computes pending quantity the same way as getRecentSalesOrder, but inner joins keep only the
     * ACTIVE orders mapped to this transporter. Trip weights are summed per order inside the
     * derived table before any join, so the transporter join cannot count a trip twice. Example:
     * QUANTITY 80 with one counted trip netting 25.456 gives 54.544, which ROUND turns into 54.54.
     */
    @Query(value = "SELECT \n" +
            "    so.ID AS SOID,\n" +
            "    so.SO_NO AS soNo,\n" +
            "    so.CUSTOMER_NAME AS customerName,\n" +
            "    so.MATERIAL AS material,\n" +
            "    so.QUANTITY as quantity,\n" +
            "    ROUND(so.QUANTITY - COALESCE(td_sum.usedQuantity, 0),2) AS pendingQuantity,\n" +
            "    so.CREATED_ON as createdOn,\n" +
            "    so.STATUS,\n" +
            "    IFNULL(t.NAME, 'Not Assigned') AS transporterName\n" +
            "FROM \n" +
            "    sales_order so\n" +
            "INNER JOIN \n" +
            "    transporter_salesorder_map tsm ON tsm.SALESORDER_ID = so.ID and tsm.TRANSPORTER_ID = :transporterId \n" +
            "INNER JOIN \n" +
            "    transporter t ON t.ID = tsm.TRANSPORTER_ID\n" +
            "LEFT JOIN (\n" +
            "    SELECT \n" +
            "        td.SALES_ORDER_ID,\n" +
            "        SUM(IFNULL(td.GROSS_WEIGHT, 0) - IFNULL(td.TARE_WEIGHT, 0)) AS usedQuantity\n" +
            "    FROM \n" +
            "        trip_details td \n" +
            "    WHERE td.STATUS != 0 and td.GROSS_WEIGHT is not null \n" +
            "    GROUP BY \n" +
            "        td.SALES_ORDER_ID\n" +
            ") td_sum ON so.ID = td_sum.SALES_ORDER_ID\n" +
            "WHERE \n" +
            "    so.STATUS = 'ACTIVE' ", nativeQuery = true)
    List<SalesOrderPageResponse> getRecentSalesOrderForTransporter(long transporterId);

    /**
     * Returns the raw column names without aliases; SalesOrderPageResponse reads SO_NO, CUSTOMER_NAME
     * and CREATED_ON by those names. It expects at most one row per SO number.
     */
    @Query(nativeQuery = true, value = "SELECT SO_NO,CUSTOMER_NAME,MATERIAL,QUANTITY,CREATED_ON FROM sales_order WHERE SO_NO = :soNo ")
    SalesOrderPageResponse findSalesOrderBySoNo(String soNo);

    /**
     * Returns one summary row for an order number by left-joining separate trip_details
     * subqueries, each filtered by SO_NO and grouped per order; IFNULL turns a status with no
     * trips into 0. taggedCount counts status 100, gateInCount 200, tareWeightCount 300,
     * grossWeightCount above 400 and below 800, gateOutCount 800, tripEndedCount 900 with
     * TRIP_END_TIME set, cancelledCount 0, and waybillCount above 500, so waybill overlaps the
     * gross-weight, gate-out and trip-ended counts. usedQuantity subtracts the weights without
     * IFNULL, so a trip missing either weight gives null and SUM skips it: trips netting 30 and
     * null give 30.
     */
    @Query(nativeQuery = true, value = "SELECT so.ID,SO_NO as soNo,CUSTOMER_NAME as customerName,MATERIAL,QUANTITY, so.CREATED_ON,IFNULL(passingWeight,0) as passingWeight,IFNULL(usedQuantity,0) as usedQuantity,\n" +
            "            IFNULL(taggedCount,0) as taggedCount,IFNULL(gateInCount,0) as gateInCount,IFNULL(tareWeightCount,0) as tareWeightCount,\n" +
            "            IFNULL(grossWeightCount,0) as grossWeightCount,IFNULL(gateOutCount,0) as gateOutCount,IFNULL(tripEndedCount ,0) as tripEndedCount,\n" +
            "            IFNULL(cancelledCount,0) as cancelledCount,IFNULL(waybillCount,0) as waybillCount,\n" +
            "            status ,t.NAME as transporter, \n" +
            "            ORIGINAL_QUANTITY as originalQuantity \n" +
            "             FROM sales_order so\n" +
            "            LEFT JOIN transporter_salesorder_map tsm on tsm.SALESORDER_ID = so.ID \n" +
            "            LEFT JOIN TRANSPORTER t on t.id = tsm.TRANSPORTER_ID\n" +
            "            LEFT JOIN (\n" +
            "            SELECT \n" +
            "            td.SALES_ORDER_ID,\n" +
            "            ROUND(IFNULL(SUM(v.PASSING_WEIGHT),0),2) as passingWeight,\n" +
            "            ROUND(IFNULL(SUM(td.GROSS_WEIGHT- td.TARE_WEIGHT),0),2) as usedQuantity\n" +
            "            FROM trip_details td\n" +
            "            LEFT JOIN sales_order so on td.SALES_ORDER_ID = so.id\n" +
            "            LEFT JOIN vehicle v on v.id = td.VEHICLE_ID\n" +
            "            where SO_NO = :soNo and td.STATUS != 0\n" +
            "            GROUP BY td.SALES_ORDER_iD\n" +
            "            ) trip_data on trip_data.SALES_ORDER_ID = so.ID\n" +
            "            LEFT JOIN (\n" +
            "            SELECT\n" +
            "            td.SALES_ORDER_ID,\n" +
            "            COUNT(1) as tripEndedCount\n" +
            "            FROM trip_details td\n" +
            "            LEFT JOIN sales_order so on td.SALES_ORDER_ID = so.id\n" +
            "            where SO_NO = :soNo and td.TRIP_END_TIME is not null and td.STATUS = 900\n" +
            "            GROUP BY td.SALES_ORDER_iD\n" +
            "            ) trip_ended on trip_ended.SALES_ORDER_ID = so.ID\n" +
            "            LEFT JOIN (\n" +
            "            SELECT\n" +
            "            td.SALES_ORDER_ID,\n" +
            "            COUNT(1) as taggedCount\n" +
            "            FROM trip_details td\n" +
            "            LEFT JOIN sales_order so on td.SALES_ORDER_ID = so.id\n" +
            "            where SO_NO = :soNo and td.STATUS = 100\n" +
            "            GROUP BY td.SALES_ORDER_iD\n" +
            "            ) tagged on tagged.SALES_ORDER_ID = so.ID\n" +
            "            LEFT JOIN (\n" +
            "            SELECT\n" +
            "            td.SALES_ORDER_ID,\n" +
            "            COUNT(1) as gateInCount\n" +
            "            FROM trip_details td\n" +
            "            LEFT JOIN sales_order so on td.SALES_ORDER_ID = so.id\n" +
            "            where SO_NO = :soNo and td.STATUS = 200\n" +
            "            GROUP BY td.SALES_ORDER_iD\n" +
            "            ) gate_in on gate_in.SALES_ORDER_ID = so.ID\n" +
            "            LEFT JOIN (\n" +
            "            SELECT\n" +
            "            td.SALES_ORDER_ID,\n" +
            "            COUNT(1) as gateOutCount\n" +
            "            FROM trip_details td\n" +
            "            LEFT JOIN sales_order so on td.SALES_ORDER_ID = so.id\n" +
            "            where SO_NO = :soNo and td.STATUS = 800 \n" +
            "            GROUP BY td.SALES_ORDER_iD\n" +
            "            ) gate_out on gate_out.SALES_ORDER_ID = so.ID\n" +
            "            LEFT JOIN (\n" +
            "            SELECT\n" +
            "            td.SALES_ORDER_ID,\n" +
            "            COUNT(1) as grossWeightCount\n" +
            "            FROM trip_details td\n" +
            "            LEFT JOIN sales_order so on td.SALES_ORDER_ID = so.id\n" +
            "            where SO_NO = :soNo and td.STATUS > 400 and td.STATUS < 800\n" +
            "            GROUP BY td.SALES_ORDER_iD\n" +
            "            ) gross_weight_complete on gross_weight_complete.SALES_ORDER_ID = so.ID\n" +
            "            LEFT JOIN (\n" +
            "            SELECT\n" +
            "            td.SALES_ORDER_ID,\n" +
            "            COUNT(1) as tareWeightCount\n" +
            "            FROM trip_details td\n" +
            "            LEFT JOIN sales_order so on td.SALES_ORDER_ID = so.id\n" +
            "            where SO_NO = :soNo and td.STATUS = 300\n" +
            "            GROUP BY td.SALES_ORDER_iD\n" +
            "            ) tare_weight_complete on tare_weight_complete.SALES_ORDER_ID = so.ID\n" +
            "            LEFT JOIN (\n" +
            "            SELECT\n" +
            "            td.SALES_ORDER_ID,\n" +
            "            COUNT(1) as cancelledCount\n" +
            "            FROM trip_details td\n" +
            "            LEFT JOIN sales_order so on td.SALES_ORDER_ID = so.id\n" +
            "            where SO_NO = :soNo and td.STATUS = 0\n" +
            "            GROUP BY td.SALES_ORDER_iD\n" +
            "            ) trip_cancelled on trip_cancelled.SALES_ORDER_ID = so.ID\n" +
            "            LEFT JOIN (\n" +
            "            SELECT\n" +
            "            td.SALES_ORDER_ID,\n" +
            "            COUNT(1) as waybillCount\n" +
            "            FROM trip_details td\n" +
            "            LEFT JOIN sales_order so on td.SALES_ORDER_ID = so.id\n" +
            "            where SO_NO = :soNo  and td.STATUS > 500 \n" +
            "            GROUP BY td.SALES_ORDER_iD\n" +
            "            ) trip_waybillCount on trip_waybillCount.SALES_ORDER_ID = so.ID\n" +
            "            where SO_NO = :soNo")
    SalesOrderDashboardResponse getSalesOrderDashboardBySoNo(String soNo);

    /**
     * Merges transporter names recorded on sales orders with the names in the transporter table;
     * UNION drops duplicates, so a name set on three orders and also present in transporter comes
     * back once. Null names from sales_order are filtered out, while the transporter side has no
     * null filter.
     */
    @Query(nativeQuery = true, value = "Select distinct a.transporterName\n" +
            "FROM (SELECT TRANSPORTER_NAME as transporterName FROM sales_order where TRANSPORTER_NAME is not null\n" +
            "UNION\n" +
            "SELECT name as transporterName FROM transporter) a")
    List<String> getTransporterList(Long transporterId);
}
