/*
 * A plain stand-in for the identity service, which can't be had here. It keeps what it is sent in
 * memory and answers the library's calls from that: no real sign-in (any credentials get a token),
 * no directory sync (every change is applied at once).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An in-memory identity service on the JDK's HTTP server, keeping each document as a Jackson tree
 * at its path.
 */
public class IdentityServer implements HttpHandler {
    private static final Set<String> COLLECTIONS =
            Set.of("tenants", "directories", "principals", "groups", "users", "subtenants", "roles");
    private static final long DEFAULT_VALIDITY_SECONDS = 8 * 60 * 60;

    private final ObjectMapper mapper = new ObjectMapper();
    private final TreeMap<String, JsonNode> store = new TreeMap<>();
    private int nextId = 1;

    /**
     * Starts the server on 127.0.0.1 at the port in args[0], 8089 when none is given.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new IdentityServer());
        server.start();
        System.out.println("Identity service stand-in at http://127.0.0.1:" + port + "/");
    }

    /**
     * Prints the request, then answers it by the first rule that claims it, else from the plain
     * store.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] raw = exchange.getRequestBody().readAllBytes();
        JsonNode body = raw.length == 0 ? null : mapper.readTree(raw);
        System.out.println(method + " " + exchange.getRequestURI() + " " + (body == null ? "" : body));
        String root = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        String role = query.getOrDefault("role", "");
        String anyRole = role.isEmpty() ? "[^/]+" : Pattern.quote(role);
        String tenant = path.replaceAll("^(tenants/[^/]+).*", "$1");
        Matcher m;
        if (method.equals("POST") && (path.equals("tokens") || path.equals("tokens/suiteToken"))) {
            send(exchange, 200, issueToken(body));
        } else if (method.equals("HEAD") && path.matches("tokens/[^/]+")) {
            JsonNode token = store.get(path);
            boolean valid = token != null && token.get("expires").asLong() > System.currentTimeMillis();
            send(exchange, valid ? 204 : 404, null);
        } else if (method.equals("DELETE") && (m = match("tokens/principals/(.+)", path)) != null) {
            String principal = m.group(1);
            store.entrySet().removeIf(e -> e.getKey().startsWith("tokens/")
                    && principal.equals(e.getValue().path("principal").asText()));
            send(exchange, 204, null);
        } else if (method.equals("GET") && (m = match("(tenants/[^/]+/directories/[^/]+)/status", path)) != null) {
            boolean kept = store.containsKey(m.group(1));
            send(exchange, kept ? 200 : 404, kept ? mapper.createObjectNode().put("status", "COMPLETED") : null);
        } else if (!method.equals("GET") && path.matches("tenants/[^/]+/groups/[^/]+")
                && body != null && (body.has("users") || body.has("groups"))) {
            if (method.equals("PUT")) {
                remove(path + "/users");
                remove(path + "/groups");
            }
            for (String kind : List.of("users", "groups")) {
                for (JsonNode member : body.path(kind)) {
                    keep(path + "/" + kind, member);
                }
            }
            created(exchange, method, root + path);
        } else if (method.equals("GET") && ((m = match("(tenants/[^/]+)/groups/([^/]+)/parents", path)) != null
                || (m = match("(tenants/[^/]+)/principals/([^/]+)/groups", path)) != null)) {
            list(exchange, docs("(" + Pattern.quote(m.group(1)) + "/groups/[^/]+)/(users|groups)/"
                    + Pattern.quote(m.group(2))), query, tenant);
        } else if (method.equals("PUT") && (m = match("(tenants/[^/]+)/principals", path)) != null) {
            ArrayNode content = mapper.createArrayNode();
            for (JsonNode id : body) {
                String key = m.group(1) + "/%s/" + id.path("name").asText() + "@" + id.path("domain").asText();
                boolean valid = store.containsKey(String.format(key, "principals"))
                        || store.containsKey(String.format(key, "groups"));
                content.addObject().put("valid", valid).set("principalId", id);
            }
            send(exchange, 200, mapper.createObjectNode().set("content", content));
        } else if (method.equals("POST") && path.matches("tenants/[^/]+/subtenants/[^/]+/roles/[^/]+/principals")) {
            for (JsonNode id : body) {
                keep(path, mapper.createObjectNode().set("principalId", id));
            }
            created(exchange, method, root + path);
        } else if (method.equals("GET") && (m = match("(tenants/[^/]+/subtenants/[^/]+)/principals", path)) != null) {
            list(exchange, rolePrincipals(m.group(1), anyRole), query, tenant);
        } else if (method.equals("PUT") && (m = match("(tenants/[^/]+/subtenants)/principals", path)) != null) {
            Collection<JsonNode> principals = new LinkedHashSet<>();
            for (JsonNode subtenant : body) {
                principals.addAll(rolePrincipals(m.group(1) + "/" + subtenant.asText(), anyRole));
            }
            list(exchange, principals, query, tenant);
        } else if (method.equals("PUT") && (m = match("(tenants/[^/]+/subtenants)/roles/([^/]+)/principals", path)) != null) {
            ArrayNode content = mapper.createArrayNode();
            for (JsonNode subtenant : body) {
                content.addObject().put("subtenantId", subtenant.asText()).putArray("principals")
                        .addAll(rolePrincipals(m.group(1) + "/" + subtenant.asText(), Pattern.quote(m.group(2))));
            }
            send(exchange, 200, mapper.createObjectNode().set("content", content));
        } else if (method.equals("GET") && (m = match("(tenants/[^/]+)/principals/([^/]+)/subtenants", path)) != null) {
            list(exchange, docs("(" + Pattern.quote(m.group(1)) + "/subtenants/[^/]+)/roles/" + anyRole
                    + "/principals/" + Pattern.quote(m.group(2))), query, tenant);
        } else if (method.equals("GET") && (m = match("(tenants/[^/]+/subtenants/[^/]+)/principals/([^/]+)/roles", path)) != null) {
            list(exchange, docs("(" + Pattern.quote(m.group(1)) + "/roles/[^/]+)/principals/"
                    + Pattern.quote(m.group(2))), query, tenant);
        } else {
            plain(exchange, method, path, query, body, root, tenant);
        }
    }

    /**
     * Answers from the plain store: PUT keeps, POST keeps below, GET reads or lists, DELETE removes.
     */
    private void plain(HttpExchange exchange, String method, String path, Map<String, String> query, JsonNode body,
                       String root, String tenant) throws IOException {
        if (method.equals("PUT")) {
            store.put(path, body);
            send(exchange, 204, null);
        } else if (method.equals("POST") && body.isArray()) {
            for (JsonNode element : body) {
                keep(path, element);
            }
            created(exchange, method, root + path);
        } else if (method.equals("POST")) {
            created(exchange, method, root + keep(path, body));
        } else if (method.equals("GET") && store.containsKey(path)) {
            send(exchange, 200, store.get(path));
        } else if (method.equals("GET") && COLLECTIONS.contains(path.substring(path.lastIndexOf('/') + 1))) {
            List<JsonNode> children = new ArrayList<>();
            store.subMap(path + "/", path + "0").forEach((key, doc) -> {
                if (key.indexOf('/', path.length() + 1) < 0) {
                    children.add(doc);
                }
            });
            list(exchange, children, query, tenant);
        } else if (method.equals("DELETE")) {
            remove(path);
            send(exchange, 204, null);
        } else {
            send(exchange, 404, null);
        }
    }

