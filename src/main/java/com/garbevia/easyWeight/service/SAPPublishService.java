/*
 * Posts one trip to the configured SAP endpoint and returns the first record of its reply.
 * sendToSAP first calls getToken, which sends a GET to the same URL with basic auth and an
 * x-csrf-token: fetch header. getToken keeps the SAP_SESSIONID cookie and the returned CSRF token
 * in the shared tokenDetails array. The push sends both back as Cookie and x-csrf-token headers,
 * with basic auth and a body built from the trip's driver, vehicle and sales order. Failures along
 * the way surface as unchecked exceptions.
 */
package com.garbevia.easyWeight.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garbevia.easyWeight.entity.DriverEntity;
import com.garbevia.easyWeight.entity.SalesOrderEntity;
import com.garbevia.easyWeight.entity.TripEntity;
import com.garbevia.easyWeight.entity.VehicleEntity;
import com.garbevia.easyWeight.request.SAPRequest;
import com.garbevia.easyWeight.response.SAPResponse;

import java.text.SimpleDateFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class SAPPublishService {
    Logger logger = LoggerFactory.getLogger(SAPPublishService.class);
    @Value("${sap.resourceUrl}")
    private String url;

    @Value("${sap.username}")
    private String username;

    @Value("${sap.password}")
    private String password;

    private RestTemplate restTemplate = new RestTemplate();
    /**
     * SimpleDateFormat keeps internal state and is not thread-safe. These static instances are
     * shared by every instance of the class, while sendToSAP synchronizes only on its own
     * instance.
     */
    private static SimpleDateFormat exportDate = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat exportTime = new SimpleDateFormat("hhmmss aa");
    private static SimpleDateFormat exportMonth = new SimpleDateFormat("MM");
    private static SimpleDateFormat exportYear = new SimpleDateFormat("yyyy");
    private static SimpleDateFormat IN_OUT_TIME = new SimpleDateFormat("HH:mm:ss");

    /**
     * Index 0 holds the session cookie as name=value and index 1 the CSRF token. getToken
     * overwrites and returns this same array, so a caller holds a reference that the next fetch
     * changes.
     */
    private String[] tokenDetails = new String[2];

    private String[] getToken(){
        try {
            // Set Basic Auth headers
            HttpHeaders headers = new HttpHeaders();
            headers.add("x-csrf-token", "fetch");
            headers.setBasicAuth(username, password);

            HttpEntity<String> request = new HttpEntity<>(headers);

            // Send GET request
            HttpEntity<String> response = restTemplate.exchange(url, HttpMethod.GET, request, String.class);

            HttpHeaders responseHeaders = response.getHeaders();
            String sessionId = null;

            List<String> cookies = responseHeaders.getValuesAsList("Set-Cookie");
            // Cutting at the first semicolon drops cookie attributes and leaves a name=value pair
            // fit for a Cookie header. If several cookies match, the last one wins. A matching
            // cookie with no semicolon makes substring throw, which the catch rethrows.
            for (String cookie : cookies) {
                if (cookie.startsWith("SAP_SESSIONID")) {
                    sessionId = cookie.substring(0, cookie.indexOf(";"));
                }
            }
            // Either entry stays null if the response lacks the header or the cookie. Any
            // exception is rethrown with its message, so the push fails with the real cause.
            tokenDetails[0] = sessionId;
            tokenDetails[1] = responseHeaders.getFirst("x-csrf-token");

            logger.info(" Session ID received : "+(tokenDetails[0] != null));
            logger.info(" CSRF token received : "+(tokenDetails[1] != null));

            return tokenDetails;
        }catch (Exception e){
            System.out.println( "error : " + e.getMessage());
            e.printStackTrace();
            throw new RuntimeException("Error While Fetching SAP Token : " + e.getMessage(), e);
        }
    }

    /**
     * Synchronized, so pushes on one instance run one at a time and no other fetch overwrites
     * tokenDetails between getToken and the header setup.
     */
    public synchronized SAPResponse  sendToSAP(TripEntity tripEntity) {

        HttpHeaders headers = new HttpHeaders();

        // A new token is fetched for every push. If the fetch fails, getToken throws and nothing
        // is posted.
        String[] token = getToken();

        // Concatenating the array logs only its type and identity hash, not the token values.
        logger.info(" Token : " + token);
        headers.setBasicAuth(username, password);

        headers.add("x-csrf-token", token[1]);
        headers.add("Cookie", token[0]);

        // These getters and the toString calls in the builder run outside the try block. A missing
        // driver, vehicle, order or numeric field therefore reaches the caller as a
        // NullPointerException, without the error logging below.
        DriverEntity driverEntity = tripEntity.getDriverEntity();
        VehicleEntity vehicleEntity = tripEntity.getVehicleEntity();
        SalesOrderEntity salesOrderEntity = tripEntity.getSalesOrderEntity();
        SAPRequest sapRequest = SAPRequest.builder()
                .DOCID(tripEntity.getId().toString())
                .BILLINGDATE(exportDate.format(tripEntity.getGrossWeightON())) // YYYYMMDD
                .DESTINATION(salesOrderEntity.getDestinationAddress())
                .DRIVERADDRESS("")
                .DRIVERLICENSE(driverEntity.getLicenceNumber())
                .DRIVERMOBILENO(driverEntity.getMobile().toString())
                .DRIVERNAME(driverEntity.getName())
                .GROSSWEIGHT(tripEntity.getGrossWeight().toString())
                .LRNUMBER(tripEntity.getLrNumber())
                .MODETRAN(salesOrderEntity.getModeOfTransport())
                .ORDERNUMBER(salesOrderEntity.getSoNo())
                .OWNERADDRESS(vehicleEntity.getOwnerAddress())
                .TYPE("SO")
                .OWNERNAME(vehicleEntity.getOwnerName())
                .PASSINGWEIGHT(vehicleEntity.getPassingWeight().toString())
                .TAREWEIGHT(tripEntity.getTareWeight().toString())
                .TIMEOFENTRY(IN_OUT_TIME.format(tripEntity.getGateInOn()))
                .BILLTYPE(salesOrderEntity.getBillType())
                .TRANSPORTATIONFOR("")
                .TRANSPORTERNAME(salesOrderEntity.getTransporterName())
                .VEHICLENUMBER(vehicleEntity.getTruckNumber())
                .VENDORCODE("")
                .WHEELNO(vehicleEntity.getWheelCount().toString())
                .OWNERMOBILENO(vehicleEntity.getOwnerMobile().toString())
                .build();
        try {
            ObjectMapper Obj = new ObjectMapper();
            String jsonStr = Obj.writeValueAsString(sapRequest);
            logger.info("SAP Request : "+jsonStr);
            logger.info("SAP url : "+url);

            if(sapRequest == null)
                return null;

            HttpEntity<SAPRequest> request = new HttpEntity<>(sapRequest, headers);
            // The reply is read as a JSON array and only its first element is used; an empty array
            // throws on index 0, and the catch rethrows it. RestTemplate's default handler throws
            // on 4xx and 5xx, and any other status but 200, such as 201, fails below.
            ResponseEntity<SAPResponse[]> sapPushResponse = restTemplate.exchange(url, HttpMethod.POST, request, SAPResponse[].class);
            if(sapPushResponse.getStatusCode().value() == 200){
                logger.info("Response received form SAP : "+Obj.writeValueAsString(sapPushResponse.getBody()));
                SAPResponse sapResponse = sapPushResponse.getBody()[0];

                // A reply counts only when it carries a non-empty CHALLANNO and a non-empty
                // BUYER_ADDRESS.
                if(sapResponse != null){
                    if(sapResponse.getCHALLANNO() == null || sapResponse.getCHALLANNO().isEmpty())
                        throw new RuntimeException("No Challan No Returned "+sapPushResponse.getBody());

                    if(sapResponse.getBUYER_ADDRESS() == null || sapResponse.getBUYER_ADDRESS().isEmpty())
                        throw new RuntimeException("No Buyer Address Returned "+sapPushResponse.getBody());
                }else {
                    throw new RuntimeException("Error While Calling SAP for Response : "+sapPushResponse.getBody());
                }
                return sapResponse;

            }else{
                throw new RuntimeException("Error While Calling SAP");
            }
        } catch (Exception  e) {
            e.printStackTrace();
            logger.info("Error on SAP Publish : "+e.getMessage());
            System.out.println("Error while publishing data to SAP: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

}
