/*
 * REST contract under /profile for the current profile, its wall, the follower and following
 * lists, and a feed. Every call except profile is paged by a parameter named p; profile takes lang
 * instead. It also declares the UserType and Action enums, both beginning with a DUMMY constant,
 * and no method signature here takes either enum.
 */
package com.valravel.service;

import com.valravel.dto.ProfileResponse;
import com.valravel.dto.UsersResponse;
import com.valravel.dto.WallRecordsResponse;

import org.json.rest.client.RestMethod;
import org.json.rest.client.RestParam;
import org.json.rest.client.RestService;

@RestService(path = "/profile")
public interface IProfileService {

	public static enum UserType {
		DUMMY, FAN, DRIVER, TEAM_MEMBER, RESCUE_WORKER, OFFICIAL, MANAGER, SPONSOR, SUPPLIER, PHOTOGRAPHER, JOURNALIST, GRID_GIRL
	}

	public static enum Action {
		DUMMY, NEW_PHOTO, NEW_VIDEO, NEW_MESSAGE, COMMENT_PHOTO, COMMENT_VIDEO, COMMENT_MESSAGE, FOLLOW_USER, COMMENT_ARTICLE, RATE_ARTICLE, RATE_PHOTO, RATE_VIDEO, JOINED
	}

	@RestMethod(path = "/")
	public ProfileResponse profile(@RestParam(name = "lang") String lang);

	@RestMethod(path = "/wall")
	public WallRecordsResponse wall(@RestParam(name = "p") Integer page);

	@RestMethod(path = "/followersList")
	public UsersResponse followersList(@RestParam(name = "p") Integer p);

	@RestMethod(path = "/followingList")
	public UsersResponse followingList(@RestParam(name = "p") Integer p);

	@RestMethod(path = "/feedList")
	public WallRecordsResponse feedList(@RestParam(name = "p") Integer p);

}
