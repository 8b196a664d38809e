/*
 * Spring Data repository giving standard CRUD access to VorlageFlaechendruck rows by Long id.
 */
package com.server.api.repository;

import com.server.api.models.VorlageFlaechendruck;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface VorlageFlaechendruckRepository extends JpaRepository<VorlageFlaechendruck, Long> {

}
