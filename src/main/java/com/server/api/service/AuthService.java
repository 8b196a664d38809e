/*
 * Registers users and checks their credentials against the stored record. Passwords pass through
 * HashUtil.hash before saving, and sign-in hashes the supplied password the same way and compares
 * the two strings. Both methods report the outcome as a boolean and log errors instead of
 * throwing.
 */
package com.server.api.service;

import com.server.api.models.User;
import com.server.api.repository.AuthRepository;
import com.server.api.utils.HashUtil;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthService {

    private static final Logger logger = LoggerFactory.getLogger(AuthService.class);

    @Autowired
    private AuthRepository authRepository;

    public boolean signUp(User user) {
        try {
            // The exception thrown for a missing user, name or password is caught by the catch
            // below. It is therefore logged and reported as false, the same as a failed save.
            if (user == null || user.getName() == null || user.getPassword() == null) {
                throw new IllegalArgumentException("User or required fields cannot be null");
            }
            // Overwrites the plain password on the passed-in object itself before it is saved.
            user.setPassword(HashUtil.hash(user.getPassword()));
            authRepository.save(user);
            return true;
        } catch (Exception e) {
            logger.error("Error during sign up: ", e);
            return false;
        }
    }

    public boolean signIn(User user) {
        if (user == null || user.getName() == null || user.getPassword() == null) {
            return false;
        }
        try {
            // An unknown name can come back as null, and wrapping it turns that into the empty
            // case, which returns false.
            Optional<User> maybe = Optional.ofNullable(authRepository.findByName(user.getName()));
            if (maybe.isEmpty()) {
                return false;
            }
            User storedUser = maybe.get();
            String hashedPassword = HashUtil.hash(user.getPassword());
            // A match needs the hash of the supplied password to equal the stored string exactly.
            return hashedPassword.equals(storedUser.getPassword());
        } catch (Exception e) {
            logger.error("Error during sign in: ", e);
            return false;
        }
    }
}
