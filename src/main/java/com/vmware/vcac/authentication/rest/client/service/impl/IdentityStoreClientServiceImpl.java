/*
 * Client-side access to tenant directories over REST: each method turns its arguments into one
 * request through the RestClient given to the constructor, filling the {tenantId} and {id}
 * placeholders of a relative path in the order the arguments are passed. One lookup skips the
 * templates and fetches an absolute URI through the underlying RestTemplate instead.
 */
package com.vmware.vcac.authentication.rest.client.service.impl;

import com.vmware.vcac.authentication.rest.client.service.IdentityStoreClientService;
import com.vmware.vcac.authentication.rest.stubs.IdentityStore;
import com.vmware.vcac.authentication.rest.stubs.IdentityStoreStatus;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.Resources;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

public class IdentityStoreClientServiceImpl extends AbstractService implements IdentityStoreClientService {

	/**
	 * Collection path, used both to list directories and to create one; only the tenant
	 * placeholder is filled.
	 */
	private static final String IDENTITY_STORES_URL		= "tenants/{tenantId}/directories";
	/**
	 * Single-directory path; the second vararg of each call fills {id}, so tenantId must come
	 * before the directory id.
	 */
	private static final String IDENTITY_STORE_URL		= "tenants/{tenantId}/directories/{id}";
	
	public IdentityStoreClientServiceImpl(RestClient restClient) {
		super(restClient);
	}
	
	@Override
	public IdentityStore getIdentityStore(String tenantId, String identityStoreId) {
		return getRestClient().get(IDENTITY_STORE_URL, IdentityStore.class, 
				tenantId, identityStoreId);
	}
	
	/**
	 * Takes a full URI, for example one returned by createIdentityStore, and skips template
	 * expansion by going straight to the RestTemplate.
	 */
	@Override
	public IdentityStore getIdentityStore(URI uri) {
		return getRestTemplate().getForObject(uri, IdentityStore.class);
	}

	/**
	 * Fetches one page as described by pageable; the anonymous ParameterizedTypeReference subclass
	 * keeps the generic Resources<IdentityStore> type at runtime so the body can be read into it.
	 */
	@Override
	public Set<IdentityStore> getIdentityStores( String tenantId, Pageable pageable) {
		ParameterizedTypeReference<Resources<IdentityStore>> responseType = new ParameterizedTypeReference<Resources<IdentityStore>>() {};
		Resources<IdentityStore> resources = get(IDENTITY_STORES_URL, pageable, responseType, tenantId);
		// Copying into a HashSet drops the page's order and merges entries that are equal.
		return new HashSet<IdentityStore>(resources.getContent());
	}
	
	@Override
	public URI createIdentityStore(String tenantId, IdentityStore idStore) {	
		return getRestClient().post(IDENTITY_STORES_URL, idStore, tenantId);
	}
	
	@Override
	public void deleteIdentityStore(String tenantId, String identityStoreId) {
		getRestClient().delete(IDENTITY_STORE_URL, tenantId, identityStoreId);
	}

	@Override
	public IdentityStoreStatus getIdentityStoreStatus(String tenantId, String identityStoreId) {
		return getRestClient().get("tenants/{tenantId}/directories/{id}/status", IdentityStoreStatus.class, 
				tenantId, identityStoreId);
	}

	/**
	 * Sends a PUT to the single-directory path with whatever getDomain returns standing in for
	 * {id}; a null store throws NullPointerException here before any request.
	 */
	@Override
	public void updateOrCreateIdentityStore(String tenantId, IdentityStore identityStore) {
		getRestClient().put(IDENTITY_STORE_URL, identityStore, tenantId, identityStore.getDomain());
		
	}
	
}
