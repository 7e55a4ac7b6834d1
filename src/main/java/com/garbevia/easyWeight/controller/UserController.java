/*
 * Handles login, token issue, registration and lookup endpoints under "user", passing data access
 * to UserService, RoleService and TransporterService. Both login paths compare the submitted
 * password with the stored encoded password through the injected PasswordEncoder. The /login path
 * returns the User itself as the payload, while /token returns a JWT built by JwtUtil from the
 * loaded UserDetails. On either login path, any exception, including those thrown here for a bad
 * password, becomes a 403 body carrying the exception's message.
 */
package com.garbevia.easyWeight.controller;

import com.garbevia.easyWeight.entity.User;
import com.garbevia.easyWeight.request.LoginRequest;
import com.garbevia.easyWeight.request.UserRegistrationRequest;
import com.garbevia.easyWeight.response.ServiceResponse;
import com.garbevia.easyWeight.response.UserResponse;
import com.garbevia.easyWeight.security.JwtUtil;
import com.garbevia.easyWeight.service.RoleService;
import com.garbevia.easyWeight.service.TransporterService;
import com.garbevia.easyWeight.service.UserService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("user")
@CrossOrigin
public class UserController {

    Logger logger = LoggerFactory.getLogger(UserController.class);

    @Autowired
    private UserService userService;

    @Autowired
    private RoleService roleService;
    @Autowired
    private TransporterService transporterService;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private JwtUtil jwtUtil;

    /**
     * Checks the password before the active flag, so an inactive user with a wrong password sees
     * "Authoization failed", not "User is Inactive". If findUser yields null, user.getPassword()
     * throws NullPointerException, and the catch turns that into 403 as well.
     */
    @PostMapping(value = "/login", produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<User> login(@RequestBody LoginRequest loginRequest) {
        try {
            User user = userService.findUser(loginRequest.getMobile());
            if (!passwordEncoder.matches(loginRequest.getPassword(), user.getPassword())) {
                logger.error("User login failed : " + user.getMobile());
                throw new RuntimeException("Authoization failed");
            }
            if (!user.getIsActive()) {
                logger.error("User inactive : " + user.getMobile());
                throw new RuntimeException("User is Inactive");
            }
            logger.info("User logged in : " + user.getMobile());
            return new ServiceResponse<User>().setPayload(user).setStatus(200);
        } catch (Exception exception) {
            logger.error("User login error : " + exception.getMessage(),exception);
            return new ServiceResponse<User>().setError(exception.getMessage()).setStatus(403);
        }
    }

    /**
     * The null test comes first in the condition, so matches is never called on a missing user. On
     * success the payload is the JWT string, carried in a raw ServiceResponse declared for User.
     */
    @PostMapping(value = "/token", produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<User> loginBridge(@RequestBody LoginRequest loginRequest) {
        try {
            UserDetails userDetails = userService.loadUserByMobile(loginRequest.getMobile());
            if (userDetails == null || !passwordEncoder.matches(loginRequest.getPassword(), userDetails.getPassword())) {
                logger.error("User pin login failed : " + loginRequest.getMobile());
                throw new RuntimeException("Authoization failed");
            }
            String token = jwtUtil.generateToken(userDetails);
            logger.info("User pin logged in : " + userDetails.getUsername());
            return new ServiceResponse().setPayload(token).setStatus(200);
        } catch (Exception exception) {
            logger.error("User pin login error : ", exception);
            return new ServiceResponse<User>().setError(exception.getMessage()).setStatus(403);
        }
    }

    /**
     * Any exception from registerUser comes back as status 400 with its message. On success the
     * payload is the text "success".
     */
    @PostMapping(value = "/register", produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<String> registration(@RequestBody UserRegistrationRequest userRegistrationRequest) {
        try {
            userService.registerUser(userRegistrationRequest);
            return new ServiceResponse<String>().setStatus(200).setPayload("success");
        } catch (Exception exception) {
            return new ServiceResponse<String>().setStatus(400).setError(exception.getMessage());
        }
    }

    /**
     * Returns the bare role list, not wrapped in a ServiceResponse, so callers receive a plain
     * JSON array.
     */
    @GetMapping(value = "/roles", produces = MediaType.APPLICATION_JSON_VALUE)
    public List<String> roleList() {
        return roleService.getAllRole();
    }

    /**
     * There is no try block here, so a service exception goes to Spring's error handling instead
     * of becoming a ServiceResponse.
     */
    @GetMapping(value = "/details/{id}", produces = MediaType.APPLICATION_JSON_VALUE)
    public ServiceResponse<UserResponse> getUser(@PathVariable Long id) {
        return new ServiceResponse<UserResponse>().setPayload(userService.getUser(id)).setStatus(200);
    }

    /**
     * Combines the role list and transporter names into one JSON object with exactly two keys, for
     * example {"roles":[...],"transporters":[...]}, so a form can load both in a single request.
     */
    @GetMapping(value = "/registrationdata", produces = MediaType.APPLICATION_JSON_VALUE)
    public Map<String, List<String>> registrationdata() {
        Map<String, List<String>> map = new HashMap<>();
        map.put("roles", roleService.getAllRole());
        map.put("transporters", transporterService.getTransporterName());
        return map;
    }

}
