package com.vmware.vcac.authentication.rest.client.service;

import com.vmware.vcac.authentication.rest.client.service.support.PermissionFilter;
import com.vmware.vcac.authentication.rest.client.service.support.PrincipalSearchCriteria;
import com.vmware.vcac.authentication.rest.stubs.Group;
import com.vmware.vcac.authentication.rest.stubs.PrincipalValidationWrapper;
import com.vmware.vcac.authentication.rest.stubs.Type;
import com.vmware.vcac.authentication.rest.stubs.User;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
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

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;

/**
 * Provides access to Principal entity.
 */
public class PrincipalService extends AbstractService {
    /**
     * The first page of 100 users; PageRequest numbers pages from zero.
     */
    private static final Pageable MAX_USER_PAGE = new PageRequest(0, 100);
    /**
     * Used for listing and creating users and, with PUT, for the bulk lookup in loadPrincipals.
     */
    public static final String PRINCIPAL_URL =      "tenants/{tenantName}/principals/";
    public static final String PRINCIPAL_USER =     "tenants/{tenantName}/principals/{userId}/";
    public static final String PRINCIPAL_GROUPS  =  "tenants/{tenantName}/principals/{userId}/groups";

    private static final String CRITERIA_REQUEST_PARAMETER =        "criteria";
    private static final String DOMAIN_REQUEST_PARAMETER =          "domain";
    private static final String PARENT_GROUP_REQUEST_PARAMETER =    "parentGroup";
    private static final String EXPAND_GROUPS_PARAMETER =           "expandGroups";
    private static final String GROUP_TYPE_PARAMETER =              "groupType";
    private static final String LOCAL_USERS_PARAMETER =             "localUsersOnly";

    public PrincipalService(RestClient restClient) {
        super(restClient);
    }

    public Set<User> getPrincipals(String tenantName) {
        return getPrincipals(tenantName, null);
    }

    /**
     * Returns an instance of Principal by principal id.
     *
     * @param principalId
     * @return
     */
    public User getPrincipal(String tenantName, PrincipalId principalId) {
        Assert.notNull(principalId, "Principal Id cannot be null.");

        return get(PRINCIPAL_USER, User.class, tenantName, principalId.asString());
    }

    /**
     * No null check here; a null id goes into the URL unchanged.
     */
    public User getPrincipal(String tenantName, String principalId) {
        return get(PRINCIPAL_USER, User.class, tenantName, principalId);
    }

    /**
     * Returns all the principals, filtered by <code>criteria</code>.
     *
     * @param tenantName
     * @param criteria
     * @return A <code>Set</code> of users whose name starts with <code>criteria</code>,
     * if <code>criteria</code> is not <code>null</code>;
     * all the users, if <code>criteria</code> is <code>null</code>.
     */
    public Set<User> getPrincipals(String tenantName, String criteria) {
        return getPrincipals(tenantName, criteria, null);
    }

    /**
     * Returns all the principals, filtered by <code>criteria</code> and<code>domain</code>.
     * <p>
     * This is similar to the {@link #getPrincipals(String, String)} method,
     * but returns only users that belong to the processing domain
     * of provided <code>domain</code>.
     *
     * @param tenantName
     * @param criteria
     * @param domain
     * @return A <code>Set</code> of users whose name starts with <code>criteria</code>,
     * if <code>criteria</code> is not <code>null</code>;
     * all the users, if <code>criteria</code> is <code>null</code>.
     */
    public Set<User> getPrincipals(String tenantName, String criteria, String domain) {
        return getPrincipals(tenantName, criteria, domain, null);
    }

    /**
     * Returns all the principals, filtered by <code>criteria</code>, <code>domain</code>
     * and <code>parentGroup</code>.
     * <p>
     * This is similar to the {@link #getPrincipals(String, String)} method, but returns
     * only users that belongs to provided parent group.
     *
     * @param tenantName
     * @param criteria
     * @param domain
     * @param parentGroup
     * @return A <code>Set</code> of users whose name starts with <code>criteria</code>,
     * if <code>criteria</code> is not <code>null</code>;
     * all the users, if <code>criteria</code> is <code>null</code>.
     */
    public Set<User> getPrincipals(String tenantName, String criteria, String domain, String parentGroup) {
        // From here on the default paging is MAX_USER_PAGE, not the server default.
        return getPrincipals(tenantName, criteria, domain, parentGroup, MAX_USER_PAGE);
    }

