package com.garbevia.easyWeight;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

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

    protected JsonNode postJson(String url, Object body) throws Exception {
        return call(post(url).contentType(MediaType.APPLICATION_JSON).content(mapper.writeValueAsString(body)));
    }

    /** A transporter as an operator enters it: master data with no endpoint. */
    protected void transporter(long id, String name) {
        jdbc.update("INSERT IGNORE INTO transporter (id, NAME, GSTIN, ADDRESS) VALUES (?, ?, ?, ?)", id, name, "21TRANS" + id + "Z9", "Yard Road " + id);
    }

    /** Registers a user through the endpoint and activates it as the README's SQL does; returns its id. */
    protected long activeUser(String mobile, String role) throws Exception {
        postJson("/user/register", Map.of("mobile", mobile, "firstName", "First" + mobile, "lastName", "Last", "password", "pw-" + mobile, "role", role));
        jdbc.update("UPDATE users SET IS_ACTIVE = 1 WHERE MOBILE = ?", Long.parseLong(mobile));
        return jdbc.queryForObject("SELECT id FROM users WHERE MOBILE = ?", Long.class, Long.parseLong(mobile));
    }

    /** A sales order as SAP pushes it. */
    protected Map<String, Object> salesOrder(String soNo, double quantity, String hsn, String transporterName) {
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
        return jdbc.queryForObject("SELECT ID FROM sales_order WHERE SO_NO = ?", Long.class, soNo);
    }
}
