/*
 * Exposes the endpoints under "trip" that take a vehicle through a trip: creating it from a
 * multipart form with photos, reading its data for several screens, updating its status and
 * weight, ending or cancelling it, and looking trips up by sales order, vehicle or id. Each
 * handler parses or normalizes request values, makes its calls on the injected TripService, and
 * wraps the result or error in a ServiceResponse. The status field of that object carries the
 * outcome code. Codes such as 409, 400 or 500 travel only inside the returned body: handlers
 * return plain objects rather than ResponseEntity, so Spring sends each returned response with its
 * default success status. Several handlers split failures, turning a RuntimeException into 400
 * with the service's message and any other exception into 500 with a fixed generic message.
 */
package com.garbevia.easyWeight.controller;

import com.garbevia.easyWeight.request.EndTripViewResponse;
import com.garbevia.easyWeight.request.TripCancelRequest;
import com.garbevia.easyWeight.request.TripDetailViewResponse;
import com.garbevia.easyWeight.request.TripRequest;
import com.garbevia.easyWeight.request.TripViewOnlyDetailResponse;
import com.garbevia.easyWeight.request.WeighBridgeViewResponse;
import com.garbevia.easyWeight.response.ServiceResponse;
import com.garbevia.easyWeight.response.TripDetailResponse;
import com.garbevia.easyWeight.service.EWayBillService;
import com.garbevia.easyWeight.service.TripService;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("trip")
@CrossOrigin(origins = "*")
public class TripController {

    Logger logger = LoggerFactory.getLogger(TripController.class);

    /**
     * Every handler in this class sends its work to this service; the controller holds no trip
     * state of its own beyond this reference and the logger.
     */
    @Autowired
    private TripService tripService;

    /**
     * Builds a TripRequest from form fields and up to four optional photos. It rejects the trip
     * when the plate already has an active trip, and otherwise hands the request and photos to the
     * service to save. wheels is converted by Spring before the method runs, so a non-numeric
     * wheels value never reaches the catch below. The other numeric fields arrive as strings and
     * are parsed here, so a value like "98x" for driver-phone throws NumberFormatException, which
     * the single catch turns into a 500 body carrying that message.
     */
    @PostMapping(value = "/save", produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ServiceResponse<String> submitTrip(@RequestParam("license-plate") String licensePlate, @RequestParam("passingWeight") String passingWeight,
                                              @RequestParam("wheels") int wheels, @RequestParam("type") String type, @RequestParam("owner-name") String ownerName,
                                              @RequestParam("owner-mobile") String ownerMobile, @RequestParam("owner-address") String ownerAddress,
                                              @RequestParam("driver-license") String driverLicense, @RequestParam("driver-name") String driverName,
                                              @RequestParam("driver-phone") String driverPhone, @RequestParam("lr-number") String lrNumber,
                                              @RequestParam("userId") String userId, @RequestParam("salesOrderId") String salesOrderId,
                                              @RequestPart(value = "driverPic", required = false) MultipartFile driverPic,
                                              @RequestPart(value = "licensePic", required = false) MultipartFile licensePic,
                                              @RequestPart(value = "numberPlatePic", required = false) MultipartFile numberPlatePic,
                                              @RequestPart(value = "rcPic", required = false) MultipartFile rcPic) {
        try {
            // An absent optional part is stored as a null value, which HashMap permits, so the
            // service always receives all four keys but any entry may be null.
            Map<String, MultipartFile> filePaths = new HashMap<>();
            filePaths.put("driverPic", driverPic);
            filePaths.put("licensePic", licensePic);
            filePaths.put("numberPlatePic", numberPlatePic);
            filePaths.put("rcPic", rcPic);
            TripRequest tripRequest = new TripRequest();
            // The licence and plate are upper-cased and trimmed, so " ka01ab " becomes "KA01AB".
            // The occupancy check below reads this normalized plate back from tripRequest.
            tripRequest.setDriverLicense(driverLicense.toUpperCase(Locale.ROOT).trim());
            tripRequest.setDriverPhone(Long.parseLong(driverPhone));
            tripRequest.setDriverName(driverName.trim());
            tripRequest.setLicensePlate(licensePlate.toUpperCase().trim());
            tripRequest.setPassingWeight(Double.parseDouble(passingWeight));
            tripRequest.setWheels(wheels);
            tripRequest.setType(type);
            tripRequest.setOwnerName(ownerName.trim());
            tripRequest.setOwnerMobile(Long.parseLong(ownerMobile));
            tripRequest.setOwnerAddress(ownerAddress.trim());
            tripRequest.setLrNumber(lrNumber.trim());
            tripRequest.setUserId(Long.parseLong(userId));
            tripRequest.setSalesOrderId(Long.parseLong(salesOrderId));
            // This check runs after the fields are set because it uses the normalized plate. On a
            // hit it returns 409 in the body, and nothing is saved, photos included.
            if (tripService.isVehicleOccupied(tripRequest.getLicensePlate())) {
                logger.error("Vehicle already occupied : " + tripRequest.getLicensePlate());
                return new ServiceResponse<String>().setStatus(HttpStatus.CONFLICT.value()).setError("Vehicle has Active Trip");
            }
            tripService.save(tripRequest, filePaths);
            return new ServiceResponse<String>().setStatus(HttpStatus.OK.value()).setPayload("Success");
        } catch (Exception e) {
            // This catch receives parse errors as well as service failures, and the raw exception
            // message is returned to the caller.
            logger.error(e.getMessage(),e);
            return new ServiceResponse<String>().setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value()).setError(e.getMessage());
        }
    }

