/*
 * Spring Data repository for SAPResponseEntity with Long ids; it adds no queries beyond the
 * inherited CRUD, paging and sorting.
 */
package com.garbevia.easyWeight.repository;

import com.garbevia.easyWeight.entity.SAPResponseEntity;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SAPResponseRepository extends PagingAndSortingRepository<SAPResponseEntity, Long> {

}
