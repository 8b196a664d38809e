/*
 * Spring Data derives the query from the method name; findByName returns null when no user has
 * that name.
 */
package com.server.api.repository;

import com.server.api.models.User;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AuthRepository extends JpaRepository<User, Long> {
	User findByName(String name);
}
