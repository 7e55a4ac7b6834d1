/*
 * Exposes blacklist endpoints for vehicles and drivers: a recent list, a partial-match search, add
 * and remove, plus one check that validates a request against the blacklist. Each handler only
 * picks a fixed type string ("VEHICLE" or "DRIVER") and hands the request to BlackListService,
 * which does all lookups and changes. The result is wrapped in a ServiceResponse whose status
 * field is set to 200. None of the handlers catches exceptions, so any service failure goes to
 * Spring's default error handling instead of producing an error body here.
 */
package com.garbevia.easyWeight.controller;

import com.garbevia.easyWeight.request.BlackCheckRequest;
import com.garbevia.easyWeight.request.BlackCheckResponse;
import com.garbevia.easyWeight.request.BlackListRequest;
import com.garbevia.easyWeight.response.BlackListResponse;
import com.garbevia.easyWeight.response.ServiceResponse;
import com.garbevia.easyWeight.service.BlackListService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("blacklist")
public class BlackListController {
    /**
     * Field injection: Spring sets this after construction, so it is null in a plain `new`
     * instance, for example in a unit test.
     */
    @Autowired
    private BlackListService blackListService;

    @GetMapping(value ="/vehicle/recent",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<BlackListResponse> getBlackListVehicleList(){
        // The literal "VEHICLE" tells the shared service which kind of entry to read; the driver
        // handlers pass "DRIVER" to the same service methods.
        return new ServiceResponse<BlackListResponse>().setPayload(blackListService.getBlackListData("VEHICLE")).setStatus(HttpStatus.OK.value());
    }

    @GetMapping(value ="/vehicle/like/{vehicleNumber}",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<BlackListResponse> vehicleLike(@PathVariable String vehicleNumber){
        // The vehicle number from the path is passed exactly as received, with no case change,
        // unlike DriverController, which uppercases the licence first.
        return new ServiceResponse<BlackListResponse>().setPayload(blackListService.getBlackListByWildcardSearch("VEHICLE",vehicleNumber)).setStatus(HttpStatus.OK.value());
    }

    @PostMapping(value ="/vehicle/add",produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<BlackListResponse> blacklistVehicle(@RequestBody BlackListRequest blackListRequest){

        // Vehicles and drivers are added through the same service method, which tells them apart
        // only by the type string.
        return new ServiceResponse<BlackListResponse>().setPayload(blackListService.blacklistEntity("VEHICLE", blackListRequest)).setStatus(HttpStatus.OK.value());
    }

    @PostMapping(value ="/vehicle/remove",produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<BlackListResponse> removeVehicleBlacklist(@RequestBody BlackListRequest blackListRequest){

        // Removal has its own service method for each kind, yet the type string is still passed in
        // as well.
        return new ServiceResponse<BlackListResponse>().setPayload(blackListService.removeVehicleBlacklistEntity("VEHICLE", blackListRequest)).setStatus(HttpStatus.OK.value());
    }

    @GetMapping(value ="/driver/recent",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<BlackListResponse> getBlackListDriverList(){
        return new ServiceResponse<BlackListResponse>().setPayload(blackListService.getBlackListData("DRIVER")).setStatus(HttpStatus.OK.value());
    }

    @GetMapping(value ="/driver/like/{dl}",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<BlackListResponse> DriverDLLike(@PathVariable String dl){
        // The licence text from the path goes to the same wildcard search as vehicle numbers,
        // selected by "DRIVER".
        return new ServiceResponse<BlackListResponse>().setPayload(blackListService.getBlackListByWildcardSearch("DRIVER",dl)).setStatus(HttpStatus.OK.value());
    }

    @PostMapping(value ="/driver/add",produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<BlackListResponse> blacklistDriver(@RequestBody BlackListRequest blackListRequest){

        return new ServiceResponse<BlackListResponse>().setPayload(blackListService.blacklistEntity("DRIVER", blackListRequest)).setStatus(HttpStatus.OK.value());
    }

    @PostMapping(value ="/driver/remove",produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<BlackListResponse> removeDriverBlacklist(@RequestBody BlackListRequest blackListRequest){

        return new ServiceResponse<BlackListResponse>().setPayload(blackListService.removeDriverBlacklistEntity("DRIVER", blackListRequest)).setStatus(HttpStatus.OK.value());
    }

    /**
     * Has the same Java name as the driver-add handler. This is a legal overload because the
     * parameter type differs, and requests are routed by path, not by method name.
     */
    @PostMapping(value ="/validate",produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<BlackCheckResponse> blacklistDriver(@RequestBody BlackCheckRequest blackCheckRequest){

        // Returns a BlackCheckResponse rather than a BlackListResponse; building the verdict is
        // left entirely to the service.
        return new ServiceResponse<BlackCheckResponse>().setPayload(blackListService.validate(blackCheckRequest)).setStatus(HttpStatus.OK.value());
    }
}
