/*
 * Drives the photo and blacklist endpoints through MockMvc and checks both the JSON replies and
 * the database rows, read directly with jdbc. The photo test tags and cancels trips over and over,
 * so each trip row keeps its own photo references. It then reads the photos back from the vehicle
 * and driver lookups and resends them in a new tag, expecting the identical bytes to reuse the
 * stored version while new colours create new versions that the lookups show. The blacklist test
 * adds, lists, searches, validates against and removes entries, then checks that the audit table
 * records every change in order.
 */
package com.garbevia.easyWeight;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

class LookupAndBlacklistTest extends ApiTestBase {

    /**
     * Cancels the active trip of the first photo vehicle; since a vehicle with an active trip
     * cannot be tagged again, each tag here is followed by a cancel.
     */
    private long cancel(long user) throws Exception {
        return cancel("OD02PH0001", user);
    }

    /**
     * Sends two proof photos of colour 0 with a fixed note, then returns tripId's answer for the
     * plate, which the test treats as the id of the trip just cancelled.
     */
    private long cancel(String plate, long user) throws Exception {
        call(multipart("/trip/cancel").file(photo("proof1Pic", 0)).file(photo("proof2Pic", 0)).param("vehicleNumber", plate)
                .param("userId", String.valueOf(user)).param("note", "photo check"));
        return tripId(plate);
    }

    /**
     * Turns a base64 photo field of a lookup reply back into an upload part with the given part
     * name, so a tag can resend exactly the bytes the server returned.
     */
    private MockMultipartFile returned(String part, JsonNode lookup, String field) {
        return new MockMultipartFile(part, part + ".jpeg", "image/jpeg", Base64.getDecoder().decode(lookup.get(field).asText()));
    }

    @Test
    void photoVersionsFollowTheTripsAndLookupsShowTheLatest() throws Exception {
        long user = activeUser("9500000001", "SECURITY");
        postJson("/salesorder/create", List.of(salesOrder("PHOTO-911", 90, "72024100", "Road King")));
        long so = salesOrderId("PHOTO-911");
        // Vehicle 951's photos must not be mixed with those of vehicle 9510, whose id it begins.
        jdbc.update("INSERT INTO vehicle (ID, TRUCK_NO) VALUES (951, 'OD02PH0001'), (9510, 'OD02PH0002')");
        tag("OD02PH0001", "DL-PHOTO-1", so, user, 0xff0000);
        long red = cancel(user);
        // Blue and then green photos for the second vehicle are stored between the red tag and the
        // resend below; if they showed up in the first vehicle's lookup, the resent photos would
        // not match the red versions.
        tag("OD02PH0002", "DL-PHOTO-2", so, user, 0x0000ff);
        cancel("OD02PH0002", user);
        tag("OD02PH0002", "DL-PHOTO-2", so, user, 0x00ff00);
        cancel("OD02PH0002", user);
        // Lookups take the plate and licence in lowercase, and the assertions expect them matched
        // to the uppercase stored values.
        JsonNode vehicle = getJson("/vehicle/od02ph0001").get("payload");
        JsonNode driver = getJson("/driver/dl-photo-1").get("payload");
        assertThat(vehicle.get("truckNumber").asText()).isEqualTo("OD02PH0001");
        assertThat(driver.get("name").asText()).isEqualTo("Driver DL-PHOTO-1");
        // Resends the very bytes read back from the lookups, so the server is expected to reuse
        // the red versions rather than store new ones.
        tag("OD02PH0001", "DL-PHOTO-1", so, user, returned("driverPic", driver, "driveImage"), returned("licensePic", driver, "license"),
                returned("numberPlatePic", vehicle, "numberPlateImage"), returned("rcPic", vehicle, "rcImage"));
        long sameRed = cancel(user);
        tag("OD02PH0001", "DL-PHOTO-1", so, user, 0x0000ff);
        long blue = cancel(user);
        tag("OD02PH0001", "DL-PHOTO-1", so, user, 0x00ff00);
        long green = cancel(user);

        // Compares stored photo references rather than image bytes, using one string per trip that
        // joins the RC and driver image columns.
        String versions = "SELECT CONCAT(VEHICLE_RC_IMAGE, '/', DRIVER_IMAGE) FROM trip_details WHERE ID = ?";
        assertThat(jdbc.queryForObject(versions, String.class, sameRed)).isEqualTo(jdbc.queryForObject(versions, String.class, red));
        // The blue tag uploaded new bytes, so its references must differ from the red ones.
        assertThat(jdbc.queryForObject(versions, String.class, blue)).isNotEqualTo(jdbc.queryForObject(versions, String.class, red));
        // Each older trip still shows the colour it was tagged with, so later tags must not
        // overwrite earlier versions.
        assertThat(colourOf(getJson("/trip/viewdetails/" + red).get("payload").get("rcImage").asText()).getRed()).isGreaterThan(200);
        assertThat(colourOf(getJson("/trip/viewdetails/" + blue).get("payload").get("rcImage").asText()).getBlue()).isGreaterThan(200);
        assertThat(colourOf(getJson("/trip/viewdetails/" + green).get("payload").get("driveImage").asText()).getGreen()).isGreaterThan(200);

        // The lookups now show green, the colour of the latest tag; requiring red below 100 rules
        // out white or yellow, which would also pass the green check.
        Color plate = colourOf(getJson("/vehicle/od02ph0001").get("payload").get("numberPlateImage").asText());
        assertThat(plate.getGreen()).isGreaterThan(200);
        assertThat(plate.getRed()).isLessThan(100);
        assertThat(colourOf(getJson("/driver/dl-photo-1").get("payload").get("license").asText()).getGreen()).isGreaterThan(200);
    }

