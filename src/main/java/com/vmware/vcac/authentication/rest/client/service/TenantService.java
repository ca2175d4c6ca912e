package com.vmware.vcac.authentication.rest.client.service;

import com.vmware.vcac.authentication.rest.stubs.Tenant;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.Resources;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

/**
 * Class implementing management operations for tenants.
 */
public class TenantService extends AbstractService {
   private static final String TENANTS_URL = "tenants/";
   /**
    * Built from TENANTS_URL, giving "tenants/{tenantId}" with no trailing slash.
    */
   private static final String TENANT_URL = TENANTS_URL + "{tenantId}";

   public TenantService(RestClient restClient) {
      super(restClient);
   }

   /**
    * Returns a tenant by its id
    *
    * @return the tenant.
    */
   public Tenant getTenant(String tenantId) {
      return get(TENANT_URL, Tenant.class, tenantId);
   }

   /**
    * Returns a tenant by URI
    *
    * @return the tenant
    */
   public Tenant getTenant(URI uri) {
      return getRestTemplate().getForObject(uri, Tenant.class);
   }

   /**
    * Returns a page of tenants, using the given pagination information
    *
    * @return page of tenants.
    */
   public Set<Tenant> getTenants(Pageable pagination) {
      ParameterizedTypeReference<Resources<Tenant>> typeRef = new ParameterizedTypeReference<Resources<Tenant>>() { };

      Resources<Tenant> result = get(TENANTS_URL, pagination, typeRef);
      // The set loses the server's ordering of the page.
      return new HashSet<Tenant>(result.getContent());
   }

   /**
    * Deletes tenant
    *
    * @param tenantIdOrUrlName id or url name of the tenant to delete
    */
   public void deleteTenant(String tenantIdOrUrlName) {
      delete(TENANT_URL, tenantIdOrUrlName);
   }

   /**
    * Creates new tenant or updates existing one
    * @param tenant data to use.
    */
   public void updateOrCreateTenant(Tenant tenant) {
      // The tenant's URL name, not its id, addresses the resource, so PUT to that path creates the
      // tenant if it is absent and replaces it otherwise; a null tenant fails with a
      // NullPointerException.
      put(TENANT_URL, tenant, tenant.getUrlName());
   }
}
