/*
 * Vehicle record with owner details and image references, built with Lombok's builder or through
 * its constructors and setters.
 */
package com.garbevia.easyWeight.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class VehicleDetailsResponse {

    private Long id;
    private String truckNumber;
    /**
     * passingWeight and wheelCount are primitives, so an unset value reads as zero rather than
     * null.
     */
    private double passingWeight;
    private int wheelCount;
    private String truckType;
    private String ownerName;
    private Long ownerMobile;
    private String ownerAddress;
    private String rcImage;
    private String numberPlateImage;
}
