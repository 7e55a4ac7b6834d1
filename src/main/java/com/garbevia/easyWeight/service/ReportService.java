/*
 * Builds a spreadsheet of trips with STATUS 900 whose gate-in time falls in a range, and writes it
 * into a caller-supplied byte stream. downloadMainReportExcel builds a native SQL query that joins
 * each trip to its sales order, vehicle and stored response payloads. It adds optional equality
 * filters and binds each parameter it appended. The result tuples become a header array, taken
 * from the column aliases, and a row matrix, and prepareExcel turns both into a styled sheet with
 * a totals row and an autofilter. An empty result leaves the stream untouched.
 */
package com.garbevia.easyWeight.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.Tuple;
import javax.persistence.TupleElement;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

@Service
public class ReportService {

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * from and to are bound as given, as strings, and the database compares them with
     * GATE_IN_TIME; BETWEEN includes both ends. Null or blank optional filters are left out, and
     * an IOException from writing is rethrown unchecked.
     */
    public void downloadMainReportExcel(String from, String to, String customer, String transporter, String salesOrder, ByteArrayOutputStream stream){
        StringBuilder query = new StringBuilder();
        // ROW_NUMBER is computed after the WHERE filter, so SERIAL_NO counts 1, 2, 3 over only the
        // returned rows, in trip ID order. The SELECT order fixes the indices prepareExcel sums:
        // 11 to 13 are the three weights and 21 to 24 the four minute durations. LEFT JOINs keep a
        // trip that lacks a sales order, vehicle or response row, and those columns come back
        // null.
        query.append(" SELECT ROW_NUMBER() OVER (ORDER BY td.ID ASC)  AS SERIAL_NO,\n" +
                "        v.TRUCK_NO,\n" +
                "        v.WHEEL_COUNT AS WHEEL_COUNT ,\n" +
                "        JSON_UNQUOTE(JSON_EXTRACT(sr.response, '$.CHALLANNO')) AS CHALLAN_NUMBER,\n" +
                "        so.SO_NO,\n" +
                "        so.CUSTOMER_NAME,\n" +
                "        so.TRANSPORTER_NAME,\n" +
                "        td.TRANSPORTER AS SUB_TRANSPORER,\n" +
                "        so.SHIPPING_TO AS DESTINATION,\n" +
                "        so.MODE_OF_TRANSPORT,\n" +
                "        so.MATERIAL,\n" +
                "        td.GROSS_WEIGHT,\n" +
                "        td.TARE_WEIGHT,\n" +
                "        ROUND((td.GROSS_WEIGHT - td.TARE_WEIGHT), 2) AS NET_WEIGHT,\n" +
                "        td.LR_NUMBER,\n" +
                "        TRIM(JSON_UNQUOTE(JSON_EXTRACT(JSON_EXTRACT(er.response, '$.data'), '$.ewayBillNo'))) AS EWAYBILL_NUMBER,\n" +
                "        td.GATE_IN_TIME AS ENTRY_TIME,\n" +
                "        td.TARE_WEIGHT_ON AS TARE_WEIGHT_TIME,\n" +
                "        td.GROSS_WEIGHT_ON AS GROSS_WEIGHT_TIME,\n" +
                "        td.GATE_OUT_TIME AS EXIT_TIME,\n" +
                "        td.TRIP_END_TIME AS TRIP_END_TIME,\n" +
                "        TIMESTAMPDIFF(MINUTE, td.GATE_IN_TIME, td.TARE_WEIGHT_ON) AS ENTRY_TO_TARE_WEIGHT_DURATION,\n" +
                "        TIMESTAMPDIFF(MINUTE, td.TARE_WEIGHT_ON, td.GROSS_WEIGHT_ON) AS TARE_WEIGHT_TO_GROSS_WEIGHT_DURATION,\n" +
                "        TIMESTAMPDIFF(MINUTE, td.GROSS_WEIGHT_ON, td.GATE_OUT_TIME) AS GROSS_WEIGHT_TO_EXIT_DURATION,\n" +
                "        TIMESTAMPDIFF(MINUTE, td.GATE_OUT_TIME, td.TRIP_END_TIME) AS TRANSIT_DURATION\n" +
                "    FROM\n" +
                "        trip_details td\n" +
                "    LEFT JOIN sales_order so ON so.ID = td.SALES_ORDER_ID\n" +
                "    LEFT JOIN vehicle v ON v.ID = td.VEHICLE_ID\n" +
                "    LEFT JOIN sap_response sr ON SR.ID = td.ID\n" +
                "    LEFT JOIN ewaybill_response er ON er.ID = td.ID\n" +
                "    WHERE\n" +
                "        td.STATUS = 900 ");

        query.append(" AND td.GATE_IN_TIME between :fromDate AND :toDate ");
        if (salesOrder != null && !salesOrder.isBlank()) {
            query.append(" AND so.SO_NO = :soNo");
        }
        if (transporter != null && !transporter.isBlank()) {
            query.append(" AND so.TRANSPORTER_NAME = :transporter");
        }
        // Unlike the other two filters, this check uses isEmpty, so a customer of only spaces
        // still adds the condition and is matched literally.
        if (customer != null && !customer.isEmpty()) {
            query.append(" AND so.CUSTOMER_NAME = :customer ");
        }
        query.append(" ORDER BY td.ID ASC ");

        // Each setParameter below must mirror an append above under the same condition, because a
        // bound name missing from the SQL, or an unbound name in it, makes the query fail.
        Query q = entityManager.createNativeQuery(query.toString(), Tuple.class);
        q.setParameter("fromDate", from);
        q.setParameter("toDate", to);
        if (salesOrder != null && !salesOrder.isBlank()) {
            q.setParameter("soNo", salesOrder);
        }
        if (transporter != null && !transporter.isBlank()) {
            q.setParameter("transporter", transporter);
        }
        if (customer != null && !customer.isEmpty()) {
            q.setParameter("customer", customer);
        }
        List<Tuple> results = q.getResultList();
        String[] headers = new String[0];
        Object[][] data = new Object[0][];
        int i = 0;
        // With no rows there are no aliases to build headers from, so the method returns before
        // any workbook is written.
        if(results.isEmpty()) return;
        for(Tuple t : results) {
            // Headers and matrix size come from the first tuple only, since every row of one query
            // shares the same aliases. Each row then replaces its preallocated slot with
            // t.toArray().
            if(i==0){
                headers = t.getElements().stream().map(TupleElement::getAlias).toArray(String[]::new);
                data = new Object[results.size()][headers.length];
            }
            data[i] = t.toArray();
            i++;
        }
        try {
            prepareExcel(headers, data, stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Sheet row 0 holds headers, rows 1 to data.length hold data, and row data.length + 1 holds
     * totals.
     */
    private void prepareExcel(String[] columns, Object[][] data, ByteArrayOutputStream stream) throws IOException {
        // Create a workbook and a sheet
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet("Filtered Data");

        // Create styles
        CellStyle headerStyle = workbook.createCellStyle();
        XSSFFont headerFont = workbook.createFont();
        headerFont.setBold(true);
        headerFont.setColor(IndexedColors.WHITE.getIndex());
        headerStyle.setFont(headerFont);
        headerStyle.setFillForegroundColor(IndexedColors.DARK_BLUE.getIndex());
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle.setAlignment(HorizontalAlignment.CENTER);

        CellStyle rowStyle1 = workbook.createCellStyle();
        rowStyle1.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        rowStyle1.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        CellStyle rowStyle2 = workbook.createCellStyle();
        rowStyle2.setFillForegroundColor(IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex());
        rowStyle2.setFillPattern(FillPatternType.SOLID_FOREGROUND);


        CellStyle sumStyle = workbook.createCellStyle();
        XSSFFont sumFont = workbook.createFont();
        sumFont.setBold(true);
        sumStyle.setFont(sumFont);
        sumStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        sumStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        // Write headers
        XSSFRow row = sheet.createRow(0);
        for (int i = 0; i < columns.length; i++) {
            Cell cell = row.createCell(i);
            cell.setCellValue(columns[i]);
            cell.setCellStyle(headerStyle);
        }

        // Write data
        for (int i = 0; i < data.length; i++) {
            XSSFRow row1 = sheet.createRow(i + 1);
            // Even i gives white, so the first data row is white and the second light blue.
            CellStyle rowStyle = (i % 2 == 0) ? rowStyle1 : rowStyle2;

            for (int j = 0; j < data[i].length; j++) {
                Cell cell = row1.createCell(j);
                // Strings and timestamps become text cells, so time columns sort as text. Integer,
                // BigInteger and Double become numeric cells, with BigInteger narrowed by
                // intValue. Any other type, null included, leaves the cell blank but styled.
                if(data[i][j] instanceof String || data[i][j] instanceof Timestamp){
                    cell.setCellValue(String.valueOf(data[i][j]));
                }
                if(data[i][j] instanceof Integer){
                    cell.setCellValue(((Integer)data[i][j]));
                }
                if(data[i][j] instanceof BigInteger){
                    cell.setCellValue(((BigInteger)data[i][j]).intValue());
                }
                if(data[i][j] instanceof Double){
                    cell.setCellValue(((Double)data[i][j]));
                }
                cell.setCellStyle(rowStyle);
            }
        }

        // Add total row
        int dataStartRow = 1;
        int dataEndRow = data.length;
        // These are positions in the query's SELECT list, so reordering that list means updating
        // them.
        int[] sumColumns = { 11, 12, 13, 21, 22, 23, 24 };

        XSSFRow row1 = sheet.createRow(dataEndRow + 1);
        for (int i = 0; i < columns.length; i++) {
            int columnIndex = i;
            Cell cell = row1.createCell(i);
            if (i == 0) {
                cell.setCellValue("Total:");
                cell.setCellStyle(sumStyle);
            } else if (Arrays.stream(sumColumns).anyMatch(index -> index == columnIndex)) {
                String colLetter = CellReference.convertNumToColString(i);
                // Formula rows are 1-based. With 3 data rows, column 11 gives letter L and
                // SUM(L2:L4), covering the data and leaving out the header and the total row
                // itself.
                String formula = String.format("SUM(%s%d:%s%d)", colLetter, dataStartRow + 1, colLetter, dataEndRow + 1);
                cell.setCellFormula(formula);
                cell.setCellStyle(sumStyle);
            } else {
                cell.setCellStyle(sumStyle);
            }
        }

        // Apply filtering
        CellRangeAddress filterRange = new CellRangeAddress(0, data.length, 0, columns.length - 1);
        sheet.setAutoFilter(filterRange);

        // Auto-size columns
        for (int i = 0; i < columns.length; i++) {
            // Sizing runs after every cell is written, so widths fit the longest value, header
            // included.
            sheet.autoSizeColumn(i);
        }

        // Write the workbook to the output stream
        workbook.write(stream);
        workbook.close();

        System.out.println("Excel file created with styles, colors, and total row.");
    }


}
