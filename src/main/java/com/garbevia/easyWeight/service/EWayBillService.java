/*
 * Builds an e-way bill generation request from a weighbridge trip and an SAP response, posts it as
 * JSON to a remote HTTP API, and handles authorization against that API. doEWayBillPosting fills
 * the request from the trip's sales order, vehicle and weights, computes tax amounts and resolves
 * the transporter. It then calls authorizationCheck, which calls doAuthorize when the last
 * successful authorization is missing or older than six hours. doAuthorize records success in the
 * static authGeneratedOn timestamp, which every instance shares. If the posting response carries
 * error code 238, the service re-authorizes once and repeats the whole posting.
 */
package com.garbevia.easyWeight.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garbevia.easyWeight.entity.SalesOrderEntity;
import com.garbevia.easyWeight.entity.TransporterEntity;
import com.garbevia.easyWeight.entity.TripEntity;
import com.garbevia.easyWeight.entity.VehicleEntity;
import com.garbevia.easyWeight.repository.TransporterRepository;
import com.garbevia.easyWeight.request.EWayBillRequest;
import com.garbevia.easyWeight.response.EWayBillAuthResponse;
import com.garbevia.easyWeight.response.EWayBillResponse;
import com.garbevia.easyWeight.response.SAPResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class EWayBillService {
	Logger logger = LoggerFactory.getLogger(EWayBillService.class);
	
	/**
	 * Time of the last successful authorization, null until doAuthorize first succeeds; posting is
	 * refused unless it is newer than six hours ago.
	 */
	private static Timestamp authGeneratedOn;
	
	@Value("${ewaybill.base.url}")
	private String eWayBillBaseURL;
	@Value("${ewaybill.auth.url}")
	private String eWayBillAuthorizationURL;
	@Value("${ewaybill.generate.url}")
	private String eWayBillGenerateURL;	
	@Value("${ewaybill.gstin}")
	private String gstin;
	@Value("${ewaybill.email}")
	private String email;
	@Value("${ewaybill.password}")
	private String password;
	@Value("${ewaybill.username}")
	private String username;
	@Value("${ewaybill.ipAddress}")
	private String ipAddress;
	@Value("${ewaybill.clientId}")
	private String clientId;
	@Value("${ewaybill.clientSecret}")
	private String clientSecret;
	
	/**
	 * Reset to 0 at the start of every posting and incremented only inside authorizationCheck's
	 * retry branch.
	 */
	private int retryCount=0;
	/**
	 * Counts re-authorizations triggered by error code 238; because it is checked against 1 and
	 * reset before returning, a posting chain retries at most once.
	 */
	private int authFailureRetry=0;
	
	//dd/MM/yyyy
	private FastDateFormat simpleDateFormat = FastDateFormat.getInstance("dd/MM/yyyy");
	
	@Autowired
	private TransporterRepository transporterRepository;
	
	
	/**
	 * EwayBill Authorization
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void doAuthorize() throws IOException, InterruptedException {
		// Sends the credentials as query parameters on a GET, with client headers. A non-200
		// status or a statusCd other than "1" throws RuntimeException and leaves authGeneratedOn
		// unchanged; only success stamps it with the current time.
		logger.info("Authorizing EWayBill...");
		HttpClient client = HttpClient.newHttpClient();
		
		String authURL = eWayBillBaseURL+eWayBillAuthorizationURL;
		// Each value is URL-encoded as UTF-8 so characters such as '&' or '=' in the password
		// cannot split the query string.
		String queryParams = "?email="+URLEncoder.encode(email, StandardCharsets.UTF_8)+"&username="+URLEncoder.encode(username, StandardCharsets.UTF_8)+"&password="+URLEncoder.encode(password, StandardCharsets.UTF_8);
		logger.info("AUth URL : "+authURL);
		HttpRequest request = HttpRequest.newBuilder()
				  .uri(URI.create(authURL+queryParams))
				  .header("accept", "application/json")
				  .header("Content-Type", "application/json")
				  .header("ip_address", ipAddress)
				  .header("client_id", clientId)
				  .header("client_secret", clientSecret)
				  .header("gstin", gstin)
				  .GET()
				  .build();
		HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
		
		logger.info("Response for Auth : "+response.body());
		
		if(response!=null) {
			logger.info("Got response.....");
			// The body is parsed before the status is checked, so a non-JSON error body surfaces
			// as a Jackson parse exception rather than the RuntimeException below.
			EWayBillAuthResponse eWayBillAuthResponse = new ObjectMapper().readValue(response.body(), EWayBillAuthResponse.class);
			logger.info("Got response.....eWayBillAuthResponse : "+eWayBillAuthResponse.toString()+" .Status Code "+response.statusCode());
			if(response.statusCode()!=200 || !eWayBillAuthResponse.getStatusCd().equals("1")) {
				logger.error("Error while AAuthorizing EWayBill : "+response.statusCode());
				throw new RuntimeException("Error while Authenticating EwayBill :"+response.statusCode());
			}
			authGeneratedOn = new Timestamp(System.currentTimeMillis());
			
			logger.info("Authorizing Success on : "+authGeneratedOn+"----"+authGeneratedOn);
		}
		
	}
	
	
	/**
	 * Posting to EwayBill
	 * @param tripEntity
	 * @param sapResponse
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public EWayBillResponse doEWayBillPosting(TripEntity tripEntity,SAPResponse sapResponse) throws IOException, InterruptedException {
		// Also reset on the recursive retry, since that re-enters this method.
		retryCount=0;
		SalesOrderEntity salesOrderEntity = tripEntity.getSalesOrderEntity();
		VehicleEntity vehicleEntity = tripEntity.getVehicleEntity();
		EWayBillRequest eWayBillRequest = new EWayBillRequest();
		eWayBillRequest.setFromGstin(gstin);
		// Document type, supply type and sub-supply type are fixed codes; the document number is
		// the SAP challan number and the date is today in dd/MM/yyyy.
		eWayBillRequest.setDocType("CHL");
		eWayBillRequest.setDocNo(sapResponse.getCHALLANNO());
		eWayBillRequest.setSupplyType("O");
		eWayBillRequest.setSubSupplyType("9");
		eWayBillRequest.setSubSupplyDesc("");
		eWayBillRequest.setDocDate(simpleDateFormat.format(new Date()));
		eWayBillRequest.setTransactionType(2);
		
		// Consignor name, address, pincode and state codes are fixed literals; only the
		// dispatch-from GSTIN comes from the sales order.
		eWayBillRequest.setFromTrdName("ACME ALLOYS COMPANY");
		eWayBillRequest.setDispatchFromTradeName("ACME ALLOYS COMPANY");
		eWayBillRequest.setDispatchFromGSTIN(salesOrderEntity.getFromGSTIN());
		
		eWayBillRequest.setFromAddr1("VIA-SAMPLE ROAD");
		eWayBillRequest.setFromAddr2("POST-EXAMPLE");
		eWayBillRequest.setFromPlace("Sampletown");
		eWayBillRequest.setFromPincode(758035);
		eWayBillRequest.setFromStateCode(21);
		eWayBillRequest.setActFromStateCode(21);
		
		//Customer
		eWayBillRequest.setToGstin(salesOrderEntity.getToGSTIN());
		eWayBillRequest.setShipToGSTIN(salesOrderEntity.getToGSTIN());
		eWayBillRequest.setToTrdName(salesOrderEntity.getCustomerName());
		eWayBillRequest.setToAddr1(sapResponse.getCONSIGNEE_NAME());
		eWayBillRequest.setToAddr2(sapResponse.getCONSIGNEE_ADDR());
		// Mode of transport holds "place-pincode-stateCode"
		String[] toArr = salesOrderEntity.getModeOfTransport().split("-");
		String toPlace = toArr[0];
		String toPinCode =  toArr[1];
		String toStateCode =  toArr[2];
		eWayBillRequest.setToPlace(toPlace);
		
		// Takes the text before the first comma, e.g. "Depot A, Road 5" gives "Depot A"; a value
		// without a comma makes indexOf return -1 and substring throw.
		eWayBillRequest.setShipToTradeName(salesOrderEntity.getShippingTo().substring(0, salesOrderEntity.getShippingTo().indexOf(",")));
		
		eWayBillRequest.setToPincode(Long.parseLong(toPinCode));
		eWayBillRequest.setActToStateCode(Integer.parseInt(toStateCode));
		// toStateCode comes from the order's stateCode, unlike actToStateCode, which is parsed
		// from modeOfTransport.
		eWayBillRequest.setToStateCode(Integer.parseInt(salesOrderEntity.getStateCode().trim()));
		
		// Example: gross 30.5, tare 10.5 gives net 20; at price 1000 the value is 20000; CGST 9
		// and SGST 9 give 1800 each, IGST 0 gives 0, so the invoice total is 23600.
		Double netWeight=tripEntity.getGrossWeight()-tripEntity.getTareWeight();
		Double rate = salesOrderEntity.getPrice();
		Double totalValue = netWeight*rate;
		double cgst = totalValue*salesOrderEntity.getTaxCGST()/100.0;
		double sgst = totalValue*salesOrderEntity.getTaxSGST()/100.0;
		double igst = totalValue*salesOrderEntity.getTaxIGST()/100.0;
		
		// The total value keeps two decimals, while the tax amounts and invoice total below use
		// scale 0, i.e. whole numbers rounded HALF_UP.
		eWayBillRequest.setTotalValue(trimToPrecision(totalValue));
		
		// The IGST amount and rate are set only when the IGST rate is non-zero; otherwise they
		// stay at the request object's defaults.
		if(!salesOrderEntity.getTaxIGST().equals(0.0)) {
			eWayBillRequest.setIgstValue(trimToPrecision(0,igst));
		}
		
		eWayBillRequest.setCgstValue(trimToPrecision(0,cgst));
		eWayBillRequest.setSgstValue(trimToPrecision(0,sgst));
		eWayBillRequest.setCessValue(0.0);
		// Sums the unrounded parts before rounding, so CGST and SGST of 10.5 each add 21, not the
		// 22 their rounded fields suggest.
		eWayBillRequest.setTotInvValue(trimToPrecision(0,(totalValue+cgst+igst+sgst)));
		eWayBillRequest.setCessNonAdvolValue(0.0);
		eWayBillRequest.setTransMode("1");
		eWayBillRequest.setTransDistance("0");
		// Placeholder only; both branches below overwrite the name.
		eWayBillRequest.setTransporterName(salesOrderEntity.getTransporterName());
		
		TransporterEntity transporterEntity = null;
		// Lookup uses the trimmed name; any exception is logged and treated the same as no match.
		try {
			transporterEntity = transporterRepository.findByTransporterName(salesOrderEntity.getTransporterName().trim());
		} catch (Exception e) {
			logger.error("Error while fetching Transporter : "+salesOrderEntity.getTransporterName().trim());
		}
		if(transporterEntity == null) {
			logger.info("Using Transporter from SAP : "+salesOrderEntity.getTransporterName().trim());
			eWayBillRequest.setTransporterName(salesOrderEntity.getTransporterName().trim());
		}else{
			eWayBillRequest.setTransporterName(transporterEntity.getTransporterName());
			if(transporterEntity.getGSTIN()!=null) {
				eWayBillRequest.setTransporterId(transporterEntity.getGSTIN());
			}
		}
		
		eWayBillRequest.setTransDocNo("");
		// The transport document number is sent empty with today's date.
		eWayBillRequest.setTransDocDate(simpleDateFormat.format(new Date()));
		
		eWayBillRequest.setVehicleNo(vehicleEntity.getTruckNumber());
		eWayBillRequest.setVehicleType("R");
		
		
		EWayBillRequest.Item item = new EWayBillRequest.Item();
		// The regex strips leading zeros but keeps one digit, so "0000" becomes "0"; codes of
		// length 5 to 7 are then left-padded to 8 characters before being parsed as a long.
		String hsnCode = sapResponse.getHSN_CODE().replaceFirst("^0+(?!$)", "");
		// Prepend leading zeros if necessary to make it 8 characters
        if (hsnCode.length() > 4 && hsnCode.length() < 8) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8 - hsnCode.length(); i++) {
                sb.append("0");
            }
            sb.append(hsnCode);
            hsnCode = sb.toString();
        }
        item.setHsnCode(Long.parseLong(hsnCode));
		item.setProductName(salesOrderEntity.getMaterial());
		item.setProductDesc("");
		// Quantity is the net weight at two decimals in unit "MTS"; the taxable amount matches the
		// header total value rounded to a whole number.
		item.setQuantity(trimToPrecision(netWeight));
		item.setQtyUnit("MTS");
		item.setTaxableAmount(trimToPrecision(0, totalValue));
		item.setCessRate(0.0);
		if(!salesOrderEntity.getTaxIGST().equals(0.0)) {
			item.setIgstRate(trimToPrecision(salesOrderEntity.getTaxIGST()));
		}
		
		item.setCgstRate(trimToPrecision(salesOrderEntity.getTaxCGST()));
		item.setSgstRate(trimToPrecision(salesOrderEntity.getTaxSGST()));
		eWayBillRequest.setItemList(Arrays.asList(item));
		
			// authorizationCheck may re-authorize and returns the six-hours-ago cutoff; if
			// authGeneratedOn is still missing or older, the posting aborts before any HTTP call.
			Timestamp expectedTimeStamp = authorizationCheck();
			if(authGeneratedOn == null || authGeneratedOn.getTime() < expectedTimeStamp.getTime()) {
				logger.error("Still Auth Not Generated. Exiting");
				throw new RuntimeException("Auth Generation Retry Exhausted");
			}
		
		logger.info("Starting EWayBill for "+eWayBillRequest.getDocNo());
		String baseUrl = eWayBillBaseURL+eWayBillGenerateURL;
		// The generate call sends a fixed email query parameter instead of the configured email.
		String queryParams = "?email="+URLEncoder.encode("user@mail.example", StandardCharsets.UTF_8);
		String requestBody = new ObjectMapper().writeValueAsString(eWayBillRequest);
				ObjectMapper objectMapper = new ObjectMapper();
				JsonNode jsonNode = objectMapper.readTree(requestBody);
				// Jackson writes an unset transporterId as JSON null, whose textValue is null, so
				// the field is removed from the root object rather than sent as null.
				if(jsonNode.findValue("transporterId").textValue()==null || "null".equals(jsonNode.findValue("transporterId").textValue())) {
					logger.info("removing transporterId");
					ObjectNode object = (ObjectNode) jsonNode;
			        object.remove("transporterId");
			        requestBody = objectMapper.writeValueAsString(object);
				}
		
		logger.info("E WayBill Request : "+requestBody);
		HttpClient client = HttpClient.newHttpClient();
		HttpRequest request = HttpRequest.newBuilder()
				  .uri(URI.create(baseUrl+queryParams))
				  .header("accept", "application/json")
				  .header("Content-Type", "application/json")
				  .header("ip_address", ipAddress)
				  .header("client_id", clientId)
				  .header("client_secret", clientSecret)
				  .header("gstin", gstin)
				  .POST(HttpRequest.BodyPublishers.ofString(requestBody))
				  .build();
		HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
		logger.info("EWaybill Raw Response : "+response.body());
		
		// The body is parsed whatever the HTTP status; failures are reported through status_cd and
		// the error block.
		EWayBillResponse eWayBillResponse = new ObjectMapper().readValue(response.body(), EWayBillResponse.class);
		// Retry applies only when status_cd is present, is not "1", and the nested error codes
		// contain "238"; other error responses go straight back to the caller.
		if(eWayBillResponse.getStatus_cd()!=null && (! eWayBillResponse.getStatus_cd().equals("1") &&
				eWayBillResponse.getError()!=null
				&& eWayBillResponse.getError().getMessage()!=null && eWayBillResponse.getError().getMessage().getErrorCodes()!=null &&
				eWayBillResponse.getError().getMessage().getErrorCodes().contains("238") ) ) {
			logger.info("Auth Token Expired...");
			// doAuthorize throws on failure, which ends the posting; on success the request is
			// rebuilt from scratch and the recursive call's result is returned.
			if(authFailureRetry<1) {
				logger.info("Re Authorizing and Retrying...");
				doAuthorize();
				authFailureRetry++;
				return doEWayBillPosting(tripEntity, sapResponse);
			}
		}
		// Cleared so the next posting can again retry once after a 238 error.
		authFailureRetry = 0;
		logger.info("EWayBill completed for Doc no : "+sapResponse.getCHALLANNO()+" . Response : "+eWayBillResponse);
		return eWayBillResponse;
	}
	
	
	
	
	/**
	 * Computes the cutoff as now minus six hours and re-authorizes when the stored time is null or
	 * older. Exceptions from doAuthorize are logged and swallowed, so callers must re-check
	 * authGeneratedOn against the returned cutoff, as doEWayBillPosting does.
	 */
	private Timestamp authorizationCheck() {
		LocalDateTime localDateTime = (new Timestamp(System.currentTimeMillis())).toLocalDateTime().minusHours(6);
		Timestamp expectedTimeStamp = Timestamp.valueOf(localDateTime);
		if(authGeneratedOn==null || authGeneratedOn.getTime() < expectedTimeStamp.getTime() ) {
			logger.info("Auth Time Expired...ReAuthorizing");
			try {
				doAuthorize();
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
				if(retryCount<0) {
					retryCount++;
					logger.info("Auth Retry : "+retryCount);
					authorizationCheck();
				}
			}
			
		}
		return expectedTimeStamp;
	}
	
	
	/**
	 * Two-decimal shortcut used for the total value, quantity and tax rates.
	 */
	public static double trimToPrecision( double value) {
		return trimToPrecision(2, value);
	}
	/**
	 * Function to trim value to specific number of decimal places
	 * @param scale
	 * @param value
	 * @return
	 */
	public static double trimToPrecision(int scale, double value) {
		// Create BigDecimal instance and set the given scale
		BigDecimal bd = new BigDecimal(Double.toString(value));
		// Building from Double.toString rounds the decimal text, so 2.675 becomes 2.68 at scale 2,
		// whereas the binary value 2.67499… would give 2.67; at scale 0, 1800.5 becomes 1801.0.
		bd = bd.setScale(scale, RoundingMode.HALF_UP);

		// Return the double value with trimmed precision
		return bd.doubleValue();

	}
}
