/*
 * REST contract under /app with a single call, getVersion, which sends the platform as an Integer
 * parameter named "platform"; the Platform enum is declared alongside it.
 */
package com.valravel.service;

import com.valravel.dto.AppVersionResponse;

import org.json.rest.client.RestMethod;
import org.json.rest.client.RestParam;
import org.json.rest.client.RestService;

@RestService(path = "/app")
public interface IAppService {

	public static enum Platform {
		DUMMY, ANDROID, IOS
	}

	@RestMethod(path = "/version")
	AppVersionResponse getVersion(@RestParam(name = "platform") Integer platform);

}