    public Set<User> getPrincipals(String tenantName, String criteria, String domain, String parentGroup, Pageable pageable) {
        return getPrincipals(tenantName, criteria, domain, parentGroup, pageable, false);
    }

    public Set<User> getPrincipals(String tenantName, String criteria, String domain, String parentGroup, Pageable pageable, boolean expandGroups) {
       return getPrincipals(tenantName, criteria, domain, parentGroup, pageable, expandGroups, false);
    }

    public Set<User> getPrincipals(String tenantName, String criteria, String domain, String parentGroup, Pageable pageable, boolean expandGroups, boolean localUsersOnly) {

        ParameterizedTypeReference<Resources<User>> responseType =
                new ParameterizedTypeReference<Resources<User>>() {
                };

        // The group type is always null for this search, so no group type filter is ever sent.
        Resources<User> resources = get(PRINCIPAL_URL, pageable, responseType,
                prepareParameterMap(
                        criteria, domain, parentGroup, null, expandGroups, localUsersOnly),
                tenantName
        );

        return new HashSet<>(resources.getContent());
    }

    /**
     * Returns all principals that satisfy search criteria provided as a parameter.
     *
     * @param searchCriteria object containing filters for filtering of query
     * @return A <code>Set</code> of users matching all search criteria.
     */
    public Set<User> getPrincipals(PrincipalSearchCriteria searchCriteria) {
        // Uses the first page of 100 described on MAX_USER_PAGE.
        return getPrincipals(searchCriteria, MAX_USER_PAGE);
    }

    /**
     * Returns all principals that satisfy search criteria provided as a parameter.
     *
     * @param searchCriteria object containing filters for filtering of query
     * @return A <code>Set</code> of users matching all search criteria.
     */
    public Set<User> getPrincipals(PrincipalSearchCriteria searchCriteria, Pageable pageable) {
        Assert.notNull(searchCriteria, "Search criteria cannot be null.");

        ParameterizedTypeReference<Resources<User>> responseType =
                new ParameterizedTypeReference<Resources<User>>() {
                };

        String groupId = null;
        // A parent group without a principal id is quietly ignored, not rejected.
        if (searchCriteria.getParentGroup() != null && searchCriteria.getParentGroup().getPrincipalId() != null) {
            groupId = searchCriteria.getParentGroup().getPrincipalId().asString();
        }

        Map<String, ?> parameterMap = prepareParameterMap(
                searchCriteria.getCriteria(),
                searchCriteria.getDomain(),
                groupId,
                searchCriteria.getPermissionFilter(),
                searchCriteria.isExpandGroups(),
                searchCriteria.isLocalUsersOnly());

        Resources<User> resources = get(PRINCIPAL_URL,
                pageable,
                responseType,
                parameterMap, searchCriteria.getTenantName());

        return new HashSet<>(resources.getContent());
    }

    /**
     * Returns all groups that are parents of the provided user.
     *
     * @param user     User object for which to fetch the groups
     * @param pageable Paging and sorting info
     * @return Set of groups that the user is a member of.
     */
    public Set<Group> getUserParentGroups(String tenantName, User user, Pageable pageable) {
        Assert.notNull(user, "User cannot be null.");

        // The null check for the principal id happens in the overload, so a user with no id fails
        // there.
        return getUserParentGroups(tenantName, user.getPrincipalId(), pageable);
    }

    /**
     * Returns all groups that user with the supplied <code>principalId</code> belongs to.
     *
     * @param principalId user's principal ID
     * @param pageable    Paging and sorting info
     * @return Set of groups that user belongs to
     */
    public Set<Group> getUserParentGroups(String tenantName, PrincipalId principalId, Pageable pageable) {
        Assert.notNull(principalId, "Principal id cannot be null.");

        ParameterizedTypeReference<Resources<Group>> responseType =
                new ParameterizedTypeReference<Resources<Group>>() {
                };

        Resources<Group> resources = get(PRINCIPAL_GROUPS, pageable, responseType,
                tenantName, principalId.asString());

        return new HashSet<>(resources.getContent());
    }

