/*
 * Serves the main dashboard summary and a per-type list of trip details. Both handlers take
 * transporterId as a required string. The literal "null" becomes a null Long, and any other value
 * is parsed as a number. Each call to DashboardService is wrapped so that any exception becomes a
 * response carrying status 500 and the exception's message, rather than propagating.
 */
package com.garbevia.easyWeight.controller;

import com.garbevia.easyWeight.response.MainDashboardResponse;
import com.garbevia.easyWeight.response.ServiceResponse;
import com.garbevia.easyWeight.response.TripDetailResponse;
import com.garbevia.easyWeight.service.DashboardService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("dashboard")
public class DashboardController {
    @Autowired
    private DashboardService dashboardService;

    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<MainDashboardResponse> getMainDashboard(@RequestParam String transporterId){
        try {
        // Examples: transporterId=42 passes 42L, transporterId=null passes null, and
        // transporterId=abc throws NumberFormatException, which the catch below turns into a 500
        // body. Leaving the parameter out entirely is rejected by Spring before this runs.
        return new ServiceResponse<MainDashboardResponse>().setPayload(dashboardService.getDashboardDetails(transporterId.equals("null") ? null: Long.valueOf(transporterId))).setStatus(HttpStatus.OK.value());
        }catch(Exception e){
            // The failure is reported inside the ServiceResponse body, with its status set to 500
            // and its error text set to the exception message, which may itself be null.
            return new ServiceResponse<MainDashboardResponse>().setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value()).setError(e.getMessage());
        }
    }
    @GetMapping(value = "/detail",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<List<TripDetailResponse>> getTripDetails(@RequestParam String type, @RequestParam String transporterId){
        try {
            // Applies the same "null"-string conversion as above. The type string is passed to the
            // service unchecked, so the service decides what values are valid.
            return new ServiceResponse<List<TripDetailResponse>>().setPayload(dashboardService.getTripDetails(type, transporterId.equals("null") ? null: Long.valueOf(transporterId))).setStatus(HttpStatus.OK.value());
        }catch(Exception e){
            return new ServiceResponse<List<TripDetailResponse>>().setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value()).setError(e.getMessage());
        }
    }
}
