/*
 * Replaces the platform library's paged resource list, which can't be had here.
 */
package com.vmware.vcac.platform.rest.data;

/**
 * One page of a list of resources.
 */
public class PagedResources<T> extends Resources<T> {
}
