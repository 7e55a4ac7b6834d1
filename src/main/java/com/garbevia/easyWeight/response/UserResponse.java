/*
 * User details built with Lombok's builder; roles is a Set, so each role appears once.
 */
package com.garbevia.easyWeight.response;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class UserResponse {

    private Long mobile;
    private String firstName;
    private String lastName;
    private Set<String> roles;
    private Long transporterId;
}
