/*
 * Holds one entry of the bulk principal check: the id that was asked about and whether the tenant
 * knows it.
 */
package com.vmware.vcac.authentication.rest.stubs;

import com.vmware.vcac.platform.rest.data.PrincipalId;

/**
 * Tells whether a principal id is known to the tenant.
 */
public class PrincipalValidationWrapper {
    /**
     * The entry carries the id it answers for. In the tests the results come back in the order the
     * ids were sent.
     */
    private PrincipalId principalId;
    private boolean valid;

    public PrincipalId getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(PrincipalId principalId) {
        this.principalId = principalId;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
