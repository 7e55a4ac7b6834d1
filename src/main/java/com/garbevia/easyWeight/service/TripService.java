/*
 * Moves a vehicle's trip against a sales order through numbered status stages: creation with
 * vehicle and driver records, gate entry, tare and gross weighing, a chained posting and printing
 * step, gate out and trip end, with cancellation open at any unfinished stage. The staged updates
 * find the trip by truck number and the status it is expected to hold, move the status forward by
 * 100, and record who did it and when. Quantity checks at gate entry and at gross weighing keep
 * trips from taking more than the sales order holds. After a gross weight is saved,
 * performAsyncTask posts through sapPublishService and then eWayBillService, stores each reply as
 * JSON keyed by trip id, and queues the print jobs named in the PRINT config. The view methods
 * read those stored replies back later.
 */
package com.garbevia.easyWeight.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garbevia.easyWeight.constant.TripStatus;
import com.garbevia.easyWeight.entity.CancelEntity;
import com.garbevia.easyWeight.entity.DriverEntity;
import com.garbevia.easyWeight.entity.EWayBillResponseEntity;
import com.garbevia.easyWeight.entity.SAPResponseEntity;
import com.garbevia.easyWeight.entity.SalesOrderEntity;
import com.garbevia.easyWeight.entity.TransporterEntity;
import com.garbevia.easyWeight.entity.TripEntity;
import com.garbevia.easyWeight.entity.VehicleEntity;
import com.garbevia.easyWeight.repository.CancelRepository;
import com.garbevia.easyWeight.repository.ConfigRepository;
import com.garbevia.easyWeight.repository.EWayBillResponseRepository;
import com.garbevia.easyWeight.repository.SAPResponseRepository;
import com.garbevia.easyWeight.repository.TransporterRepository;
import com.garbevia.easyWeight.repository.TransporterSalesOrderMapRepository;
import com.garbevia.easyWeight.repository.TripRepository;
import com.garbevia.easyWeight.request.DriverDetailsRequest;
import com.garbevia.easyWeight.request.EndTripViewResponse;
import com.garbevia.easyWeight.request.TripCancelRequest;
import com.garbevia.easyWeight.request.TripDetailViewResponse;
import com.garbevia.easyWeight.request.TripRequest;
import com.garbevia.easyWeight.request.TripViewOnlyDetailResponse;
import com.garbevia.easyWeight.request.VehicleDetailsRequest;
import com.garbevia.easyWeight.request.WeighBridgeViewResponse;
import com.garbevia.easyWeight.response.EWayBillResponse;
import com.garbevia.easyWeight.response.SAPResponse;
import com.garbevia.easyWeight.response.SalesOrderQuantityInfo;
import com.garbevia.easyWeight.response.TripDetailResponse;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

/**
 * Class-level REQUIRES_NEW means each public method called through the Spring proxy runs in a
 * fresh transaction and suspends any caller's transaction. Calls from inside this class, such as
 * updateWeight to performAsyncTask, bypass the proxy and share the transaction already running.
 */
@Service
@Transactional(propagation = Propagation.REQUIRES_NEW)
public class TripService {

    Logger logger = LoggerFactory.getLogger(TripService.class);

    @Autowired
    private TripRepository tripRepository;
    @Autowired
    private ImageService imageService;
    @Autowired
    private VehicleService vehicleService;
    @Autowired
    private DriverService driverService;
    @Autowired
    private SalesOrderService salesOrderService;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private Environment env;
    @Autowired
    private SAPPublishService sapPublishService;
    @Autowired
    private EWayBillService eWayBillService;
    @Autowired
    private PrintService printService;
    @Autowired
    private SAPResponseRepository sapResponseRepository;
    @Autowired
    private EWayBillResponseRepository eWayBillResponseRepository;
    @Autowired
    private TransporterRepository transporterRepository;
    /**
     * Gate-entry slip timestamp, 12-hour clock with an AM/PM marker. FastDateFormat is
     * thread-safe, so one static instance can serve concurrent requests.
     */
    private static FastDateFormat exportDate = FastDateFormat.getInstance("dd/MM/yyyy hh:mm:ss aa");

    @Autowired
    private ConfigRepository configRepository;

    @Autowired
    private CancelRepository cancelRepository;

    @Autowired
    private TransporterSalesOrderMapRepository transporterSalesOrderMapRepository;

    @Autowired
    private UserService userService;

    /**
     * Comma-separated list compared with the sales order's HSN code in updateWeight. A match lets
     * the trip jump one extra stage after tare weighing.
     */
    @Value("${material.skip.supervisor}")
    private String materialToSkipSupervisor;

    /**
     * Display format for every timestamp in the view responses. It uses an unpadded 12-hour hour,
     * for example 5:07 PM.
     */
    private FastDateFormat simpleDateFormat = FastDateFormat.getInstance("dd/MM/yyyy h:mm a");


    /**
     * A vehicle counts as occupied while it has any trip not yet ended or cancelled. This blocks a
     * second open trip for the same truck number.
     */
    public boolean isVehicleOccupied(String vehicleNumber) {
        List<TripEntity> tripEntityList = tripRepository.findByVehicleEntity_TruckNumberAndStatusNotIn(vehicleNumber,
                Arrays.asList(TripStatus.TRIP_END.getCode(), TripStatus.CANCELLED.getCode()));
        return tripEntityList != null && tripEntityList.size() > 0;
    }

    /**
     * Cancels the vehicle's open trip. The status change is saved before the two proof images are
     * stored, and the cancel record goes in last with the image names.
     */
    public void cancelTrip(TripCancelRequest tripCancelRequest, Map<String, MultipartFile> filePaths) {
        List<TripEntity> tripEntityList = tripRepository.findByVehicleEntity_TruckNumberAndStatusNotIn(tripCancelRequest.getVehicleNumber(),
                Arrays.asList(TripStatus.TRIP_END.getCode(), TripStatus.CANCELLED.getCode()));

        if (tripEntityList != null && !tripEntityList.isEmpty()) {
            // When several open trips exist, only the first one the repository returns is
            // cancelled.
            TripEntity tripEntity = tripEntityList.get(0);
            tripEntity.setCancelledBy(String.valueOf(tripCancelRequest.getUserId()));
            tripEntity.setCancelledOn(new Timestamp(System.currentTimeMillis()));
            tripEntity.setStatus(TripStatus.CANCELLED.getCode());

            tripRepository.save(tripEntity);

            String cancelImage1 = imageService.saveCancelProof1Image(String.valueOf(tripEntity.getId()), filePaths.get("proof1Pic"), true);
            String cancelImage2 = imageService.saveCancelProof2Image(String.valueOf(tripEntity.getId()), filePaths.get("proof2Pic"), true);

            CancelEntity cancelEntity = new CancelEntity();
            cancelEntity.setNote(tripCancelRequest.getNote());
            cancelEntity.setTripId(tripEntity.getId());
            // Keeps the text after the first hyphen of the name the image service returns. For
            // "12-proof.jpg" that is "proof.jpg". The stored name must contain a hyphen, or
            // indexing [1] throws.
            cancelEntity.setCancel1Image(cancelImage1.split("-")[1]);
            cancelEntity.setCancel2Image(cancelImage2.split("-")[1]);

            cancelRepository.save(cancelEntity);
        } else {
            logger.error("Vehicle can't be cancel: " + tripCancelRequest.getVehicleNumber());
            throw new RuntimeException("Vehicle not having active trip");
        }
    }

