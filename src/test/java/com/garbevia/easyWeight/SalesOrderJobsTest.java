/*
 * Exercises the sales order endpoints: partial-match searches, the recent list with and without a
 * transporter filter, a single order and its dashboard, status and quantity changes, transporter
 * assignment, and moving a trip to another order. Each test creates its own transporters, user and
 * orders, performs the actions through the API, and checks the replies and, where needed, the
 * sales_order and trip_details rows through jdbc.
 */
package com.garbevia.easyWeight;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;

class SalesOrderJobsTest extends ApiTestBase {

    /**
     * Finds an order in a JSON array by SO number and returns null when it is absent; the close
     * test relies on that null to show that a closed order drops out of the recent list.
     */
    private JsonNode order(JsonNode list, String soNo) {
        for (JsonNode order : list) {
            if (order.get("soNo").asText().equals(soNo)) {
                return order;
            }
        }
        return null;
    }

    @Test
    void searchesByPartOfNumberCustomerAndSubTransporter() throws Exception {
        transporter(61, "Search Movers");
        long user = activeUser("9200000001", "ADMIN");
        postJson("/salesorder/create", List.of(salesOrder("SRCH-611", 50, "72024100", "Road King"), salesOrder("SRCH-612", 50, "72024100", "Road King")));
        // Only SRCH-611 gets Search Movers; SRCH-612 keeps Road King, which the
        // transporter-filtered search below depends on.
        call(post("/salesorder/assigntransporter/SRCH-611").param("userId", String.valueOf(user)).param("transporterName", "Search Movers"));
        tag("OD02SR0001", "DL-SRCH-1", salesOrderId("SRCH-611"), user, 0xff0000);

        // The literal text null for transporterId means no transporter filter, and RCH-61 matches
        // inside both SO numbers.
        assertThat(getJson("/salesorder/like/RCH-61?transporterId=null").get("payload").findValuesAsText("soNo")).contains("SRCH-611", "SRCH-612");
        // With transporter 61, only the order assigned to it comes back, carrying the assigned
        // transporter's name.
        JsonNode mine = getJson("/salesorder/like/RCH-61?transporterId=61").get("payload");
        assertThat(mine.findValuesAsText("soNo")).containsExactly("SRCH-611");
        assertThat(mine.get(0).get("transporterName").asText()).isEqualTo("Search Movers");
        // These endpoints return plain arrays of strings rather than objects, hence convertValue
        // to String[].
        assertThat(mapper.convertValue(getJson("/salesorder/sono/like/RCH-61").get("payload"), String[].class)).contains("SRCH-611", "SRCH-612");
        // Customer and transporter searches ignore case: CUSTOMER SRCH-61 finds Customer SRCH-611,
        // and SEARCH mov finds Search Movers.
        assertThat(mapper.convertValue(getJson("/salesorder/customer/like/CUSTOMER SRCH-61").get("payload"), String[].class))
                .contains("Customer SRCH-611");
        assertThat(mapper.convertValue(getJson("/salesorder/transporter/like/SEARCH mov").get("payload"), String[].class))
                .containsExactly("Search Movers");
    }

    @Test
    void recentOrdersShowWhatIsPendingForAllAndForOneTransporter() throws Exception {
        transporter(62, "Recent Lines");
        transporter(2, "Road King");
        long user = activeUser("9200000002", "ADMIN");
        postJson("/salesorder/create", List.of(salesOrder("DSP-2", 100, "72024100", "Road King"), salesOrder("RCNT-622", 80, "72024100", "Road King")));
        call(post("/salesorder/assigntransporter/DSP-2").param("userId", String.valueOf(user)).param("transporterName", "Recent Lines"));
        call(post("/salesorder/assigntransporter/RCNT-622").param("userId", String.valueOf(user)).param("transporterName", "Recent Lines"));
        tag("OD02RC0001", "DL-RCNT-1", salesOrderId("DSP-2"), user, 0xff0000);
        // Dispatch with weights 18 and 43.5 puts 25.5 against DSP-2.
        dispatch("OD02RC0001", "DSP-2", user, 18, 43.5);

        JsonNode all = getJson("/salesorder/recent?transporterId=null").get("payload");
        // Pending quantity is the order quantity minus what was dispatched, 100 − 25.5 = 74.5;
        // RCNT-622 has no trip and keeps its full 80.
        assertThat(order(all, "DSP-2").get("pendingQuantity").asDouble()).isEqualTo(74.5);
        assertThat(order(all, "RCNT-622").get("pendingQuantity").asDouble()).isEqualTo(80.0);
        // Filtering by transporter 62 finds both orders assigned to Recent Lines, in any order.
        JsonNode mine = getJson("/salesorder/recent?transporterId=62").get("payload");
        assertThat(mine.findValuesAsText("soNo")).containsExactlyInAnyOrder("DSP-2", "RCNT-622");
        assertThat(mine.get(0).get("transporterName").asText()).isEqualTo("Recent Lines");
        assertThat(order(mine, "RCNT-622").get("pendingQuantity").asDouble()).isEqualTo(80.0);
    }

