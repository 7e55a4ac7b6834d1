/*
 * Starts the Spring Boot application, which scans this package and those below it for the config,
 * controllers and services.
 */
package com.garbevia.easyWeight;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class EasyWeightApplication {

	public static void main(String[] args) {
		SpringApplication.run(EasyWeightApplication.class, args);
	}

}