    /**
     * Creates a trip from the intake form. The vehicle is saved first, then the driver, then the
     * trip fields are filled and the trip is saved. Each multipart image is looked up by its fixed
     * form key.
     */
    public void save(TripRequest tripData, Map<String, MultipartFile> filePaths) {
        TripEntity tripEntity = new TripEntity();

        VehicleDetailsRequest vehicleDetailsRequest = VehicleDetailsRequest.builder().ownerMobile(tripData.getOwnerMobile())
                .truckType(tripData.getType()).ownerAddress(tripData.getOwnerAddress())
                .ownerName(tripData.getOwnerName()).passingWeight(tripData.getPassingWeight())
                .wheelCount(tripData.getWheels()).truckNumber(tripData.getLicensePlate())
                .numberPlateImage(filePaths.get("numberPlatePic")).rcImage(filePaths.get("rcPic"))
                .build();

        // The vehicle and driver services receive the trip entity before it is persisted, so the
        // trip has no id at these calls.
        tripEntity.setVehicleEntity(vehicleService.save(tripEntity, vehicleDetailsRequest));

        DriverDetailsRequest driverDetailsRequest = DriverDetailsRequest.builder().name(tripData.getDriverName())
                .licenceNumber(tripData.getDriverLicense()).driveImage(filePaths.get("driverPic"))
                .license(filePaths.get("licensePic")).mobile(tripData.getDriverPhone())
                .build();

        tripEntity.setDriverEntity(driverService.save(tripEntity, driverDetailsRequest));
        // Must run after the vehicle and driver are attached. It sets the sales order, the
        // transporter and the starting TAGGED status, and returns the same instance.
        tripEntity = mapToEntity(tripData, tripEntity);

        tripRepository.save(tripEntity);
    }


    /**
     * Fills the creation fields of a trip. The transporter name comes from the
     * transporter-to-sales-order mapping for the order resolved here, not from the request.
     */
    public TripEntity mapToEntity(TripRequest request, TripEntity tripEntity) {
        SalesOrderEntity salesOrderEntity = salesOrderService.getSalesOrderEntity(request.getSalesOrderId());
        String transporter = transporterSalesOrderMapRepository.findTransporterName(salesOrderEntity.getId());

        tripEntity.setCreatedOn(new Timestamp(System.currentTimeMillis()));
        tripEntity.setCreatedBy(String.valueOf(request.getUserId()));
        tripEntity.setStatus(TripStatus.TAGGED.getCode());
        tripEntity.setLrNumber(request.getLrNumber());
        tripEntity.setTransporter(transporter);

        tripEntity.setSalesOrderEntity(salesOrderEntity);

        return tripEntity;
    }

    /**
     * Converts type by enum name, so a string that names no TripStatus constant raises
     * IllegalArgumentException before any query runs.
     */
    public List<TripDetailResponse> getTripDetails(Long soId, String type) {
        return tripRepository.getTripDetails(soId, TripStatus.valueOf(type).code);
    }

    /**
     * Wraps the input in % wildcards for a contains-style LIKE query. Any % or _ typed by the user
     * also acts as a wildcard.
     */
    public List<String> getVehicleNumberByWildcardSearch(String vehicleNumber) {
        return tripRepository.findVehicleNoLike("%" + vehicleNumber + "%");
    }

