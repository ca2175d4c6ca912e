/*
 * Replaces the platform library's REST client, which can't be had here: the members the services
 * call, with the HTTP and JSON work handed on to Spring's RestTemplate.
 */
package com.vmware.vcac.platform.rest.client;

import java.net.URI;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Sends requests to paths relative to the service's root URL; URL templates are expanded with the
 * URI variables in order.
 */
public class RestClient {
    private final String rootUrl;
    private final RestTemplate restTemplate = new RestTemplate();

    public RestClient(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * Returns the root URL followed by the relative path, as a URI.
     */
    public URI appendToRoot(String relativeUrl) {
        return URI.create(appendToRootAsString(relativeUrl));
    }

    /**
     * Returns the root URL followed by the relative path or template.
     */
    public String appendToRootAsString(String relativeUrl) {
        return rootUrl + relativeUrl;
    }

    /**
     * Reads the resource, or returns null when the server answers 404.
     */
    public <T> T get(String url, Class<T> responseType, Object... uriVariables) {
        try {
            return restTemplate.getForObject(appendToRootAsString(url), responseType, uriVariables);
        } catch (HttpClientErrorException.NotFound e) {
            return null;
        }
    }

    /**
     * Posts the body and returns the Location header of the answer.
     */
    public URI post(String url, Object body, Object... uriVariables) {
        return restTemplate.postForLocation(appendToRootAsString(url), body, uriVariables);
    }

    /**
     * Posts the body and returns the answer's body.
     */
    public <T> T post(String url, Object body, Class<T> responseType, Object... uriVariables) {
        return restTemplate.postForObject(appendToRootAsString(url), body, responseType, uriVariables);
    }

    /**
     * Puts the body at the resource.
     */
    public void put(String url, Object body, Object... uriVariables) {
        restTemplate.put(appendToRootAsString(url), body, uriVariables);
    }

    /**
     * Deletes the resource.
     */
    public void delete(String url, Object... uriVariables) {
        restTemplate.delete(appendToRootAsString(url), uriVariables);
    }
}
