/*
 * Acts as the Spring Security user source, keyed by numeric user id, and also handles lookup and
 * login by mobile number, user registration and profile reads. Both load methods return a Spring
 * Security User whose username is the database id as text, with authorities built by
 * getAuthorities from the user's roles. registerUser rejects a mobile number already in use,
 * hashes the password with BCrypt, attaches one role by name and an optional transporter by name,
 * and saves the user as inactive. Each public method runs in its own new transaction because the
 * class is marked REQUIRES_NEW.
 */
package com.garbevia.easyWeight.service;

import com.garbevia.easyWeight.entity.Role;
import com.garbevia.easyWeight.entity.TransporterEntity;
import com.garbevia.easyWeight.entity.User;
import com.garbevia.easyWeight.repository.RoleRepository;
import com.garbevia.easyWeight.repository.TransporterRepository;
import com.garbevia.easyWeight.repository.UserRepository;
import com.garbevia.easyWeight.request.UserRegistrationRequest;
import com.garbevia.easyWeight.response.UserResponse;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(propagation = Propagation.REQUIRES_NEW)
public class UserService implements UserDetailsService {

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private RoleRepository roleRepository;

    @Autowired
    private TransporterRepository transporterRepository;

    /**
     * The username must be the user id in digits. Any other text makes Long.parseLong throw
     * NumberFormatException rather than UsernameNotFoundException.
     */
    @Override
    public UserDetails loadUserByUsername(String userId) throws UsernameNotFoundException {
        User user = userRepository.findById(Long.parseLong(userId)).orElse(null);
        if (user == null) {
            throw new UsernameNotFoundException("User not found");
        }
        return new org.springframework.security.core.userdetails.User(
                user.getId().toString(), user.getPassword(), getAuthorities(user));
    }

    /**
     * Returns the repository result without a null check, unlike loadUserByMobile, which throws
     * when no user has the number.
     */
    public User findUser(String mobileNumber) {
        return userRepository.findByMobile(Long.parseLong(mobileNumber));
    }

    /**
     * Looks the user up by mobile number but still uses the id as the principal name, so later
     * id-based loads match the same account.
     */
    public UserDetails loadUserByMobile(String mobile) throws UsernameNotFoundException {
        User user = userRepository.findByMobile(Long.parseLong(mobile));
        if (user == null) {
            throw new UsernameNotFoundException("User not found");
        }
        return new org.springframework.security.core.userdetails.User(
                user.getId().toString(), user.getPassword(), getAuthorities(user));
    }

    /**
     * Each role name becomes one authority as it stands, with no "ROLE_" prefix added; for
     * example, a role named "ADMIN" gives the authority "ADMIN".
     */
    public Collection<? extends GrantedAuthority> getAuthorities(User user) {
        Set<Role> roles = user.getRoles();
        List<SimpleGrantedAuthority> authorities= new ArrayList<>();
        for (Role role : roles) {
            authorities.add(new SimpleGrantedAuthority(role.getName()));
        }
        return authorities;
    }

    public User registerUser(UserRegistrationRequest userRegistrationRequest) {
        // Every exception inside, including the duplicate-mobile and missing-transporter ones, is
        // rethrown as a plain RuntimeException that carries only the message, so the original type
        // and cause are lost; being unchecked, it rolls back the transaction.
        try {
            User user = userRepository.findByMobile(Long.parseLong(userRegistrationRequest.getMobile()));
            if (user != null) {
                throw new RuntimeException("Mobile number already exist");
            }

            user = new User();
            user.setMobile(Long.parseLong(userRegistrationRequest.getMobile()));
            user.setFirstName(userRegistrationRequest.getFirstName());
            user.setLastName(userRegistrationRequest.getLastName());
            user.setCreatedOn(new Timestamp(System.currentTimeMillis()));
            // New accounts are always saved as inactive.
            user.setIsActive(false);
            // A new BCryptPasswordEncoder with default settings hashes the password on each
            // registration, and only the hash is stored.
            user.setPassword(new BCryptPasswordEncoder().encode(userRegistrationRequest.getPassword()));

            // The user gets exactly one role, whatever the repository returns for the role name in
            // the request.
            Role role = roleRepository.findByName(userRegistrationRequest.getRole());
            Set roles = new HashSet();
            roles.add(role);
            user.setRoles(roles);

            // The transporter is optional: null or empty skips it, but a name given that matches
            // no transporter fails registration. Only the transporter's id is stored on the user.
            if(userRegistrationRequest.getTransporter() != null && !userRegistrationRequest.getTransporter().isEmpty()) {
                TransporterEntity transporterEntity = transporterRepository.findByTransporterName(userRegistrationRequest.getTransporter());
                if (transporterEntity == null) {
                    throw new RuntimeException("Transporter not found");
                }
                user.setTransporter(transporterEntity.getId());
            }
            return userRepository.save(user);

        } catch (Exception exception) {
            throw new RuntimeException(exception.getMessage());
        }
    }

    /**
     * get() throws NoSuchElementException for an unknown id. The roles are reduced to a set of
     * their names.
     */
    public UserResponse getUser(Long id) {
        User user = userRepository.findById(id).get();
        UserResponse userResponse = UserResponse
                .builder()
                .mobile(user.getMobile())
                .firstName(user.getFirstName())
                .lastName(user.getLastName())
                .transporterId(user.getTransporter())
                .roles(user.getRoles().stream().map(x -> x.getName()).collect(Collectors.toSet()))
                .build();
        return userResponse;
    }

    /**
     * The id arrives as text and is parsed to a long, and the result is the first and last name
     * joined by one space.
     */
    public String getUserNameById(String id) {
        User user =  userRepository.findById(Long.parseLong(id)).get();
        return user.getFirstName() + " " + user.getLastName();
    }
}