    /**
     * Builds the operator screen for the vehicle's open trip. Missing weights show as "0" and
     * missing times or users as "", so the client never receives nulls for these fields.
     */
    public TripDetailViewResponse getTripDetailsForOperation(String vehicleNumber) {
        List<TripEntity> list = tripRepository.findByVehicleEntity_TruckNumberAndStatusNotIn(vehicleNumber,
                Arrays.asList(TripStatus.TRIP_END.getCode(), TripStatus.CANCELLED.getCode()));

        if (list == null || list.isEmpty()) {
            throw new RuntimeException("Vehicle Not Eligible");
        }

        // With more than one open trip, only the first returned is shown.
        TripEntity tripEntity = list.get(0);
        TripDetailViewResponse tripDetailViewResponse = new TripDetailViewResponse();
        DriverEntity driverEntity = tripEntity.getDriverEntity();
        VehicleEntity vehicleEntity = tripEntity.getVehicleEntity();
        SalesOrderEntity salesOrderEntity = tripEntity.getSalesOrderEntity();

        tripDetailViewResponse.setTripId(tripEntity.getId());
        tripDetailViewResponse.setLicensePlate(vehicleEntity.getTruckNumber());
        tripDetailViewResponse.setPassingWeight(vehicleEntity.getPassingWeight());
        tripDetailViewResponse.setWheels(vehicleEntity.getWheelCount());
        tripDetailViewResponse.setType(vehicleEntity.getTruckType());
        tripDetailViewResponse.setOwnerAddress(vehicleEntity.getOwnerAddress());
        tripDetailViewResponse.setOwnerMobile(vehicleEntity.getOwnerMobile());
        tripDetailViewResponse.setOwnerName(vehicleEntity.getOwnerName());
        tripDetailViewResponse.setDriverLicense(driverEntity.getLicenceNumber());
        tripDetailViewResponse.setDriverName(driverEntity.getName());
        tripDetailViewResponse.setDriverPhone(driverEntity.getMobile());
        tripDetailViewResponse.setLrNumber(tripEntity.getLrNumber());
        tripDetailViewResponse.setSalesOrderNumber(salesOrderEntity.getSoNo());
        tripDetailViewResponse.setMaterial(salesOrderEntity.getMaterial());
        tripDetailViewResponse.setStatusCode(tripEntity.getStatus());
        tripDetailViewResponse.setPartyName(salesOrderEntity.getCustomerName());
        tripDetailViewResponse.setTareweight(tripEntity.getTareWeight() == null ? "0" : tripEntity.getTareWeight().toString());
        tripDetailViewResponse.setGrossweight(tripEntity.getGrossWeight() == null ? "0" : tripEntity.getGrossWeight().toString());
        tripDetailViewResponse.setGateInTime(tripEntity.getGateInOn() == null ? "" : simpleDateFormat.format(tripEntity.getGateInOn()));
        tripDetailViewResponse.setGateOutTime(tripEntity.getGateOutOn() == null ? "" : simpleDateFormat.format(tripEntity.getGateOutOn()));
        tripDetailViewResponse.setTareWeightTime(tripEntity.getTareWeightOn() == null ? "" : simpleDateFormat.format(tripEntity.getTareWeightOn()));
        tripDetailViewResponse.setGrossWeightTime(tripEntity.getGrossWeightON() == null ? "" : simpleDateFormat.format(tripEntity.getGrossWeightON()));

        // Stored user ids are converted to display names here; a stage that has not happened yet
        // shows as an empty string.
        tripDetailViewResponse.setGateInBy(tripEntity.getGateInBy() == null ? "" : userService.getUserNameById(tripEntity.getGateInBy()));
        tripDetailViewResponse.setTareWeightBy(tripEntity.getTareWeightBy() == null ? "" : userService.getUserNameById(tripEntity.getTareWeightBy()));
        tripDetailViewResponse.setGrossWeightBy(tripEntity.getGrossWeightBy() == null ? "" : userService.getUserNameById(tripEntity.getGrossWeightBy()));
        tripDetailViewResponse.setGateOutBy(tripEntity.getGateOutBy() == null ? "" : userService.getUserNameById(tripEntity.getGateOutBy()));

        // Images are looked up by the owning driver or vehicle id together with the file name
        // saved on the trip.
        tripDetailViewResponse.setDriveImage(imageService.getDriverImage(driverEntity.getId().toString(), tripEntity.getDriverImage()));
        tripDetailViewResponse.setDriverLicenseImage(imageService.getDriverLicenseImage(driverEntity.getId().toString(), tripEntity.getDriverLicenseImage()));
        tripDetailViewResponse.setNumberPlateImage(imageService.getVehicleNumberPlateImage(vehicleEntity.getId().toString(), tripEntity.getVehicleLicenseImage()));
        tripDetailViewResponse.setRcImage(imageService.getVehicleRCImage(vehicleEntity.getId().toString(), tripEntity.getVehicleRCImage()));
        return tripDetailViewResponse;
    }

