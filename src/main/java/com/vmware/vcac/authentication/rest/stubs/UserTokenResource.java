/*
 * Holds a token returned by the service: its id, its expiry time and its tenant.
 */
package com.vmware.vcac.authentication.rest.stubs;

import java.util.Date;

/**
 * A token issued by the identity service.
 */
public class UserTokenResource {
    /**
     * The token check and the token delete both take this id, not the whole resource.
     */
    private String id;
    /**
     * Date is mutable, and the getter returns the stored instance itself, so a change a caller
     * makes to it also shows here.
     */
    private Date expires;
    private String tenant;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getExpires() {
        return expires;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }
}
