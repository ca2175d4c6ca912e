package com.vmware.vcac.authentication.rest.stubs;

/**
 * A directory, the identity store that a tenant's users and groups come from.
 */
public class IdentityStore {
    private String name;
    /**
     * Names the directory in its path, e.g. tenants/acme/directories/corp.local.
     */
    private String domain;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
