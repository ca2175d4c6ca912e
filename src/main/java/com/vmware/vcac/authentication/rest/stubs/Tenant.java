/*
 * Holds a tenant's id, URL name and display name as plain strings that are null until set. Example
 * gives the id and the URL name the same value.
 */
package com.vmware.vcac.authentication.rest.stubs;

/**
 * A tenant of the identity service.
 */
public class Tenant {
    private String id;
    private String urlName;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
