/*
 * Holds the filters for a principal search: a tenant name fixed at construction, four optional
 * filters that start as null, and two flags that start false. The nested Builder writes into one
 * instance created in its constructor, each call returning the builder for chaining, and build
 * returns that instance unchanged. Its flag methods take no argument and can only turn a flag on;
 * turning one back off needs the public setter.
 */
package com.vmware.vcac.authentication.rest.client.service.support;

import com.vmware.vcac.authentication.rest.stubs.Group;

public class PrincipalSearchCriteria {
	private final String tenantName;

    /*
     * Builder pattern implemented to build and compose this object
     */
    public static class Builder {

        /**
         * Created with the builder and mutated in place by every chained call.
         */
        private final PrincipalSearchCriteria principalSearch;

        public Builder(String tenantName) {
            principalSearch = new PrincipalSearchCriteria(tenantName);
        }

        public Builder withCriteria(String criteria) {
            principalSearch.setCriteria(criteria);
            return this;
        }

        public Builder withParentGroup(Group parentGroup) {
            principalSearch.setParentGroup(parentGroup);
            return this;
        }

        public Builder withDomain(String domain) {
            principalSearch.setDomain(domain);
            return this;
        }

        public Builder withPermissionFilter(PermissionFilter permissionFilter) {
            principalSearch.setPermissionFilter(permissionFilter);
            return this;
        }

        /**
         * Sets expandGroups to true; calling it twice has the same effect as calling it once.
         */
        public Builder expandGroups() {
            principalSearch.setExpandGroups(true);
            return this;
        }

        /**
         * Sets localUsersOnly to true; it cannot be cleared again through the builder.
         */
        public Builder localUsersOnly() {
            principalSearch.setLocalUsersOnly(true);
            return this;
        }

        /**
         * Returns the same instance, not a copy, so later builder calls still alter it.
         */
        public PrincipalSearchCriteria build() {
            return principalSearch;
        }
    }

	// Internal searching criteria parameters
	private String criteria = null;
	private String domain = null;
	private Group parentGroup = null;
	/**
	 * Has no initializer but is still null by default until a filter is chosen.
	 */
	private PermissionFilter permissionFilter;
	/**
	 * Both flags default to false, so criteria built without the flag methods keep them off.
	 */
	private boolean expandGroups = false;
	private boolean localUsersOnly = false;

	public PrincipalSearchCriteria(String tenantName) {
		this.tenantName = tenantName;
	}

	public String getCriteria() {
		return criteria;
	}

	public void setCriteria(String criteria) {
		this.criteria = criteria;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public Group getParentGroup() {
		return parentGroup;
	}

	public void setParentGroup(Group parentGroup) {
		this.parentGroup = parentGroup;
	}

	public PermissionFilter getPermissionFilter() {
		return permissionFilter;
	}

	public void setPermissionFilter(PermissionFilter permissionFilter) {
		this.permissionFilter = permissionFilter;
	}

	public String getTenantName() {
		return tenantName;
	}

	public boolean isExpandGroups() {
		return expandGroups;
	}

	public void setExpandGroups(boolean expandGroups) {
		this.expandGroups = expandGroups;
	}

	public boolean isLocalUsersOnly() {
		return localUsersOnly;
	}

	public void setLocalUsersOnly(boolean localUsersOnly) {
		this.localUsersOnly = localUsersOnly;
	}

}
