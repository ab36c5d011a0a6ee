/*
 * Stand-in for the app's backend server, which is not rebuilt here. It answers every call the
 * app makes on 127.0.0.1, doing the real work on records kept in memory (see Store). Sign-in is
 * not rebuilt: any non-empty token - the form field "token" (style A) or an "Authorization:
 * Bearer" header (styles B and M) - is the signed-in partner, and a call without one is refused.
 * The app's calls come in three styles: A, form posts that reply {"error", "error_msg", ...};
 * B, calls that reply {"success", "message", "data"}; M, multipart uploads, replied as B.
 *
 * Run: java -cp <classes and org.json> backend.BackendServer <port> [data.json]
 * Tests: BackendServer server = BackendServer.start(port, data); ... server.stop();
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Store.put;

public final class BackendServer {

    private static final int PAGE_SIZE = 10;
    private static final int CHECK_DURATION = 5;
    private static final String[] IMAGE_FOLDERS = {"user", "item", "comp-icon", "comp-background", "comp-icon-maps"};

    private final HttpServer http;
    private final Store store;

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    // ---------------------------------------------------------------- Java API for tests

    /** Starts the server on 127.0.0.1:port (0 = any free port) with the given records (null = empty). */
    public static BackendServer start(int port, JSONObject data) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer server = new BackendServer(http, new Store(data));
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address, e.g. http://127.0.0.1:8090 (what the app reads from "backend.url"). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The stored records of a table (the live array; an empty one when the table is missing). */
    public JSONArray table(String name) {
        return store.table(name);
    }

    /** The signed-in partner's stored account, or null. */
    public JSONObject account() {
        return store.account();
    }

    /** A stored file's bytes, e.g. file("user", account().getString("photo")), or null. */
    public byte[] file(String folder, String name) {
        return store.file(folder, name);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        JSONObject data = args.length > 1
                ? new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)) : null;
        BackendServer server = start(port, data);
        System.out.println("Backend stand-in listening on " + server.url());
    }

    // ---------------------------------------------------------------- request handling

    /** One request: its parameters (query, form or multipart) and the reply being built. */
    private static final class Call {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Forms.Upload> uploads = new HashMap<>();
        final String bearer;
        int status = 200;
        JSONObject reply;
        byte[] raw;
        String rawType;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase(Locale.US);
            path = exchange.getRequestURI().getRawPath();
            Forms.parseUrlEncoded(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = Forms.readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = Forms.boundary(type);
            if (boundary != null) {
                Forms.parseMultipart(body, boundary, params, uploads);
            } else if (body.length > 0) {
                Forms.parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            bearer = token.equals("null") ? "" : token;
        }

        String p(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        int i(String name, int fallback) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        long l(String name, long fallback) {
            try {
                return Long.parseLong(p(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        boolean formToken() {
            String token = p("token");
            return !token.isEmpty() && !token.equals("null");
        }

        // style A replies
        void okA(Object... keyValues) {
            reply = put(new JSONObject(), "error", false);
            for (int k = 0; k < keyValues.length; k += 2) {
                put(reply, (String) keyValues[k], keyValues[k + 1]);
            }
        }

        void errA(String message) {
            reply = put(put(new JSONObject(), "error", true), "error_msg", message);
        }

        // style B and M replies
        void okB(String message, Object data) {
            reply = put(put(put(new JSONObject(), "success", true), "message", message), "data", data);
        }

        /** A refused request: the status with {"success": false, "message": ..., "error_msg": ...}. */
        void failB(int status, String message) {
            this.status = status;
            reply = put(put(put(new JSONObject(), "success", false), "message", message), "error_msg", message);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            try {
                route(call);
            } catch (RuntimeException | JSONException e) {
                call.failB(500, "Server error: " + e);
                put(call.reply, "error", true);
            }
            if (call.raw != null) {
                send(exchange, call.status, call.rawType, call.raw);
            } else {
                send(exchange, call.status, "application/json; charset=utf-8", asciiJson(call.reply).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON text with non-ASCII escaped, so replies read byte by byte (the uploads) stay intact. */
    private static String asciiJson(JSONObject reply) {
        String text = reply.toString();
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    /** An endpoint: it reads the call's parameters and sets its reply. */
    private interface Endpoint {
        void run(Call c) throws JSONException;
    }

    private void route(Call c) throws JSONException {
        Endpoint endpoint = resolve(c);
        if (endpoint == null) {
            notFound(c);
            return;
        }
        // Sign-in is not rebuilt: any token will do. The list page is the only call sent without one.
        boolean signedIn = !c.bearer.isEmpty() || c.formToken() || c.path.equals("/api/app/view/list");
        if (!signedIn && c.path.startsWith("/api/")) {
            if (c.has("hl")) {
                c.errA("Not signed in"); // style A sends hl as a form field; B and M send headers
            } else {
                c.failB(401, "Unauthenticated.");
            }
            return;
        }
        endpoint.run(c);
    }

    /** The endpoint for the call's method and path, or null. */
    private Endpoint resolve(Call c) {
        String m = c.method;
        String path = c.path;
        if (m.equals("GET") && path.startsWith("/images/")) {
            return x -> image(x, path.substring("/images/".length()));
        }
        switch (m + " " + path) {
            // account (A)
            case "POST /api/account/profile": return this::profile;
            case "POST /api/account/profile/update": return this::profileUpdate;
            case "POST /api/account/profile/photo": return this::profilePhoto;
            case "POST /api/account/check-order": return this::checkOrder;
            // account (B, M)
            case "POST /api/account/change-email": return this::changeEmail;
            case "POST /api/account/close": return this::closeAccount;
            case "GET /api/invoices": return this::invoices;
            case "GET /api/payment-types": return this::paymentTypes;
            case "POST /api/messages/image": return this::messageImage;
            // app view (A)
            case "POST /api/app/view": return this::appView;
            case "POST /api/app/view/list": return this::appViewList;
            case "POST /api/app/view/components": return this::appViewComponents;
            case "POST /api/item/service-variant": return this::serviceVariant;
            case "GET /api/item/view": return this::itemView;
            // my list (B, M)
            case "POST /api/my-lists": return this::myListCreate;
            case "POST /api/my-lists/upload": return this::myListUpload;
            case "GET /api/my-app/lists": return x -> x.okB("OK", list(store.where("items", null, null)));
            case "GET /api/my-app/forms": return x -> x.okB("OK", list(store.where("forms", null, null)));
            case "POST /api/my-lists/courier-services": return this::courierServiceCreate;
            case "POST /api/my-lists/product-variants": return x -> variantCreate(x, false);
            // partner (A, then B)
            case "POST /api/partner/info": return this::partnerInfo;
            case "POST /api/partner/ppob": return this::ppobCreate;
            case "POST /api/partner/upload-image": return this::partnerUploadImage;
            case "POST /api/partner/product-variant": return x -> variantCreate(x, true);
            case "GET /api/partner/variants": return this::variants;
            case "POST /api/partner/variants/update": return this::variantsUpdate;
            case "GET /api/partner/sub-menus": return this::subMenus;
            case "POST /api/partner/sub-menus": return this::subMenuCreate;
            case "GET /api/partner/products": return this::products;
            case "POST /api/admin/partner/suspend": return this::suspend;
            case "GET /api/admin/partner": return this::partnerDetail;
            // order (A, then B)
            case "POST /api/order/driver-find": return this::driverFind;
            case "POST /api/order/driver-notifications": return this::driverNotifications;
            case "GET /api/order/drivers": return this::drivers;
            case "POST /api/order/assign-driver": return this::assignDriver;
            // driver (A)
            case "POST /api/driver/info": return this::driverInfo;
            case "POST /api/driver/update": return this::driverUpdate;
            default:
        }
        String[] parts = path.split("/");
        if (m.equals("PUT") && parts.length == 4 && path.startsWith("/api/my-lists/")) {
            return x -> myListUpdate(x, decode(parts[3]));
        } else if (m.equals("POST") && parts.length == 5 && path.startsWith("/api/my-lists/")) {
            return x -> myListAction(x, decode(parts[3]), parts[4]);
        } else if (parts.length == 4 && path.startsWith("/api/price-regions/")
                && (m.equals("GET") || m.equals("PUT") || m.equals("DELETE"))) {
            return x -> priceRegion(x, decode(parts[3]));
        } else if (m.equals("POST") && parts.length == 5 && path.startsWith("/api/invoices/")
                && parts[4].equals("confirm-payment-image")) {
            return x -> invoicePaymentImage(x, decode(parts[3]));
        }
        return null;
    }

    /** Any unknown path answers 404 JSON in both reply styles. */
    private static void notFound(Call c) {
        c.failB(404, "Not found: " + c.method + " " + c.path);
        put(c.reply, "error", true);
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment, StandardCharsets.UTF_8);
    }

    private static JSONArray list(List<JSONObject> records) {
        JSONArray array = new JSONArray();
        for (JSONObject record : records) {
            array.put(record);
        }
        return array;
    }

    /** The time in UTC, as the app reads the server's dates. */
    private static String now() {
        return java.time.LocalDateTime.now(java.time.ZoneOffset.UTC)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static JSONObject copy(JSONObject record) throws JSONException {
        return new JSONObject(record.toString());
    }

    // ---------------------------------------------------------------- images

    private void image(Call c, String rest) {
        int slash = rest.indexOf('/');
        String folder = slash < 0 ? "" : rest.substring(0, slash);
        String name = slash < 0 ? "" : decode(rest.substring(slash + 1));
        byte[] bytes = java.util.Arrays.asList(IMAGE_FOLDERS).contains(folder) ? store.file(folder, name) : null;
        if (bytes == null) {
            notFound(c);
            return;
        }
        c.raw = bytes;
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        c.rawType = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif"
                : ext.equals("webp") ? "image/webp" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : "application/octet-stream";
    }

    /** Stores an upload under a fresh name with the given extension; answers the name. */
    private String storeFile(String folder, byte[] bytes, String ext) {
        ext = ext == null ? "" : ext.replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.US);
        String name = Store.newUid() + (ext.isEmpty() ? "" : "." + ext);
        store.putFile(folder, name, bytes);
        return name;
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /** The bytes of a base64 form field (style A uploads), or null when it is empty or not base64. */
    private static byte[] base64(String text) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(text);
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Sets item.images[position] (0-4), filling earlier empty slots with "". */
    private static void setImage(JSONObject item, int position, String name) throws JSONException {
        JSONArray images = item.optJSONArray("images");
        if (images == null) {
            images = new JSONArray();
            item.put("images", images);
        }
        while (images.length() <= position) {
            images.put("");
        }
        images.put(position, name);
    }

    // ---------------------------------------------------------------- account

    private void profile(Call c) {
        c.okA("account", store.account());
    }

    private void profileUpdate(Call c) throws JSONException {
        JSONObject account = store.account();
        if (account == null) {
            c.okA("account", null);
            return;
        }
        if (c.p("name").isEmpty()) {
            c.errA("The name is required");
            return;
        }
        String username = c.p("username");
        if (!username.isEmpty() && !username.equals(account.optString("username"))) {
            if (account.optInt("change_username") > 0) {
                c.errA("The username can no longer be changed");
                return;
            }
            account.put("username", username);
            account.put("change_username", 1);
        }
        account.put("name", c.p("name"));
        account.put("phone", c.p("phone"));
        // The email is changed only through change-email, which the app calls next.
        c.okA("account", account);
    }

    private void profilePhoto(Call c) throws JSONException {
        JSONObject account = store.account();
        byte[] bytes = base64(c.p("image"));
        if (account == null) {
            c.errA("No account");
        } else if (bytes == null) {
            c.errA("The image is required");
        } else {
            String ext = c.p("image_type").isEmpty() ? "jpg" : c.p("image_type");
            account.put("photo", storeFile("user", bytes, ext));
            c.okA("account", account);
        }
    }

    /** The new email waits for verification when the account's "change_email_verify" is 1 (the default). */
    private void changeEmail(Call c) throws JSONException {
        JSONObject account = store.account();
        String email = c.p("email");
        if (account == null) {
            c.failB(404, "No account");
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            c.failB(422, "The email is not valid");
        } else if (email.equalsIgnoreCase(account.optString("email"))) {
            c.reply = put(put(new JSONObject(), "success", false), "message", "That is already your email");
        } else {
            int verify = account.optInt("change_email_verify", 1);
            if (verify == 1) {
                account.put("email_pending", email);
            } else {
                account.put("email", email);
                account.remove("email_pending");
            }
            c.reply = put(put(new JSONObject(), "success", true),
                    "message", put(new JSONObject(), "is_verified", verify));
        }
    }

    private void closeAccount(Call c) throws JSONException {
        JSONObject account = store.account();
        if (c.p("reason").length() < 5) {
            c.failB(422, "The reason must be at least 5 characters");
        } else if (account == null) {
            c.failB(404, "No account");
        } else {
            account.put("close_account", 1);
            account.put("close_reason", c.p("reason"));
            c.okB("Your account has been closed", null);
        }
    }

    private void invoices(Call c) throws JSONException {
        String search = c.p("search").toLowerCase(Locale.ROOT);
        JSONArray pending = new JSONArray();
        JSONArray done = new JSONArray();
        for (JSONObject invoice : store.where("invoices", null, null)) {
            if (search.isEmpty() || matches(invoice, search)) {
                (invoice.optInt("status") == 0 ? pending : done).put(invoice);
            }
        }
        c.okB("OK", new JSONObject().put("pending_invoices", pending).put("invoices", done));
    }

    /** Whether any text or number value of the record contains the lower-case query. */
    private static boolean matches(JSONObject record, String query) {
        for (java.util.Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            Object value = record.opt(keys.next());
            if ((value instanceof String || value instanceof Number)
                    && value.toString().toLowerCase(Locale.ROOT).contains(query)) {
                return true;
            }
        }
        return false;
    }

    private void invoicePaymentImage(Call c, String uniqueId) throws JSONException {
        JSONObject invoice = store.find("invoices", "unique_id", uniqueId);
        Forms.Upload image = c.uploads.get("image");
        if (invoice == null) {
            c.failB(404, "Invoice not found");
        } else if (image == null || image.bytes.length == 0) {
            c.failB(422, "The image is required");
        } else {
            invoice.put("payment_image", storeFile("invoice", image.bytes, extension(image.fileName)));
            c.okB("The payment proof was sent", invoice);
        }
    }

    /** The payment methods whose cart_type and invoice_flag, where a record has them, equal the query's. */
    private void paymentTypes(Call c) {
        JSONArray methods = new JSONArray();
        for (JSONObject method : store.where("payment_methods", null, null)) {
            if ((!method.has("cart_type") || method.optString("cart_type").equals(c.p("cart_type")))
                    && (!method.has("invoice_flag") || method.optString("invoice_flag").equals(c.p("invoice_flag")))) {
                methods.put(method);
            }
        }
        c.okB("OK", methods);
    }

    private void messageImage(Call c) throws JSONException {
        Forms.Upload image = c.uploads.get("image");
        if (image == null || image.bytes.length == 0) {
            c.failB(422, "The image is required");
            return;
        }
        JSONObject message = new JSONObject()
                .put("from_type", c.i("from_type", 0)).put("from_view_uid", c.p("from_view_uid"))
                .put("to_type", c.i("to_type", 0)).put("to_view_uid", c.p("to_view_uid"))
                .put("image", storeFile("message", image.bytes, extension(image.fileName)))
                .put("creation_date", now());
        c.okB("Sent", store.insert("messages", message, false));
    }

    // ---------------------------------------------------------------- app view

    /** A page (1-based) of the component's items: {"list": [...], "currentPage": n, "numPage": n}. */
    private JSONObject page(String componentViewUid, int page) throws JSONException {
        List<JSONObject> items = store.where("items", "component_view_uid", componentViewUid);
        int size = Math.max(1, store.setting("page_size", PAGE_SIZE));
        int numPage = Math.max(1, (items.size() + size - 1) / size);
        JSONArray list = new JSONArray();
        for (int k = (page - 1) * size; k >= 0 && k < Math.min(items.size(), page * size); k++) {
            list.put(withVariants(items.get(k)));
        }
        return new JSONObject().put("list", list).put("currentPage", page).put("numPage", numPage);
    }

    /** A copy of the item with its stored variants and courier services attached. */
    private JSONObject withVariants(JSONObject item) throws JSONException {
        JSONObject copy = copy(item);
        String uid = item.optString("view_uid");
        if (!copy.has("listProductVariants")) {
            copy.put("listProductVariants", list(store.where("variants", "list_view_uid", uid)));
        }
        if (!copy.has("listCourrierServices")) {
            copy.put("listCourrierServices", list(store.where("courier_services", "list_view_uid", uid)));
        }
        return copy;
    }

    /** Whether the component is one of the app's: a record without app_view_uid belongs to every app. */
    private static boolean ofApp(JSONObject component, String appUid) {
        return !component.has("app_view_uid") || component.optString("app_view_uid").equals(appUid);
    }

    /** The app's component, loaded, with the app's premium_flag (false when the app has no record). */
    private void appView(Call c) throws JSONException {
        JSONObject component = store.find("components", "view_uid", c.p("component_view_uid"));
        JSONObject app = store.find("apps", "view_uid", c.p("appuid"));
        if (component == null || !ofApp(component, c.p("appuid"))) {
            c.errA("Component not found");
            return;
        }
        JSONObject answer = firstPage(copy(component)).put("premium_flag", app != null && app.optBoolean("premium_flag"));
        JSONArray segments = answer.optJSONArray("segments");
        for (int k = 0; segments != null && k < segments.length(); k++) {
            firstPage(segments.getJSONObject(k));
        }
        c.okA("component", answer);
    }

    /** Puts the first page of the component's (or a segment's) items into it. */
    private JSONObject firstPage(JSONObject component) throws JSONException {
        JSONObject page = page(component.optString("view_uid"), 1);
        return component.put("Items", page.get("list")).put("currentPage", 1).put("numPage", page.get("numPage"));
    }

    /** Whether a component, or a segment of a custom component, has the view_uid. */
    private boolean hasComponent(String viewUid) {
        for (JSONObject component : store.where("components", null, null)) {
            JSONArray segments = component.optJSONArray("segments");
            for (int k = 0; segments != null && k < segments.length(); k++) {
                if (viewUid.equals(segments.optJSONObject(k).optString("view_uid"))) {
                    return true;
                }
            }
        }
        return store.find("components", "view_uid", viewUid) != null;
    }

    /** The app page: the app's record (premium_flag comes only from the data) and the app's components, not loaded. */
    private void appViewComponents(Call c) throws JSONException {
        JSONObject app = store.find("apps", "view_uid", c.p("appuid"));
        JSONArray components = new JSONArray();
        for (JSONObject component : store.where("components", null, null)) {
            if (ofApp(component, c.p("appuid"))) {
                components.put(new JSONObject().put("view_uid", component.optString("view_uid")).put("name", component.optString("name")));
            }
        }
        c.okA("app", app != null ? app : new JSONObject().put("view_uid", c.p("appuid")).put("premium_flag", false),
                "components", components);
    }

    /** The client sends the page it has; the reply is the next one. */
    private void appViewList(Call c) throws JSONException {
        if (!hasComponent(c.p("component_view_uid"))) {
            c.errA("Component not found");
            return;
        }
        c.okA("lists", page(c.p("component_view_uid"), Math.max(0, c.i("currentPage", 0)) + 1));
    }

    /**
     * The item's variants available for the chosen span (start_date to end_date, yyyy-MM-dd; the hour
     * style sends start_date and hour): a variant's optional available_from/available_to dates and
     * open_hour/close_hour bound it; one without them is always available.
     */
    private void serviceVariant(Call c) throws JSONException {
        JSONObject item = store.find("items", "view_uid", c.p("view_uid"));
        if (item == null) {
            c.errA("Item not found");
            return;
        }
        String start = c.p("start_date");
        String end = c.has("end_date") ? c.p("end_date") : start;
        int hour = c.i("hour", -1);
        JSONArray variants = new JSONArray();
        for (JSONObject variant : store.where("variants", "list_view_uid", item.optString("view_uid"))) {
            if ((start.isEmpty() || variant.optString("available_from").compareTo(start) <= 0)
                    && (end.isEmpty() || variant.optString("available_to", end).compareTo(end) >= 0)
                    && (hour < 0 || hour >= variant.optInt("open_hour", 0) && hour < variant.optInt("close_hour", 24))) {
                variants.put(variant);
            }
        }
        JSONObject answer = new JSONObject()
                .put("view_uid", item.optString("view_uid"))
                .put("style", item.optInt("style"))
                .put("app_use_quantity", item.optInt("app_use_quantity"))
                .put("list_product_variant", variants);
        c.okA("item", answer);
    }

    /** One item with its variants and courier services. */
    private void itemView(Call c) throws JSONException {
        JSONObject item = store.find("items", "view_uid", c.p("view_uid"));
        if (item == null) {
            c.failB(404, "Item not found");
        } else {
            c.okB("OK", withVariants(item));
        }
    }

    // ---------------------------------------------------------------- my list and partner lists

    /** Copies the list fields the create and update forms send onto the item. */
    private static void fillItem(Call c, JSONObject item) throws JSONException {
        for (String key : new String[]{"component_view_uid", "title", "content", "label_search", "text_order"}) {
            if (c.has(key)) {
                item.put(key, c.p(key));
            }
        }
        if (c.has("type")) item.put("type", c.i("type", 0));
        if (c.has("style")) item.put("style", c.i("style", 0));
        if (c.has("parent_view_uid")) item.put("parent_view_uid", c.p("parent_view_uid"));
        if (c.has("label")) item.put("label", c.p("label"));
        if (c.has("price")) item.put("price", c.l("price", 0));
        if (c.has("price_before_discount")) item.put("price_before_discount", c.i("price_before_discount", 0));
        if (c.has("purchasable")) item.put("purchasable", c.p("purchasable").equals("1"));
    }

    private void myListCreate(Call c) throws JSONException {
        JSONObject component = store.find("components", "view_uid", c.p("component_view_uid"));
        if (component == null) {
            c.failB(404, "Component not found");
        } else if (c.p("title").isEmpty()) {
            c.failB(422, "The title is required");
        } else {
            JSONObject item = new JSONObject().put("images", new JSONArray());
            fillItem(c, item);
            c.okB("Saved", store.insert("items", item, true));
        }
    }

    private void myListUpdate(Call c, String viewUid) throws JSONException {
        JSONObject item = store.find("items", "view_uid", viewUid);
        if (item == null) {
            c.failB(404, "List not found");
        } else if (c.has("title") && c.p("title").isEmpty()) {
            c.failB(422, "The title is required");
        } else {
            fillItem(c, item);
            c.okB("Saved", item);
        }
    }

    /** The list item editor's menu actions: visibility (hide/show), pull-up (to the top of the list), link, duplicate. */
    private void myListAction(Call c, String viewUid, String action) throws JSONException {
        JSONObject item = store.find("items", "view_uid", viewUid);
        if (item == null) {
            c.failB(404, "List not found");
        } else if (action.equals("visibility")) {
            item.put("status", item.optInt("status") == 1 ? 0 : 1);
            c.okB(item.getInt("status") == 1 ? "The item is shown" : "The item is hidden", item);
        } else if (action.equals("pull-up")) {
            JSONArray items = store.table("items");
            store.remove("items", item);
            for (int k = items.length(); k > 0; k--) {
                items.put(k, items.get(k - 1));
            }
            items.put(0, item);
            c.okB("The item was moved to the top", item);
        } else if (action.equals("link")) {
            c.okB("The link was copied", new JSONObject().put("link", "https://appmaker.example/link/" + viewUid));
        } else if (action.equals("duplicate")) {
            JSONObject duplicate = copy(item);
            duplicate.remove("view_uid");
            duplicate.remove("unique_id");
            c.okB("The item was duplicated", store.insert("items", duplicate, true));
        } else {
            notFound(c);
        }
    }

    private void myListUpload(Call c) throws JSONException {
        JSONObject item = store.find("items", "view_uid", c.p("view_uid"));
        Forms.Upload image = c.uploads.get("image");
        int position = c.i("position", -1);
        if (item == null) {
            c.failB(404, "List not found");
        } else if (image == null || image.bytes.length == 0 || position < 0 || position > 4) {
            c.failB(422, "An image and a position 0-4 are required");
        } else {
            setImage(item, position, storeFile("item", image.bytes, extension(image.fileName)));
            c.okB("Uploaded", item);
        }
    }

    private void partnerUploadImage(Call c) throws JSONException {
        JSONObject item = store.find("items", "view_uid", c.p("view_uid"));
        byte[] bytes = base64(c.p("image"));
        int position = c.i("position", -1);
        if (item == null) {
            c.errA("List not found");
        } else if (bytes == null || position < 0 || position > 4) {
            c.errA("An image and a position 0-4 are required");
        } else {
            String ext = c.p("image_type").isEmpty() ? "jpg" : c.p("image_type");
            setImage(item, position, storeFile("item", bytes, ext));
            c.okA("list", item);
        }
    }

    /** The component's list settings: use_label_flag, label_default and currency. */
    private void partnerInfo(Call c) throws JSONException {
        JSONObject component = store.find("components", "view_uid", c.p("component_view_uid"));
        if (component == null) {
            c.errA("Component not found");
            return;
        }
        c.okA("list", new JSONObject()
                .put("use_label_flag", component.optInt("use_label_flag"))
                .put("label_default", component.optString("label_default"))
                .put("currency", component.opt("currency")));
    }

    private void ppobCreate(Call c) throws JSONException {
        JSONObject component = store.find("components", "view_uid", c.p("component_view_uid"));
        if (component == null) {
            c.errA("Component not found");
        } else if (c.p("title").isEmpty()) {
            c.errA("The title is required");
        } else {
            JSONObject item = new JSONObject().put("images", new JSONArray());
            fillItem(c, item);
            if (component.has("currency")) item.put("currency", component.opt("currency"));
            if (c.has("label")) item.put("use_label_flag", 1);
            c.okA("list", store.insert("items", item, true));
        }
    }

    private void variantCreate(Call c, boolean styleA) throws JSONException {
        String listUid = styleA ? c.p("list_view_uid") : c.p("list_vuid");
        String error = store.find("items", "view_uid", listUid) == null ? "List not found"
                : c.p("name").isEmpty() ? "The name is required"
                : c.l("price", -1) < 0 ? "The price must be a number"
                : !c.p("quantity").isEmpty() && c.i("quantity", -1) < 0 ? "The quantity must be a number" : null;
        if (error != null) {
            if (styleA) c.errA(error); else c.failB(422, error);
            return;
        }
        JSONObject variant = store.insert("variants", new JSONObject().put("list_view_uid", listUid)
                .put("name", c.p("name")).put("price", c.l("price", 0)).put("quantity", c.i("quantity", 0)), false);
        if (styleA) c.okA("variant", variant); else c.okB("Saved", variant);
    }

    private void courierServiceCreate(Call c) throws JSONException {
        String listUid = c.p("list_vuid");
        if (store.find("items", "view_uid", listUid) == null) {
            c.failB(404, "List not found");
        } else if (c.p("name").isEmpty() || c.l("price", -1) < 0) {
            c.failB(422, "A name and a price are required");
        } else {
            JSONObject service = new JSONObject().put("list_view_uid", listUid).put("name", c.p("name"))
                    .put("price", c.l("price", 0)).put("required", c.i("required", 0))
                    .put("max_qty", c.i("max_qty", 0)).put("exclude_region", c.i("exclude_region", 0));
            c.okB("Saved", store.insert("courier_services", service, false));
        }
    }

    private void variants(Call c) {
        if (store.find("items", "view_uid", c.p("list_view_uid")) == null) {
            c.reply = put(put(new JSONObject(), "success", false), "message", "List not found");
            return;
        }
        c.okB("OK", list(store.where("variants", "list_view_uid", c.p("list_view_uid"))));
    }

    private void variantsUpdate(Call c) throws JSONException {
        JSONArray changes;
        try {
            changes = new JSONArray(c.p("variants").isEmpty() ? "[]" : c.p("variants"));
        } catch (JSONException e) {
            c.failB(422, "The variants are not valid");
            return;
        }
        for (int k = 0; k < changes.length(); k++) {
            JSONObject change = changes.getJSONObject(k);
            if (store.find("variants", "view_uid", change.optString("view_uid")) == null || change.optInt("quantity", -1) < 0) {
                c.failB(422, "Unknown variant or bad quantity: " + change);
                return;
            }
        }
        for (int k = 0; k < changes.length(); k++) {
            JSONObject change = changes.getJSONObject(k);
            store.find("variants", "view_uid", change.optString("view_uid")).put("quantity", change.getInt("quantity"));
        }
        c.okB("The stock was updated", null);
    }

    /** The partner's sub menus (table "sub_menus": view_uid, component_view_uid, title) and the components they go in. */
    private void subMenus(Call c) throws JSONException {
        c.okB("OK", new JSONObject().put("sub_menus", list(store.where("sub_menus", null, null)))
                .put("components", list(store.where("components", null, null))));
    }

    private void subMenuCreate(Call c) throws JSONException {
        if (store.find("components", "view_uid", c.p("component_view_uid")) == null) {
            c.failB(404, "Component not found");
        } else if (c.p("title").isEmpty()) {
            c.failB(422, "The title is required");
        } else {
            c.okB("Saved", store.insert("sub_menus", new JSONObject()
                    .put("component_view_uid", c.p("component_view_uid")).put("title", c.p("title")), false));
        }
    }

    /** The products (items), those of one sub menu when parent_view_uid and component_view_uid are given. */
    private void products(Call c) throws JSONException {
        JSONArray products = new JSONArray();
        for (JSONObject item : store.where("items", null, null)) {
            if ((c.p("parent_view_uid").isEmpty() || c.p("parent_view_uid").equals(item.optString("parent_view_uid")))
                    && (c.p("component_view_uid").isEmpty() || c.p("component_view_uid").equals(item.optString("component_view_uid")))) {
                products.put(withVariants(item));
            }
        }
        c.okB("OK", products);
    }

    private void priceRegion(Call c, String id) throws JSONException {
        JSONObject region = store.find("price_regions", "id", id);
        if (region == null) {
            c.failB(404, "Price region not found");
        } else if (c.method.equals("GET")) {
            c.okB("OK", region);
        } else if (c.method.equals("DELETE")) {
            store.remove("price_regions", region);
            c.okB("Deleted", null);
        } else {
            JSONObject city = store.find("cities", "city_id", c.p("city_id"));
            if (c.i("adjustment", Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                c.failB(422, "The adjustment must be a number");
            } else if (city == null) {
                c.failB(422, "Unknown city");
            } else {
                region.put("adjustment", c.i("adjustment", 0)).put("city_id", city.getInt("city_id"))
                        .put("city_name", city.optString("city_name"));
                c.okB("Saved", region);
            }
        }
    }

    private void suspend(Call c) throws JSONException {
        JSONObject partner = store.find("partners", "view_uid", c.p("user_vuid"));
        if (partner == null) {
            c.failB(404, "Partner not found");
        } else if (!c.p("partner_suspend_date").isEmpty() && c.p("partner_suspend_reason").isEmpty()) {
            c.failB(422, "The reason is required");
        } else {
            put(partner, "partner_suspend_date", c.p("partner_suspend_date").isEmpty() ? null : c.p("partner_suspend_date"));
            put(partner, "partner_suspend_reason", c.p("partner_suspend_reason").isEmpty() ? null : c.p("partner_suspend_reason"));
            c.okB(c.p("partner_suspend_date").isEmpty() ? "The suspension was lifted" : "The partner was suspended", partner);
        }
    }

    private void partnerDetail(Call c) {
        JSONObject partner = store.find("partners", "view_uid", c.p("user_vuid"));
        if (partner == null) {
            c.failB(404, "Partner not found");
        } else {
            c.okB("OK", partner);
        }
    }

    // ---------------------------------------------------------------- orders and drivers

    /** The signed-in driver's account with its orders, and every driver type, selected when in its "driver_types" (view uids, comma-separated). */
    private void driverInfo(Call c) throws JSONException {
        JSONObject account = store.account();
        if (account == null) {
            c.errA("No account");
            return;
        }
        List<String> selected = java.util.Arrays.asList(account.optString("driver_types").split(","));
        JSONArray types = new JSONArray();
        for (JSONObject type : store.where("driver_types", null, null)) {
            types.put(copy(type).put("selected", selected.contains(type.optString("view_uid"))));
        }
        c.okA("account", copy(account).put("orders", list(store.where("orders", "driver_view_uid", account.optString("view_uid")))),
                "driver_types", types);
    }

    /** Stores the driver settings that the call sends. */
    private void driverUpdate(Call c) throws JSONException {
        JSONObject account = store.account();
        if (account == null) {
            c.errA("No account");
            return;
        }
        if (c.has("driver_types")) account.put("driver_types", c.p("driver_types"));
        for (String key : new String[]{"driver_auto_accept", "driver_budget_min", "driver_budget_max"}) {
            if (c.has(key)) account.put(key, c.i(key, 0));
        }
        c.okA("account", account);
    }

    private static boolean hasDriver(JSONObject order) {
        return !order.isNull("driver_view_uid") && !order.optString("driver_view_uid").isEmpty();
    }

    /** Records the search on the order (driver_find_count and the partner_flag sent) and answers the poll delay. */
    private void driverFind(Call c) throws JSONException {
        JSONObject order = store.find("orders", "unique_id", c.p("unique_id"));
        if (order == null) {
            c.errA("Order not found");
            return;
        }
        order.put("driver_find_count", order.optInt("driver_find_count") + 1)
                .put("driver_find_partner_flag", c.i("partner_flag", 0));
        c.okA("check_duration", order.optInt("check_duration", CHECK_DURATION));
    }

    private void checkOrder(Call c) {
        JSONObject order = store.find("orders", "unique_id", c.p("unique_id"));
        if (order == null) {
            c.errA("Order not found");
        } else if (hasDriver(order)) {
            c.okA("driver_assigned_flag", 1, "driver_view_uid", order.opt("driver_view_uid"));
        } else {
            c.okA("driver_assigned_flag", 0, "check_duration", order.optInt("check_duration", CHECK_DURATION));
        }
    }

    /** The drivers the order was offered to: those with a driver_notification_logs record for it. */
    private void drivers(Call c) {
        if (store.find("orders", "unique_id", c.p("order_header_uid")) == null) {
            c.failB(404, "Order not found");
            return;
        }
        List<String> offered = new java.util.ArrayList<>();
        for (JSONObject log : store.where("driver_notification_logs", "order_unique_id", c.p("order_header_uid"))) {
            offered.add(log.optString("driver_view_uid"));
        }
        JSONArray drivers = new JSONArray();
        for (JSONObject driver : store.where("drivers", null, null)) {
            if (offered.contains(driver.optString("view_uid"))) drivers.put(driver);
        }
        c.okB("OK", drivers);
    }

    /** Gives the order a driver: order_header_uid and driver_view_uid. */
    private void assignDriver(Call c) throws JSONException {
        JSONObject order = store.find("orders", "unique_id", c.p("order_header_uid"));
        String driverUid = c.p("driver_view_uid");
        JSONObject driver = store.find("drivers", "view_uid", driverUid);
        if (order == null) {
            c.failB(404, "Order not found");
        } else if (driver == null) {
            c.failB(404, "Driver not found");
        } else {
            order.put("driver_view_uid", driverUid);
            store.insert("driver_notification_logs", new JSONObject()
                    .put("order_unique_id", order.getString("unique_id")).put("driver_view_uid", driverUid)
                    .put("name", driver.optString("name")).put("status", 1).put("creation_date", now()), false);
            c.okB("The driver was assigned", order);
        }
    }

    private void driverNotifications(Call c) {
        if (store.find("orders", "unique_id", c.p("unique_id")) == null) {
            c.errA("Order not found");
        } else {
            c.okA("logs", list(store.where("driver_notification_logs", "order_unique_id", c.p("unique_id"))));
        }
    }
}
