/*
 * Spring Data repository for ConfigEntity; settings are looked up by exact name, and null is
 * returned when no entry matches.
 */
package com.garbevia.easyWeight.repository;

import com.garbevia.easyWeight.entity.ConfigEntity;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ConfigRepository extends PagingAndSortingRepository<ConfigEntity, Long> {
    ConfigEntity findConfigByName(String name);
}
