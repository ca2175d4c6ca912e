package com.vmware.vcac.authentication.rest.client.service;

import com.vmware.vcac.authentication.rest.client.service.support.GroupSearchCriteria;
import com.vmware.vcac.authentication.rest.client.service.support.PermissionFilter;
import com.vmware.vcac.authentication.rest.stubs.Group;
import com.vmware.vcac.authentication.rest.stubs.Type;
import com.vmware.vcac.authentication.rest.stubs.User;
import com.vmware.vcac.authentication.rest.stubs.UserGroupWrapper;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.platform.rest.data.PrincipalId;
import com.vmware.vcac.platform.rest.data.Resources;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;
import org.springframework.util.Assert;

/**
 * Provides access to Group entity.
 */
public class GroupService extends AbstractService {
    /**
     * Base URL for group listing and creation; its only placeholder is the tenant, so callers pass
     * the tenant name as the single URI variable.
     */
    private static final String GROUP_URL =             "tenants/{tenantName}/groups/";
    /**
     * Shared by single-group reads, membership posts and puts, and deletes; the second placeholder
     * takes the group's principal id as a string, not a name.
     */
    private static final String PARENT_GROUP_URL =      "tenants/{tenantName}/groups/{parentGroup}";
    private static final String PARENT_GROUP_USER_URL = "tenants/{tenantName}/groups/{parentGroupId}/users/{userId}";
    private static final String PARENT_GROUP_GROUP_URL = "tenants/{tenantName}/groups/{parentGroupId}/groups/{groupId}";
    private static final String GROUP_PARENTS_URL       = "tenants/{tenantName}/groups/{groupId}/parents";
    /**
     * Public so other code can build the same members URL; the URI variables are the tenant name,
     * then the group's principal id.
     */
    public static final String GROUP_USERS_URL          = "tenants/{tenantName}/groups/{groupId}/users";

    /**
     * Query parameter names must match what the server reads, so renaming any of these silently
     * drops that filter.
     */
    private static final String CRITERIA_REQUEST_PARAMETER =        "criteria";
    private static final String DOMAIN_REQUEST_PARAMETER =          "domain";
    private static final String PARENT_GROUP_REQUEST_PARAMETER =    "parentGroup";
    private static final String GROUP_TYPE_PARAMETER =              "groupType";

    public GroupService(RestClient restClient) {
        super(restClient);
    }

    /**
     * Passes no criteria, so every group in the tenant is requested.
     */
    public Set<Group> getGroups(String tenantName) {
        return getGroups(tenantName, null);
    }

    /**
     * <p>Returns content of all groups.</p>
     *
     * <p>If <code>criteria</code> is not null or empty, returns all groups whose
     * name starts with the <code>criteria</code>.</p>
     *
     * @param tenantName
     * @param criteria
     * @return A <code>Set</code> of groups whose name starts with
     * <code>criteria</code>, if <code>criteria</code> is not
     * <code>null</code>; all the groups, if the <code>criteria</code>
     * is <code>null</code>.
     */
    public Set<Group> getGroups(String tenantName, String criteria) {
        // Each overload below adds one filter and passes null for the rest; null filters are left
        // out of the query instead of being sent empty.
        return getGroups(tenantName, criteria, null);
    }

    /**
     * <p>Returns content of all groups, filtered by <code>criteria</code> and
     * <code>domain</code>.</p>
     *
     * <p>This is similar to the {@link #getGroups(String, String)} method,
     * but returns only groups that belong to the processing domain of provided
     * <code>domain</code>.</p>
     *
     * @param tenantName
     * @param criteria
     * @param domain
     * @return A <code>Set</code> of groups whose name starts with
     * <code>criteria</code>, if <code>criteria</code> is not
     * <code>null</code>; all the groups, if the <code>criteria</code>
     * is <code>null</code>.
     */
    public Set<Group> getGroups(String tenantName, String criteria, String domain) {
        return getGroups(tenantName, criteria, domain, null);
    }

    /**
     * Returns content of all groups, filtered by <code>criteria</code>,
     * <code>domain</code> and <code>parentGroup</code>.
     *
     * This is similar to the {@link #getGroups(String, String)} method,
     * but returns groups that are members of <code>parentGroup</code>.
     * @param tenantName
     * @param criteria
     * @param domain
     * @param parentGroup principal id of the parent group.
     * @return A <code>Set</code> of groups whose name starts with
     * <code>criteria</code>, if <code>criteria</code> is not
     * <code>null</code>; all the groups, if the <code>criteria</code>
     * is <code>null</code>.
     */
    public Set<Group> getGroups(String tenantName, String criteria, String domain, String parentGroup) {
        return getGroups(tenantName, criteria, domain, parentGroup, null);
    }

