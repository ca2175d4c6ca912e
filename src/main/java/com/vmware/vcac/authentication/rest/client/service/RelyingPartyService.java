/*
 * Registers a relying party for a tenant by handing it to the put helper inherited from
 * AbstractService, aimed at the tenant's relyingparty path.
 */
package com.vmware.vcac.authentication.rest.client.service;

import com.vmware.vcac.authentication.rest.stubs.RelyingParty;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;

public class RelyingPartyService extends AbstractService {
    /**
     * The single placeholder is filled from register's tenant argument.
     */
    private final static String RELYING_PARTY_URL = "tenants/{tenantId}/relyingparty";

    public RelyingPartyService(RestClient restClient) {
        super(restClient);
    }

    public void register(String tenant, RelyingParty relyingParty) {
        put(RELYING_PARTY_URL, relyingParty, tenant);
    }
}
