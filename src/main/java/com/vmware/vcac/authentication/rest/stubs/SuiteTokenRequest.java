/*
 * Holds the fields sent when asking for a non-interactive token: the principal, the tenant, a
 * validity and an optional signing certificate, all plain values with setters.
 */
package com.vmware.vcac.authentication.rest.stubs;

/**
 * A request for a non-interactive token, optionally bound to a signing certificate.
 */
public class SuiteTokenRequest {
    private String principal;
    private String tenant;
    /**
     * This is a primitive int, so it cannot be absent. It is 0 until it is set.
     */
    private int validity;
    /**
     * This is null unless a certificate is set, which leaves the token unbound.
     */
    private String signingCert;

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public String getSigningCert() {
        return signingCert;
    }

    public void setSigningCert(String signingCert) {
        this.signingCert = signingCert;
    }
}