    /**
     * soId must convert to Long or Spring rejects the request before this method runs, and type is
     * passed to the service unchanged. Every exception becomes a 500 body with its message, with
     * nothing logged.
     */
    @GetMapping(value = "/{soId}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<List<TripDetailResponse>> getTripDetails(@PathVariable Long soId, @RequestParam String type) {
        try {
            return new ServiceResponse<List<TripDetailResponse>>().setPayload(tripService.getTripDetails(soId, type)).setStatus(HttpStatus.OK.value());
        } catch (Exception e) {
            return new ServiceResponse<List<TripDetailResponse>>().setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value()).setError(e.getMessage());
        }
    }

    /**
     * Upper-cases the partial vehicle number before the service's wildcard search, so "ka01" and
     * "KA01" reach the service as the same text. There is no try block, so a service exception
     * leaves the controller and goes to Spring's error handling instead of becoming a
     * ServiceResponse.
     */
    @GetMapping(value = "/like/{vehicleNumber}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<List<String>> findVehicleSuggestion(@PathVariable String vehicleNumber) {
        return new ServiceResponse<List<String>>().setPayload(tripService.getVehicleNumberByWildcardSearch(vehicleNumber.toUpperCase())).setStatus(HttpStatus.OK.value());
    }

    /**
     * Shares its Java name with two other handlers; Spring tells them apart by their paths, here
     * "/details/". A RuntimeException's message is shown to the caller with 400, while other
     * exceptions get the generic text and 500.
     */
    @GetMapping(value = "/details/{vehicleNumber}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<TripDetailViewResponse> getTripDetails(@PathVariable String vehicleNumber, @RequestParam int status) {
        try {
            return new ServiceResponse<TripDetailViewResponse>().setPayload(tripService.getTripDetailsForOperation(vehicleNumber)).setStatus(HttpStatus.OK.value());
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            return new ServiceResponse<TripDetailViewResponse>().setError(e.getMessage()).setStatus(HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ServiceResponse<TripDetailViewResponse>().setError("Something Went Wrong.").setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    /**
     * The POST on "/{vehicleNumber}" uses the same path pattern as the GET on "/{soId}", and the
     * HTTP method decides which handler runs. All four arguments go to the service as received,
     * with userId and salesOrderNumber left as strings.
     */
    @PostMapping(value = "/{vehicleNumber}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<TripDetailViewResponse> updateTripStatus(@PathVariable String vehicleNumber,
                                                                     @RequestParam int status,
                                                                     @RequestParam String userId,
                                                                     @RequestParam String salesOrderNumber) {
        try {
            String response = tripService.updateTripStatus(vehicleNumber, status, userId, salesOrderNumber);
            // The service returns a String, and the raw ServiceResponse here carries it as the
            // payload even though the declared payload type is TripDetailViewResponse.
            return new ServiceResponse().setStatus(HttpStatus.OK.value()).setPayload(response);
        } catch (RuntimeException e) {
            // Logs only the message, without the stack trace, before returning that message with
            // 400.
            logger.error(e.getMessage());
            return new ServiceResponse<TripDetailViewResponse>().setError(e.getMessage()).setStatus(HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ServiceResponse<TripDetailViewResponse>().setError("Something Went Wrong.").setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    /**
     * Reads the current value for wb from the service and returns it divided by 1000 as a string.
     * For example, "12345" becomes 12.345 before EWayBillService.trimToPrecision is applied.
     */
    @GetMapping(value = "/capureweight/{wb}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<String> getWeight(@PathVariable String wb) {
        try {
            double weight = 0;
            // The inner catch covers both the service call and parsing. A non-numeric reading, or
            // a null one for which Double.parseDouble throws NullPointerException, leaves weight
            // at 0, so the caller gets the trimmed zero with status 200 rather than an error.
            try {
                weight = Double.parseDouble(tripService.getWeight(wb))/1000;
            } catch (Exception e) {
                // an unreadable scale value is reported as zero
            }
            return new ServiceResponse<String>().setPayload(String.valueOf(EWayBillService.trimToPrecision(weight))).setStatus(HttpStatus.OK.value());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ServiceResponse<String>().setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value()).setError(e.getMessage());
        }
    }

    /**
     * Returns the service's weighbridge view data for the vehicle. vehicleNumber is passed exactly
     * as given, without the upper-casing applied in findVehicleSuggestion.
     */
    @GetMapping(value = "/weighbridge/{vehicleNumber}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<WeighBridgeViewResponse> getWeighBridgeViewDetails(@PathVariable String vehicleNumber) {
        try {
            return new ServiceResponse<WeighBridgeViewResponse>().setPayload(tripService.getWeighBridgeViewDetails(vehicleNumber)).setStatus(HttpStatus.OK.value());
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            return new ServiceResponse<WeighBridgeViewResponse>().setError(e.getMessage()).setStatus(HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ServiceResponse<WeighBridgeViewResponse>().setError("Something Went Wrong.").setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    /**
     * Passes vehicle, status, user and weight to the service. weight and status are bound by
     * Spring as numbers, so a non-numeric value fails before the method runs. On success the
     * response has status 200 and no payload.
     */
    @PostMapping(value = "/updateweight/{vehicleNumber}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<WeighBridgeViewResponse> updateWeight(@PathVariable String vehicleNumber,
                                                                    @RequestParam int status,
                                                                    @RequestParam String userId,
                                                                    @RequestParam double weight) {
        try {
            tripService.updateWeight(vehicleNumber, status, userId, weight);
            return new ServiceResponse<WeighBridgeViewResponse>().setStatus(HttpStatus.OK.value());
        } catch (RuntimeException r){
            logger.error(r.getMessage());
            return new ServiceResponse<WeighBridgeViewResponse>().setError(r.getMessage()).setStatus(HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ServiceResponse<WeighBridgeViewResponse>().setError("Something Went Wrong.").setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    /**
     * Only the generic message reaches the caller here, whatever the exception type, while the
     * real exception and stack trace go to the log.
     */
    @GetMapping(value = "/endtrip/{vehicleNumber}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<EndTripViewResponse> getTripEndViewDetails(@PathVariable String vehicleNumber) {
        try {
            return new ServiceResponse<EndTripViewResponse>().setPayload(tripService.getEndTripVehicleDetails(vehicleNumber)).setStatus(HttpStatus.OK.value());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ServiceResponse<EndTripViewResponse>().setError("Something Went Wrong.").setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    /**
     * Collects two optional end-of-trip photos, each null when absent, and passes them with the
     * vehicleNumber and userId strings to the service. Unlike cancelTrip, userId is not parsed
     * here. Success returns 200 with no payload.
     */
    @PostMapping(value = "/endtrip", produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ServiceResponse<WeighBridgeViewResponse> endTrip(@RequestParam("vehicleNumber") String vehicleNumber,
                                                            @RequestParam("userId") String userId,
                                                            @RequestPart(value = "tripend1Pic", required = false) MultipartFile tripend1Pic,
                                                            @RequestPart(value = "tripend2Pic", required = false) MultipartFile tripend2Pic) {
        try {
            Map<String, MultipartFile> filePaths = new HashMap<>();
            filePaths.put("tripend1Pic", tripend1Pic);
            filePaths.put("tripend2Pic", tripend2Pic);
            tripService.endTrip(vehicleNumber, userId, filePaths);
            return new ServiceResponse<WeighBridgeViewResponse>().setStatus(HttpStatus.OK.value());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ServiceResponse<WeighBridgeViewResponse>().setError("Something Went Wrong.").setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    /**
     * Passes the id to tripService.runAsync and returns the string it produces as the payload. Any
     * failure becomes 500 with the generic message.
     */
    @GetMapping(value = "/rerunasync/{id}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<String> rerunAsync(@PathVariable Long id) {
        try {
            return new ServiceResponse<String>().setPayload(tripService.runAsync(id)).setStatus(HttpStatus.OK.value());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ServiceResponse<String>().setError("Something Went Wrong.").setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    /**
     * Builds a TripCancelRequest from the form, with the vehicleNumber parameter bound to
     * licensePlate and the note stored as given, and passes it with two optional proof photos to
     * the service. userId is parsed here, so a value like "12a" raises NumberFormatException. That
     * is a RuntimeException, so it comes back as 400 and is not logged, whereas the same input to
     * submitTrip yields 500.
     */
    @PostMapping(value = "/cancel", produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public ServiceResponse<String> cancelTrip(@RequestParam("vehicleNumber") String licensePlate,  @RequestParam("userId") String userId,
                                              @RequestParam("note") String notes,
                                              @RequestPart(value = "proof1Pic", required = false) MultipartFile proof1Pic,
                                              @RequestPart(value = "proof2Pic", required = false) MultipartFile proof2Pic) {
        try {
            Map<String, MultipartFile> filePaths = new HashMap<>();
            filePaths.put("proof1Pic", proof1Pic);
            filePaths.put("proof2Pic", proof2Pic);
            TripCancelRequest tripCancelRequest = new TripCancelRequest();
            tripCancelRequest.setUserId(Long.parseLong(userId));
            tripCancelRequest.setVehicleNumber(licensePlate);
            tripCancelRequest.setNote(notes);
            tripService.cancelTrip(tripCancelRequest,filePaths);
            return new ServiceResponse<String>().setStatus(HttpStatus.OK.value()).setPayload("Success");
        } catch (RuntimeException e) {
            return new ServiceResponse<String>().setStatus(HttpStatus.BAD_REQUEST.value()).setError(e.getMessage());
        }catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ServiceResponse<String>().setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value()).setError(e.getMessage());
        }
    }

    /**
     * This is the third getTripDetails overload, routed by the "/transporterlist/" path. It
     * returns the service's string list for soId, and any exception becomes 500 with its message.
     */
    @GetMapping(value = "/transporterlist/{soId}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<List<String>> getTripDetails(@PathVariable Long soId) {
        try {
            return new ServiceResponse<List<String>>().setPayload(tripService.getTransporterlist(soId)).setStatus(HttpStatus.OK.value());
        } catch (Exception e) {
            return new ServiceResponse<List<String>>().setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value()).setError(e.getMessage());
        }
    }

    /**
     * id is a primitive long, so the path segment must be numeric or Spring rejects the request. A
     * RuntimeException from the lookup becomes 400 with its message.
     */
    @GetMapping(value = "/viewdetails/{id}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<TripViewOnlyDetailResponse> getTripViewDetails(@PathVariable long id) {
        try {
            return new ServiceResponse<TripViewOnlyDetailResponse>().setPayload(tripService.getTripDetailsForView(id)).setStatus(HttpStatus.OK.value());
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            return new ServiceResponse<TripViewOnlyDetailResponse>().setError(e.getMessage()).setStatus(HttpStatus.BAD_REQUEST.value());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ServiceResponse<TripViewOnlyDetailResponse>().setError("Something Went Wrong.").setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    /**
     * Returns the service's string for tripId as the payload. Errors come back as 500 with their
     * message and are not logged.
     */
    @GetMapping(value = "/reprinttag/{tripId}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<String> rePrintTag(@PathVariable Long tripId) {
        try {
            return new ServiceResponse<String>().setPayload(tripService.reprintTag(tripId)).setStatus(HttpStatus.OK.value());
        } catch (Exception e) {
            return new ServiceResponse<String>().setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value()).setError(e.getMessage());
        }
    }
}