    /**
     * Advances a trip from the given status to status + 100. A gate entry from TAGGED is checked
     * against the remaining sales order quantity and returns a Base64 gate slip; the other
     * accepted statuses return "". If no trip matches, get(0) throws IndexOutOfBoundsException,
     * and any other status throws after the status field has been changed in memory.
     */
    public String updateTripStatus(String vehicleNumber, int status, String userId, String salesOrderNumber) {
        TripEntity tripEntity = tripRepository.findByVehicleEntity_TruckNumberAndStatus(vehicleNumber, status).get(0);

        // Set before the branch chosen below, so every accepted branch saves the trip with the
        // advanced status.
        tripEntity.setStatus(status + 100);

        if (status == TripStatus.TAGGED.getCode()) {
            SalesOrderQuantityInfo salesOrderQuantityInfo = tripRepository.getSalesOrderById(tripEntity.getSalesOrderEntity().getId());

            double passingWeight = salesOrderQuantityInfo.getPassingWeight();
            double usedQuantity = salesOrderQuantityInfo.getNetWeight();
            double totalQuantity = tripEntity.getSalesOrderEntity().getQuantity();
            double currentVehiclePassingWeight = tripEntity.getVehicleEntity().getPassingWeight();

            // Passing weight and used quantity come from the repository summary for the order; the
            // current vehicle's passing weight is subtracted back out. Example: total 100, passing
            // 60, used 30, current vehicle 20 gives 100 - ((60 + 30) - 20) = 30 left, so the gate
            // entry passes. A negative result rejects it.
            double remaining = totalQuantity - ((passingWeight + usedQuantity) - currentVehiclePassingWeight);

            if (remaining < 0) {
                logger.error(" Quantity Validation failed for trip id : " + tripEntity.getId() +
                        " , Vehicle Number : " + tripEntity.getVehicleEntity().getTruckNumber() +
                        "SO id : " + tripEntity.getSalesOrderEntity().getId() +
                        ". passing Weight : " + passingWeight +
                        " , usedQuantity : " + usedQuantity +
                        " , total quantity : " + totalQuantity +
                        " , remaining quantity : " + remaining);

                throw new RuntimeException("Quantity Not Available in Sales Order");
            }

            tripEntity.setGateInBy(userId);
            tripEntity.setGateInOn(new Timestamp(System.currentTimeMillis()));
            // The trip is saved before the slip is built, so the slip reflects the stored gate-in
            // data.
            tripRepository.save(tripEntity);

            StringBuilder stringBuilder = getGateEntryPrintDetails(tripEntity);

            // The slip text is UTF-8 bytes encoded as Base64 and returned as a string. reprintTag
            // uses the same encoding.
            byte[] encodedBytes = Base64.getEncoder().encode(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
            return new String(encodedBytes, StandardCharsets.UTF_8);
        } else if (TripStatus.E_WAY_BILL.getCode() == status) {
            tripEntity.setGateOutOn(new Timestamp(System.currentTimeMillis()));
            tripEntity.setGateOutBy(userId);
            tripRepository.save(tripEntity);
            return "";
        } else if (TripStatus.TARE_WEIGHT.getCode() == status) {
            tripEntity.setLoadedOn(new Timestamp(System.currentTimeMillis()));
            tripEntity.setLoadedBy(userId);
            tripRepository.save(tripEntity);
            return "";
        } else {
            throw new RuntimeException("No Suitable Status Found");
        }

    }


    /**
     * Reads the live reading from the weighbridge named wb. The host comes from the property
     * weigh.bridge.ip.<wb>, the port and path are fixed, and the raw response body is returned
     * unparsed.
     */
    public String getWeight(String wb) {
        String ip = env.getProperty("weigh.bridge.ip." + wb);

        String url = "http://" + ip + ":5518/fcs/readport";

        ResponseEntity<String> response = restTemplate.getForEntity(url, String.class);

        if (response.getStatusCode().is2xxSuccessful()) {
            return response.getBody();
        } else {
            // Handle error response
            throw new RuntimeException("Failed to fetch data from the API: " + response.getStatusCode());
        }
    }

    /**
     * Shows the trip waiting at the weighbridge, either at GATE_IN for tare or at LOADING for
     * gross. Exactly one match is required: an empty list and a null or multi-row list each throw
     * with their own message.
     */
    public WeighBridgeViewResponse getWeighBridgeViewDetails(String vehicleNumber) {
        List<TripEntity> trips = tripRepository.findByVehicleEntity_TruckNumberAndStatusIn(
                vehicleNumber,
                Arrays.asList(TripStatus.LOADING.getCode(), TripStatus.GATE_IN.getCode()));

        if (trips != null && trips.isEmpty()) {
            throw new RuntimeException("No Vehicle for WeighBridge");
        } else if (trips == null || trips.size() > 1) {
            throw new RuntimeException("Found duplicate trips for WeighBridge");
        }

        TripEntity tripEntity = trips.get(0);
        WeighBridgeViewResponse weighBridgeViewResponse = new WeighBridgeViewResponse();
        DriverEntity driverEntity = tripEntity.getDriverEntity();
        VehicleEntity vehicleEntity = tripEntity.getVehicleEntity();
        SalesOrderEntity salesOrderEntity = tripEntity.getSalesOrderEntity();
        weighBridgeViewResponse.setLicensePlate(vehicleEntity.getTruckNumber());
        weighBridgeViewResponse.setWheels(vehicleEntity.getWheelCount());
        weighBridgeViewResponse.setType(vehicleEntity.getTruckType());
        weighBridgeViewResponse.setPassingWeight(vehicleEntity.getPassingWeight());
        weighBridgeViewResponse.setDriverName(driverEntity.getName());
        weighBridgeViewResponse.setDriverPhone(driverEntity.getMobile());
        weighBridgeViewResponse.setLicenceNumber(driverEntity.getLicenceNumber());
        weighBridgeViewResponse.setLrNumber(tripEntity.getLrNumber());
        weighBridgeViewResponse.setSalesOrderNumber(salesOrderEntity.getSoNo());
        weighBridgeViewResponse.setMaterial(salesOrderEntity.getMaterial());
        weighBridgeViewResponse.setStatusCode(tripEntity.getStatus());
        weighBridgeViewResponse.setOwnerName(vehicleEntity.getOwnerName());
        weighBridgeViewResponse.setOwnerMobile(vehicleEntity.getOwnerMobile());
        weighBridgeViewResponse.setOwnerAddress(vehicleEntity.getOwnerAddress());
        // Only tare data is filled, because at these two stages no gross weight has been taken
        // yet.
        weighBridgeViewResponse.setTareweight(tripEntity.getTareWeight() == null ? "0" : tripEntity.getTareWeight().toString());
        weighBridgeViewResponse.setGateInTime(tripEntity.getGateInOn() == null ? "" : simpleDateFormat.format(tripEntity.getGateInOn()));
        weighBridgeViewResponse.setTareWeightTime(tripEntity.getTareWeightOn() == null ? "" : simpleDateFormat.format(tripEntity.getTareWeightOn()));

        weighBridgeViewResponse.setGateInBy(tripEntity.getGateInBy() == null ? "" : userService.getUserNameById(tripEntity.getGateInBy()));
        weighBridgeViewResponse.setTareWeightBy(tripEntity.getTareWeightBy() == null ? "" : userService.getUserNameById(tripEntity.getTareWeightBy()));

        // The screen label follows the stored status: GATE_IN waits for tare, LOADING waits for
        // gross.
        if (tripEntity.getStatus() == TripStatus.GATE_IN.getCode()) {
            weighBridgeViewResponse.setStatus("Ready for Tare Weight");
        }
        if (tripEntity.getStatus() == TripStatus.LOADING.getCode()) {
            weighBridgeViewResponse.setStatus("Ready for Gross Weight");
        }

        return weighBridgeViewResponse;
    }


    /**
     * Records a weighbridge reading. The trip is looked up at requestedStatus - 100, and the
     * stored status must pair with the requested one: GATE_IN with TARE_WEIGHT, or LOADING with
     * GROSS_WEIGHT. Any other pair skips both branches and saves the trip unchanged. get(0) throws
     * when no trip is found.
     */
    public void updateWeight(String vehicleNumber, int requestedStatus, String userId, double weight) throws JsonProcessingException {
        TripEntity tripEntity = tripRepository.findByVehicleEntity_TruckNumberAndStatus(vehicleNumber, requestedStatus - 100).get(0);
        int dbStatus = tripEntity.getStatus();

        SalesOrderEntity salesOrderEntity = tripEntity.getSalesOrderEntity();

        if (TripStatus.GATE_IN.getCode() == dbStatus && TripStatus.TARE_WEIGHT.getCode() == requestedStatus) {

            // The HSN code of the order is matched exactly against each comma-separated entry;
            // spaces around entries are not trimmed. A match adds another 100, so the stored
            // status lands one stage past TARE_WEIGHT.
            if (materialToSkipSupervisor != null && !materialToSkipSupervisor.isEmpty() &&
                    Arrays.stream(materialToSkipSupervisor.split(",")).anyMatch(x -> x.equals(tripEntity.getSalesOrderEntity().getHsnCode()))) {
                requestedStatus += 100;
            }

            tripEntity.setStatus(requestedStatus);
            tripEntity.setTareWeight(weight);
            tripEntity.setTareWeightOn(new Timestamp(System.currentTimeMillis()));
            tripEntity.setTareWeightBy(userId);

        } else if (TripStatus.LOADING.getCode() == dbStatus && TripStatus.GROSS_WEIGHT.getCode() == requestedStatus) {
            // The sales order's consumed quantity comes from the repository, and the new load is
            // gross minus the stored tare. Example: order 50, consumed 30, tare 10, gross 25 gives
            // a load of 15 against 20 available, so it passes. A gross of 45 would load 35 and
            // throw.
            double consumed = tripRepository.getConsumedQuantityBySoNo(salesOrderEntity.getId());
            double currentWeight = weight - tripEntity.getTareWeight();
            double available = (salesOrderEntity.getQuantity() - consumed);
            if (available < currentWeight) {
                throw new RuntimeException("Sales Order Quantity Not Available");
            }

            tripEntity.setStatus(requestedStatus);
            tripEntity.setGrossWeight(weight);
            tripEntity.setGrossWeightON(new Timestamp(System.currentTimeMillis()));
            tripEntity.setGrossWeightBy(userId);
        }

        // Saved before the posting chain, which runs only when the stored status is now
        // GROSS_WEIGHT. The chain's tasks load their stored replies by trip id.
        tripRepository.save(tripEntity);

        if (tripEntity.getStatus() == TripStatus.GROSS_WEIGHT.getCode()) {
            performAsyncTask(tripEntity);
        }

    }

    /**
     * Runs the stages that follow gross weighing, in order: the sapPublishService post, then the
     * eWayBillService post, then the print jobs. Each posting stage runs only when the status sits
     * just below it; if the trip is already past that stage, the stored reply is loaded instead.
     * This resume rule lets runAsync retry a partly finished trip. A missing reply at either stage
     * shuts the pool down and throws.
     */
    private void performAsyncTask(TripEntity tripEntity) throws JsonProcessingException {


        // Create an executor service with a fixed thread pool
        logger.info("******************Async Process Started*********************");

        // The PRINT config value is searched by substring for each print job name further down.
        String config = configRepository.findConfigByName("PRINT").getValue();

        // A new pool is built on every call and shut down on every exit path below. Spring binds
        // transactions to a thread, so saves made inside the pooled tasks do not join the caller's
        // transaction.
        ExecutorService executorService = Executors.newFixedThreadPool(20);
        final ObjectMapper objectMapper = new ObjectMapper();

        // Define tasks as Callables (or Runnables if no result is needed)
        Callable<SAPResponse> sapResponseCallable = () -> {
            logger.info("Calling SAP for Id : " + tripEntity.getId());

            try {
                SAPResponse sapResponse1 = sapPublishService.sendToSAP(tripEntity);
                tripEntity.setStatus(TripStatus.SAP.getCode());
                tripRepository.save(tripEntity);
                SAPResponseEntity sapResponseEntity = new SAPResponseEntity();
                sapResponseEntity.setId(tripEntity.getId());
                sapResponseEntity.setResponse(objectMapper.writeValueAsString(sapResponse1));
                sapResponseRepository.save(sapResponseEntity);

                logger.info("SAP Call Completed for Id : " + tripEntity.getId() + " - " + sapResponse1.toString());
                return new SAPResponse();
            } catch (Exception e1) {
                logger.error("Error While Posting To SAP for Id : " + tripEntity.getId(), e1);
                tripRepository.save(tripEntity);
            }

            return null;
        };

        Callable<EWayBillResponse> eWayBillCallable = () -> {
            logger.info("Calling E WayBill for Id : " + tripEntity.getId());
            try {
                // Needs the reply stored by the first stage, so it can only run after that stage
                // has succeeded for this trip id.
                SAPResponse sapResponse1 = objectMapper.readValue(sapResponseRepository.findById(tripEntity.getId()).get().getResponse(), SAPResponse.class);
                EWayBillResponse eWayBillResponse1 = eWayBillService.doEWayBillPosting(tripEntity, sapResponse1);

                // A reply without data counts as a failure. The exception is caught just below and
                // turned into a null return, so the caller sees it as a failed post.
                if (eWayBillResponse1.getData() == null) {
                    logger.error("Error while generating EWayBill : " + eWayBillResponse1.getError());
                    throw new RuntimeException("Error while generating EWayBill : " + eWayBillResponse1.getError());
                }

                tripEntity.setStatus(TripStatus.E_WAY_BILL.getCode());
                tripEntity.setEWayBillOn(new Timestamp(System.currentTimeMillis()));
                tripRepository.save(tripEntity);
                EWayBillResponseEntity eWayBillResponseEntity = new EWayBillResponseEntity();
                eWayBillResponseEntity.setId(tripEntity.getId());
                eWayBillResponseEntity.setResponse(objectMapper.writeValueAsString(eWayBillResponse1));
                eWayBillResponseRepository.save(eWayBillResponseEntity);
                logger.info("EWayBill Call Completed for Id : " + tripEntity.getId() + " - " + eWayBillResponse1.toString());
                return eWayBillResponse1;
            } catch (Exception e1) {
                logger.error("Error While Posting E WayBill for Id : " + tripEntity.getId(), e1);
            }

            return null;
        };

        // Prints two copies of the challan, each labelled by the last argument, from the stored
        // replies. Runnables cannot throw checked exceptions, so every failure is wrapped in
        // RuntimeException.
        Runnable deliveryChallanPrint = () -> {

            try {
                SAPResponse sapResponse1 = objectMapper.readValue(sapResponseRepository.findById(tripEntity.getId()).get().getResponse(), SAPResponse.class);
                EWayBillResponse eWayBillResponse1 = objectMapper.readValue(eWayBillResponseRepository.findById(tripEntity.getId()).get().getResponse(), EWayBillResponse.class);
                printService.printDeliveryChallan(tripEntity, sapResponse1, eWayBillResponse1, "Original Copy");
                printService.printDeliveryChallan(tripEntity, sapResponse1, eWayBillResponse1, "Duplicate For Recipient");
            } catch (JsonProcessingException e1) {
                throw new RuntimeException(e1);
            } catch (Exception e1) {
                throw new RuntimeException(e1);
            }

            logger.info("Printing Challan for Id : " + tripEntity.getId());
        };

        // Prints the e-way bill from the two stored replies. Failures are wrapped because a
        // Runnable cannot throw checked exceptions.
        Runnable eWayBillPrint = () -> {
            try {
                SAPResponse sapResponse1 = objectMapper.readValue(sapResponseRepository.findById(tripEntity.getId()).get().getResponse(), SAPResponse.class);
                EWayBillResponse eWayBillResponse1 = objectMapper.readValue(eWayBillResponseRepository.findById(tripEntity.getId()).get().getResponse(), EWayBillResponse.class);
                printService.printEWaybill(tripEntity, sapResponse1, eWayBillResponse1);
            } catch (JsonProcessingException e1) {
                throw new RuntimeException(e1);
            } catch (Exception e1) {
                throw new RuntimeException(e1);
            }
            logger.info("Printing E Waybill for Id : " + tripEntity.getId());
        };

        // Needs only the trip itself, so it does not depend on either stored reply.
        Runnable weighmentSlipPrint = () -> {
            logger.info("Printing Weighment Slip for Id : " + tripEntity.getId());
            try {
                printService.printWeighmentSlip(tripEntity);
                logger.info("Printing Weighment Slip for Id : " + tripEntity.getId() + " Completed");
            } catch (Exception e1) {
                throw new RuntimeException(e1);
            }

        };

        // Looks up the transporter record by the sales order's transporter name with surrounding
        // spaces trimmed, then prints the slip with both stored replies.
        Runnable transportationSlipPrint = () -> {

            try {
                SAPResponse sapResponse1 = objectMapper.readValue(sapResponseRepository.findById(tripEntity.getId()).get().getResponse(), SAPResponse.class);
                EWayBillResponse eWayBillResponse1 = objectMapper.readValue(eWayBillResponseRepository.findById(tripEntity.getId()).get().getResponse(), EWayBillResponse.class);
                TransporterEntity transporterEntity = transporterRepository.findByTransporterName(tripEntity.getSalesOrderEntity().getTransporterName().trim());
                printService.printTransportationSlip(tripEntity, sapResponse1, eWayBillResponse1, transporterEntity);
            } catch (Exception e1) {
                throw new RuntimeException(e1);
            }
            logger.info("Printing Transportation Slip for Id : " + tripEntity.getId());
        };


        SAPResponse sapResponse = null;
        EWayBillResponse eWayBillResponse = null;

        // Status one step below SAP means the post has not been done yet, so it is run now. get()
        // blocks until it finishes, which makes this step effectively synchronous.
        if (tripEntity.getStatus() == TripStatus.SAP.getCode() - 100) {
            Future<SAPResponse> sapResponseFuture = executorService.submit(sapResponseCallable);

            try {
                sapResponse = sapResponseFuture.get();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                executorService.shutdown();
                throw new RuntimeException(e);
            }
        } else if (tripEntity.getStatus() >= TripStatus.SAP.getCode()) {
            sapResponse = objectMapper.readValue(sapResponseRepository.findById(tripEntity.getId()).get().getResponse(), SAPResponse.class);
        }

        if (sapResponse == null) {
            logger.info("Aborting Process As SAP Post is not Successful");
            executorService.shutdown();
            throw new RuntimeException("SAP Post is not Successful for Id : " + tripEntity.getId());
        }


        // Checked against the status that the first step may have just updated in memory. The post
        // runs only when that status is exactly one step below E_WAY_BILL.
        if (tripEntity.getStatus() == TripStatus.E_WAY_BILL.getCode() - 100) {
            Future<EWayBillResponse> eWayBillFuture = executorService.submit(eWayBillCallable);

            try {
                eWayBillResponse = eWayBillFuture.get();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                executorService.shutdown();
                throw new RuntimeException(e);
            }
        } else if (tripEntity.getStatus() >= TripStatus.E_WAY_BILL.getCode()) {
            eWayBillResponse = objectMapper.readValue(eWayBillResponseRepository.findById(tripEntity.getId()).get().getResponse(), EWayBillResponse.class);
        }

        if (eWayBillResponse == null) {
            logger.info("Aborting Process As E-Way Bill Post is not Successful");
            executorService.shutdown();
            throw new RuntimeException("E-Way Bill Post is not Successful for Id : " + tripEntity.getId());
        }

        // Each job is queued with execute, which returns at once, so the "Completed" log lines
        // mark when the job was queued, not when printing finished. Exceptions thrown inside these
        // jobs stay on the pool threads and never reach this method.
        if (config.contains("DELIVERY_CHALLAN")) {
            logger.info("Printing Delivery Challan");
            executorService.execute(deliveryChallanPrint);
            logger.info("Printing Delivery Challan Completed");
        }

        if (config.contains("E-WAYBILL")) {
            logger.info("Printing E WayBill");
            executorService.execute(eWayBillPrint);
            logger.info("Printing E WayBill Completed");
        }

        if (config.contains("WEIGHMENT_SLIP")) {
            logger.info("Printing WeighMent Slip");
            executorService.execute(weighmentSlipPrint);
            logger.info("Printing WeighMent Slip Completed");
        }

        if (config.contains("TRANSPORTING_SLIP")) {
            logger.info("Printing Transportation Slip");
            executorService.execute(transportationSlipPrint);
            logger.info("Printing Transportation Slip Completed");
        }

        // Queued print jobs still run; the pool's threads are released once they finish
        executorService.shutdown();

        logger.info("******************Async Process Completed*********************");
    }

    /**
     * Finds the trip waiting at GATE_OUT and returns a fixed "Ready for Trip End" label with its
     * vehicle, driver and order details. If several trips match, only the first is shown.
     */
    public EndTripViewResponse getEndTripVehicleDetails(String vehicleNumber) {
        List<TripEntity> tripEntityList = tripRepository.findByVehicleEntity_TruckNumberAndStatus(vehicleNumber,
                TripStatus.GATE_OUT.getCode());

        if (tripEntityList == null || tripEntityList.isEmpty()) {
            throw new RuntimeException("Vehicle Not Found for End Trip");
        }

        TripEntity tripEntity = tripEntityList.get(0);
        EndTripViewResponse endTripViewResponse = new EndTripViewResponse();
        DriverEntity driverEntity = tripEntity.getDriverEntity();
        VehicleEntity vehicleEntity = tripEntity.getVehicleEntity();
        SalesOrderEntity salesOrderEntity = tripEntity.getSalesOrderEntity();
        endTripViewResponse.setLicensePlate(vehicleEntity.getTruckNumber());
        endTripViewResponse.setWheels(vehicleEntity.getWheelCount());
        endTripViewResponse.setType(vehicleEntity.getTruckType());
        endTripViewResponse.setPassingWeight(vehicleEntity.getPassingWeight());
        endTripViewResponse.setLicenceNumber(driverEntity.getLicenceNumber());
        endTripViewResponse.setDriverName(driverEntity.getName());
        endTripViewResponse.setDriverPhone(driverEntity.getMobile());
        endTripViewResponse.setLrNumber(tripEntity.getLrNumber());
        endTripViewResponse.setSalesOrderNumber(salesOrderEntity.getSoNo());
        endTripViewResponse.setMaterial(salesOrderEntity.getMaterial());
        endTripViewResponse.setStatusCode(tripEntity.getStatus());
        endTripViewResponse.setOwnerName(vehicleEntity.getOwnerName());
        endTripViewResponse.setOwnerAddress(vehicleEntity.getOwnerAddress());
        endTripViewResponse.setOwnerMobile(vehicleEntity.getOwnerMobile());
        endTripViewResponse.setStatus("Ready for Trip End");

        return endTripViewResponse;
    }

    /**
     * Closes a trip at GATE_OUT. It stamps the end user and time and stores two proof images,
     * keeping the part of each returned name after the first hyphen, as cancelTrip does. The
     * entity is saved only after both images are stored.
     */
    public void endTrip(String vehicleNumber, String userId, Map<String, MultipartFile> filePaths) {
        List<TripEntity> tripEntityList = tripRepository.findByVehicleEntity_TruckNumberAndStatus(vehicleNumber,
                TripStatus.GATE_OUT.getCode());

        if (tripEntityList == null || tripEntityList.isEmpty()) {
            throw new RuntimeException("Vehicle Not Ready for End Trip");
        }

        TripEntity tripEntity = tripEntityList.get(0);
        tripEntity.setStatus(TripStatus.TRIP_END.getCode());
        tripEntity.setTripEndOn(new Timestamp(System.currentTimeMillis()));
        tripEntity.setTripEndBy(userId);

        String endTripImage1 = imageService.saveEndTrip1Image(String.valueOf(tripEntity.getId()), filePaths.get("tripend1Pic"), true);
        String endTripImage2 = imageService.saveEndTrip2Image(String.valueOf(tripEntity.getId()), filePaths.get("tripend2Pic"), true);

        tripEntity.setEndTrip1Image(endTripImage1.split("-")[1]);
        tripEntity.setEndTrip2Image(endTripImage2.split("-")[1]);

        tripRepository.save(tripEntity);

    }

    /**
     * Manual re-run of the post-weighing chain for a trip at or past GROSS_WEIGHT. Because
     * performAsyncTask reuses stored replies, a trip further along goes straight to printing
     * again. findById().get() throws NoSuchElementException for an unknown id.
     */
    public String runAsync(Long id) throws JsonProcessingException {
        TripEntity tripEntity = tripRepository.findById(id).get();

        if (tripEntity.getStatus() < TripStatus.GROSS_WEIGHT.getCode()) {
            return "Not eligible for Async Job";
        }

        performAsyncTask(tripEntity);

        return "Success";
    }

    /**
     * Builds the plain-text gate slip: fixed header and footer lines with customer, transporter,
     * truck, driver, licence, sales order number, material, print time and trip id between them.
     */
    private StringBuilder getGateEntryPrintDetails(TripEntity tripEntity) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n");
        stringBuilder.append("--------------------------------");
        stringBuilder.append("\nNORTHWIND METALS LTD");
        stringBuilder.append("\n--------------------------------");
        stringBuilder.append("\nDestination : " + tripEntity.getSalesOrderEntity().getCustomerName());
        stringBuilder.append("\n\n" + tripEntity.getTransporter());

        stringBuilder.append("\n\n" + tripEntity.getVehicleEntity().getTruckNumber());
        stringBuilder.append("\n\n" + tripEntity.getDriverEntity().getName());
        stringBuilder.append("\n\n" + tripEntity.getDriverEntity().getLicenceNumber());
        stringBuilder.append("\n\nPERMIT : " + tripEntity.getSalesOrderEntity().getSoNo());
        stringBuilder.append("\n\nMaterial : " + tripEntity.getSalesOrderEntity().getMaterial());

        stringBuilder.append("\n--------------------------------");
        stringBuilder.append("\nVerified & Printed By : NML Security");
        stringBuilder.append("\n" + exportDate.format(new Date(System.currentTimeMillis())));
        stringBuilder.append("\nTrip ID : " + tripEntity.getId());
        stringBuilder.append("\n--------------------------------");
        stringBuilder.append("\n ....Print By WBS....");
        stringBuilder.append("\n");
        stringBuilder.append("\n");
        return stringBuilder;
    }


