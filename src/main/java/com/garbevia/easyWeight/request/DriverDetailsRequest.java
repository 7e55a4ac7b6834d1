/*
 * Mutable holder for a driver's name, mobile and licence number plus two uploads as Spring
 * MultipartFile objects.
 */
package com.garbevia.easyWeight.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.web.multipart.MultipartFile;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class DriverDetailsRequest {

	private String name;
	/**
	 * Boxed Long, so an unset mobile stays null instead of zero.
	 */
	private Long mobile;
	private String licenceNumber;
	/**
	 * Holds the upload handle itself, not a copy of its bytes.
	 */
	private MultipartFile license;
	private MultipartFile driveImage;
}
