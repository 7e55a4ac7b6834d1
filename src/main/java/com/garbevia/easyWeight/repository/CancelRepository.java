/*
 * Spring Data repository for CancelEntity; findByTripId fetches the cancel record of one trip and
 * returns null when none exists.
 */
package com.garbevia.easyWeight.repository;

import com.garbevia.easyWeight.entity.CancelEntity;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CancelRepository extends PagingAndSortingRepository<CancelEntity, Long> {
    CancelEntity findByTripId(long tripId);
}
