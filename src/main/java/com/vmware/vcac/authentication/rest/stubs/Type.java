package com.vmware.vcac.authentication.rest.stubs;

/**
 * The kind of a group: a group from a directory (SSO) or one made in the tenant (CUSTOM).
 */
public enum Type {
    /**
     * Sent and read as the constant's name, e.g. groupType=CUSTOM.
     */
    SSO,
    CUSTOM
}
