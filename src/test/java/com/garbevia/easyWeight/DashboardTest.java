/*
 * Checks the dashboard counts and detail lists both for one transporter and for all transporters.
 * One truck is taken through dispatch and a second is only tagged, both against the same sales
 * order. Counts, weights and list membership are then compared for transporterId 91 and for the
 * literal null.
 */
package com.garbevia.easyWeight;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;

class DashboardTest extends ApiTestBase {

    /**
     * findValuesAsText collects every id field anywhere in the payload, so the list holds trip ids
     * as text.
     */
    private List<String> ids(String type, String transporterId) throws Exception {
        return getJson("/dashboard/detail?type=" + type + "&transporterId=" + transporterId).get("payload").findValuesAsText("id");
    }

    @Test
    void countsAndTripListsForAllAndForOneTransporter() throws Exception {
        transporter(91, "Dashboard Logistics");
        long user = activeUser("9600000001", "ADMIN");
        postJson("/salesorder/create", List.of(salesOrder("DSP-5", 200, "72024100", "Road King")));
        // The order goes to Dashboard Logistics, id 91, and the filtered counts below expect both
        // trips under that transporter.
        call(post("/salesorder/assigntransporter/DSP-5").param("userId", String.valueOf(user)).param("transporterName", "Dashboard Logistics"));
        long so = salesOrderId("DSP-5");
        tag("OD02DB0001", "DL-DASHB-1", so, user, 0xff0000);
        // Tare 17.5 and gross 42.5 give the net of 25.0 that totalFinalWeight must report.
        long dispatched = dispatch("OD02DB0001", "DSP-5", user, 17.5, 42.5);
        tag("OD02DB0002", "DL-DASHB-2", so, user, 0xff0000);
        long tagged = tripId("OD02DB0002");
        assertThat(tripStatus(dispatched)).isEqualTo(700);

        // Exact counts are safe for transporter 91 because only this test uses it. The unfiltered
        // totals below use at-least checks, since other tests add trips to the same database.
        JsonNode mine = getJson("/dashboard?transporterId=91").get("payload");
        assertThat(mine.get("taggedCount").asInt()).isEqualTo(1);
        assertThat(mine.get("grossWeightCount").asInt()).isEqualTo(1);
        assertThat(mine.get("waybillCount").asInt()).isEqualTo(1);
        assertThat(mine.get("totalFinalWeight").asDouble()).isEqualTo(25.0);
        assertThat(mine.get("totalSalesOrderWeight").asDouble()).isEqualTo(200.0);
        assertThat(mine.get("taggedSalesOrderCount").asDouble()).isEqualTo(1.0);
        // The query value is the string null, which is how this test asks for every transporter.
        JsonNode all = getJson("/dashboard?transporterId=null").get("payload");
        assertThat(all.get("waybillCount").asInt()).isGreaterThanOrEqualTo(1);
        assertThat(all.get("totalSalesOrderWeight").asDouble()).isGreaterThanOrEqualTo(200.0);

        // Both filters must agree: the dispatched trip appears in the e-way bill and gross weight
        // lists, and the tagged-only trip appears only in the tagged list.
        for (String transporterId : new String[] {"null", "91"}) {
            assertThat(ids("E_WAY_BILL", transporterId)).contains(String.valueOf(dispatched)).doesNotContain(String.valueOf(tagged));
            assertThat(ids("GROSS_WEIGHT", transporterId)).contains(String.valueOf(dispatched));
            assertThat(ids("TAGGED", transporterId)).contains(String.valueOf(tagged)).doesNotContain(String.valueOf(dispatched));
        }
        // get(0) relies on the dispatched trip being the only e-way bill row for transporter 91.
        JsonNode row = getJson("/dashboard/detail?type=E_WAY_BILL&transporterId=91").get("payload").get(0);
        assertThat(row.get("status").asText()).isEqualTo("Gross Weight Completed");
        assertThat(row.get("vehicleNumber").asText()).isEqualTo("OD02DB0001");
        assertThat(row.get("gateInTime").asText()).isNotEmpty();
    }
}
