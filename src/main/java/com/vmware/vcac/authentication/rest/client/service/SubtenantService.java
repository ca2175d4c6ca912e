/*
 * Client for managing subtenants of a tenant over REST: reading, creating, updating and deleting
 * subtenants, their roles and the principals assigned to those roles, plus lookups of subtenants
 * by principal and of principals by subtenant. Most methods fill a URL template with IDs, passing
 * them in the same order as the placeholders, and call get, post, put or delete inherited from
 * AbstractService. The page content that comes back is copied into a HashSet, so entries that are
 * equal collapse and server order is lost. Two methods build the URI by hand and send a PUT whose
 * body is the list of subtenant IDs, reading the matches from the response. The only state is the
 * RestClient held by the base class.
 */
package com.vmware.vcac.authentication.rest.client.service;

import com.vmware.vcac.authentication.rest.stubs.PrincipalData;
import com.vmware.vcac.authentication.rest.stubs.Subtenant;
import com.vmware.vcac.authentication.rest.stubs.SubtenantPrincipalsData;
import com.vmware.vcac.authentication.rest.stubs.SubtenantRole;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.platform.rest.data.PrincipalId;
import com.vmware.vcac.platform.rest.data.Resources;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;

/**
 * Endpoint to perform management operation against subtenants
 */
public class SubtenantService extends AbstractService {
   /**
    * Query parameter names. ROLE_PARAMETER is shared by the lookups by principal and by subtenant.
    */
   private static final String ROLE_PARAMETER = "role";
   private static final String CRITERIA_PARAMETER = "criteria";
   private static final String EXPAND_GROUPS = "expandGroups";
   private static final String SUBTENANTS_URL = "tenants/{tenantId}/subtenants/";
   private static final String SUBTENANT_URL = "tenants/{tenantId}/subtenants/{subtenantId}/";
   private static final String SUBTENANT_ROLES_URL = "tenants/{tenantId}/subtenants/{id}/roles/";
   private static final String SUBTENANT_ROLE_URL = "tenants/{tenantId}/subtenants/{id}/roles/{scopeRoleRef}";
   private static final String SUBTENANT_ROLE_PRINCIPALS_URL = "tenants/{tenantId}/subtenants/{id}/roles/{scopeRoleRef}/principals/";
   private static final String SUBTENANT_ROLE_PRINCIPAL_URL = "tenants/{tenantId}/subtenants/{id}/roles/{scopeRoleRef}/principals/{principalId}";
   /**
    * Covers several subtenants at once, so the path has no subtenant ID; the IDs travel in the PUT
    * body instead.
    */
   private static final String SUBTENANTS_ROLE_PRINCIPALS_URL = "tenants/{tenantId}/subtenants/roles/{scopeRoleRef}/principals/";
   /**
    * Placeholder names differ from the other templates, but callers still pass the tenant first
    * and principalId.asString() second.
    */
   private static final String SUBTENANTS_BY_PRINCIPAL = "tenants/{tenantName}/principals/{userId}/subtenants/";
   private static final String PRINCIPALS_BY_SUBTENANT = "tenants/{tenantId}/subtenants/{subtenantId}/principals/";
   private static final String PRINCIPALS_BY_SUBTENANTS = "tenants/{tenantId}/subtenants/principals/";

   /**
    * Filled from three values in order: tenant, subtenant, then the principal's string form.
    */
   private static final String ROLES_BY_PRINCIPAL = "tenants/{tenantId}/subtenants/{subtenantId}/principals/{principalId}/roles";

   public SubtenantService(RestClient restClient) {
      super(restClient);
   }

   /**
    * Returns a subtenant by URI
    * @param subtenantUri the URI of the subtenant to retrieve
    * @return Returns the {@link Subtenant} found at the given URI.
    */
   public Subtenant getSubtenant(URI subtenantUri) {
      // Takes an absolute URI, such as the one returned by post, rather than a template.
      return getRestTemplate().getForObject(subtenantUri, Subtenant.class);
   }

   /**
    * Returns a subtenant by its business ID
    * @param tenantId Business identifier of the tenant
    * @param id Business identifier of subtenant
    * @return Returns a {@link Subtenant} by its business ID.
    */
   public Subtenant getSubtenant(String tenantId, String id) {
      return get(SUBTENANT_URL, Subtenant.class, tenantId, id);
   }

