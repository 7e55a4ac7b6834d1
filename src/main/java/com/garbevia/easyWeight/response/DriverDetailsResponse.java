/*
 * Plain Lombok bean holding a driver's details, with getters, setters and two constructors.
 */
package com.garbevia.easyWeight.response;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class DriverDetailsResponse {

    private Long id;
    private String name;
    /**
     * Held as a Long, so any leading zeros are lost.
     */
    private Long mobile;
    private String licenceNumber;
    private String license;
    private String driveImage;

}