    /**
     * Returns content of all groups, filtered by <code>criteria</code>,
     * <code>domain</code>, <code>parentGroup</code> and <code>groupType</code>.
     * <p>
     * This is similar to the {@link #getGroups(String, String)} method,
     * but returns groups that are members of <code>parentGroup</code> and are of provided type.
     *
     * @param tenantName
     * @param criteria
     * @param domain
     * @param parentGroup       principal id of the parent group.
     * @param groupType         group type to be filtered by.
     * @return A <code>Set</code> of groups whose name starts with
     * <code>criteria</code>, if <code>criteria</code> is not
     * <code>null</code>; all the groups, if the <code>criteria</code>
     * is <code>null</code>.
     */
    public Set<Group> getGroups(String tenantName, String criteria, String domain, String parentGroup, Type groupType) {

        // The anonymous subclass keeps the generic type at runtime so the paged body can be
        // deserialised into Group items.
        ParameterizedTypeReference<PagedResources<Group>> responseType =
                new ParameterizedTypeReference<PagedResources<Group>>() {
                };

        // The Pageable is cast to null to pick the paging overload of get; no page is requested,
        // so the server's default applies.
        PagedResources<Group> resources = get(GROUP_URL, (Pageable) null, responseType,
                prepareParameterMap(criteria, domain, parentGroup, groupType, null), tenantName);

        // Copying into a HashSet drops any duplicates the server returns and loses the server's
        // order.
        return new HashSet<>(resources.getContent());
    }

    /**
     * Returns content of all groups, filtered by the supplied <code>groupSearch</code> object.
     *
     * @param groupSearch
     *              object containing search parameters
     * @return A <code>Set</code> of groups whose name starts with
     * <code>criteria</code>, if <code>criteria</code> is not
     * <code>null</code>; all the groups, if the <code>criteria</code>
     * is <code>null</code>.
     */
    public Set<Group> getGroups(GroupSearchCriteria groupSearch) {
        // A parent group without a principal id is treated as no parent filter, not as an error.
        String groupId = null;
        if (groupSearch.getParentGroup() != null && groupSearch.getParentGroup().getPrincipalId() != null) {
            groupId = groupSearch.getParentGroup().getPrincipalId().asString();
        }

        // Unlike the string overloads, this path can also send the permission filter.
        Map<String, ?> parameterMap = prepareParameterMap(
                groupSearch.getCriteria(),
                groupSearch.getDomain(),
                groupId,
                groupSearch.getGroupType(),
                groupSearch.getPermissionFilter());

        // This reads the body as plain Resources, whereas the overload above reads PagedResources.
        ParameterizedTypeReference<Resources<Group>> responseType =
                new ParameterizedTypeReference<Resources<Group>>() {
                };

        Resources<Group> resources = get(GROUP_URL, (Pageable) null, responseType,
                parameterMap, groupSearch.getTenantName());

        return new HashSet<>(resources.getContent());
    }

    /**
     * Returns an instance of group by principal id.
     *
     * @param principalId
     * @return
     */
    public Group getGroup(String tenantName, PrincipalId principalId) {
        // Fails early with IllegalArgumentException, before asString would throw a
        // NullPointerException.
        Assert.notNull(principalId, "Principal id cannot be null");

        return get(PARENT_GROUP_URL, Group.class, tenantName, principalId.asString());
    }

    /**
     * Unlike the PrincipalId overload, this one does no null check and passes the id straight into
     * the URL.
     */
    public Group getGroup(String tenantName, String principalId) {
        return get(PARENT_GROUP_URL, Group.class, tenantName, principalId);
    }

    /**
     * <p>Assigns SSO groups and <code>users</code> to the custom group
     * <code>parentGroup</code>.</p>
     * <p/>
     * <p>Either groups or users must be provided.</p>
     *
     * @param parentGroup
     * @param groups
     * @param users
     */
    public URI assignGroupsAndUsersToCustomGroup(String tenantName, Group parentGroup, List<Group> groups, List<User> users) {
        // The wrapper's checks run before parentGroup is dereferenced below, so a null parent
        // fails with the assertion message.
        UserGroupWrapper wrapper = prepareWrapper(parentGroup, groups, users);
        return post(PARENT_GROUP_URL, wrapper, tenantName, parentGroup.getPrincipalId().asString());
    }

