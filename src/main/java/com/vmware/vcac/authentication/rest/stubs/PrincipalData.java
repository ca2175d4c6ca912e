package com.vmware.vcac.authentication.rest.stubs;

import com.vmware.vcac.platform.rest.data.PrincipalId;

/**
 * A principal that holds a role in a subtenant.
 */
public class PrincipalData {
    /**
     * Each entry is sent and read as an object holding only this id.
     */
    private PrincipalId principalId;

    public PrincipalId getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(PrincipalId principalId) {
        this.principalId = principalId;
    }
}
