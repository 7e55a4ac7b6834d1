/*
 * Checks the Excel report endpoint. The test ends two trips for two transporters, leaves a third
 * trip only tagged, downloads today's report with and without filters, and reads the first sheet
 * with Apache POI. The assertions fix the column layout, with the truck in column 1, the challan
 * in column 3 and the net weight in column 13, and they expect a total row with a SUM formula at
 * the end.
 */
package com.garbevia.easyWeight;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ReportTest extends ApiTestBase {

    /**
     * Empty strings mean no filter, and both dates are today, so only today's trips are reported.
     */
    private Sheet report(String customer, String transporter, String salesOrder) throws Exception {
        String today = LocalDate.now().toString();
        byte[] excel = mvc.perform(get("/report/mainexcelreportdownload").param("fromDate", today).param("toDate", today)
                .param("customer", customer).param("transporter", transporter).param("salesOrder", salesOrder))
                .andReturn().getResponse().getContentAsByteArray();
        return new XSSFWorkbook(new ByteArrayInputStream(excel)).getSheetAt(0);
    }

    /**
     * Reads the truck column from row 1 up to but not including the last row, which holds the
     * totals; row 0 is the header.
     */
    private List<String> trucks(Sheet sheet) {
        List<String> trucks = new ArrayList<>();
        for (int i = 1; i < sheet.getLastRowNum(); i++) {
            trucks.add(sheet.getRow(i).getCell(1).getStringCellValue());
        }
        return trucks;
    }

    @Test
    void reportsEndedTripsWithTheirFilters() throws Exception {
        transporter(2, "Road King");
        transporter(92, "Report Roadways");
        long user = activeUser("9700000001", "ADMIN");
        postJson("/salesorder/create", List.of(salesOrder("DSP-3", 100, "72024100", "Road King"), salesOrder("DSP-4", 100, "72024100", "Report Roadways")));
        tag("OD02RP0001", "DL-REP-1", salesOrderId("DSP-3"), user, 0xff0000);
        long first = dispatch("OD02RP0001", "DSP-3", user, 18, 43);
        endTrip("OD02RP0001", user);
        tag("OD02RP0002", "DL-REP-2", salesOrderId("DSP-4"), user, 0xff0000);
        dispatch("OD02RP0002", "DSP-4", user, 17, 37.5);
        endTrip("OD02RP0002", user);
        // The third truck is tagged but never dispatched or ended, so the report must leave it
        // out.
        tag("OD02RP0003", "DL-REP-3", salesOrderId("DSP-4"), user, 0xff0000);

        Sheet all = report("", "", "");
        Row header = all.getRow(0);
        assertThat(header.getCell(1).getStringCellValue()).isEqualTo("TRUCK_NO");
        assertThat(header.getCell(13).getStringCellValue()).isEqualTo("NET_WEIGHT");
        assertThat(trucks(all)).contains("OD02RP0001", "OD02RP0002").doesNotContain("OD02RP0003");
        Row total = all.getRow(all.getLastRowNum());
        assertThat(total.getCell(0).getStringCellValue()).isEqualTo("Total:");
        // The formula spans N2 to N plus the last row index; with header, two trips and total,
        // getLastRowNum is 3 and the formula is SUM(N2:N3), the two data rows in Excel's 1-based
        // numbering.
        assertThat(total.getCell(13).getCellFormula()).isEqualTo("SUM(N2:N" + all.getLastRowNum() + ")");

        Sheet one = report("", "", "DSP-3");
        assertThat(trucks(one)).containsExactly("OD02RP0001");
        Row row = one.getRow(1);
        // The challan number comes from the stored SAP response whose id is the value dispatch
        // returned for the first trip, and the report must show the same value.
        String challan = mapper.readTree(jdbc.queryForObject("SELECT RESPONSE FROM sap_response WHERE ID = ?", String.class, first)).get("CHALLANNO").asText();
        assertThat(row.getCell(3).getStringCellValue()).isEqualTo(challan);
        // The net weight of 25 is the difference of the two weights passed to dispatch, 43 − 18.
        assertThat(row.getCell(13).getNumericCellValue()).isEqualTo(25.0);
        assertThat(row.getCell(15).getStringCellValue()).isNotEmpty();
        // The transporter filter and the customer filter each narrow the report to the one DSP-4
        // trip that ended.
        assertThat(trucks(report("", "Report Roadways", ""))).containsExactly("OD02RP0002");
        assertThat(trucks(report("Customer DSP-4", "", ""))).containsExactly("OD02RP0002");
    }
}
