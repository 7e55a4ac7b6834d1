/*
 * Looks up a driver by licence number. The licence is uppercased with Locale.ROOT before it
 * reaches DriverService, so "ab12" and "AB12" resolve to the same query. Locale.ROOT keeps the
 * result independent of the server's default locale, whose case rules can differ, for example for
 * the letter i.
 */
package com.garbevia.easyWeight.controller;

import com.garbevia.easyWeight.response.DriverDetailsResponse;
import com.garbevia.easyWeight.response.ServiceResponse;
import com.garbevia.easyWeight.service.DriverService;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("driver")
public class DriverController {
    @Autowired
    private DriverService driverService;

        @GetMapping(value ="/{driverLicense}",produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<DriverDetailsResponse> getDriverDetails(@PathVariable String driverLicense){
        // Has no try/catch, so a service exception for an unknown licence is left to Spring's
        // default error handling.
        return new ServiceResponse<DriverDetailsResponse>().setPayload(driverService.getDriverDetails(driverLicense.toUpperCase(Locale.ROOT))).setStatus(HttpStatus.OK.value());
    }
}
