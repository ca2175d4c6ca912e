/*
 * Holds the tenant, user name and password that a bearer token is requested with. All three are
 * plain strings that are null until set.
 */
package com.vmware.vcac.authentication.rest.stubs;

/**
 * The user name and password that a bearer token is issued for.
 */
public class UserCredentials {
    private String tenant;
    private String username;
    private String password;

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
