package org.json.rest.client;

import java.util.Map;

/**
 * This interface implementation should make the bridge between RestInvoker and http layer
 */
public interface RestClientTransport {
    /**
     * Perform a http GET call
     * @param url
     * @return response body
     * @throws Exception
     */
    String call(String url) throws Exception;

    /**
     * Perform a http POST call
     * @param url
     * @param params
     * @return response body
     * @throws Exception
     */
    String call(String url, Map<String, String> params) throws Exception;
}
