/*
 * Serves a single GET endpoint under "vehicle" that fetches vehicle details from VehicleService
 * and wraps them in a ServiceResponse with status 200.
 */
package com.garbevia.easyWeight.controller;

import com.garbevia.easyWeight.response.ServiceResponse;
import com.garbevia.easyWeight.response.VehicleDetailsResponse;
import com.garbevia.easyWeight.service.VehicleService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("vehicle")
public class VehicleController {
    @Autowired
    private VehicleService vehicleService;

    @GetMapping(value = "/{vehicleNumber}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<VehicleDetailsResponse> getVehicleDetails(@PathVariable String vehicleNumber) {
        // The number is upper-cased first, so "ka01ab" and "KA01AB" reach the service as the same
        // key. There is no catch, so service exceptions go to Spring's error handling.
        return new ServiceResponse<VehicleDetailsResponse>().setPayload(vehicleService.getVehicleDetails(vehicleNumber.toUpperCase())).setStatus(HttpStatus.OK.value());
    }
}