    /**
     * <p>Replaces all users and SSO groups that are members of the provided parent group,
     * with the specified in the request.</p>
     * <p/>
     * <p>Either groups or users must be provided as method parameters.</p>
     *
     * @param parentGroup
     * @param groups
     * @param users
     */
    public void replaceGroupsAndUsersInCustomGroup(String tenantName, Group parentGroup, List<Group> groups, List<User> users) {
        // Uses the same wrapper as the assign method, but PUT replaces the membership where POST
        // adds to it.
        UserGroupWrapper wrapper = prepareWrapper(parentGroup, groups, users);
        put(PARENT_GROUP_URL, wrapper, tenantName, parentGroup.getPrincipalId().asString());
    }

    /**
     * <p>Creates a new custom group.</p>
     *
     * @param group
     * @return
     */
    public URI saveCustomGroup(String tenantName, Group group) {
        Assert.notNull(group, "Group cannot be null.");

        return post(GROUP_URL, group, tenantName);
    }

    /**
     * Assigns the <code>user</code> to the <code>parentGroup</code>.
     *
     * @param user
     * @param parentGroup
     */
    public URI assignUserToGroup(String tenantName, User user, Group parentGroup) {
        Assert.notNull(user, "User cannot be null.");
        Assert.notNull(parentGroup, "Parent group cannot be null.");
        Assert.notNull(parentGroup.getPrincipalId(), "Group principal id cannot be null.");
        UserGroupWrapper wrapper = new UserGroupWrapper();
        // Only the single user is added; the group list of the wrapper stays as the constructor
        // leaves it.
        wrapper.getUsers().addAll(Collections.singletonList(user));
        return post(PARENT_GROUP_URL, wrapper, tenantName, parentGroup.getPrincipalId().asString());
    }

    /**
     * <p>Deletes <code>customGroup</code>.</p>
     *
     * @param customGroup
     */
    public void deleteCustomGroup(String tenantName, Group customGroup) {
        Assert.notNull(customGroup, "Group cannot be null.");
        // The delete URL is built from the principal id, so a group known only by name cannot be
        // deleted here.
        Assert.notNull(customGroup.getPrincipalId(), "Group princiapal id cannot be null.");

        delete(PARENT_GROUP_URL, tenantName, customGroup.getPrincipalId().asString());
    }

    /**
     * <p>Deletes <code>user</code> from <code>customGroup</code>.</p>
     *
     * @param customGroup
     * @param user
     */
    public void deleteUserFromGroup(String tenantName, Group customGroup, User user) {
        Assert.notNull(customGroup, "Group cannot be null.");
        Assert.notNull(user, "User cannot be null.");
        Assert.notNull(customGroup.getPrincipalId(), "Group principal id cannot be null.");
        Assert.notNull(user.getPrincipalId(), "User principal id cannot be null.");

        delete(
                PARENT_GROUP_USER_URL,
                tenantName,
                customGroup.getPrincipalId().asString(),
                user.getPrincipalId().asString());
    }

    /**
     * <p>Deletes <code>ssoGroup</code> from <code>customGroup</code>.</p>
     *
     * @param customGroup
     * @param ssoGroup
     */
    public void deleteSsoGroupFromGroup(String tenantName, Group customGroup, Group ssoGroup) {
        Assert.notNull(customGroup, "Custom group cannot be null.");
        Assert.notNull(customGroup.getPrincipalId(), "Custom group's principal id cannot be null.");
        Assert.notNull(ssoGroup, "Sso group cannot be null.");
        Assert.notNull(ssoGroup.getPrincipalId(), "Sso group's principal id cannot be null.");

        delete(
                PARENT_GROUP_GROUP_URL,
                tenantName,
                customGroup.getPrincipalId().asString(),
                ssoGroup.getPrincipalId().asString()
        );
    }

    /**
     * <p>Updates the name and/or description of custom group.</p>
     *
     * @param group
     */
    public void updateCustomGroup(String tenantName, Group group) {
        Assert.notNull(group, "Group cannot be null.");
        Assert.notNull(group.getPrincipalId(), "Group principal id cannot be null.");
        // The "simple" key has a null value, so it is expected to go out as a bare flag with no
        // value; putting it directly bypasses the skip-if-null helper.
        Map<String, Object> parameterMap = new HashMap<>(1);
        parameterMap.put("simple", null);

        // The query string is added to the template before put, so the path placeholders are
        // filled in only after that.
        final String uri = appendQueryParameters(PARENT_GROUP_URL, parameterMap);
        put(uri, group, tenantName, group.getPrincipalId().asString());
    }

