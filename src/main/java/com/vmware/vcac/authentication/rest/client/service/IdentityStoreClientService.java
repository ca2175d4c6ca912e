package com.vmware.vcac.authentication.rest.client.service;

import com.vmware.vcac.authentication.rest.stubs.IdentityStore;
import com.vmware.vcac.authentication.rest.stubs.IdentityStoreStatus;

import java.net.URI;
import java.util.Set;

import org.springframework.data.domain.Pageable;

/**
 * Contract for identity store operations; changes are scheduled, so a call may return before the
 * store is updated.
 */
public interface IdentityStoreClientService {
    /**
     * Schedules update or creation of <code>identityStore</code>.
     *
     * @param identityStore
     */
    public void updateOrCreateIdentityStore(String tenantName, IdentityStore identityStore);

    /**
     * Schedules deletion of <code>identityStore</code>.
     *
     * @param tenantName, tenant's name
     * @param identityStoreId, identity store's principal id
     */
    public void deleteIdentityStore(String tenantName, String identityStoreId);

    /**
     * Returns synchronization status for the <code>identityStore</code>.
     * Returns <tt>null</tt> if addressed <tt>IdentityStore</tt> instance does not exist.
     *
     * @param tenantName, tenant name
     * @param identityStoreId, identity store's principal id
     * @return either status for the <code>identityStore</code>, or <tt>null</tt>
     */
    IdentityStoreStatus getIdentityStoreStatus(String tenantName, String identityStoreId);

    /**
     * Schedules creation of <code>identityStore</code>.
     *
     * @param identityStore
     * @returns uri to identity store
     */
    URI createIdentityStore(String tenantName, IdentityStore identityStore);

    /**
     * Returns identity stores
     *
     * @param tenantName
     *
     * @return
     */
    Set<IdentityStore> getIdentityStores(String tenantName, Pageable pageable);

    /**
     * Returns identity store
     *
     * @param uri
     *
     * @return
     */
    IdentityStore getIdentityStore(URI uri);

    /**
     * Returns identity store
     *
     * @param tenantName
     * @param principalId
     *
     * @return
     */
    IdentityStore getIdentityStore(String tenantName, String principalId);

}
