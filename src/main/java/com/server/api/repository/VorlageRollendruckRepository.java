/*
 * Spring Data repository for VorlageRollendruck rows keyed by Long id.
 */
package com.server.api.repository;

import com.server.api.models.VorlageRollendruck;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface VorlageRollendruckRepository extends JpaRepository<VorlageRollendruck, Long> {
	/**
	 * JPQL query with no filter, so it returns every row, the same set findAll gives.
	 */
	@Query("SELECT v FROM VorlageRollendruck v")
	List<VorlageRollendruck> getAllVorlagenRollendruck();
}
