/*
 * JPA repository for Role with Integer ids; findByName returns one role or null.
 */
package com.garbevia.easyWeight.repository;

import com.garbevia.easyWeight.entity.Role;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RoleRepository extends JpaRepository<Role, Integer> {

    public Role findByName(String name);
}
