/*
 * Runs the client services in sequence against a live server. It upserts a tenant and reads it
 * back, creates a local user and a custom group in that tenant, adds the user to the group and
 * lists the group's members. It then issues a bearer token for the user, checks it, deletes it and
 * checks it again. All four services are built on one RestClient and so share its root URL. The
 * steps must run in this order, because each later call names the tenant, user or group made by an
 * earlier one.
 */
package example;

import com.vmware.vcac.authentication.rest.client.service.GroupService;
import com.vmware.vcac.authentication.rest.client.service.PrincipalService;
import com.vmware.vcac.authentication.rest.client.service.TenantService;
import com.vmware.vcac.authentication.rest.client.service.TokenService;
import com.vmware.vcac.authentication.rest.stubs.Group;
import com.vmware.vcac.authentication.rest.stubs.Tenant;
import com.vmware.vcac.authentication.rest.stubs.Type;
import com.vmware.vcac.authentication.rest.stubs.User;
import com.vmware.vcac.authentication.rest.stubs.UserTokenResource;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.data.PrincipalId;

/**
 * Shows the library's use: a tenant, a local user in a custom group, and a bearer token.
 */
public class Example {

    /**
     * Runs against the service's root URL in args[0], http://127.0.0.1:8089/ when none is given.
     */
    public static void main(String[] args) {
        RestClient client = new RestClient(args.length > 0 ? args[0] : "http://127.0.0.1:8089/");
        TenantService tenants = new TenantService(client);
        PrincipalService principals = new PrincipalService(client);
        GroupService groups = new GroupService(client);
        TokenService tokens = new TokenService(client);

        Tenant tenant = new Tenant();
        tenant.setId("example");
        tenant.setUrlName("example");
        tenant.setName("Example Tenant");
        tenants.updateOrCreateTenant(tenant);
        System.out.println("Tenant: " + tenants.getTenant("example").getName());

        User user = new User();
        user.setPrincipalId(new PrincipalId("alice", "example.local"));
        // createLocalUser takes no tenant argument, so this field decides which tenant the user is
        // created in. It has to match the tenant made above.
        user.setTenantName("example");
        user.setName("Alice");
        // The value printed is whatever createLocalUser returns. In the service tests that is the
        // Location URI of the created user.
        System.out.println("User: " + principals.createLocalUser(user));

        Group group = new Group();
        group.setPrincipalId(new PrincipalId("operators", "example.local"));
        group.setName("Operators");
        // CUSTOM marks a group made inside the tenant rather than one read from a directory. It
        // matches the saveCustomGroup call below.
        group.setGroupType(Type.CUSTOM);
        System.out.println("Group: " + groups.saveCustomGroup("example", group));
        // The service tests show this as a POST to the group's path, with the user in a users
        // array and an empty groups array.
        groups.assignUserToGroup("example", user, group);
        for (User member : groups.getUsersInGroup("example", group, null, null)) {
            System.out.println("In " + group.getName() + ": " + member.getPrincipalId().asString());
        }

        UserTokenResource token = tokens.issueBearerToken("alice", "secret", "example");
        // The same id is checked here, deleted next and then checked again, so the two printed
        // results show the token before and after the delete.
        System.out.println("Token " + token.getId() + " valid: " + tokens.isValidToken(token.getId()));
        tokens.deleteSuiteToken(token.getId());
        System.out.println("Token valid after delete: " + tokens.isValidToken(token.getId()));
    }
}