    /**
     * Issues a token for the user name or principal of the request, valid for its validity in
     * seconds, and keeps it.
     */
    private JsonNode issueToken(JsonNode request) {
        long validity = request.path("validity").asLong();
        ObjectNode token = mapper.createObjectNode()
                .put("id", UUID.randomUUID().toString())
                .put("tenant", request.path("tenant").asText())
                .put("principal", request.path(request.has("username") ? "username" : "principal").asText())
                .put("expires", System.currentTimeMillis()
                        + 1000 * (validity > 0 ? validity : DEFAULT_VALIDITY_SECONDS));
        store.put("tokens/" + token.get("id").asText(), token);
        return token;
    }

    /**
     * Keeps the document below the path at its key, giving it the next number as id when it has
     * no key, and returns where it is kept.
     */
    private String keep(String path, JsonNode doc) {
        String key = keyOf(doc);
        if (key == null) {
            key = String.valueOf(nextId++);
            ((ObjectNode) doc).put("id", key);
        }
        store.put(path + "/" + key, doc);
        return path + "/" + key;
    }

    /**
     * Returns the document's id, else its principal id as name@domain, else its domain, else null.
     */
    private static String keyOf(JsonNode doc) {
        if (doc.hasNonNull("id")) {
            return doc.get("id").asText();
        } else if (doc.hasNonNull("principalId")) {
            return doc.get("principalId").path("name").asText() + "@" + doc.get("principalId").path("domain").asText();
        }
        return doc.hasNonNull("domain") ? doc.get("domain").asText() : null;
    }

