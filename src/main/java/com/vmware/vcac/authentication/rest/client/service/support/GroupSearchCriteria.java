/*
 * Holds the filters for a group search: a tenant name fixed at construction and five optional
 * filters that start as null. The nested Builder creates one instance up front, and each with-call
 * sets a field on it and returns the builder for chaining. build hands back that same instance
 * rather than a copy, so later with-calls or the public setters still change an object already
 * returned.
 */
package com.vmware.vcac.authentication.rest.client.service.support;

import com.vmware.vcac.authentication.rest.stubs.Group;
import com.vmware.vcac.authentication.rest.stubs.Type;

public class GroupSearchCriteria {
	private final String tenantName;

	/*
	 * Builder pattern implemented to create and compose this object, which has
	 * 5 optional fields.
	 */
	public static class Builder {

		/**
		 * The single instance every with-call writes into; it exists from the moment the builder
		 * is constructed.
		 */
		private final GroupSearchCriteria groupSearch;

		public Builder(String tenantName) {
			groupSearch = new GroupSearchCriteria(tenantName);
		}

		public Builder withCriteria(String criteria) {
			groupSearch.setCriteria(criteria);
			return this;
		}

		public Builder withParentGroup(Group parentGroup) {
			groupSearch.setParentGroup(parentGroup);
			return this;
		}

        public Builder withGroupType(Type groupType) {
            groupSearch.setGroupType(groupType);
            return this;
        }

		public Builder withDomain(String domain) {
			groupSearch.setDomain(domain);
			return this;
		}

		public Builder withPermissionFilter(PermissionFilter permissionFilter) {
			groupSearch.setPermissionFilter(permissionFilter);
			return this;
		}

		/**
		 * Returns the shared instance, so calling build twice yields the same object, not two
		 * independent criteria.
		 */
		public GroupSearchCriteria build() {
			return groupSearch;
		}
	}

	// Internal searching criteria parameters
	private Group parentGroup = null;
	private String criteria = null;
	private Type groupType = null;
	private String domain = null;
	private PermissionFilter permissionFilter = null;

	/**
	 * Leaves every optional filter null; only the tenant name is set here, and being final it
	 * cannot change afterwards.
	 */
	public GroupSearchCriteria(String tenantName) {
		this.tenantName = tenantName;
	}

	public Group getParentGroup() {
		return this.parentGroup;
	}

	public void setParentGroup(Group parentGroup) {
		this.parentGroup = parentGroup;
	}

	public String getCriteria() {
		return this.criteria;
	}

	public void setCriteria(String criteria) {
		this.criteria = criteria;
	}

	public Type getGroupType() {
		return this.groupType;
	}

	public void setGroupType(Type groupType) {
		this.groupType = groupType;
	}

	public String getDomain() {
		return this.domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public PermissionFilter getPermissionFilter() {
		return this.permissionFilter;
	}

	public void setPermissionFilter(PermissionFilter permissionFilter) {
		this.permissionFilter = permissionFilter;
	}

	public String getTenantName() {
		return tenantName;
	}

}
