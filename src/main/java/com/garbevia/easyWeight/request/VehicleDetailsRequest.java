/*
 * Vehicle registration form data, buildable through Lombok's builder or either constructor,
 * holding truck and owner details plus two uploaded images.
 */
package com.garbevia.easyWeight.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.web.multipart.MultipartFile;

@Builder
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class VehicleDetailsRequest {
    private String truckNumber;
    private double passingWeight;
    private int wheelCount;
    private String truckType;
    private String ownerName;
    private Long ownerMobile;
    private String ownerAddress;
    /**
     * Spring's MultipartFile holds the uploaded file itself, so this class suits a multipart
     * request and not a plain JSON body.
     */
    private MultipartFile rcImage;
    private MultipartFile numberPlateImage;
}
