/*
 * Checks the rules that stop a trip from moving on: order quantity limits at gate-in and at gross
 * weighing, re-tagging a vehicle that has an active trip, and endpoints that accept a truck only
 * at the step they serve. Refusals are checked by status and error text, and tripStatus confirms
 * that a refused trip stays where it was.
 */
package com.garbevia.easyWeight;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;

class WorkflowRulesTest extends ApiTestBase {

    @Test
    void quantitiesOfTheOrderLimitGateInAndGrossWeight() throws Exception {
        long user = activeUser("9400000001", "SECURITY");
        // QTY-811 has quantity 1; the test expects its first gate-in to use that up, so the second
        // truck is refused.
        postJson("/salesorder/create", List.of(salesOrder("QTY-811", 1, "72024100", "Road King"), salesOrder("QTY-812", 20, "72024100", "Road King")));
        tag("OD02QT0001", "DL-QTY-1", salesOrderId("QTY-811"), user, 0xff0000);
        tag("OD02QT0002", "DL-QTY-2", salesOrderId("QTY-811"), user, 0xff0000);

        assertThat(step("OD02QT0001", 100, user, "QTY-811").get("status").asInt()).isEqualTo(200);
        JsonNode refused = step("OD02QT0002", 100, user, "QTY-811");
        assertThat(refused.get("status").asInt()).isEqualTo(400);
        assertThat(refused.get("error").asText()).isEqualTo("Quantity Not Available in Sales Order");
        // The refused truck stays tagged at status 100.
        assertThat(tripStatus(tripId("OD02QT0002"))).isEqualTo(100);

        tag("OD02QT0003", "DL-QTY-3", salesOrderId("QTY-812"), user, 0xff0000);
        step("OD02QT0003", 100, user, "QTY-812");
        weigh("OD02QT0003", 300, user, 18);
        step("OD02QT0003", 300, user, "QTY-812");
        // A tare of 18 and a gross of 45 would load 27, more than QTY-812's 20, so the gross
        // weighing is refused and the trip stays at 400.
        JsonNode tooHeavy = weigh("OD02QT0003", 500, user, 45);
        assertThat(tooHeavy.get("error").asText()).isEqualTo("Sales Order Quantity Not Available");
        assertThat(tripStatus(tripId("OD02QT0003"))).isEqualTo(400);
    }

    @Test
    void eachStepTakesOnlyTheTruckThatIsAtIt() throws Exception {
        long user = activeUser("9400000002", "SECURITY");
        postJson("/salesorder/create", List.of(salesOrder("FLOW-821", 90, "72024100", "Road King"), salesOrder("FLOW-822", 90, "25210090", "Road King")));
        tag("OD02FL0001", "DL-FLOW-1", salesOrderId("FLOW-821"), user, 0xff0000);

        JsonNode occupied = tag("OD02FL0001", "DL-FLOW-1", salesOrderId("FLOW-821"), user, 0xff0000);
        assertThat(occupied.get("status").asInt()).isEqualTo(409);
        assertThat(occupied.get("error").asText()).isEqualTo("Vehicle has Active Trip");
        // A truck that is only tagged is not offered to the weighbridge, and ending its trip fails
        // with status 500.
        assertThat(getJson("/trip/weighbridge/OD02FL0001").get("error").asText()).isEqualTo("No Vehicle for WeighBridge");
        assertThat(getJson("/trip/endtrip/OD02FL0001").get("status").asInt()).isEqualTo(500);

        step("OD02FL0001", 100, user, "FLOW-821");
        JsonNode noStep = step("OD02FL0001", 200, user, "FLOW-821");
        // A step call at 200 finds no next status, so the trip stays at 200, waiting for its tare
        // weight.
        assertThat(noStep.get("error").asText()).isEqualTo("No Suitable Status Found");
        assertThat(tripStatus(tripId("OD02FL0001"))).isEqualTo(200);
        assertThat(getJson("/trip/weighbridge/OD02FL0001").get("payload").get("status").asText()).isEqualTo("Ready for Tare Weight");

        tag("OD02FL0002", "DL-FLOW-2", salesOrderId("FLOW-822"), user, 0xff0000);
        step("OD02FL0002", 100, user, "FLOW-822");
        weigh("OD02FL0002", 300, user, 16);
        assertThat(tripStatus(tripId("OD02FL0002"))).isEqualTo(400);
        // After the tare weight, the weighbridge expects the gross weight next.
        assertThat(getJson("/trip/weighbridge/OD02FL0002").get("payload").get("status").asText()).isEqualTo("Ready for Gross Weight");
    }
}
