/*
 * Holds a user as it is written to bodies: principal id, tenant name and display name. The tests
 * expect its JSON fields in that order.
 */
package com.vmware.vcac.authentication.rest.stubs;

import com.vmware.vcac.platform.rest.data.PrincipalId;

/**
 * A user of a tenant.
 */
public class User {
    private PrincipalId principalId;
    /**
     * createLocalUser and updateLocalUser take no tenant argument. The tenant in their request
     * path is taken from this field.
     */
    private String tenantName;
    private String name;

    public PrincipalId getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(PrincipalId principalId) {
        this.principalId = principalId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
