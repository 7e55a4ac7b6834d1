/*
 * Carries registration input for one user, with Lombok getters, setters, an empty constructor and
 * an all-fields constructor.
 */
package com.garbevia.easyWeight.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class UserRegistrationRequest {
    /**
     * The all-args constructor takes parameters in field order, so moving these fields changes
     * which argument fills which field.
     */
    private String mobile;
    private String firstName;
    private String lastName;
    private String password;
    private String role;
    private String transporter;
    private List<String> roles;

}
