/*
 * Checks that registering a relying party sends one PUT to the tenant's relyingparty path, with
 * the party's name and url as the JSON body, and accepts a 204 answer.
 */
package com.vmware.vcac.authentication.rest.client.service;

import static org.springframework.http.HttpMethod.PUT;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withNoContent;

import com.vmware.vcac.authentication.rest.stubs.RelyingParty;

import org.junit.Test;

/**
 * Tests the registration job of RelyingPartyService.
 */
public class RelyingPartyServiceTest extends ServiceTestSupport {

    @Test
    public void registersRelyingParty() {
        RelyingParty party = new RelyingParty();
        party.setName("portal");
        party.setUrl("https://portal.test/");
        expect(PUT, "tenants/acme/relyingparty").andExpect(body("{'name':'portal','url':'https://portal.test/'}"))
                .andRespond(withNoContent());

        // The service is built inline on the shared client. The support class's after-test check
        // confirms that the single request came.
        new RelyingPartyService(client).register("acme", party);
    }
}
