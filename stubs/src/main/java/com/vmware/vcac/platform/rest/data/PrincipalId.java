/*
 * Replaces the platform library's principal id, which can't be had here.
 */
package com.vmware.vcac.platform.rest.data;

/**
 * Names a user or group by its name and the domain it belongs to.
 */
public class PrincipalId {
    private String name;
    private String domain;

    public PrincipalId() {
    }

    public PrincipalId(String name, String domain) {
        this.name = name;
        this.domain = domain;
    }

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

    /**
     * Returns the id as the server writes it in a path: name@domain.
     */
    public String asString() {
        return name + "@" + domain;
    }
}
