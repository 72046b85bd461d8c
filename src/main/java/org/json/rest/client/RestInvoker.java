/*
 * Turns annotated interfaces into dynamic proxies for a REST service. Each proxy call goes to
 * invoke, which builds the URL from the RestService, RestMethod and RestParam annotations, adds a
 * form map for POST, sends it through the given RestClientTransport and parses the body with Gson
 * into the return type. The base URL and deserializer map are instance state read at call time;
 * each thread builds its Gson on its first call, so deserializers must be in place before then.
 */
package org.json.rest.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.rest.commons.GsonTypeChecker;
import org.json.rest.commons.RestClientException;
import org.json.rest.commons.TypeChecker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RestInvoker {
    private static final String SLASH = "/";
    private static final Logger LOG = LoggerFactory.getLogger(RestInvoker.class);
    /**
     * Base URL that buildUrl starts from on every call, so it must be set before the first proxy
     * call.
     */
    private String url;
    private Map<Class, JsonDeserializer> deserializers = new HashMap<Class, JsonDeserializer>();
    /**
     * One Gson per thread, built lazily in invoke and never rebuilt, so map changes after a
     * thread's first call do not reach it.
     */
    private ThreadLocal<Gson> gsonHolder = new ThreadLocal<Gson>();
    private final TypeChecker typeChecker;

    public RestInvoker() {
        this(new GsonTypeChecker());
    }

    public RestInvoker(Object dateDeserializer) {
        this();
        // The cast happens here, so an argument that is not a JsonDeserializer fails at
        // construction; it is registered for Date.
        deserializers.put(Date.class, (JsonDeserializer) dateDeserializer);
    }

    public RestInvoker(TypeChecker typeChecker) {
        this.typeChecker = typeChecker;
    }

    private void setDeserializers(Map<Class, JsonDeserializer> deserializers) {
        this.deserializers = deserializers;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * You can use this method instead of constructor.
     * @param deserializers
     * @return RestInvoker
     */
    public static RestInvoker build(Map<Class, JsonDeserializer> deserializers) {
        final RestInvoker invoker = new RestInvoker();
        // The given map replaces the default empty one and is kept as is.
        invoker.setDeserializers(deserializers);
        return invoker;
    }

    /**
     *
     * @return proxy object
     */
    public <T> T get(final RestClientTransport transport, final Class<T>... classes) {
        for (Class<T> clazz : classes) {
            typeChecker.isValidInterface(clazz);
        }
        // The proxy implements every given interface with one handler; classes is kept for
        // buildUrl's fallback path lookup.
        return (T) Proxy.newProxyInstance(
                RestInvoker.class.getClassLoader(),
                classes,
                new InvocationHandler() {

                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // toString, hashCode and equals answer locally, with no request.
                        if (method.getDeclaringClass() == Object.class) {
                            // equals is identity with the proxy; toString and hashCode run on this
                            // anonymous handler object.
                            return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(this, args);
                        }

                        return RestInvoker.this.invoke(transport, method, args, classes);
                    }
                });
    }

    private String buildUrl(String url, Method method, Object[] params, Class[] classes) {

        Annotation[][] paramsAnnotations = method.getParameterAnnotations();
        final StringBuilder sb = new StringBuilder(url);
        // The path comes from the interface that declares the method, or from the first interface
        // for a method it inherits. Expects the first annotation of that interface to be
        // RestService and the first method annotation to be RestMethod. Any other annotation in
        // that position throws ClassCastException.
        Class serviceClass = method.getDeclaringClass().isAnnotationPresent(RestService.class) ? method.getDeclaringClass() : classes[0];
        RestService restService = (RestService) serviceClass.
                getAnnotations()[0];
        sb.append(restService.path());

        RestMethod restMethod = (RestMethod) method.getDeclaredAnnotations()[0];
        // With service path /svc, method path /get, id=5 marked useInPath and q="a b":
        // METHOD_PARAMETERS gives /svc/get?q=a+b, METHOD_SLASH_PARAMETER /svc/get/5?q=a+b,
        // SLASH_PARAMETER /svc/5, PARAMETER_SLASH_METHOD_PARAMETERS /svc/5/get?q=a+b,
        // METHOD_SLASH_PARAMETER_SLASH_PARAMETERS /svc/get/5/?q=a+b.
        switch (restMethod.mode()) {
            case METHOD_SLASH_PARAMETER:
                sb.append(restMethod.path());
                sb.append(SLASH);
                appendPathParameter(sb, params, paramsAnnotations);
                appendParameters(sb, params, paramsAnnotations);
                break;
            case SLASH_PARAMETER:
                sb.append(SLASH);
                appendPathParameter(sb, params, paramsAnnotations);
                break;
            case METHOD_PARAMETERS:
                sb.append(restMethod.path());
                // skipParameters is read only in this mode; it leaves the URL with no query.
                if (!restMethod.skipParameters())
                    appendParameters(sb, params, paramsAnnotations);
                break;
            case PARAMETER_SLASH_METHOD_PARAMETERS:
                sb.append(SLASH);
                appendPathParameter(sb, params, paramsAnnotations);
                sb.append(restMethod.path());
                appendParameters(sb, params, paramsAnnotations);
                break;
            case METHOD_SLASH_PARAMETER_SLASH_PARAMETERS:
                sb.append(restMethod.path());
                sb.append(SLASH);
                appendPathParameter(sb, params, paramsAnnotations);
                sb.append(SLASH);
                appendParameters(sb, params, paramsAnnotations);
                break;
            default:
        }
        return sb.toString();
    }

    
    private void appendParameters(StringBuilder sb, Object[] params, Annotation[][] paramsAnnotations) {
        // The '?' is written for any non-empty argument array, before checking whether any
        // argument qualifies.
        if (params != null && params.length != 0) {
            sb.append("?");
            boolean firstParam = true;
            for (int i = 0; i < params.length; i++) {
                // Null arguments are left out entirely; each argument's first annotation must be
                // RestParam, or the cast fails.
                if (params[i] != null) {
                    RestParam restParam = (RestParam) paramsAnnotations[i][0];
                    if (!restParam.useInPath()) {
                        // '&' goes before every pair after the first one written, so skipped
                        // arguments leave no separator behind.
                        if (!firstParam)
                            sb.append("&");
                        firstParam = false;
                        sb.append(restParam.name());
                        sb.append("=");
                        sb.append(encode(params[i]));
                    }
                }
            }
        }
    }

    private void appendPathParameter(StringBuilder sb, Object[] params, Annotation[][] paramsAnnotations) {
        RestParam restParam;
        // Only the first useInPath argument is used, and it must be non-null since encode calls
        // toString on it.
        for (int i = 0; i < paramsAnnotations.length; i++) {
            restParam = (RestParam) paramsAnnotations[i][0];
            if (restParam.useInPath()) {
                sb.append(encode(params[i]));
                return;
            }
        }
        // Reached for a method with no useInPath parameter, including one with no parameters at
        // all.
        throw new RuntimeException("RestParam with useInPath=true not found, but is required");
    }
    
    private String encode(Object arg) {    	
        try {
			// Form encoding turns "a b&c" into a+b%26c; every Java platform must support UTF-8, so
			// the catch is not expected to run.
			return URLEncoder.encode(arg.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}        
    }


    private Object invoke(RestClientTransport transport, Method method, Object[] args, Class[] classes) throws Throwable {

        if (gsonHolder.get() == null) {
            gsonHolder.set(buildGson());

        }

        String finalUrl = buildUrl(url, method, args, classes);
        // Non-null only for POST; a GET method gets null and the one-argument transport call.
        Map<String, String> params = buildParams(url, method, args, classes);

        if (LOG.isDebugEnabled()) {
            LOG.debug("REST >>  {}", finalUrl);
        }

        String responseData;

        try {

            // For POST the URL built above still carries its query, so arguments travel both in
            // the URL and in the map.
            if (params != null) {
                responseData = transport.call(finalUrl, params);
            } else {
                responseData = transport.call(finalUrl);
            }
        } catch (Exception e) {
            // Only transport exceptions are wrapped; failures in buildUrl, buildParams or Gson
            // parsing propagate unwrapped.
            throw new RestClientException("Unable to get data from transport", e);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("REST <<  {}", responseData);
        }

        Object o;

        // For a void method the body is logged but not parsed.
        if (method.getReturnType() == void.class) {
            o = null;
        } else {

            // If List can be assigned to the return type and that type is generic, the first
            // generic type argument is wrapped in ParameterizedTypeDesc. Otherwise Gson gets the
            // raw return class.
            Type type = (method.getReturnType().isAssignableFrom(List.class) && method.getGenericReturnType() instanceof ParameterizedType) ?
                    new ParameterizedTypeDesc(((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]) :
                    method.getReturnType();

            // E.g. List<User> is parsed with a type built from User, while User[] or a plain User
            // reaches Gson as the raw class.
            o = gsonHolder.get().fromJson(responseData, type);
        }

        return o;
    }

    /**
     * Builds the POST map from every argument, path ones included, keyed by RestParam name;
     * String.valueOf turns null into "null", and a repeated name keeps the later argument.
     */
    private Map<String, String> buildParams(String url, Method method, Object[] params, Class[] classes) {
        Annotation[][] paramsAnnotations = method.getParameterAnnotations();
        RestMethod restMethod = (RestMethod) method.getDeclaredAnnotations()[0];

        Map<String, String> httpParams;

        if (restMethod.httpMode().equals(HttpMode.GET)) {
            httpParams = null;
        } else {
            httpParams = new HashMap<String, String>();

            RestParam restParam;
            // a proxied method without arguments gets null instead of an empty array
            for (int i = 0; params != null && i < params.length; i++) {
                restParam = (RestParam) paramsAnnotations[i][0];
                httpParams.put(restParam.name(), String.valueOf(params[i]));

            }
        }
        return httpParams;
    }

    private Gson buildGson() {

        GsonBuilder builder = new GsonBuilder();

        for (Map.Entry<Class, JsonDeserializer> entry : deserializers.entrySet()) {
            // Each deserializer is registered for exactly its key class.
            builder.registerTypeAdapter(entry.getKey(), entry.getValue());
        }

        return builder.create();
    }

}
