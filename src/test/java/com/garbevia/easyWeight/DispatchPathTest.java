/*
 * Drives trips end to end through the HTTP API in three cases. In the first, a trip goes from
 * tagging to trip end and its SAP and e-way bill responses are stored. In the second, an order
 * unknown to SAP stops at gross weight. In the third, an empty consignee GSTIN passes SAP but is
 * refused by the e-way bill step. The stored responses are read straight from sap_response and
 * ewaybill_response and compared with what the view endpoint shows.
 */
package com.garbevia.easyWeight;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

class DispatchPathTest extends ApiTestBase {

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void tripFromTagToEndWithSapAndEWayBill(CapturedOutput output) throws Exception {
        transporter(2, "Road King");
        long user = activeUser("9100000001", "SECURITY");
        postJson("/salesorder/create", List.of(salesOrder("DSP-1", 100, "72024100", "Road King")));
        long so = salesOrderId("DSP-1");

        assertThat(tag("OD02DS0001", "DL-DSP-1", so, user, 0xff0000).get("status").asInt()).isEqualTo(200);
        // The gate-in payload is Base64 text of the tag slip; decoding it as UTF-8 lets the test
        // look for the plate and the permit line.
        String tagText = new String(Base64.getDecoder().decode(step("OD02DS0001", 100, user, "DSP-1").get("payload").asText()), StandardCharsets.UTF_8);
        assertThat(tagText).contains("OD02DS0001", "PERMIT : DSP-1");

        // The scale file holds kilograms while capureweight answers tonnes, so 18450 becomes
        // 18.45.
        scaleReads("18450");
        String tare = getJson("/trip/capureweight/WB1").get("payload").asText();
        assertThat(tare).isEqualTo("18.45");
        weigh("OD02DS0001", 300, user, Double.parseDouble(tare));
        step("OD02DS0001", 300, user, "DSP-1");
        // 43450 kg gives a gross of 43.45, so the net is 43.45 minus 18.45, which is 25 tonnes.
        scaleReads("43450");
        assertThat(weigh("OD02DS0001", 500, user, Double.parseDouble(getJson("/trip/capureweight/WB1").get("payload").asText()))
                .get("status").asInt()).isEqualTo(200);

        long trip = tripId("OD02DS0001");
        // Status 700 right after the gross weigh shows that both SAP and the e-way bill went
        // through.
        assertThat(tripStatus(trip)).isEqualTo(700);
        // The log must show timeofentry as hh:mm:ss and a taxable amount of 25000.0, that is 25
        // tonnes at a price of 1000.
        assertThat(output.getOut()).containsPattern("\"timeofentry\":\"\\d{2}:\\d{2}:\\d{2}\"").contains("\"taxableAmount\":25000.0");
        JsonNode sap = mapper.readTree(jdbc.queryForObject("SELECT RESPONSE FROM sap_response WHERE ID = ?", String.class, trip));
        assertThat(sap.get("NETWEIGHT").asDouble()).isEqualTo(25.0);
        JsonNode bill = mapper.readTree(jdbc.queryForObject("SELECT RESPONSE FROM ewaybill_response WHERE ID = ?", String.class, trip));
        JsonNode view = getJson("/trip/viewdetails/" + trip).get("payload");
        // The challan number shown must equal the stored SAP CHALLANNO, and the e-way bill number
        // must equal data.ewayBillNo of the stored bill response.
        assertThat(view.get("challanno").asText()).isEqualTo(sap.get("CHALLANNO").asText());
        assertThat(view.get("ewaybillno").asText()).isEqualTo(bill.get("data").get("ewayBillNo").asText());
        // Rerunning a completed trip still answers Success.
        assertThat(getJson("/trip/rerunasync/" + trip).get("payload").asText()).isEqualTo("Success");

        step("OD02DS0001", 700, user, "DSP-1");
        // After gate out and before the photo upload, the end-trip lookup reports status 800.
        assertThat(getJson("/trip/endtrip/OD02DS0001").get("payload").get("statusCode").asInt()).isEqualTo(800);
        call(multipart("/trip/endtrip").file(photo("tripend1Pic", 0x00ff00)).file(photo("tripend2Pic", 0x0000ff))
                .param("vehicleNumber", "OD02DS0001").param("userId", String.valueOf(user)));
        // Once the two end photos are uploaded, the trip reaches 900 and its first end image can
        // be viewed.
        assertThat(tripStatus(trip)).isEqualTo(900);
        assertThat(getJson("/trip/viewdetails/" + trip).get("payload").get("tripEndImage1").asText()).isNotEmpty();
    }

    @Test
    void orderUnknownToSapStopsAtGrossWeightAndRerunWaitsForIt() throws Exception {
        long user = activeUser("9100000002", "WEIGHBRIDGE");
        postJson("/salesorder/create", List.of(salesOrder("NOSAP-1", 100, "72024100", "Road King")));
        tag("OD02DS0002", "DL-DSP-2", salesOrderId("NOSAP-1"), user, 0xff0000);
        long trip = tripId("OD02DS0002");
        // A trip that is only tagged is not eligible for the rerun job.
        assertThat(getJson("/trip/rerunasync/" + trip).get("payload").asText()).isEqualTo("Not eligible for Async Job");

        step("OD02DS0002", 100, user, "NOSAP-1");
        weigh("OD02DS0002", 300, user, 18);
        step("OD02DS0002", 300, user, "NOSAP-1");
        assertThat(weigh("OD02DS0002", 500, user, 40).get("error").asText()).contains("SAP Post is not Successful");
        // On a SAP failure the trip stays at 500 with no sap_response row, and rerun answers
        // status 500 while SAP still lacks the order.
        assertThat(tripStatus(trip)).isEqualTo(500);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM sap_response WHERE ID = ?", Integer.class, trip)).isZero();
        assertThat(getJson("/trip/rerunasync/" + trip).get("status").asInt()).isEqualTo(500);
    }

    @Test
    void billRefusedByTheEWayBillApiStopsAfterSapAndIsReported() throws Exception {
        long user = activeUser("9100000003", "WEIGHBRIDGE");
        Map<String, Object> order = salesOrder("DSP-6", 100, "72024100", "Road King");
        // An empty consignee GSTIN gets past SAP but makes the e-way bill call fail.
        order.put("togstin", "");
        postJson("/salesorder/create", List.of(order));
        tag("OD02DS0003", "DL-DSP-3", salesOrderId("DSP-6"), user, 0xff0000);
        step("OD02DS0003", 100, user, "DSP-6");
        weigh("OD02DS0003", 300, user, 18);
        step("OD02DS0003", 300, user, "DSP-6");
        assertThat(weigh("OD02DS0003", 500, user, 40).get("error").asText()).contains("E-Way Bill Post is not Successful");
        long trip = tripId("OD02DS0003");
        // Status 600 marks a trip that passed SAP but has no e-way bill; rerun still answers 500.
        assertThat(tripStatus(trip)).isEqualTo(600);
        assertThat(getJson("/trip/rerunasync/" + trip).get("status").asInt()).isEqualTo(500);
    }
}
