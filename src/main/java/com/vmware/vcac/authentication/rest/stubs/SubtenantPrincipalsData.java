/*
 * Pairs one subtenant id with the principals that hold a given role in it. It is the item type of
 * the look-up that spans several subtenants.
 */
package com.vmware.vcac.authentication.rest.stubs;

import java.util.List;

/**
 * The principals that hold a role in one subtenant.
 */
public class SubtenantPrincipalsData {
    private String subtenantId;
    /**
     * When no principal holds the role in that subtenant, this list is empty rather than absent.
     */
    private List<PrincipalData> principals;

    public String getSubtenantId() {
        return subtenantId;
    }

    public void setSubtenantId(String subtenantId) {
        this.subtenantId = subtenantId;
    }

    public List<PrincipalData> getPrincipals() {
        return principals;
    }

    public void setPrincipals(List<PrincipalData> principals) {
        this.principals = principals;
    }
}