   /**
    * Returns a page of subtenants
    * @param tenantId to get subtenants for
    * @param pageable the pagination information
    * @return the page.
    */
   public Set<Subtenant> getSubtenants(String tenantId, Pageable pageable) {
      // The anonymous subclass keeps the generic type PagedResources<Subtenant> at runtime so the
      // response can be deserialized into it.
      ParameterizedTypeReference<PagedResources<Subtenant>> typeRef = new ParameterizedTypeReference<PagedResources<Subtenant>>() { };
      Resources<Subtenant> page = get(SUBTENANTS_URL, pageable, typeRef, tenantId);
      // Only the single page selected by pageable is returned, not later pages.
      return new HashSet<Subtenant>(page.getContent());
   }

   public void deleteSubtenant(String tenantId, String subtenantRef) {
      delete(SUBTENANT_URL, tenantId, subtenantRef);
   }

   public void updateSubtenant(String tenantId, Subtenant subtenant) {
      Assert.notNull(subtenant, "Subtenant cannot be null.");
      // The subtenant's own ID picks the URL, so the object must carry its ID. A null subtenant
      // fails in Assert with IllegalArgumentException before any request is sent.
      put(SUBTENANT_URL, subtenant, tenantId, subtenant.getId());
   }

   public Subtenant createSubtenant(String tenantId, Subtenant subtenant) {
      Assert.notNull(subtenant, "Subtenant cannot be null.");
      // The URI returned by the POST is fetched with getSubtenant(URI). The caller gets the
      // subtenant as read back from the server, which costs a second request.
      URI subtenantUri = post(SUBTENANTS_URL, subtenant, tenantId);
      return getSubtenant(subtenantUri);
   }

   /**
    * Returns the subtenant roles by subtenant's business ID
    *
    * @param subtenantRef the business ID of the subtenant
    * @return set of subtenant roles defined for the subtenant
    */
   public Set<SubtenantRole> getSubtenantRoles(String tenantId, String subtenantRef, Pageable pagination) {
      // Deserialized as plain Resources, not PagedResources, although a Pageable is still sent.
      ParameterizedTypeReference<Resources<SubtenantRole>> typeRef = new ParameterizedTypeReference<Resources<SubtenantRole>>() { };
      Resources<SubtenantRole> result = get(SUBTENANT_ROLES_URL, pagination, typeRef, tenantId, subtenantRef);
      return new HashSet<SubtenantRole>(result.getContent());
   }

   public Set<PrincipalData> getSubtenantRolePrincipals(
         String tenantId, String subtenantRef, String roleRef,
         Pageable pagination) {
      ParameterizedTypeReference<PagedResources<PrincipalData>> typeRef = new ParameterizedTypeReference<PagedResources<PrincipalData>>() { };
      // Placeholders are filled as tenant, subtenant and then role, matching {tenantId}, {id} and
      // {scopeRoleRef}.
      PagedResources<PrincipalData> result = get(SUBTENANT_ROLE_PRINCIPALS_URL, pagination, typeRef, tenantId, subtenantRef, roleRef);
      return new HashSet<PrincipalData>(result.getContent());
   }
   
   public List<SubtenantPrincipalsData> getSubtenantsRolesPrincipals(
         String tenantName, List<String> subtenants, String role,
         boolean resolvePrincipals) {
      // Validate.notEmpty throws IllegalArgumentException on a null or empty string or list, so
      // all three inputs are checked before the URI is built.
      Validate.notEmpty(tenantName, "Invalid tenantId!");
      Validate.notEmpty(subtenants, "Invalid subtenants!");
      Validate.notEmpty(role, "Invalid roleRef!");

      ParameterizedTypeReference<PagedResources<SubtenantPrincipalsData>> typeRef = new ParameterizedTypeReference<PagedResources<SubtenantPrincipalsData>>() {};
      
      // Placeholders are replaced with String.replace rather than template expansion, so
      // tenantName and role go into the path exactly as given. resolvePrincipals is appended as
      // the literal text true or false.
      URI uri = getRestClient().appendToRoot(SUBTENANTS_ROLE_PRINCIPALS_URL.replace("{tenantId}", tenantName).replace("{scopeRoleRef}", role) + "?resolvePrincipals=" + resolvePrincipals);
      // PUT is used as a query: the list of subtenant IDs is the request body and the matches come
      // back in the response body.
      ResponseEntity<PagedResources<SubtenantPrincipalsData>> responseEntity = getRestTemplate().exchange(
            uri, HttpMethod.PUT, new HttpEntity<Object>(subtenants), typeRef);

      // A List is returned here, unlike the sets from the other lookups, so the order of the
      // response content is kept.
      return new ArrayList<SubtenantPrincipalsData>(responseEntity.getBody().getContent());
   }

