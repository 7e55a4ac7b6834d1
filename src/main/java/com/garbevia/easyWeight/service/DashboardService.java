/*
 * Serves the dashboard summary and its trip lists. Each method picks a TripRepository query
 * according to whether transporterId is null, which covers all transporters, or set, which limits
 * the query to that one transporter. REQUIRES_NEW runs every call in its own new transaction and
 * suspends any transaction the caller has open.
 */
package com.garbevia.easyWeight.service;

import com.garbevia.easyWeight.constant.TripStatus;
import com.garbevia.easyWeight.repository.TripRepository;
import com.garbevia.easyWeight.response.MainDashboardResponse;
import com.garbevia.easyWeight.response.TripDetailResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(propagation= Propagation.REQUIRES_NEW)
public class DashboardService {

    Logger logger = LoggerFactory.getLogger(DashboardService.class);
    @Autowired
    private TripRepository tripRepository;

    public MainDashboardResponse getDashboardDetails(Long transporterId) {

        if(transporterId == null) {
            return tripRepository.getDashboardDetails();
        } else {
            return tripRepository.getDashboardDetailsForTransporter(transporterId);
        }

    }

    public List<TripDetailResponse> getTripDetails(String type, Long transporterId) {

        // "E_WAY_BILL" and "GROSS_WEIGHT" match in any case. Every other type must exactly name a
        // TripStatus constant, because valueOf is case-sensitive and throws
        // IllegalArgumentException for an unknown name. A null type throws NullPointerException
        // here.
        if(type.equalsIgnoreCase("E_WAY_BILL")) {
            if(transporterId == null) {
                return tripRepository.getDashboardTripDetailsForEWayBill();
            } else {
                return tripRepository.getDashboardTripDetailsForTransporterEWayBill(transporterId);
            }
        } else if (type.equalsIgnoreCase("GROSS_WEIGHT")) {
            if(transporterId == null) {
                return tripRepository.getDashboardTripDetailsForGrossWeight();
            }else {
                return tripRepository.getDashboardTripDetailsForTransporterGrossWeight(transporterId);
            }
        } else {
            if(transporterId == null) {
                // The query receives the enum constant's code field, not its name.
                return tripRepository.getDashboardTripDetails(TripStatus.valueOf(type).code);
            } else {
                return tripRepository.getDashboardTripDetailsForTransporter(TripStatus.valueOf(type).code, transporterId);
            }
        }

    }

}
