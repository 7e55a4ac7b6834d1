/*
 * Covers the trip endpoints for tagging, gate reading, loading, reprinting, cancelling and
 * listing. Trucks are tagged with photos of a given colour, and the tests read the photos back
 * through the view endpoint and check their main colour channel. Tag text comes back base64
 * encoded, and decode turns it into text to search in.
 */
package com.garbevia.easyWeight;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

class TripJobsTest extends ApiTestBase {

    /**
     * Tag payloads are base64 of UTF-8 text; decoding them lets the test look for the plate,
     * driver and trip id.
     */
    private String decode(JsonNode tagText) {
        return new String(Base64.getDecoder().decode(tagText.asText()), StandardCharsets.UTF_8);
    }

    @Test
    void tagsATruckAndDriverWithFourPhotos() throws Exception {
        long user = activeUser("9300000001", "SECURITY");
        postJson("/salesorder/create", List.of(salesOrder("TAG-711", 60, "72024100", "Road King")));
        // The plate and licence are sent in lowercase; the checks below expect the licence stored
        // in uppercase, while the LR number keeps the lowercase plate.
        assertThat(tag("od02tg0001", "dl-tag-1", salesOrderId("TAG-711"), user, 0xff0000).get("payload").asText()).isEqualTo("Success");

        long trip = tripId("OD02TG0001");
        // A new tag starts at status 100.
        assertThat(tripStatus(trip)).isEqualTo(100);
        // containsValues ignores column names: it needs the licence, the LR number and a photo
        // column holding 1 for the first photos of a new driver and vehicle.
        assertThat(jdbc.queryForMap("SELECT d.LICENCE_NUMBER, td.LR_NUMBER, td.DRIVER_IMAGE, td.VEHICLE_RC_IMAGE FROM trip_details td JOIN driver d ON d.ID = td.DRIVER_ID WHERE td.ID = ?", trip))
                .containsValues("DL-TAG-1", "LR-od02tg0001", "1");
        JsonNode view = getJson("/trip/viewdetails/" + trip).get("payload");
        for (String photo : new String[] {"driveImage", "driverLicenseImage", "numberPlateImage", "rcImage"}) {
            assertThat(colourOf(view.get(photo).asText()).getRed()).isGreaterThan(200);
        }
    }

    @Test
    void gateReadsGatesInLoadsAndReprintsTheTag() throws Exception {
        long user = activeUser("9300000002", "SECURITY");
        postJson("/salesorder/create", List.of(salesOrder("GATE-721", 60, "72024100", "Road King")));
        tag("OD02GT0001", "DL-GATE-1", salesOrderId("GATE-721"), user, 0xff0000);
        long trip = tripId("OD02GT0001");

        // The status parameter names the step the caller expects the truck to be at; 100 is the
        // tagged step.
        JsonNode details = getJson("/trip/details/OD02GT0001?status=100").get("payload");
        assertThat(details.get("tripId").asLong()).isEqualTo(trip);
        assertThat(details.get("statusCode").asInt()).isEqualTo(100);
        assertThat(details.get("salesOrderNumber").asText()).isEqualTo("GATE-721");
        // Stepping at 100 gates the truck in and returns tag text naming the truck, the driver and
        // the trip.
        assertThat(decode(step("OD02GT0001", 100, user, "GATE-721").get("payload"))).contains("OD02GT0001", "Driver DL-GATE-1", "Trip ID : " + trip);
        assertThat(getJson("/trip/details/OD02GT0001?status=200").get("payload").get("gateInBy").asText()).isEqualTo("First9300000002 Last");

        weigh("OD02GT0001", 300, user, 17.2);
        step("OD02GT0001", 300, user, "GATE-721");
        // After tare weighing and loading, the test expects status 400 and LOADED_BY holding the
        // user id as text.
        assertThat(tripStatus(trip)).isEqualTo(400);
        assertThat(jdbc.queryForObject("SELECT LOADED_BY FROM trip_details WHERE ID = ?", String.class, trip)).isEqualTo(String.valueOf(user));
        // A reprint is looked up by trip id, and its text shows the SO number as the permit.
        assertThat(decode(getJson("/trip/reprinttag/" + trip).get("payload"))).contains("OD02GT0001", "PERMIT : GATE-721");
    }

    @Test
    void cancelsAnActiveTripWithANoteAndTwoProofs() throws Exception {
        long user = activeUser("9300000003", "SECURITY");
        postJson("/salesorder/create", List.of(salesOrder("CNCL-731", 60, "72024100", "Road King")));
        tag("OD02CN0001", "DL-CNCL-1", salesOrderId("CNCL-731"), user, 0xff0000);
        long trip = tripId("OD02CN0001");

        // Green and blue proofs let the view checks tell the two cancel images apart.
        JsonNode cancelled = call(multipart("/trip/cancel").file(photo("proof1Pic", 0x00ff00)).file(photo("proof2Pic", 0x0000ff))
                .param("vehicleNumber", "OD02CN0001").param("userId", String.valueOf(user)).param("note", "Wrong truck sent"));
        assertThat(cancelled.get("payload").asText()).isEqualTo("Success");
        // A cancelled trip has status 0.
        assertThat(tripStatus(trip)).isZero();

        JsonNode view = getJson("/trip/viewdetails/" + trip).get("payload");
        assertThat(view.get("status").asText()).isEqualTo("CANCELLED");
        assertThat(view.get("tripCancelNote").asText()).isEqualTo("Wrong truck sent");
        assertThat(view.get("tripCancelBy").asText()).isEqualTo("First9300000003 Last");
        assertThat(colourOf(view.get("cancelImage1").asText()).getGreen()).isGreaterThan(200);
        assertThat(colourOf(view.get("cancelImage2").asText()).getBlue()).isGreaterThan(200);

        // A second cancel, sent without proofs, is refused because the trip is no longer active;
        // the 400 and the message arrive in the JSON body.
        JsonNode again = call(multipart("/trip/cancel").param("vehicleNumber", "OD02CN0001").param("userId", String.valueOf(user)).param("note", "again"));
        assertThat(again.get("status").asInt()).isEqualTo(400);
        assertThat(again.get("error").asText()).isEqualTo("Vehicle not having active trip");
    }

    @Test
    void listsAnOrdersTripsInOneStatusAndSuggestsVehicles() throws Exception {
        long user = activeUser("9300000004", "SECURITY");
        postJson("/salesorder/create", List.of(salesOrder("LIST-741", 90, "72024100", "Road King")));
        long so = salesOrderId("LIST-741");
        tag("OD02LS0001", "DL-LIST-1", so, user, 0xff0000);
        tag("OD02LS0002", "DL-LIST-2", so, user, 0xff0000);
        // Gating in only the second truck splits the order's trips between the TAGGED and GATE_IN
        // lists.
        step("OD02LS0002", 100, user, "LIST-741");

        JsonNode tagged = getJson("/trip/" + so + "?type=TAGGED").get("payload");
        assertThat(tagged.findValuesAsText("vehicleNumber")).containsExactly("OD02LS0001");
        assertThat(tagged.get(0).get("driverName").asText()).isEqualTo("Driver DL-LIST-1");
        assertThat(getJson("/trip/" + so + "?type=GATE_IN").get("payload").findValuesAsText("vehicleNumber")).containsExactly("OD02LS0002");
        // Vehicle suggestions match a lowercase prefix and return the stored uppercase plates.
        assertThat(mapper.convertValue(getJson("/trip/like/od02ls").get("payload"), String[].class)).containsExactlyInAnyOrder("OD02LS0001", "OD02LS0002");
    }
}