    /**
     * Returns all groups in the <code>tenantName</code> that are of <code>groupType</code>.
     *
     * @param tenantName tenant name
     * @param groupType  type of the groups
     * @param pageable
     * @return Set of groups of type <code>groupType</code>
     */
    public Set<Group> getGroupsByType(String tenantName, Type groupType, Pageable pageable) {
        ParameterizedTypeReference<PagedResources<Group>> responseType =
                new ParameterizedTypeReference<PagedResources<Group>>() {
                };

        // Of all the group listings, only this one forwards the caller's paging.
        PagedResources<Group> resources = get(GROUP_URL, pageable, responseType,
                prepareParameterMap(null, null, null, groupType, null), tenantName);
        return new HashSet<>(resources.getContent());
    }

    /**
     * <p>If <code>group</code> is assigned to any other group,
     * returns all parent groups of provided group.
     * Otherwise method retuns an empty result.</p>
     *
     * @param tenantName
     * @param group
     * @param pageable Paging and sorting info
     * @return groups that <code>group</code> belongs to.
     */
    public Set<Group> getGroupParents(String tenantName, Group group, Pageable pageable) {
        Assert.notNull(group, "Group cannot be null.");
        Assert.notNull(group.getPrincipalId(), "Group principal id cannot be null.");

        ParameterizedTypeReference<Resources<Group>> responseType =
                new ParameterizedTypeReference<Resources<Group>>() {
                };

        // No query map is passed, so only paging and the path variables shape the request.
        Resources<Group> resources = get(GROUP_PARENTS_URL, pageable, responseType,
                tenantName, group.getPrincipalId().asString());

        return new HashSet<>(resources.getContent());
    }

    /**
     * Fetches the users that are members of <code>group</code>.
     * <p>
     * If <code>criteria</code> is not null, the result is filtered by it.
     *
     * @param tenantName
     * @param group    Group object for which to fetch the users
     * @param criteria matching criteria for the result
     * @param pageable Paging and sorting info
     * @return
     */
    public Set<User> getUsersInGroup(String tenantName, Group group, String criteria, Pageable pageable) {

        Assert.notNull(group, "Group cannot be null.");
        Assert.notNull(group.getPrincipalId(), "Principal id cannot be null.");

        ParameterizedTypeReference<Resources<User>> responseType =
                new ParameterizedTypeReference<Resources<User>>() {
                };

        // A null map means no query string at all; an empty criteria string is still sent as a
        // parameter.
        Map<String, String> criteriaMap = criteria == null ? null : Collections.singletonMap(CRITERIA_REQUEST_PARAMETER, criteria);

        Resources<User> resources = get(GROUP_USERS_URL,
                pageable,
                responseType,
                criteriaMap,
                tenantName,
                group.getPrincipalId().asString());

        return new HashSet<>(resources.getContent());
    }

    /**
     * At least one non-empty list is required; null and empty lists count alike as not given.
     */
    private UserGroupWrapper prepareWrapper(Group parentGroup, List<Group> groups, List<User> users) {
        boolean groupsProvided = groups != null && !groups.isEmpty();
        boolean usersProvided = users != null && !users.isEmpty();
        Assert.isTrue(groupsProvided || usersProvided,
                "Either groups or users must be provided.");
        Assert.notNull(parentGroup,
                "ParentGroup cannot be null.");
        Assert.notNull(parentGroup.getPrincipalId(),
                "Group principal id cannot be null.");
        UserGroupWrapper wrapper = new UserGroupWrapper();
        // An empty list is never added, so the wrapper holds only what was actually supplied.
        if (groupsProvided) {
            wrapper.getGroups().addAll(groups);
        }
        if (usersProvided) {
            wrapper.getUsers().addAll(users);
        }
        return wrapper;
    }

    /**
     * Builds the query map; each putParameterIfProvided call adds a key only when its value is not
     * null, so unset filters never reach the server.
     */
    private Map<String, ?> prepareParameterMap(String criteria, String domain, String parentGroup,
                                               Type type, PermissionFilter permissionFilter) {

        // The initial capacity of 3 is only a sizing hint; the map still grows to hold all five
        // keys.
        Map<String, Object> parameterMap = new HashMap<String, Object>(3);
        putParameterIfProvided(parameterMap, CRITERIA_REQUEST_PARAMETER, criteria);
        putParameterIfProvided(parameterMap, DOMAIN_REQUEST_PARAMETER, domain);
        putParameterIfProvided(parameterMap, PARENT_GROUP_REQUEST_PARAMETER, parentGroup);
        putParameterIfProvided(parameterMap, GROUP_TYPE_PARAMETER, type);
        putParameterIfProvided(parameterMap, "permissionFiltered", permissionFilter);
        return parameterMap;
    }

}
