/*
 * Holds the mobile number and password of a login body, both as strings, with Lombok getters,
 * setters and an empty constructor.
 */
package com.garbevia.easyWeight.request;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class LoginRequest {
    private String mobile;
    private String password;
}
