/*
 * Replaces the platform library's base service, which can't be had here: the members the services
 * call, built on RestClient.
 */
package com.vmware.vcac.platform.rest.client.services;

import com.vmware.vcac.platform.rest.client.RestClient;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Base of the REST services: requests relative to the client's root, with paging and query
 * parameters.
 */
public abstract class AbstractService {
    private final RestClient restClient;

    protected AbstractService(RestClient restClient) {
        this.restClient = restClient;
    }

    public RestClient getRestClient() {
        return restClient;
    }

    public RestTemplate getRestTemplate() {
        return restClient.getRestTemplate();
    }

    /**
     * Reads the resource, or returns null when the server answers 404.
     */
    protected <T> T get(String url, Class<T> responseType, Object... uriVariables) {
        return restClient.get(url, responseType, uriVariables);
    }

    /**
     * Reads a generic resource, asking for the page that the pageable names.
     */
    protected <T> T get(String url, Pageable pageable, ParameterizedTypeReference<T> responseType,
                        Object... uriVariables) {
        return get(url, pageable, responseType, null, uriVariables);
    }

    /**
     * Reads a generic resource, asking for the page that the pageable names, with the query
     * parameters.
     */
    protected <T> T get(String url, Pageable pageable, ParameterizedTypeReference<T> responseType,
                        Map<String, ?> queryParameters, Object... uriVariables) {
        String query = appendQueryParameters(url, queryParameters);
        if (pageable != null && pageable.isPaged()) {
            Map<String, Object> paging = new LinkedHashMap<>();
            paging.put("page", pageable.getPageNumber());
            paging.put("size", pageable.getPageSize());
            query = appendQueryParameters(query, paging);
            for (Sort.Order order : pageable.getSort()) {
                query = appendQueryParameters(query,
                        Collections.singletonMap("sort", order.getProperty() + "," + order.getDirection()));
            }
        }
        return getRestTemplate().exchange(restClient.appendToRootAsString(query), HttpMethod.GET, null,
                responseType, uriVariables).getBody();
    }

    protected URI post(String url, Object body, Object... uriVariables) {
        return restClient.post(url, body, uriVariables);
    }

    protected void put(String url, Object body, Object... uriVariables) {
        restClient.put(url, body, uriVariables);
    }

    protected void delete(String url, Object... uriVariables) {
        restClient.delete(url, uriVariables);
    }

    /**
     * Puts the parameter into the map only when its value is not null.
     */
    protected void putParameterIfProvided(Map<String, Object> parameters, String name, Object value) {
        if (value != null) {
            parameters.put(name, value);
        }
    }

    /**
     * Appends the parameters to the URL's query; a parameter whose value is null goes out as its
     * bare name.
     */
    protected String appendQueryParameters(String url, Map<String, ?> parameters) {
        if (parameters == null) {
            return url;
        }
        StringBuilder result = new StringBuilder(url);
        for (Map.Entry<String, ?> parameter : parameters.entrySet()) {
            result.append(result.indexOf("?") < 0 ? '?' : '&').append(parameter.getKey());
            if (parameter.getValue() != null) {
                result.append('=').append(parameter.getValue());
            }
        }
        return result.toString();
    }
}
