/*
 * Returns the name of every role that the repository's findAll yields, in that order, as a new
 * list.
 */
package com.garbevia.easyWeight.service;

import com.garbevia.easyWeight.entity.Role;
import com.garbevia.easyWeight.repository.RoleRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RoleService {

    @Autowired
    private RoleRepository roleRepository;

    public List<String> getAllRole() {
        return roleRepository.findAll().stream().
                map(Role::getName)
                .collect(Collectors.toList());
    }
}
