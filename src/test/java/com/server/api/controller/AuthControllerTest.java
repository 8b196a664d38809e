/*
 * Checks signup and signin over HTTP. Signup stores the user with a password that differs from the
 * sent text, and it refuses a taken name or a missing password. Signin succeeds only for a known
 * name with its signup password.
 */
package com.server.api.controller;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.server.api.ApiTest;
import com.server.api.repository.AuthRepository;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AuthControllerTest extends ApiTest {

	private static final String SIGNUP_FAILED = "SignUp failed. Please try again.";
	private static final String SIGNIN_FAILED = "SignIn failed. Please try again.";

	@Autowired
	private AuthRepository authRepository;

	@Test
	void signUpStoresTheUserWithAHashedPassword() {
		String name = unique("anna");
		assertResponse(200, "SignUp successful!", post("/auth/signup", Map.of("name", name, "password", "geheim")));
		// Reads the stored row directly, going around the endpoint, to check that the password was
		// not kept as sent.
		String stored = authRepository.findByName(name).getPassword();
		assertNotNull(stored);
		assertNotEquals("geheim", stored);

		assertResponse(400, SIGNUP_FAILED, post("/auth/signup", Map.of("name", name, "password", "anders")));
		// A body without a password fails with the same message as a duplicate name.
		assertResponse(400, SIGNUP_FAILED, post("/auth/signup", Map.of("name", unique("bob"))));
	}

	@Test
	void signInAcceptsOnlyTheRightPassword() {
		String name = unique("anna");
		post("/auth/signup", Map.of("name", name, "password", "geheim"));

		assertResponse(200, "SignIn successful!", post("/auth/signin", Map.of("name", name, "password", "geheim")));
		assertResponse(400, SIGNIN_FAILED, post("/auth/signin", Map.of("name", name, "password", "falsch")));
		// An unknown name gets the same answer as a wrong password.
		assertResponse(400, SIGNIN_FAILED, post("/auth/signin", Map.of("name", unique("niemand"), "password", "geheim")));
	}
}