    /**
     * Delegates straight to salesOrderService for the transporter names linked to the sales order.
     */
    public List<String> getTransporterlist(Long soId) {
        return salesOrderService.getTransporterList(soId);
    }

    /**
     * Read-only view of any trip by id, including finished and cancelled ones. The e-way bill
     * number and challan number are pulled from the stored replies when the trip has reached those
     * stages. findById().get() throws NoSuchElementException for an unknown id.
     */
    public TripViewOnlyDetailResponse getTripDetailsForView(Long id) {

        TripEntity tripEntity = tripRepository.findById(id).get();

        if (tripEntity == null) {
            throw new RuntimeException("Vehicle Not Found");
        }

        TripViewOnlyDetailResponse tripDetailViewResponse = new TripViewOnlyDetailResponse();
        DriverEntity driverEntity = tripEntity.getDriverEntity();
        VehicleEntity vehicleEntity = tripEntity.getVehicleEntity();
        SalesOrderEntity salesOrderEntity = tripEntity.getSalesOrderEntity();

        tripDetailViewResponse.setLicensePlate(vehicleEntity.getTruckNumber());
        tripDetailViewResponse.setPassingWeight(vehicleEntity.getPassingWeight());
        tripDetailViewResponse.setWheels(vehicleEntity.getWheelCount());
        tripDetailViewResponse.setType(vehicleEntity.getTruckType());
        tripDetailViewResponse.setOwnerAddress(vehicleEntity.getOwnerAddress());
        tripDetailViewResponse.setOwnerMobile(vehicleEntity.getOwnerMobile());
        tripDetailViewResponse.setOwnerName(vehicleEntity.getOwnerName());

        tripDetailViewResponse.setDriverLicense(driverEntity.getLicenceNumber());
        tripDetailViewResponse.setDriverName(driverEntity.getName());
        tripDetailViewResponse.setDriverPhone(driverEntity.getMobile());
        tripDetailViewResponse.setLrNumber(tripEntity.getLrNumber());
        tripDetailViewResponse.setSalesOrderNumber(salesOrderEntity.getSoNo());
        tripDetailViewResponse.setMaterial(salesOrderEntity.getMaterial());
        tripDetailViewResponse.setTransporter(tripEntity.getTransporter());
        tripDetailViewResponse.setPartyName(salesOrderEntity.getCustomerName());

        // The e-way bill number is shown only when an e-way bill time has been recorded, which the
        // eWayBillCallable sets together with saving the reply.
        if (tripEntity.getEWayBillOn() != null) {
            tripDetailViewResponse.setEwaybillno(
                    getEWayBillNo(eWayBillResponseRepository.findById(tripEntity.getId()).get().getResponse()));
        }

        if (tripEntity.getStatus() >= TripStatus.SAP.getCode()) {
            tripDetailViewResponse.setChallanno(getChallanNo(sapResponseRepository.findById(tripEntity.getId()).get().getResponse()));
        }

        // Shows the enum constant name for the stored code, as resolved by TripStatus.fromCode.
        tripDetailViewResponse.setStatus(TripStatus.fromCode(tripEntity.getStatus()).name());

        tripDetailViewResponse.setTareweight(tripEntity.getTareWeight() == null ? "0" : tripEntity.getTareWeight().toString());
        tripDetailViewResponse.setGrossweight(tripEntity.getGrossWeight() == null ? "0" : tripEntity.getGrossWeight().toString());
        tripDetailViewResponse.setGateInTime(tripEntity.getGateInOn() == null ? "" : simpleDateFormat.format(tripEntity.getGateInOn()));
        tripDetailViewResponse.setGateOutTime(tripEntity.getGateOutOn() == null ? "" : simpleDateFormat.format(tripEntity.getGateOutOn()));
        tripDetailViewResponse.setTareWeightTime(tripEntity.getTareWeightOn() == null ? "" : simpleDateFormat.format(tripEntity.getTareWeightOn()));
        tripDetailViewResponse.setGrossWeightTime(tripEntity.getGrossWeightON() == null ? "" : simpleDateFormat.format(tripEntity.getGrossWeightON()));
        tripDetailViewResponse.setTripEndTime(tripEntity.getTripEndOn() == null ? "" : simpleDateFormat.format(tripEntity.getTripEndOn()));

        tripDetailViewResponse.setGateInBy(tripEntity.getGateInBy() == null ? "" : userService.getUserNameById(tripEntity.getGateInBy()));
        tripDetailViewResponse.setTareWeightBy(tripEntity.getTareWeightBy() == null ? "" : userService.getUserNameById(tripEntity.getTareWeightBy()));
        tripDetailViewResponse.setGrossWeightBy(tripEntity.getGrossWeightBy() == null ? "" : userService.getUserNameById(tripEntity.getGrossWeightBy()));
        tripDetailViewResponse.setGateOutBy(tripEntity.getGateOutBy() == null ? "" : userService.getUserNameById(tripEntity.getGateOutBy()));
        tripDetailViewResponse.setTripEndby(tripEntity.getTripEndBy() == null ? "" : userService.getUserNameById(tripEntity.getTripEndBy()));

        tripDetailViewResponse.setLoadingBy(tripEntity.getLoadedBy() == null ? "" : userService.getUserNameById(tripEntity.getLoadedBy()));
        tripDetailViewResponse.setLoadingTime(tripEntity.getLoadedOn() == null ? "" : simpleDateFormat.format(tripEntity.getLoadedOn()));

        tripDetailViewResponse.setDriveImage(imageService.getDriverImage(driverEntity.getId().toString(), tripEntity.getDriverImage()));
        tripDetailViewResponse.setDriverLicenseImage(imageService.getDriverLicenseImage(driverEntity.getId().toString(), tripEntity.getDriverLicenseImage()));
        tripDetailViewResponse.setNumberPlateImage(imageService.getVehicleNumberPlateImage(vehicleEntity.getId().toString(), tripEntity.getVehicleLicenseImage()));
        tripDetailViewResponse.setRcImage(imageService.getVehicleRCImage(vehicleEntity.getId().toString(), tripEntity.getVehicleRCImage()));

        // End-trip images exist only after endTrip, and each one is fetched only if its name was
        // stored.
        if (tripEntity.getStatus() == TripStatus.TRIP_END.getCode()) {
            if (tripEntity.getEndTrip1Image() != null)
                tripDetailViewResponse.setTripEndImage1(imageService.getEndTrip1Image(tripEntity.getId().toString(), tripEntity.getEndTrip1Image()));

            if (tripEntity.getEndTrip2Image() != null)
                tripDetailViewResponse.setTripEndImage2(imageService.getEndTrip2Image(tripEntity.getId().toString(), tripEntity.getEndTrip2Image()));
        }

        // Cancelled trips also show the cancel record's images, note, user and time. This relies
        // on cancelTrip having saved both the cancel record and the cancelledOn timestamp.
        if (tripEntity.getStatus() == TripStatus.CANCELLED.getCode()) {
            CancelEntity cancelEntity = cancelRepository.findByTripId(tripEntity.getId());
            tripDetailViewResponse.setCancelImage1(imageService.getCancelImage1Image(tripEntity.getId().toString(), cancelEntity.getCancel1Image()));
            tripDetailViewResponse.setCancelImage2(imageService.getCancelImage2Image(tripEntity.getId().toString(), cancelEntity.getCancel2Image()));
            tripDetailViewResponse.setTripCancelBy(userService.getUserNameById(tripEntity.getCancelledBy()));
            tripDetailViewResponse.setTripCancelOn(simpleDateFormat.format(tripEntity.getCancelledOn()));
            tripDetailViewResponse.setTripCancelNote(cancelEntity.getNote());
        }
        return tripDetailViewResponse;
    }

