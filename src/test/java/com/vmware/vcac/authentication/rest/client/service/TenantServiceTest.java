/*
 * Checks that TenantService turns each tenant call into the expected HTTP request. All five
 * expectations are registered first, and the service is then called in the same order.
 */
package com.vmware.vcac.authentication.rest.client.service;

import static org.junit.Assert.assertEquals;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.PUT;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withNoContent;

import com.vmware.vcac.authentication.rest.stubs.Tenant;

import java.net.URI;

import org.junit.Test;

/**
 * Tests the tenant job of TenantService.
 */
public class TenantServiceTest extends ServiceTestSupport {
    /**
     * Uses the client from ServiceTestSupport, so the expectations registered in the test answer
     * its requests.
     */
    private final TenantService service = new TenantService(client);

    @Test
    public void createsReadsListsAndDeletesTenants() {
        Tenant tenant = new Tenant();
        tenant.setId("t1");
        tenant.setUrlName("acme");
        tenant.setName("Acme");
        // The PUT goes to the urlName, acme, rather than the id, and its body must carry all three
        // fields set above.
        expect(PUT, "tenants/acme").andExpect(body("{'id':'t1','urlName':'acme','name':'Acme'}"))
                .andRespond(withNoContent());
        expect(GET, "tenants/t1").andRespond(json("{'id':'t1','name':'Acme'}"));
        expect(GET, "tenants/acme").andRespond(json("{'id':'t1','name':'Acme'}"));
        // The two entries in content give the size of 2 checked below, and the page=0 and size=10
        // query must match what PAGE names.
        expect(GET, "tenants/", "page=0", "size=10").andRespond(json("{'content':[{'id':'t1'},{'id':'t2'}]}"));
        expect(DELETE, "tenants/acme").andRespond(withNoContent());

        service.updateOrCreateTenant(tenant);
        assertEquals("Acme", service.getTenant("t1").getName());
        // An absolute URI built from ROOT is answered by the same tenants/acme path as a relative
        // read.
        assertEquals("Acme", service.getTenant(URI.create(ROOT + "tenants/acme")).getName());
        assertEquals(2, service.getTenants(PAGE).size());
        service.deleteTenant("acme");
    }
}
