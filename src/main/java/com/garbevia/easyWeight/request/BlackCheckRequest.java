/*
 * Mutable holder pairing a vehicle number with a driver licence string.
 */
package com.garbevia.easyWeight.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class BlackCheckRequest {

	/**
	 * Declaration order fixes the all-args constructor's parameter order.
	 */
	private String vehicleNumber;
	private String driverDL;
}
