/*
 * JPA repository for User, finding one user by a mobile number held as a Long.
 */
package com.garbevia.easyWeight.repository;

import com.garbevia.easyWeight.entity.User;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserRepository extends JpaRepository<User,Long> {
    User findByMobile(Long mobile);
}
