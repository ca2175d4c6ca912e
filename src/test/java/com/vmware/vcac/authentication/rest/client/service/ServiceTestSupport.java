package com.vmware.vcac.authentication.rest.client.service;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.vmware.vcac.platform.rest.client.RestClient;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.junit.After;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.client.RequestMatcher;
import org.springframework.test.web.client.ResponseActions;
import org.springframework.test.web.client.ResponseCreator;

/**
 * Binds a mock server to a RestClient's template, as a caller's services use it, and checks after
 * each test that every expected request came, in order.
 */
public abstract class ServiceTestSupport {
    protected static final String ROOT = "http://identity.test/";
    /**
     * Expected in queries as page=0 and size=10.
     */
    protected static final Pageable PAGE = PageRequest.of(0, 10);

    protected final RestClient client = new RestClient(ROOT);
    /**
     * Bound to the client's own RestTemplate, so services built on this client send into the mock.
     * By default, expectations must come in the declared order.
     */
    protected final MockRestServiceServer server = MockRestServiceServer.bindTo(client.getRestTemplate()).build();

    @After
    public void allRequestsCame() {
        // Fails the test if an expected request never came.
        server.verify();
    }

    /**
     * Expects a request with the method, the path below ROOT and exactly the query parameters, in
     * any order.
     */
    protected ResponseActions expect(HttpMethod httpMethod, String path, String... query) {
        RequestMatcher url = request -> {
            URI uri = request.getURI();
            // Scheme, authority and raw path are compared, with the query left out.
            // Percent-encoding is compared exactly as sent.
            assertEquals(ROOT + path, uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath());
            // The query is compared as a set of raw pieces, so their order is free and a missing
            // query equals no expected pieces. For example, "a=1&b=2" matches "b=2", "a=1".
            assertEquals(new HashSet<>(Arrays.asList(query)), uri.getRawQuery() == null
                    ? new HashSet<>() : new HashSet<>(Arrays.asList(uri.getRawQuery().split("&"))));
        };
        return server.expect(url).andExpect(method(httpMethod));
    }

    /**
     * Matches a request whose JSON body is the text, written with single quotes.
     */
    protected static RequestMatcher body(String json) {
        // An exact string match: field order, spacing and null fields all count.
        return content().string(json.replace('\'', '"'));
    }

    /**
     * Answers 200 with the JSON, written with single quotes.
     */
    protected static ResponseCreator json(String json) {
        return withSuccess(json.replace('\'', '"'), MediaType.APPLICATION_JSON);
    }

    /**
     * Returns the one element of the collection.
     */
    protected static <T> T only(Collection<T> elements) {
        // Fails unless there is exactly one element.
        assertEquals(1, elements.size());
        return elements.iterator().next();
    }
}
