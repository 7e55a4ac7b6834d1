/*
 * Gives the API tests a full Spring context under the test profile, with MockMvc for HTTP calls
 * and JdbcTemplate for seeding and reading the database directly. A typical test seeds a
 * transporter, registers and activates a user, pushes a sales order, and tags a truck with photos.
 * It then moves the trip through gate, weighbridge and loading with step and weigh, or all at once
 * with dispatch, and checks progress with tripId and tripStatus. Each HTTP helper returns the
 * parsed JSON body, so tests assert on fields such as status, payload and error rather than on the
 * HTTP code.
 */
package com.garbevia.easyWeight;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/**
 * Runs the application's own context against the test database that scripts/test.sh makes.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class ApiTestBase {

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected ObjectMapper mapper;

    protected JsonNode call(RequestBuilder request) throws Exception {
        return mapper.readTree(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    protected JsonNode getJson(String url) throws Exception {
        return call(get(url));
    }

    /**
     * The body is written with the application's own ObjectMapper, so request JSON follows the
     * same Jackson settings the controllers read with.
     */
    protected JsonNode postJson(String url, Object body) throws Exception {
        return call(post(url).contentType(MediaType.APPLICATION_JSON).content(mapper.writeValueAsString(body)));
    }

    /** A transporter as an operator enters it: master data with no endpoint. */
    protected void transporter(long id, String name) {
        // INSERT IGNORE keeps the first row when the id already exists, so tests may seed the same
        // transporter more than once. GSTIN and address derive from the id; id 2 gives 21TRANS2Z9
        // and Yard Road 2.
        jdbc.update("INSERT IGNORE INTO transporter (id, NAME, GSTIN, ADDRESS) VALUES (?, ?, ?, ?)", id, name, "21TRANS" + id + "Z9", "Yard Road " + id);
    }

    /** Registers a user through the endpoint and activates it as the README's SQL does; returns its id. */
    protected long activeUser(String mobile, String role) throws Exception {
        // The password is pw- followed by the mobile. The register response is not checked, so a
        // mobile that already exists still reaches the activation below.
        postJson("/user/register", Map.of("mobile", mobile, "firstName", "First" + mobile, "lastName", "Last", "password", "pw-" + mobile, "role", role));
        // MOBILE is numeric in the table, so the string is parsed before binding.
        jdbc.update("UPDATE users SET IS_ACTIVE = 1 WHERE MOBILE = ?", Long.parseLong(mobile));
        // queryForObject throws unless exactly one row matches, so a failed registration surfaces
        // here.
        return jdbc.queryForObject("SELECT id FROM users WHERE MOBILE = ?", Long.class, Long.parseLong(mobile));
    }

    /** A sales order as SAP pushes it. */
    protected Map<String, Object> salesOrder(String soNo, double quantity, String hsn, String transporterName) {
        // Every value is a JSON string; String.valueOf(100.0) gives 100.0 for both quantity
        // fields.
        Map<String, Object> so = new HashMap<>();
        so.put("quotationno", "Q-" + soNo);
        so.put("quotationqty", String.valueOf(quantity));
        so.put("no", soNo);
        so.put("item", "10");
        so.put("customerno", "C" + soNo);
        so.put("customername", "Customer " + soNo);
        so.put("shippingpoint", "SP01");
        so.put("quantity", String.valueOf(quantity));
        so.put("material", "Ferro Chrome " + soNo);
        so.put("hsncode", hsn);
        // A price of 1000 with a 25-tonne net load matches the taxable amount of 25000.0 that
        // DispatchPathTest looks for in the log.
        so.put("price", "1000");
        so.put("destaddress", "Plot 7, Harbour Road");
        so.put("createdate", "20261201");
        so.put("deliveryqty", "0");
        so.put("refrenceparty", "");
        so.put("shippingto", "Harbour Works, Plot 7, Harbour Road");
        so.put("togstin", "21CCCCC3333C3Z3");
        so.put("shippingfrom", "Plant");
        so.put("fromgstin", "21AAAAA1111A1Z1");
        so.put("modeoftransport", "Paradip-754142-21");
        so.put("transportername", transporterName);
        so.put("type", "ZDOM");
        so.put("billto", "Harbour Works");
        so.put("billType", "ZF2");
        so.put("statecode", "21");
        so.put("taxCgst", "9");
        so.put("taxSgst", "9");
        so.put("taxIgst", "0");
        return so;
    }

    protected long salesOrderId(String soNo) {
        // Throws if no order, or more than one, has that number.
        return jdbc.queryForObject("SELECT ID FROM sales_order WHERE SO_NO = ?", Long.class, soNo);
    }

    /** A small JPEG of one colour, as a phone photo part. */
    protected MockMultipartFile photo(String part, int rgb) throws Exception {
        // A 40 by 30 image in a single colour keeps the JPEG small, and its centre pixel stays
        // close to the colour given, which colourOf reads back.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, 40, 30);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", jpeg);
        // The part name also forms the file name, so driverPic becomes driverPic.jpeg.
        return new MockMultipartFile(part, part + ".jpeg", "image/jpeg", jpeg.toByteArray());
    }

    /** Tags a truck and driver to a sales order with four photos of one colour. */
    protected JsonNode tag(String plate, String licence, long soId, long userId, int rgb) throws Exception {
        // Sends the four parts driverPic, licensePic, numberPlatePic and rcPic, all in one colour.
        return tag(plate, licence, soId, userId, photo("driverPic", rgb), photo("licensePic", rgb), photo("numberPlatePic", rgb), photo("rcPic", rgb));
    }

    protected JsonNode tag(String plate, String licence, long soId, long userId, MockMultipartFile... photos) throws Exception {
        // The varargs overload lets a test send fewer or different photos to /trip/save.
        MockMultipartHttpServletRequestBuilder request = multipart("/trip/save");
        for (MockMultipartFile photo : photos) {
            request.file(photo);
        }
        // Every tag uses the same truck details (passing weight 30, 12 wheels, TIPPER) and the
        // same owner and phones. Only the plate, licence, user and order vary between calls.
        return call(request
                .param("license-plate", plate).param("passingWeight", "30").param("wheels", "12").param("type", "TIPPER")
                .param("owner-name", "Owner " + plate).param("owner-mobile", "9800000000").param("owner-address", "Owner Street")
                .param("driver-license", licence).param("driver-name", "Driver " + licence).param("driver-phone", "9700000000")
                .param("lr-number", "LR-" + plate).param("userId", String.valueOf(userId)).param("salesOrderId", String.valueOf(soId)));
    }

    /** Moves a truck's trip one step at the gate or the loading point: status 100, 300 or 700. */
    protected JsonNode step(String plate, int status, long userId, String soNo) throws Exception {
        // The plate goes in the path and the order number in salesOrderNumber; endTrip passes an
        // empty one.
        return call(post("/trip/" + plate).param("status", String.valueOf(status)).param("userId", String.valueOf(userId))
                .param("salesOrderNumber", soNo));
    }

    /** Records a weight at the weighbridge: status 300 for tare, 500 for gross. */
    protected JsonNode weigh(String plate, int status, long userId, double tonnes) throws Exception {
        // The weight is in tonnes as a decimal, such as 18.45, whereas scaleReads takes kilograms.
        return call(post("/trip/updateweight/" + plate).param("status", String.valueOf(status))
                .param("userId", String.valueOf(userId)).param("weight", String.valueOf(tonnes)));
    }

    /** Writes what the weighbridge scale reads, in kilograms, where stubs/ScaleStub.java serves it from. */
    protected void scaleReads(String kilograms) throws Exception {
        // The path resolves against the working directory and each call overwrites the file.
        // Writing fails if the .db directory does not exist there.
        Files.writeString(Path.of(".db/scale-weight.txt"), kilograms);
    }

    protected long tripId(String plate) {
        // A truck can have several trips, and MAX(ID) picks the latest. For a plate with no trip
        // the query yields null, and unboxing it to the long return throws NullPointerException.
        return jdbc.queryForObject("SELECT MAX(td.ID) FROM trip_details td JOIN vehicle v ON v.ID = td.VEHICLE_ID WHERE v.TRUCK_NO = ?", Long.class, plate);
    }

    protected int tripStatus(long tripId) {
        // Throws if the trip id matches no row.
        return jdbc.queryForObject("SELECT STATUS FROM trip_details WHERE ID = ?", Integer.class, tripId);
    }

    /** Takes a tagged truck through gate in, tare, loading and gross weight: SAP and the e-way bill follow. */
    protected long dispatch(String plate, String soNo, long userId, double tare, double gross) throws Exception {
        // The order matters, because each call depends on the status the previous one left: gate
        // in (100), tare (300), loading (300), then gross (500). Tare 17.5 and gross 42.5 give a
        // net of 25.0.
        step(plate, 100, userId, soNo);
        weigh(plate, 300, userId, tare);
        step(plate, 300, userId, soNo);
        weigh(plate, 500, userId, gross);
        return tripId(plate);
    }

    /** Gates a dispatched truck out and ends its trip at the destination. */
    protected void endTrip(String plate, long userId) throws Exception {
        // Gate out is status 700 with an empty order number. The end-trip photos are green and
        // blue, which sets them apart from the red tag photos the tests use.
        step(plate, 700, userId, "");
        call(multipart("/trip/endtrip").file(photo("tripend1Pic", 0x00ff00)).file(photo("tripend2Pic", 0x0000ff))
                .param("vehicleNumber", plate).param("userId", String.valueOf(userId)));
    }

    /** The colour at the centre of a Base64 JPEG that the service answers. */
    protected Color colourOf(String base64) throws Exception {
        // Decoding throws IllegalArgumentException on text that is not Base64. ImageIO.read
        // returns null for bytes it cannot read, which then fails on getWidth.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        return new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
    }
}
