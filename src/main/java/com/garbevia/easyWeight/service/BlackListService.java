/*
 * Keeps a blacklist of drivers and vehicles, where each entry is keyed by an identity string plus
 * a type, and writes an audit row when an entry is added or removed. Adding an entry works as an
 * upsert and then returns the refreshed listing from getBlackListData. validate checks a vehicle
 * number under type "VEHICLE" and a driver licence under type "DRIVER". The class-level Spring
 * transaction wraps each public call, so an entry change and its audit row share one transaction.
 */
package com.garbevia.easyWeight.service;

import com.garbevia.easyWeight.constant.Audit;
import com.garbevia.easyWeight.constant.AuditType;
import com.garbevia.easyWeight.entity.AuditEntity;
import com.garbevia.easyWeight.entity.BlackListEntity;
import com.garbevia.easyWeight.repository.AuditRepository;
import com.garbevia.easyWeight.repository.BlackListRepository;
import com.garbevia.easyWeight.request.BlackCheckRequest;
import com.garbevia.easyWeight.request.BlackCheckResponse;
import com.garbevia.easyWeight.request.BlackListRequest;
import com.garbevia.easyWeight.response.BlackListResponse;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BlackListService {

    @Autowired
    private BlackListRepository blackListRepository;

    @Autowired
    private AuditRepository auditRepository;

    public List<BlackListResponse> getBlackListData(String type) {

        // The derived query returns at most 50 entries of the given type, newest createdOn first.
        List<BlackListEntity> blackListEntities = blackListRepository.findFirst50ByTypeOrderByCreatedOnDesc(type);

        List<BlackListResponse> result = new ArrayList<>();

        // If the repository returns null, the caller gets an empty list instead.
        if (blackListEntities != null) {
            result.addAll(blackListEntities.stream().map(x -> BlackListResponse.builder()
                    .on(x.getCreatedOn())
                    .identity(x.getIdentity())
                    .note(x.getNote())
                    .build()).collect(Collectors.toList()));
        }
        return result;
    }

    public List<BlackListResponse> blacklistEntity(String type, BlackListRequest blackListRequest) {

        // Looking up by identity and type makes this an upsert: blacklisting an identity that is
        // already listed overwrites its note, creator and time rather than adding a second row.
        BlackListEntity blackListEntity = blackListRepository.findByIdentityAndType(blackListRequest.getIdentity(), type);

        if(blackListEntity == null) {
            blackListEntity = new BlackListEntity();
        }

        blackListEntity.setType(type);
        blackListEntity.setNote(blackListRequest.getNote());
        blackListEntity.setIdentity(blackListRequest.getIdentity());
        // createdOn is reset even when an existing entry is updated, so the updated entry moves to
        // the top of the newest-first listing.
        blackListEntity.setCreatedOn(new Timestamp(System.currentTimeMillis()));
        blackListEntity.setCreatedBy(blackListRequest.getUserId());
        blackListRepository.save(blackListEntity);

        AuditEntity auditEntity = new AuditEntity();
        // The match on "DRIVER" is exact and case-sensitive, so any other type, such as "VEHICLE"
        // or "driver", is audited as VEHICLE_BLACKLIST.
        auditEntity.setOperation("DRIVER".equals(type)?Audit.DRIVE_BLACKLIST.name():Audit.VEHICLE_BLACKLIST.name());
        auditEntity.setIdentity(blackListRequest.getIdentity());
        auditEntity.setType(AuditType.ADD.name());
        auditEntity.setCreatedBy(blackListRequest.getUserId());
        auditEntity.setCreatedOn(new Timestamp(System.currentTimeMillis()));
        auditEntity.setMessage(blackListRequest.getNote());
        auditRepository.save(auditEntity);

        // Returns the type's current listing so the caller can show the change straight away.
        return getBlackListData(type);
    }

    public List<BlackListResponse> getBlackListByWildcardSearch(String type, String identity) {

        // Containment match, so searching "12" finds "KA12AB". Unlike getBlackListData, the result
        // has no 50-row cap.
        List<BlackListEntity> blackListEntities = blackListRepository.findByIdentityContainsAndType(identity, type);

        List<BlackListResponse> result = new ArrayList<>();

        if (blackListEntities != null) {
            result.addAll(blackListEntities.stream().map(x -> BlackListResponse.builder()
                    .on(x.getCreatedOn())
                    .identity(x.getIdentity())
                    .note(x.getNote())
                    .build()).collect(Collectors.toList()));
        }

        return result;
    }

    public BlackCheckResponse validate(BlackCheckRequest blackCheckRequest) {

        BlackCheckResponse blackCheckResponse = new BlackCheckResponse();
        // Both messages start empty and are replaced only when a matching entry exists, so each
        // message is non-empty only for an item that is blacklisted.
        blackCheckResponse.setVehicleNumberError("");
        blackCheckResponse.setDriverDLError("");

        // The type literals are fixed here and do not come from a caller, so entries must be
        // stored under exactly "VEHICLE" and "DRIVER" to be caught.
        BlackListEntity vehicle = blackListRepository.findByIdentityAndType(blackCheckRequest.getVehicleNumber(), "VEHICLE");

        if(vehicle!=null) {
            blackCheckResponse.setVehicleNumberError("Vehicle is Blacklisted");
        }

        BlackListEntity driver = blackListRepository.findByIdentityAndType(blackCheckRequest.getDriverDL(), "DRIVER");

        if(driver!=null) {
            blackCheckResponse.setDriverDLError("Driver is Blacklisted");
        }

        return blackCheckResponse;
    }

    public String removeVehicleBlacklistEntity(String type, BlackListRequest blackListRequest) {

        // The lookup uses the passed type, but the audit operation below is always
        // VEHICLE_BLACKLIST whatever that type is.
        BlackListEntity vehicle = blackListRepository.findByIdentityAndType(blackListRequest.getIdentity(), type);

        // The audit row is saved before the delete and whether or not an entry was found, so
        // removing an identity that is not listed still records a DELETE and returns the success
        // text.
        AuditEntity auditEntity = new AuditEntity();
        auditEntity.setOperation(Audit.VEHICLE_BLACKLIST.name());
        auditEntity.setIdentity(blackListRequest.getIdentity());
        auditEntity.setType(AuditType.DELETE.name());
        auditEntity.setCreatedBy(blackListRequest.getUserId());
        auditEntity.setCreatedOn(new Timestamp(System.currentTimeMillis()));
        auditEntity.setMessage("Vehicle "+blackListRequest.getIdentity()+" Removed From Blacklist");
        auditRepository.save(auditEntity);

        if (vehicle != null) {
            blackListRepository.delete(vehicle);
        }

        return "Vehicle Removed From Blacklist";
    }

    /**
     * Mirrors removeVehicleBlacklistEntity, with the driver audit operation and driver wording.
     */
    public String removeDriverBlacklistEntity(String type, BlackListRequest blackListRequest) {

        BlackListEntity driver = blackListRepository.findByIdentityAndType(blackListRequest.getIdentity(), type);

        AuditEntity auditEntity = new AuditEntity();
        auditEntity.setOperation(Audit.DRIVE_BLACKLIST.name());
        auditEntity.setIdentity(blackListRequest.getIdentity());
        auditEntity.setType(AuditType.DELETE.name());
        auditEntity.setCreatedBy(blackListRequest.getUserId());
        auditEntity.setCreatedOn(new Timestamp(System.currentTimeMillis()));
        auditEntity.setMessage("Driver "+blackListRequest.getIdentity()+" Removed From Blacklist");
        auditRepository.save(auditEntity);

        if (driver != null) {
            blackListRepository.delete(driver);
        }

        return "Driver Removed From Blacklist";
    }
}