    /**
     * Removes the document at the path and everything below it.
     */
    private void remove(String path) {
        store.remove(path);
        store.subMap(path + "/", path + "0").clear();
    }

    /**
     * Returns the distinct documents kept at the first group of every kept path that the pattern
     * matches.
     */
    private Collection<JsonNode> docs(String regex) {
        Pattern pattern = Pattern.compile(regex);
        Collection<JsonNode> found = new LinkedHashSet<>();
        for (String key : store.keySet()) {
            Matcher m = pattern.matcher(key);
            if (m.matches() && store.containsKey(m.group(1))) {
                found.add(store.get(m.group(1)));
            }
        }
        return found;
    }

    /**
     * Returns the principals that hold a role matching the pattern in the subtenant at the path.
     */
    private Collection<JsonNode> rolePrincipals(String subtenant, String rolePattern) {
        return docs("(" + Pattern.quote(subtenant) + "/roles/" + rolePattern + "/principals/[^/]+)");
    }

    /**
     * Answers the documents that the filters keep, paged by page and size, as {"content":[...]}.
     */
    private void list(HttpExchange exchange, Collection<JsonNode> docs, Map<String, String> query, String tenant)
            throws IOException {
        int size = Integer.parseInt(query.getOrDefault("size", "0"));
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        ArrayNode content = mapper.createArrayNode();
        docs.stream().filter(doc -> keeps(doc, query, tenant))
                .skip((long) page * size).limit(size > 0 ? size : Long.MAX_VALUE).forEach(content::add);
        send(exchange, 200, mapper.createObjectNode().set("content", content));
    }

    /**
     * Tells whether the document passes the criteria, domain, groupType and parentGroup filters.
     */
    private boolean keeps(JsonNode doc, Map<String, String> query, String tenant) {
        JsonNode principalId = doc.path("principalId");
        String name = doc.path("name").isTextual() ? doc.get("name").asText() : principalId.path("name").asText();
        String parentGroup = tenant + "/groups/" + query.get("parentGroup") + "/%s/" + keyOf(doc);
        return name.toLowerCase().startsWith(query.getOrDefault("criteria", "").toLowerCase())
                && passes(query.get("domain"), principalId.path("domain").asText())
                && passes(query.get("groupType"), doc.path("groupType").asText())
                && (query.getOrDefault("parentGroup", "").isEmpty()
                        || store.containsKey(String.format(parentGroup, "users"))
                        || store.containsKey(String.format(parentGroup, "groups")));
    }

    private static boolean passes(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals(value);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    /**
     * Splits the raw query into decoded names and values; a bare name gets an empty value.
     */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /**
     * Answers 201 with the location for a POST, else 204.
     */
    private void created(HttpExchange exchange, String method, String location) throws IOException {
        if (method.equals("POST")) {
            exchange.getResponseHeaders().set("Location", location);
        }
        send(exchange, method.equals("POST") ? 201 : 204, null);
    }

    /**
     * Sends the status and, when there is one, the JSON body.
     */
    private void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = mapper.writeValueAsBytes(body);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }
}
