/*
 * Reads and stores vehicle records keyed by truck number, with RC and number-plate images handled
 * by ImageService under the vehicle's id. save updates an existing vehicle with the fields the
 * request supplies, or creates a new one, saves both images, and writes the returned image names
 * onto the given trip. This class never saves the trip itself. Methods run under Spring's default
 * transaction, which joins the caller's transaction when one exists.
 */
package com.garbevia.easyWeight.service;

import com.garbevia.easyWeight.entity.TripEntity;
import com.garbevia.easyWeight.entity.VehicleEntity;
import com.garbevia.easyWeight.repository.VehicleRepository;
import com.garbevia.easyWeight.request.VehicleDetailsRequest;
import com.garbevia.easyWeight.response.VehicleDetailsResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class VehicleService {

    @Autowired
    private VehicleRepository vehicleRepository;

    @Autowired
    private ImageService imageService;

    /**
     * Returns null for an unknown truck number; otherwise the entity's fields are copied into the
     * response and both images are fetched by the vehicle id as text.
     */
    public VehicleDetailsResponse getVehicleDetails(String vehicleNumber) {
        VehicleEntity vehicleEntity = vehicleRepository.findByTruckNumber(vehicleNumber);
        if(vehicleEntity == null) {
            return null;
        }

        VehicleDetailsResponse vehicleDetailsResponse = fromEntity(vehicleEntity);
        vehicleDetailsResponse.setNumberPlateImage(imageService.getVehicleNumberPlateImage(vehicleEntity.getId().toString()));
        vehicleDetailsResponse.setRcImage(imageService.getVehicleRCImage(vehicleEntity.getId().toString()));
        return vehicleDetailsResponse;
    }

    public VehicleEntity save(TripEntity tripEntity, VehicleDetailsRequest vehicleDetailsRequest) {
        VehicleEntity vehicleEntity = vehicleRepository.findByTruckNumber(vehicleDetailsRequest.getTruckNumber());
        if(vehicleEntity != null) {
            if (vehicleDetailsRequest.getTruckNumber() != null) {
                vehicleEntity.setTruckNumber(vehicleDetailsRequest.getTruckNumber());
            }
            // Fields are updated only when supplied. Zero or negative counts and weights keep the
            // stored value, and null strings keep the stored text, but an empty string does
            // overwrite it.
            if(vehicleDetailsRequest.getPassingWeight() > 0) {
                vehicleEntity.setPassingWeight(vehicleDetailsRequest.getPassingWeight());
            }
            if(vehicleDetailsRequest.getWheelCount() > 0) {
                vehicleEntity.setWheelCount(vehicleDetailsRequest.getWheelCount());
            }
            if(vehicleDetailsRequest.getTruckType() != null) {
                vehicleEntity.setTruckType(vehicleDetailsRequest.getTruckType());
            }
            if(vehicleDetailsRequest.getOwnerName() != null) {
                vehicleEntity.setOwnerName(vehicleDetailsRequest.getOwnerName());
            }
            if(vehicleDetailsRequest.getOwnerMobile() != null) {
                vehicleEntity.setOwnerMobile(vehicleDetailsRequest.getOwnerMobile());
            }
            if(vehicleDetailsRequest.getOwnerAddress() != null) {
                vehicleEntity.setOwnerAddress(vehicleDetailsRequest.getOwnerAddress());
            }
            // For an existing vehicle the images are saved under its id before the row is saved;
            // the new-vehicle path below passes true instead of false.
            String rc=imageService.saveVehicleRCImage(vehicleEntity.getId().toString(), vehicleDetailsRequest.getRcImage(), false);
            String numberPlate = imageService.saveVehicleNumberPlateImage(vehicleEntity.getId().toString(), vehicleDetailsRequest.getNumberPlateImage(), false);
            // The trip stores the second "-"-separated piece of each returned image string; for
            // example, "p-q-r" yields "q". A return value with no "-" throws
            // ArrayIndexOutOfBoundsException.
            tripEntity.setVehicleRCImage(rc.split("-")[1]);
            tripEntity.setVehicleLicenseImage(numberPlate.split("-")[1]);
            vehicleEntity = vehicleRepository.save(vehicleEntity);
        } else {
            // The new vehicle is saved first, because its generated id is needed to name its image
            // files.
            vehicleEntity = toEntity(vehicleDetailsRequest);
            vehicleEntity = vehicleRepository.save(vehicleEntity);
            String rc=imageService.saveVehicleRCImage(vehicleEntity.getId().toString(), vehicleDetailsRequest.getRcImage(), true);
            String numberPlate = imageService.saveVehicleNumberPlateImage(vehicleEntity.getId().toString(), vehicleDetailsRequest.getNumberPlateImage(), true);
            tripEntity.setVehicleRCImage(rc.split("-")[1]);
            tripEntity.setVehicleLicenseImage(numberPlate.split("-")[1]);
        }
        return vehicleEntity;
    }

    /**
     * Gives null for a null entity; images are added by the caller.
     */
    private VehicleDetailsResponse fromEntity(VehicleEntity entity) {
        if(entity == null) {
            return null;
        }

        VehicleDetailsResponse response = new VehicleDetailsResponse();
        response.setId(entity.getId());
        response.setTruckNumber(entity.getTruckNumber());
        response.setPassingWeight(entity.getPassingWeight());
        response.setWheelCount(entity.getWheelCount());
        response.setTruckType(entity.getTruckType());
        response.setOwnerName(entity.getOwnerName());
        response.setOwnerMobile(entity.getOwnerMobile());
        response.setOwnerAddress(entity.getOwnerAddress());
        return response;
    }

    /**
     * Copies every request field as it stands, zeros and nulls included, unlike the update path.
     * The id is left unset, so saving the result inserts a new row.
     */
    public VehicleEntity toEntity(VehicleDetailsRequest request) {
        return VehicleEntity
                .builder()
                .truckNumber(request.getTruckNumber())
                .passingWeight(request.getPassingWeight())
                .wheelCount(request.getWheelCount())
                .truckType(request.getTruckType())
                .ownerName(request.getOwnerName())
                .ownerMobile(request.getOwnerMobile())
                .ownerAddress(request.getOwnerAddress())
                .build();
    }
}
