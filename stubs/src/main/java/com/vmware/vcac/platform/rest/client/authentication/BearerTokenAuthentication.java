/*
 * Replaces the platform library's bearer token authentication, which can't be had here.
 */
package com.vmware.vcac.platform.rest.client.authentication;

import java.util.Date;

/**
 * A token issued for a tenant, sent as a plain bearer token.
 */
public class BearerTokenAuthentication {
    private final String tokenId;
    private final Date expires;
    private final String tenant;

    public BearerTokenAuthentication(String tokenId, Date expires, String tenant) {
        this.tokenId = tokenId;
        this.expires = expires;
        this.tenant = tenant;
    }

    public String getTokenId() {
        return tokenId;
    }

    public Date getExpires() {
        return expires;
    }

    public String getTenant() {
        return tenant;
    }
}
