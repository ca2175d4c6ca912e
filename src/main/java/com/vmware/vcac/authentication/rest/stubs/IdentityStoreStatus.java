package com.vmware.vcac.authentication.rest.stubs;

/**
 * The synchronization status of a directory.
 */
public class IdentityStoreStatus {
    /**
     * Text from the service, e.g. COMPLETED; no fixed set is enforced here.
     */
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
