/*
 * Holds the vehicle number, user id and note for cancelling a trip.
 */
package com.garbevia.easyWeight.request;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class TripCancelRequest {
    private String vehicleNumber;
    private long userId;
    private String note;

}