    /**
     * Returns all groups that user with the supplied <code>principalId</code> belongs to,
     * and which are groups of <code>groupType</code>.
     *
     * @param principalId user's principal ID
     * @param groupType   type of the group.
     * @param pageable    Paging and sorting info
     * @return Set of groups that user belongs to
     */
    public Set<Group> getUserParentGroupsByType(String tenantName, PrincipalId principalId, Type groupType, Pageable pageable) {
        Assert.notNull(principalId, "Principal id cannot be null.");
        Assert.notNull(groupType, "Group type cannot be null.");

        ParameterizedTypeReference<Resources<Group>> responseType =
                new ParameterizedTypeReference<Resources<Group>>() {
                };

        Map<String, Object> parameterMap = new HashMap<String, Object>(1);
        // The group type is never null here, so the parameter is always present.
        putParameterIfProvided(parameterMap, GROUP_TYPE_PARAMETER, groupType);

        Resources<Group> resources = get(PRINCIPAL_GROUPS, pageable, responseType,
                parameterMap, tenantName, principalId.asString());

        return new HashSet<>(resources.getContent());
    }

    /**
     * Returns the collection of the locally cached principals.
     *
     * @param principalIds
     * @return
     */
    public List<PrincipalValidationWrapper> loadPrincipals(String tenantId, List<PrincipalId> principalIds) {
        Assert.notNull(tenantId,"tenant cannot be null.");
        Assert.notNull(principalIds, "PrincipalIds cannot be null.");

        // An empty list returns at once with no request made.
        if (principalIds.isEmpty()) {
            return Collections.emptyList();
        }

        ParameterizedTypeReference<Resources<PrincipalValidationWrapper>> responseType =
                new ParameterizedTypeReference<Resources<PrincipalValidationWrapper>>() {
                };

        // This goes through the RestTemplate directly because the bulk lookup sends a body with
        // PUT yet reads a typed list back, which the base helpers here do not do.
        final String uri = getRestClient().appendToRootAsString(PRINCIPAL_URL);
        final ResponseEntity<Resources<PrincipalValidationWrapper>> response = getRestTemplate().
                exchange(uri, HttpMethod.PUT, new HttpEntity(principalIds), responseType, tenantId);
        final Resources<PrincipalValidationWrapper> resources = response.getBody();
        // A response with no body gives an empty list rather than null.
        if (null == resources) {
            return Collections.emptyList();
        }

        return new ArrayList<>(resources.getContent());
    }

    /**
     * Adds (creates) a new local user instance
     * @param user User to be added
     * @return ID of the created user instance
     */
    public URI createLocalUser(User user) {
        Assert.notNull(user, "User cannot be null");

        // The tenant comes from the user itself, so it must be set on the user first.
        return post(PRINCIPAL_URL, user, user.getTenantName());
    }

    /**
     * Updates a local user instance
     * @param user User to be updated
     */
    public void updateLocalUser(User user) {
        Assert.notNull(user, "User cannot be null");

        // The principal id is not checked for null and is dereferenced directly.
        put(PRINCIPAL_USER, user, user.getTenantName(), user.getPrincipalId().asString());
    }

    /**
     * Deletes a local user from Identity Service
     * @param tenant Name of the tenant with which the user to be deleted is registered
     * @param user ID of the local user to be deleted
     */
    public void deleteLocalUser(String tenant, PrincipalId user) {
        Assert.notNull(user, "User cannot be null");

        delete(PRINCIPAL_USER, tenant, user.asString());
    }

    public Set<User> getLocalUsers(String tenantId) {
        // Only the first 100 local users are fetched.
        return getPrincipals(tenantId, null, null, null, MAX_USER_PAGE , false, true);
    }

    private Map<String, ?> prepareParameterMap(String criteria, String domain, String parentGroup, PermissionFilter permissionFilter, boolean expandGroups, boolean localUsersOnly) {
        Map<String, Object> parameterMap = new HashMap<String, Object>(3);
        putParameterIfProvided(parameterMap, CRITERIA_REQUEST_PARAMETER, criteria);
        putParameterIfProvided(parameterMap, DOMAIN_REQUEST_PARAMETER, domain);
        putParameterIfProvided(parameterMap, PARENT_GROUP_REQUEST_PARAMETER, parentGroup);
        putParameterIfProvided(parameterMap, "permissionFiltered", permissionFilter);
        // False flags are left out entirely, so the server default applies rather than an explicit
        // false.
        if (expandGroups) {
            putParameterIfProvided(parameterMap, EXPAND_GROUPS_PARAMETER, expandGroups);
        }
        if (localUsersOnly) {
            putParameterIfProvided(parameterMap, LOCAL_USERS_PARAMETER, localUsersOnly);
        }
        return parameterMap;
    }
}
