/*
 * REST contract under /videos for browsing videos and loading one video's details. As in
 * IArticlesService, raceType and videoId go into the path through useInPath, while lang, p and q
 * are named parameters.
 */
package com.valravel.service;

import com.valravel.dto.VideoDetailsResponse;
import com.valravel.dto.VideosResponse;

import org.json.rest.client.Mode;
import org.json.rest.client.RestMethod;
import org.json.rest.client.RestParam;
import org.json.rest.client.RestService;

@RestService(path = "/videos")
public interface IVideoService {

	@RestMethod(mode = Mode.METHOD_SLASH_PARAMETER, path = "/browse")
	public VideosResponse browse(@RestParam(useInPath = true) String raceType, @RestParam(name = "lang") String lang,
			@RestParam(name = "p") Integer page, @RestParam(name = "q") String query);

	@RestMethod(mode = Mode.PARAMETER_SLASH_METHOD_PARAMETERS)
	public VideoDetailsResponse detail(@RestParam(useInPath = true) Integer videoId, @RestParam(name = "lang") String lang);

}
