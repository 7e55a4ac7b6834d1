/*
 * Reads and saves driver records keyed by licence number and pairs each one with driver and
 * licence images that ImageService handles under the driver's id. save upserts a driver while a
 * trip is processed and copies the returned image references onto the given TripEntity. fromEntity
 * and fromRequest convert between the entity and the request and response objects. SUPPORTS
 * propagation joins the caller's transaction if there is one and otherwise runs without a
 * transaction.
 */
package com.garbevia.easyWeight.service;

import com.garbevia.easyWeight.entity.DriverEntity;
import com.garbevia.easyWeight.entity.TripEntity;
import com.garbevia.easyWeight.repository.DriverRepository;
import com.garbevia.easyWeight.request.DriverDetailsRequest;
import com.garbevia.easyWeight.response.DriverDetailsResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(propagation= Propagation.SUPPORTS)
public class DriverService {

    Logger logger = LoggerFactory.getLogger(DriverService.class);

    @Autowired
    private DriverRepository driverRepository;

    @Autowired
    private ImageService imageService;

    public DriverDetailsResponse getDriverDetails(String driverLicense) {

        DriverEntity driverEntity = driverRepository.findByLicenceNumber(driverLicense);
        // An unknown licence yields null rather than an exception.
        if(driverEntity == null) return null;
        DriverDetailsResponse driverDetailsResponse = fromEntity(driverEntity);

        // Both images are looked up by the stored driver's id as a string, not by licence number.
        driverDetailsResponse.setLicense(imageService.getDriverLicenseImage(driverEntity.getId().toString()));
        driverDetailsResponse.setDriveImage(imageService.getDriverImage(driverEntity.getId().toString()));

        return driverDetailsResponse;
    }

    public DriverDetailsResponse fromEntity(DriverEntity entity) {
        if(entity == null) return null;

        DriverDetailsResponse response = new DriverDetailsResponse();
        response.setId(entity.getId());
        response.setName(entity.getName());
        response.setMobile(entity.getMobile());
        response.setLicenceNumber(entity.getLicenceNumber());
        return response;
    }

    /**
     * Looks up the driver by licence number. An existing driver is updated in place, and an
     * unknown licence creates a new record. The licence number itself is never changed.
     */
    public DriverEntity save(TripEntity tripEntity, DriverDetailsRequest driverDetailsRequest) {

        DriverEntity driverEntity = driverRepository.findByLicenceNumber(driverDetailsRequest.getLicenceNumber());

        if(driverEntity != null) {

            // Only non-null fields overwrite, so a request without a name or mobile keeps the
            // stored values.
            if(driverDetailsRequest.getName()!=null) {
                driverEntity.setName(driverDetailsRequest.getName());
            }

            if(driverDetailsRequest.getMobile() != null) {
                driverEntity.setMobile(driverDetailsRequest.getMobile());
            }

            // The flag is false for an existing driver here and true in the new-driver branch
            // below.
            String driver = imageService.saveDriverImage(driverEntity.getId().toString(), driverDetailsRequest.getDriveImage(), false);
            String driverLicense = imageService.saveDriverLicenseImage(driverEntity.getId().toString(), driverDetailsRequest.getLicense(), false);

            // split("-")[1] keeps the text between the first and second hyphen, so "a-b-c" gives
            // "b". A returned value with no hyphen throws ArrayIndexOutOfBoundsException.
            tripEntity.setDriverImage(driver.split("-")[1]);
            tripEntity.setDriverLicenseImage(driverLicense.split("-")[1]);
            // The driver is saved only after both images, so a failure while saving an image
            // happens before the name and mobile changes are saved.
            driverRepository.save(driverEntity);
        } else {
            driverEntity = fromRequest(driverDetailsRequest);
            // The new driver is saved before its images, and the returned entity's id is then used
            // to key them.
            driverEntity = driverRepository.save(driverEntity);

            String driver = imageService.saveDriverImage(driverEntity.getId().toString(), driverDetailsRequest.getDriveImage(), true);
            String driverLicense = imageService.saveDriverLicenseImage(driverEntity.getId().toString(), driverDetailsRequest.getLicense(), true);

            tripEntity.setDriverImage(driver.split("-")[1]);
            tripEntity.setDriverLicenseImage(driverLicense.split("-")[1]);

        }
        return driverEntity;
    }

    /**
     * Copies only the name, mobile and licence. The id is left unset.
     */
    public DriverEntity fromRequest(DriverDetailsRequest request) {

        DriverEntity entity = new DriverEntity();
        entity.setName(request.getName());
        entity.setMobile(request.getMobile());
        entity.setLicenceNumber(request.getLicenceNumber());
        return entity;

    }

}
