/*
 * Builds REST clients for each service interface from one RestInvoker, set up at construction with
 * the API base URL and a Date deserializer. Every build method asks that invoker for an
 * implementation of its interface and passes the same transport, which wraps the
 * IRemoteResourceLoader set through setResourceLoader. The transport is created on the first build
 * call, so setResourceLoader must run before any build method.
 */
package com.valravel.service;

import com.google.gson.JsonDeserializer;
import com.elrevo.lib.json_converter.UnixEraDateTimeConverter;
import com.elrevo.lib.resources.IRemoteResourceLoader;
import com.elrevo.lib.resources.RemoteResourceLoaderRestTransportAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.rest.client.RestClientTransport;
import org.json.rest.client.RestInvoker;

public class ServerServiceFactory implements ServiceFactory {

    private RestInvoker invoker;
    private RestInvoker unixEraInvoker;

    private IRemoteResourceLoader resourceLoader;

    private RestClientTransport transport;

    private String serverApiUrl;

    public ServerServiceFactory(String serverApiUrl) {
        this.serverApiUrl = serverApiUrl;
        // Registers UnixEraDateTimeConverter as the JSON deserializer for Date and hands it to
        // RestInvoker.build, so every client built here shares it.
        Map<Class, JsonDeserializer> deserializers = new HashMap<Class, JsonDeserializer>();
        deserializers.put(Date.class, new UnixEraDateTimeConverter());
        invoker = RestInvoker.build(deserializers);
        invoker.setUrl(serverApiUrl);
    }

    public IRemoteResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    public void setResourceLoader(IRemoteResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    /**
     * Created once, from whatever resourceLoader is set at the first call, and then reused. A
     * loader set after that point never reaches the transport, and a loader still null at first
     * use is passed into the adapter as null.
     */
    protected RestClientTransport getTransport() {
        if (transport == null) {
            transport = new RemoteResourceLoaderRestTransportAdapter(resourceLoader);
        }
        return transport;
    }

    @Override
    public IArticlesService buildArticlesService() {
        return invoker.get(getTransport(), IArticlesService.class);
    }

    @Override
    public IAuthService buildAuthService() {
        return invoker.get(getTransport(), IAuthService.class);
    }

    @Override
    public IPhotoService buildPhotoService() {
        return invoker.get(getTransport(), IPhotoService.class);
    }

    @Override
    public IProfileService buildProfileService() {
        return invoker.get(getTransport(), IProfileService.class);
    }

    @Override
    public ISeriesService buildSeriesService() {
        return invoker.get(getTransport(), ISeriesService.class);
    }

    @Override
    public ICommentService buildCommentsService() {
        return invoker.get(getTransport(), ICommentService.class);
    }

    @Override
    public IVideoService buildVideosService() {
        return invoker.get(getTransport(), IVideoService.class);
    }

    @Override
    public IAppService buildAppService() {
        return invoker.get(getTransport(), IAppService.class);
    }

}
