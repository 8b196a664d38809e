/*
 * Spring Data repository for Coordinates whose two extra methods are queries derived from their
 * names, filtering by Vorlage id.
 */
package com.server.api.repository;

import com.server.api.models.Coordinates;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CoordinatesRepository extends JpaRepository<Coordinates, Long> {
    void deleteByVorlageId(Long vorlageId);
    List<Coordinates> findAllByVorlageId(Long vorlageId);
}
