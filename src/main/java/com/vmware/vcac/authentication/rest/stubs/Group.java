/*
 * Holds a group as it is written to and read from request and response bodies: the principal id
 * that names it, a display name, a description and a group type. Every field is null until it is
 * set.
 */
package com.vmware.vcac.authentication.rest.stubs;

import com.vmware.vcac.platform.rest.data.PrincipalId;

/**
 * A group of a tenant, either a directory group or a custom group.
 */
public class Group {
    /**
     * The services put this id into paths as name@domain, for example admins@local. The tests show
     * deleteCustomGroup refusing a group that has none.
     */
    private PrincipalId principalId;
    private String name;
    private String description;
    /**
     * In JSON this is written as the enum name, for example 'CUSTOM' or 'SSO'.
     */
    private Type groupType;

    public PrincipalId getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(PrincipalId principalId) {
        this.principalId = principalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Type getGroupType() {
        return groupType;
    }

    public void setGroupType(Type groupType) {
        this.groupType = groupType;
    }
}
