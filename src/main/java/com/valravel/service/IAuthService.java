/*
 * REST contract under /auth for logging in, logging out and joining. Only login is declared as
 * POST and sets skipParameters; logout and join keep the annotation defaults for the HTTP method.
 */
package com.valravel.service;

import com.valravel.dto.JoinResponse;
import com.valravel.dto.LoginResponse;
import com.valravel.dto.LogoutResponse;

import org.json.rest.client.HttpMode;
import org.json.rest.client.RestMethod;
import org.json.rest.client.RestParam;
import org.json.rest.client.RestService;

@RestService(path = "/auth")
public interface IAuthService {

	@RestMethod(httpMode = HttpMode.POST, path = "/login", skipParameters = true)
	public LoginResponse login(@RestParam(name = "email") String email, @RestParam(name = "password") String password,
			@RestParam(name = "lang") String lang);

	@RestMethod(path = "/logout")
	public LogoutResponse logout();

	@RestMethod(path = "/join")
	public JoinResponse join(@RestParam(name = "login") String login, @RestParam(name = "email") String email,
			@RestParam(name = "password") String password);

}
