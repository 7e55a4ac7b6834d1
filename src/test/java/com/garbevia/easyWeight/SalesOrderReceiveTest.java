/*
 * Checks that the create endpoint inserts new orders and updates an existing SO number in place:
 * RCV-2 is sent again with quantity 30, and the test expects one row for it carrying the new
 * quantity.
 */
package com.garbevia.easyWeight;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SalesOrderReceiveTest extends ApiTestBase {

    @Test
    void receivesOrdersAndUpdatesBySoNumber() throws Exception {
        assertThat(postJson("/salesorder/create", List.of(salesOrder("RCV-1", 40, "72024100", "Road King"),
                salesOrder("RCV-2", 25, "72024100", "Road King"))).get("payload").asText()).isEqualTo("Success");
        Map<String, Object> changed = salesOrder("RCV-2", 30, "72024100", "Road King");
        postJson("/salesorder/create", List.of(changed));

        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM sales_order WHERE SO_NO = 'RCV-2'", Integer.class)).isEqualTo(1);
        JsonNode recent = getJson("/salesorder/recent?transporterId=null").get("payload");
        assertThat(recent.findValuesAsText("soNo")).contains("RCV-1", "RCV-2");
        // Only the RCV-2 entry is checked; the loop would pass silently without it, which the
        // contains check above rules out.
        for (JsonNode order : recent) {
            if (order.get("soNo").asText().equals("RCV-2")) {
                assertThat(order.get("quantity").asDouble()).isEqualTo(30.0);
            }
        }
    }
}
