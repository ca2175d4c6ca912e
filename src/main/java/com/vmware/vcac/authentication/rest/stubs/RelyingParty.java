package com.vmware.vcac.authentication.rest.stubs;

/**
 * An application registered to rely on the tenant's tokens.
 */
public class RelyingParty {
    private String name;
    /**
     * Registration sends both fields as they are, with no id in the path.
     */
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