    /**
     * Scans the raw JSON text for the key instead of parsing it. The +12 skips the 10-character
     * key plus its closing quote and colon, and the value runs up to the next comma. Example:
     * {"ewayBillNo":123,...} has the key at index 2, so the value starts at 14, the comma is at
     * 17, and the result is "123". The key must be present and followed by a comma.
     */
    public String getEWayBillNo(String response) {
        int index1 = response.indexOf("ewayBillNo") + 12;
        int index2 = response.indexOf(",", index1);
        return response.substring(index1, index2);
    }

    /**
     * Same scan for a quoted value: +12 skips the 9-character key plus the quote, colon and
     * opening quote, and index2 - 1 drops the closing quote. Example: {"CHALLANNO":"C7",...} has
     * the key at 2, so the value starts at 14, the comma is at 17, and substring(14, 16) gives
     * "C7".
     */
    public String getChallanNo(String response) {
        int index1 = response.indexOf("CHALLANNO") + 12;
        int index2 = response.indexOf(",", index1);
        return response.substring(index1, index2 - 1);
    }


    /**
     * Rebuilds the gate slip for any trip id with the current time, Base64-encoded like the one
     * returned at gate entry. An unknown id makes findById().get() throw NoSuchElementException.
     */
    public String reprintTag(Long tripId) {
        TripEntity tripEntity = tripRepository.findById(tripId).get();

        StringBuilder stringBuilder = getGateEntryPrintDetails(tripEntity);

        byte[] encodedBytes = Base64.getEncoder().encode(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
        return new String(encodedBytes, StandardCharsets.UTF_8);
    }
}
