/*
 * REST contract under /series whose single browse call fetches the series response for a language,
 * sent as parameter "lang".
 */
package com.valravel.service;

import com.valravel.dto.SeriesResponse;

import org.json.rest.client.RestMethod;
import org.json.rest.client.RestParam;
import org.json.rest.client.RestService;

@RestService(path = "/series")
public interface ISeriesService {

	@RestMethod(path = "/browse")
	public SeriesResponse browse(@RestParam(name = "lang") String lang);

}
