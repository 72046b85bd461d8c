/*
 * REST contract under /photos covering photo lists, photo comments and albums. The reading calls
 * keep the default HTTP method. The three calls that change albums are declared as POST with
 * METHOD_PARAMETERS mode, and their paths end in a slash, unlike the others. Parameter names are
 * sent exactly as given in each RestParam, so names such as uid, aid, album_id and photo_id have
 * to match what the server reads.
 */
package com.valravel.service;

import com.valravel.dto.AddCommentResponse;
import com.valravel.dto.AlbumResponse;
import com.valravel.dto.AlbumsResponse;
import com.valravel.dto.ArticleCommentsResponse;
import com.valravel.dto.PhotoResponse;

import org.json.rest.client.HttpMode;
import org.json.rest.client.Mode;
import org.json.rest.client.RestMethod;
import org.json.rest.client.RestParam;
import org.json.rest.client.RestService;

@RestService(path = "/photos")
public interface IPhotoService {

	public static final String USER_UPLOADS = "user-uploads";

	@RestMethod(mode = Mode.METHOD_SLASH_PARAMETER, path = "/browse")
	public PhotoResponse browse(@RestParam(useInPath = true) String raceType, @RestParam(name = "q") String query,
			@RestParam(name = "p") Integer p, @RestParam(name = "lang") String lang);

	@RestMethod(mode = Mode.PARAMETER_SLASH_METHOD_PARAMETERS, path = "/comments")
	public ArticleCommentsResponse comments(@RestParam(useInPath = true) Integer photoId);

	/**
	 * Same shape as the article addComment: photoId goes into the path under its name, while
	 * comment and parentId are sent as named parameters.
	 */
	@RestMethod(mode = Mode.PARAMETER_SLASH_METHOD_PARAMETERS, path = "/add-comments")
	public AddCommentResponse addComment(@RestParam(name = "photoId", useInPath = true) Integer photoId,
			@RestParam(name = "comment") String comment, @RestParam(name = "parentId") Integer parentId);

	@RestMethod(path = "/albums/browse")
	public AlbumsResponse albumsBrowse(@RestParam(name = "uid") Integer userId, @RestParam(name = "p") Integer page);

	/**
	 * Selects photos by user, gallery type and album at once, all as named parameters, with the
	 * same p and lang parameters for page and language as browse.
	 */
	@RestMethod(mode = Mode.METHOD_PARAMETERS, path = "/browse/all")
	public PhotoResponse userPhotos(@RestParam(name = "uid") Integer userId,
			@RestParam(name = "galleryType") String galleryType, @RestParam(name = "aid") Integer albumId,
			@RestParam(name = "p") Integer page, @RestParam(name = "lang") String lang);

	@RestMethod(httpMode = HttpMode.POST, mode = Mode.METHOD_PARAMETERS, path = "/albums/create/")
	public AlbumResponse createAlbum(@RestParam(name = "name") String name);

	@RestMethod(httpMode = HttpMode.POST, mode = Mode.METHOD_PARAMETERS, path = "/albums/delete/")
	public AlbumResponse deleteAlbum(@RestParam(name = "album_id") Integer albumId);

	@RestMethod(httpMode = HttpMode.POST, mode = Mode.METHOD_PARAMETERS, path = "/albums/set-cover/")
	public AlbumResponse setAlbumCover(@RestParam(name = "album_id") Integer albumId,
			@RestParam(name = "photo_id") Integer photoId);

}