   public URI addRoles(String tenantId,  String subtenantRef, List<SubtenantRole> roles) {
      Assert.notNull(roles, "Subtenant roles cannot be null.");
      // Assert.notEmpty rejects both null and empty lists with IllegalArgumentException, so no
      // request is made with no roles.
      Assert.notEmpty(roles, "Subtenant roles cannot be empty.");
      return post(SUBTENANT_ROLES_URL, roles, tenantId, subtenantRef);
   }

   public URI addPrincipals(String tenantId, String subtenantRef, String role, List<PrincipalId> principals) {
      Assert.notNull(principals, "Principal ids cannot be null.");
      Assert.notEmpty(principals, "Principal ids cannot be empty.");
      // All principals are added under one role of one subtenant in a single POST.
      return post(SUBTENANT_ROLE_PRINCIPALS_URL, principals, tenantId, subtenantRef, role);
   }

   public void deleteSubtenantRole(String tenantId, String subtenantRef, String role) {
      delete(SUBTENANT_ROLE_URL, tenantId, subtenantRef, role);
   }

   public void deleteSubtenantRolePrincipal(String tenantId, String subtenantRef, String role, String principalRef) {
      delete(SUBTENANT_ROLE_PRINCIPAL_URL, tenantId, subtenantRef, role, principalRef);
   }

   public Set<Subtenant> findSubtenantsByPrincipal(String tenantId, PrincipalId principalId, Pageable pagination) {
      Assert.notNull(principalId, "Principal id cannot be null");
      ParameterizedTypeReference<PagedResources<Subtenant>> typeRef = new ParameterizedTypeReference<PagedResources<Subtenant>>() { };
      // principalId must be non-null because its asString() form fills the second path segment.
      Resources<Subtenant> resources = get(SUBTENANTS_BY_PRINCIPAL, pagination, typeRef, tenantId, principalId.asString());
      return new HashSet<Subtenant>(resources.getContent());
   }

   public Set<Subtenant> getSubtenantsByUserAndRole(String tenantId, PrincipalId principalId, String roleName, Pageable pagination) {
      Assert.notNull(principalId, "Principal id cannot be null.");
      ParameterizedTypeReference<Resources<Subtenant>> typeRef = new ParameterizedTypeReference<Resources<Subtenant>>() { };
      // Same path as findSubtenantsByPrincipal, narrowed by a single role query parameter.
      Map<String, String> queryParameters = Collections.singletonMap(ROLE_PARAMETER, roleName);
      Resources<Subtenant> subtenants = get(SUBTENANTS_BY_PRINCIPAL, pagination, typeRef, queryParameters,
                                            tenantId, principalId.asString());
      return new HashSet<Subtenant>(subtenants.getContent());
   }

   public Set<Subtenant> getSubtenantsByPrincipalAndRole(String tenantId, PrincipalId principalId, String roleRef, boolean expandGroups,  Pageable pagination) {
      Assert.notNull(principalId, "Principal id cannot be null.");
      ParameterizedTypeReference<Resources<Subtenant>> typeRef = new ParameterizedTypeReference<Resources<Subtenant>>() { };
      // expandGroups is sent as the text true or false alongside the role.
      String expandGroupsString = Boolean.toString(expandGroups);
      Map<String, String> queryParameters = new HashMap<>();

      queryParameters.put(ROLE_PARAMETER,roleRef);
      queryParameters.put(EXPAND_GROUPS,expandGroupsString);
      Resources<Subtenant> subtenants = get(SUBTENANTS_BY_PRINCIPAL, pagination, typeRef, queryParameters,
              tenantId, principalId.asString());
      return new HashSet<Subtenant>(subtenants.getContent());
   }

