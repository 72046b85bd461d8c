/*
 * Contract for creating a client for each REST service interface, so callers need not know how the
 * clients are built.
 */
package com.valravel.service;

public interface ServiceFactory {

    public IArticlesService buildArticlesService();

    public IAuthService buildAuthService();

    public IPhotoService buildPhotoService();

    public IProfileService buildProfileService();

    public ISeriesService buildSeriesService();

    public ICommentService buildCommentsService();

    public IVideoService buildVideosService();

    IAppService buildAppService();

}
