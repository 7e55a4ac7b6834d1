/*
 * Spring Data repository for AuditEntity keyed by Long, offering only the inherited CRUD, paging
 * and sorting operations.
 */
package com.garbevia.easyWeight.repository;

import com.garbevia.easyWeight.entity.AuditEntity;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AuditRepository extends PagingAndSortingRepository<AuditEntity, Long> {
}