   public Set<PrincipalData> getPrincipalsBySubtenantAndRole(String tenantId, String id, String criteria, String roleRef, Pageable pagination) {
      ParameterizedTypeReference<Resources<PrincipalData>> typeRef = new ParameterizedTypeReference<Resources<PrincipalData>>() { };
      Map<String, Object> queryParameters = new HashMap<String, Object>();
      // criteria and roleRef go through putParameterIfProvided from the base class. The path is
      // the same one getPrincipalsBySubtenant uses, which adds no role.
      putParameterIfProvided(queryParameters, CRITERIA_PARAMETER, criteria);
      putParameterIfProvided(queryParameters, ROLE_PARAMETER, roleRef);
      Resources<PrincipalData> result = get(PRINCIPALS_BY_SUBTENANT, pagination, typeRef, queryParameters, tenantId, id);
      return new HashSet<PrincipalData>(result.getContent());
   }
   
   public Set<PrincipalData> getPrincipalsBySubtenantsAndRole(String tenantName, List<String> subtenants, String criteria, String role, Pageable pagination) {
      Validate.notEmpty(tenantName, "Invalid tenantId!");
      Validate.notEmpty(subtenants, "Invalid subtenants!");

      ParameterizedTypeReference<PagedResources<PrincipalData>> typeRef = new ParameterizedTypeReference<PagedResources<PrincipalData>>() {};
      // Same URI approach as getSubtenantsRolesPrincipals: the tenant is substituted by
      // String.replace and the subtenant IDs go in the PUT body.
      String uri = getRestClient().appendToRootAsString(PRINCIPALS_BY_SUBTENANTS.replace("{tenantId}", tenantName));
      Map<String, String> params = new HashMap<>();
      // Both parameters are put unconditionally, unlike the single-subtenant lookups. How null
      // values appear in the query is left to appendQueryParameters.
      params.put(CRITERIA_PARAMETER, criteria);
      params.put(ROLE_PARAMETER, role);
      uri = appendQueryParameters(uri, params);

      ResponseEntity<PagedResources<PrincipalData>> responseEntity = getRestTemplate().exchange(uri, HttpMethod.PUT,
            new HttpEntity<Object>(subtenants), typeRef);

      return new HashSet<PrincipalData>(responseEntity.getBody().getContent());
   }
   
   public Set<PrincipalData> getPrincipalsBySubtenant(String tenantName, String id, String criteria, Pageable pagination) {
      ParameterizedTypeReference<Resources<PrincipalData>> typeRef = new ParameterizedTypeReference<Resources<PrincipalData>>() { };
      Map<String, Object> queryParameters = new HashMap<String, Object>();
      putParameterIfProvided(queryParameters, CRITERIA_PARAMETER, criteria);
      // The tenantName argument fills the {tenantId} placeholder.
      Resources<PrincipalData> result = get(PRINCIPALS_BY_SUBTENANT, pagination, typeRef, queryParameters, tenantName, id);
      return new HashSet<PrincipalData>(result.getContent());
   }

   public Set<SubtenantRole> getSubtenantRolesByPrincipal(String tenantId, String subtenantId, PrincipalId principalId, Pageable pagination) {
      // All three IDs are checked with Assert, so a missing one raises IllegalArgumentException
      // before any request is made.
      Assert.notNull(tenantId, "Tenant id cannot be null.");
      Assert.notNull(subtenantId, "Subtenant id cannot be null.");
      Assert.notNull(principalId, "Principal id cannot be null.");
      ParameterizedTypeReference<Resources<SubtenantRole>> typeRef = new ParameterizedTypeReference<Resources<SubtenantRole>>() {};

      Resources<SubtenantRole> resources = get(ROLES_BY_PRINCIPAL, pagination, typeRef, tenantId, subtenantId, principalId.asString());
      // Returns the roles this principal holds within one subtenant, limited to the requested
      // page.
      return new HashSet<SubtenantRole>(resources.getContent());
   }
}