    @Test
    void readsAnOrderAndItsDashboard() throws Exception {
        long user = activeUser("9200000003", "ADMIN");
        postJson("/salesorder/create", List.of(salesOrder("DASH-631", 60, "72024100", "Road King")));
        long so = salesOrderId("DASH-631");
        tag("OD02DA0001", "DL-DASH-1", so, user, 0xff0000);
        tag("OD02DA0002", "DL-DASH-2", so, user, 0xff0000);
        // Stepping the second truck at status 100 gates it in, so the dashboard should count one
        // trip still tagged and one gated in.
        step("OD02DA0002", 100, user, "DASH-631");

        JsonNode order = getJson("/salesorder/DASH-631").get("payload");
        assertThat(order.get("soNo").asText()).isEqualTo("DASH-631");
        assertThat(order.get("customerName").asText()).isEqualTo("Customer DASH-631");
        assertThat(order.get("createdOn").isNull()).isFalse();
        JsonNode dashboard = getJson("/salesorder/dashboard/DASH-631").get("payload");
        // The dashboard is requested by SO number but reports the order's database id.
        assertThat(dashboard.get("id").asLong()).isEqualTo(so);
        assertThat(dashboard.get("taggedCount").asInt()).isEqualTo(1);
        assertThat(dashboard.get("gateInCount").asInt()).isEqualTo(1);
        // The test expects the passing weight to equal the order quantity of 60 while nothing has
        // been weighed yet.
        assertThat(dashboard.get("passingWeight").asDouble()).isEqualTo(60.0);
        assertThat(dashboard.get("createdOn").isNull()).isFalse();
    }

    @Test
    void closesReactivatesResizesAndAssignsATransporter() throws Exception {
        transporter(64, "Manage Freight");
        long user = activeUser("9200000004", "ADMIN");
        postJson("/salesorder/create", List.of(salesOrder("MNG-641", 40, "72024100", "Road King")));
        long so = salesOrderId("MNG-641");

        // Closing records the closing user in CLOSED_BY and removes the order from the recent
        // list.
        call(post("/salesorder/updatestatus/MNG-641").param("userId", String.valueOf(user)).param("status", "CLOSED"));
        assertThat(order(getJson("/salesorder/recent?transporterId=null").get("payload"), "MNG-641")).isNull();
        assertThat(jdbc.queryForObject("SELECT CLOSED_BY FROM sales_order WHERE ID = ?", Long.class, so)).isEqualTo(user);
        // The order is made active again before the resize, because the check that follows looks
        // for it in the recent list.
        call(post("/salesorder/updatestatus/MNG-641").param("userId", String.valueOf(user)).param("status", "ACTIVE"));
        // The quantity goes out as the text 55.5 and is read back as a double.
        call(put("/salesorder/quantity/MNG-641").param("userId", String.valueOf(user)).param("value", "55.5"));
        assertThat(order(getJson("/salesorder/recent?transporterId=null").get("payload"), "MNG-641").get("quantity").asDouble()).isEqualTo(55.5);

        call(post("/salesorder/assigntransporter/MNG-641").param("userId", String.valueOf(user)).param("transporterName", "Manage Freight"));
        assertThat(getJson("/salesorder/recent?transporterId=64").get("payload").findValuesAsText("soNo")).containsExactly("MNG-641");
        assertThat(mapper.convertValue(getJson("/salesorder/transporters").get("payload"), String[].class)).contains("Manage Freight");
        // The trip's transporter list for the order, looked up by order id, offers both the
        // assigned transporter and Road King.
        assertThat(mapper.convertValue(getJson("/trip/transporterlist/" + so).get("payload"), String[].class)).contains("Manage Freight", "Road King");
    }

    @Test
    void movesATripToAnotherOrder() throws Exception {
        long user = activeUser("9200000005", "ADMIN");
        postJson("/salesorder/create", List.of(salesOrder("MOVE-651", 40, "72024100", "Road King"), salesOrder("MOVE-652", 40, "72024100", "Road King")));
        tag("OD02MV0001", "DL-MOVE-1", salesOrderId("MOVE-651"), user, 0xff0000);
        long trip = tripId("OD02MV0001");

        // A GET carrying the target SO number and the trip id moves the trip; the reply is the
        // target order, and the trip row's SALES_ORDER_ID is checked directly.
        JsonNode moved = getJson("/salesorder/update/MOVE-652?tripId=" + trip).get("payload");
        assertThat(moved.get("soNo").asText()).isEqualTo("MOVE-652");
        assertThat(jdbc.queryForObject("SELECT SALES_ORDER_ID FROM trip_details WHERE ID = ?", Long.class, trip)).isEqualTo(salesOrderId("MOVE-652"));
    }
}