    @Test
    void blacklistsVehiclesAndDriversWithAnAudit() throws Exception {
        // findValuesAsText searches the whole reply tree, so this check holds whether the payload
        // is a single entry or a list of entries.
        JsonNode added = postJson("/blacklist/vehicle/add", Map.of("identity", "OD02BL0001", "note", "Forged permit", "userId", "7")).get("payload");
        assertThat(added.findValuesAsText("identity")).contains("OD02BL0001");
        postJson("/blacklist/driver/add", Map.of("identity", "DL-BL-1", "note", "Drunk driving", "userId", "7"));
        // Relies on the newly added vehicle being the first entry in the recent list.
        assertThat(getJson("/blacklist/vehicle/recent").get("payload").get(0).get("note").asText()).isEqualTo("Forged permit");
        // Vehicle and driver blacklists are separate, so the vehicle identity must not appear in
        // the driver list.
        assertThat(getJson("/blacklist/driver/recent").get("payload").findValuesAsText("identity")).contains("DL-BL-1").doesNotContain("OD02BL0001");
        // Searches match inside identities: BL000 is a middle part of OD02BL0001.
        assertThat(getJson("/blacklist/vehicle/like/BL000").get("payload").findValuesAsText("identity")).containsExactly("OD02BL0001");
        assertThat(getJson("/blacklist/driver/like/BL-").get("payload").findValuesAsText("identity")).containsExactly("DL-BL-1");

        // Validate checks both identities at once and reports each in its own field.
        JsonNode both = postJson("/blacklist/validate", Map.of("vehicleNumber", "OD02BL0001", "driverDL", "DL-BL-1")).get("payload");
        assertThat(both.get("vehicleNumberError").asText()).isEqualTo("Vehicle is Blacklisted");
        assertThat(both.get("driverDLError").asText()).isEqualTo("Driver is Blacklisted");
        JsonNode clean = postJson("/blacklist/validate", Map.of("vehicleNumber", "OD02BL0001", "driverDL", "DL-CLEAN-1")).get("payload");
        // The field must be present as an empty string, because asText on a missing field would
        // throw a NullPointerException.
        assertThat(clean.get("driverDLError").asText()).isEmpty();

        assertThat(postJson("/blacklist/vehicle/remove", Map.of("identity", "OD02BL0001", "userId", "7")).get("payload").asText())
                .isEqualTo("Vehicle Removed From Blacklist");
        assertThat(postJson("/blacklist/driver/remove", Map.of("identity", "DL-BL-1", "userId", "7")).get("payload").asText())
                .isEqualTo("Driver Removed From Blacklist");
        assertThat(postJson("/blacklist/validate", Map.of("vehicleNumber", "OD02BL0001", "driverDL", "DL-BL-1")).get("payload").get("vehicleNumberError").asText()).isEmpty();
        // ORDER BY ID checks the order as well as the count: two adds, then two removes, each with
        // its operation and type.
        assertThat(jdbc.queryForList("SELECT CONCAT(OPERATION, '/', TYPE) FROM audit WHERE IDENTITY IN ('OD02BL0001', 'DL-BL-1') ORDER BY ID", String.class))
                .containsExactly("VEHICLE_BLACKLIST/ADD", "DRIVE_BLACKLIST/ADD", "VEHICLE_BLACKLIST/DELETE", "DRIVE_BLACKLIST/DELETE");
    }
}
