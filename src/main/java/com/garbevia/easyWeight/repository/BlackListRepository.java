/*
 * Spring Data repository for BlackListEntity whose queries are derived from method names, and
 * every one of them filters by type.
 */
package com.garbevia.easyWeight.repository;

import com.garbevia.easyWeight.entity.BlackListEntity;

import java.util.List;

import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface BlackListRepository extends PagingAndSortingRepository<BlackListEntity, Long> {
    /**
     * Exact match on identity and type; Spring Data returns null for no match and throws if more
     * than one row matches.
     */
    BlackListEntity findByIdentityAndType(String identity, String type);

    /**
     * Returns at most the 50 newest entries of one type, ordered by createdOn.
     */
    List<BlackListEntity> findFirst50ByTypeOrderByCreatedOnDesc(String type);

    /**
     * Contains matches identity as a substring, e.g. "12" finds "AB123".
     */
    List<BlackListEntity> findByIdentityContainsAndType(String identity, String type);
}
