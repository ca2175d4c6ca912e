package com.vmware.vcac.authentication.rest.stubs;

import java.util.ArrayList;
import java.util.List;

/**
 * The users and groups that are members of a custom group.
 */
public class UserGroupWrapper {
    /**
     * Both lists start empty rather than null. A body with only users therefore still writes
     * groups as [].
     */
    private List<User> users = new ArrayList<>();
    private List<Group> groups = new ArrayList<>();

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }
}
