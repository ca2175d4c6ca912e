/*
 * Two choices for filtering search results by assignment; both criteria classes hold one.
 */
package com.vmware.vcac.authentication.rest.client.service.support;

public enum PermissionFilter {
	ASSIGNED,
	NOT_ASSIGNED
}
