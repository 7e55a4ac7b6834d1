/*
 * Mutable holder for two error strings, one for a vehicle number and one for a driver licence.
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
public class BlackCheckResponse {

	/**
	 * Both fields stay null unless set, since no defaults are declared.
	 */
	private String vehicleNumberError;
	private String driverDLError;
	
}
