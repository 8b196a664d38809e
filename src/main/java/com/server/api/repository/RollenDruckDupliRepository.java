/*
 * Spring Data repository giving standard CRUD access to RollenDruckDupliArtikel rows by Long id.
 */
package com.server.api.repository;

import com.server.api.models.RollenDruckDupliArtikel;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RollenDruckDupliRepository extends JpaRepository<RollenDruckDupliArtikel, Long> {

}
