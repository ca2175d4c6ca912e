/*
 * Checks IdentityStoreClientServiceImpl against a mock server. A directory is created, read both
 * by URI and by tenant and domain, updated, listed, asked for its sync status and deleted. Each
 * call is matched to one queued request, in order. A second test shows that a 404 on the status
 * look-up gives null, not an exception.
 */
package com.vmware.vcac.authentication.rest.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withCreatedEntity;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withNoContent;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;

import com.vmware.vcac.authentication.rest.client.service.impl.IdentityStoreClientServiceImpl;
import com.vmware.vcac.authentication.rest.stubs.IdentityStore;

import java.net.URI;

import org.junit.Test;
import org.springframework.http.HttpStatus;

/**
 * Tests the directory job of IdentityStoreClientService.
 */
public class IdentityStoreClientServiceTest extends ServiceTestSupport {
    /**
     * A directory is addressed by its domain under the tenant's directories path.
     */
    private static final String STORE = "tenants/acme/directories/corp.local";
    private static final String STORE_JSON = "{'name':'LDAP','domain':'corp.local'}";

    /**
     * The implementation class is built directly on the support class's client, which the mock
     * server is bound to.
     */
    private final IdentityStoreClientService service = new IdentityStoreClientServiceImpl(client);

    @Test
    public void createsReadsUpdatesListsAndDeletesDirectories() {
        IdentityStore store = new IdentityStore();
        store.setName("LDAP");
        store.setDomain("corp.local");
        URI location = URI.create(ROOT + STORE);
        // Create posts the full directory to the collection path and returns the Location of the
        // 201 answer.
        expect(POST, "tenants/acme/directories").andExpect(body(STORE_JSON)).andRespond(withCreatedEntity(location));
        expect(GET, STORE).andRespond(json(STORE_JSON));
        // Two identical GETs are queued, because the read by URI and the read by tenant and domain
        // reach the same path.
        expect(GET, STORE).andRespond(json(STORE_JSON));
        // updateOrCreateIdentityStore sends the full body as a PUT to the directory's own path,
        // not to the collection.
        expect(PUT, STORE).andExpect(body(STORE_JSON)).andRespond(withNoContent());
        expect(GET, "tenants/acme/directories", "page=0", "size=10").andRespond(json("{'content':[" + STORE_JSON + "]}"));
        // Status is a sub-resource of the directory, and its answer carries a single status field.
        expect(GET, STORE + "/status").andRespond(json("{'status':'COMPLETED'}"));
        expect(DELETE, STORE).andRespond(withNoContent());

        assertEquals(location, service.createIdentityStore("acme", store));
        // The URI that create returned is passed straight back in, so this read goes to that exact
        // location.
        assertEquals("LDAP", service.getIdentityStore(location).getName());
        assertEquals("LDAP", service.getIdentityStore("acme", "corp.local").getName());
        service.updateOrCreateIdentityStore("acme", store);
        assertEquals("corp.local", only(service.getIdentityStores("acme", PAGE)).getDomain());
        assertEquals("COMPLETED", service.getIdentityStoreStatus("acme", "corp.local").getStatus());
        service.deleteIdentityStore("acme", "corp.local");
    }

    @Test
    public void statusOfMissingDirectoryIsNull() {
        // Only the status request is queued, and it gets NOT_FOUND. The call must return null
        // instead of throwing, and no other request may follow.
        expect(GET, STORE + "/status").andRespond(withStatus(HttpStatus.NOT_FOUND));

        assertNull(service.getIdentityStoreStatus("acme", "corp.local"));
    }
}
