/*
 * Handles sales orders. One endpoint receives a batch of orders to save or update. Others change
 * an order's status, quantity or assigned transporter, and the rest serve look-ups and
 * partial-match suggestions. The write endpoints wrap their SalesOrderService call in try/catch:
 * on success they return "Success", and on failure they log the exception and return a body with
 * status 500 and the message. The read endpoints have no catch, so their failures reach Spring's
 * default error handling. Like the dashboard, the list endpoints take transporterId as a string,
 * where the literal "null" means a null Long.
 */
package com.garbevia.easyWeight.controller;

import com.garbevia.easyWeight.request.SalesOrderRequest;
import com.garbevia.easyWeight.response.SalesOrderDashboardResponse;
import com.garbevia.easyWeight.response.SalesOrderPageResponse;
import com.garbevia.easyWeight.response.ServiceResponse;
import com.garbevia.easyWeight.service.SalesOrderService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("salesorder")
public class SalesOrderController {
    Logger logger = LoggerFactory.getLogger(SalesOrderController.class);
    @Autowired
    private SalesOrderService salesOrderService;
    @PostMapping(value = "/create",produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<String> saveSalesOrder(@RequestBody List<SalesOrderRequest> salesOrderRequests){
        logger.info("SO Details receiving start");
        try {
            salesOrderService.saveOrUpdate(salesOrderRequests);
            logger.info("SO Details receiving end");
        }catch (Exception e){
            logger.error("Error while saving PO",e);
            return new ServiceResponse<String>().setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value()).setError(e.getMessage());
        }
        return new ServiceResponse<String>().setPayload("Success").setStatus(HttpStatus.OK.value());
    }

    @PostMapping(value = "/updatestatus/{soNo}",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<String> closeOrActivateSalesOrder(@PathVariable String soNo,@RequestParam Long userId,@RequestParam String status){
        logger.info("Closing sales order");
        try {
            salesOrderService.updateSalesOrderStatus(soNo,userId,status);
            logger.info("SO closed");
        }catch (Exception e){
            logger.error("Error while closing SO",e);
            return new ServiceResponse<String>().setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value()).setError(e.getMessage());
        }
        return new ServiceResponse<String>().setPayload("Success").setStatus(HttpStatus.OK.value());
    }

    @GetMapping(value = "/like/{soNo}",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<List<SalesOrderPageResponse>> findSoSuggesion(@PathVariable String soNo, @RequestParam String transporterId){
        // The same transporterId conversion as on the dashboard. Because nothing catches here, a
        // non-numeric id such as "abc" throws NumberFormatException out of the handler instead of
        // producing a 500 body.
        return new ServiceResponse<List<SalesOrderPageResponse>>().setPayload(salesOrderService.getSoDetailByWildcardSearch(soNo,transporterId.equals("null") ? null: Long.valueOf(transporterId))).setStatus(HttpStatus.OK.value());
    }

    @GetMapping(value = "/recent",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<List<SalesOrderPageResponse>> getRecentSalesOrder(@RequestParam String transporterId){
        return new ServiceResponse<List<SalesOrderPageResponse>>().setPayload(salesOrderService.getRecentSalesOrder(transporterId.equals("null") ? null: Long.valueOf(transporterId))).setStatus(HttpStatus.OK.value());
    }
    /**
     * Spring prefers literal paths over path variables, so /salesorder/recent and
     * /salesorder/transporters reach their own handlers, not this one. Only single-segment paths
     * land here.
     */
    @GetMapping(value ="/{soNo}",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<SalesOrderPageResponse> getSalesOrderDetails(@PathVariable String soNo){
        return new ServiceResponse<SalesOrderPageResponse>().setPayload(salesOrderService.getSalesOrderDetails(soNo)).setStatus(HttpStatus.OK.value());
    }
    @GetMapping(value ="/dashboard/{soNo}",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<SalesOrderDashboardResponse> getSalesOrderDashboardDetails(@PathVariable String soNo){
        return new ServiceResponse<SalesOrderDashboardResponse>().setPayload(salesOrderService.getSalesOrderDashboard(soNo)).setStatus(HttpStatus.OK.value());
    }

    @GetMapping(value ="/update/{soNo}",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<SalesOrderPageResponse> updateSalesOrderDetails(@PathVariable String soNo,@RequestParam Long tripId){
        return new ServiceResponse<SalesOrderPageResponse>().setPayload(salesOrderService.updateSalesOrderDetails(soNo, tripId)).setStatus(HttpStatus.OK.value());
    }
    @GetMapping(value ="/transporters",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<List<String>> getTransporterNames(){
        return new ServiceResponse<List<String>>().setPayload(salesOrderService.getTransporterNames()).setStatus(HttpStatus.OK.value());
    }
    /**
     * The transporter is given by name, not by id, so the name must match whatever the service
     * looks it up by.
     */
    @PostMapping(value = "/assigntransporter/{soNo}",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<String> assignTransporter(@PathVariable String soNo,@RequestParam Long userId,@RequestParam String transporterName){
        logger.info("Assigning transporter {} to sales order {}",transporterName,soNo);
        try {
            salesOrderService.assignTransporter(soNo,userId,transporterName);

        }catch (Exception e) {
            logger.error("Error while assigning transporter", e);
            return new ServiceResponse<String>().setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value()).setError(e.getMessage());
        }
        return new ServiceResponse<String>().setPayload("Success").setStatus(HttpStatus.OK.value());

    }
    @PutMapping(value = "/quantity/{soNo}",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<String> updateQuantity(@PathVariable String soNo,@RequestParam Long userId,@RequestParam Double value){
        logger.info("Updating Quantity {} to sales order {}",value,soNo);
        try {
            salesOrderService.updateQuantity(soNo,userId,value);

        }catch (Exception e) {
            logger.error("Error while updating  Quantity", e);
            return new ServiceResponse<String>().setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value()).setError(e.getMessage());
        }
        return new ServiceResponse<String>().setPayload("Success").setStatus(HttpStatus.OK.value());

    }

    @GetMapping(value ="/sono/like/{soNo}",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<String> findSoNoSuggesion(@PathVariable String soNo){
        return new ServiceResponse<String>().setPayload(salesOrderService.getSoNoByWildcardSearch(soNo)).setStatus(HttpStatus.OK.value());
    }
    @GetMapping(value ="/customer/like/{customername}",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<String> findCustomerSuggesion(@PathVariable String customername){
        return new ServiceResponse<String>().setPayload(salesOrderService.getCustomerNameByWildcardSearch(customername)).setStatus(HttpStatus.OK.value());
    }
    @GetMapping(value ="/transporter/like/{transporter}",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<String> findTransporterSuggesion(@PathVariable String transporter){
        return new ServiceResponse<String>().setPayload(salesOrderService.getTransporterNameByWildcardSearch(transporter)).setStatus(HttpStatus.OK.value());
    }
}
