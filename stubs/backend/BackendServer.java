// Stand-in for the app's own backend, which cannot be had here: one small HTTP server on
// 127.0.0.1 answering the REST calls (DOMAIN = /rest/, SECONDARY_DOMAIN = /api/), the merchant
// server (/merchant/), the search stand-in (/1/indexes/), the chat stand-in (/smooch/), Insider's
// message center (/insider/) and the outside services the app names (/ext/<host>/...), over the
// seeded data in stubs/backend/seed.json.
// What one call changes (bag, wishlist, addresses, orders, profile) is what the next call sees.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class BackendServer {
    private final String seedFile;
    private JsonObject seed;
    private final HttpServer server;
    private final Map<String, JsonArray> carts = new HashMap<>();
    private final Map<String, JsonArray> wishlists = new HashMap<>();
    private final Map<String, JsonArray> addresses = new HashMap<>();
    private final Map<String, JsonArray> orders = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, String> coupons = new HashMap<>();
    private final Map<String, String> paymentMethods = new HashMap<>();
    private final Map<String, Double> creditUsed = new HashMap<>();
    private final Map<String, String> shippingMethods = new HashMap<>();
    private final JsonArray messages = new JsonArray();
    private final Random random = new Random();
    private int nextId = 1000;

    /** Starts a server on 127.0.0.1 (port 0 picks a free one) over the given seed file. */
    public BackendServer(String seedFile, int port) throws IOException {
        this.seedFile = seedFile;
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Back to the seeded state: the seed file's data, and no bags, wishlists, addresses or orders. */
    public synchronized void reset() throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        carts.clear();
        wishlists.clear();
        addresses.clear();
        orders.clear();
        otps.clear();
        coupons.clear();
        paymentMethods.clear();
        creditUsed.clear();
        shippingMethods.clear();
    }

    /** The root the app's setting riva.backend points at, e.g. http://127.0.0.1:8765/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The entity ids in a customer's bag, for a run to check. */
    public synchronized List<String> bagOf(String customerId) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : bag(customerId)) ids.add(e.getAsJsonObject().get("entity_id").getAsString());
        return ids;
    }

    /** Puts a product in a customer's bag, as a run's starting state. */
    public synchronized void putInBag(String customerId, String entityId, int qty) {
        addToBag(customerId, entityId, "", qty);
    }

    /** Adds numbered copies of a product under new ids, as a run's starting state (a listing long enough to page). */
    public synchronized void putCopies(String entityId, int count) {
        JsonObject p = product(entityId)[0];
        for (int i = 1; i <= count; i++) {
            JsonObject copy = p.deepCopy();
            copy.addProperty("entity_id", newId());
            copy.addProperty("name", p.get("name").getAsString() + " " + i);
            list("products").add(copy);
        }
    }

    /** Puts a product in a customer's wishlist, as a run's starting state. */
    public synchronized void putInWishlist(String customerId, String entityId) {
        addToWishlist(customerId, entityId);
    }

    /** The product ids in a customer's wishlist, for a run to check. */
    public synchronized List<String> wishlistOf(String customerId) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : wishlist(customerId)) ids.add(e.getAsJsonObject().get("entity_id").getAsString());
        return ids;
    }

    /** Saves an address in a customer's book, as a run's starting state; the first becomes the default. */
    public synchronized String putAddress(String customerId, String firstname, String street, String city) {
        JsonArray list = addresses(customerId);
        String id = newId();
        list.add(obj("customer_address_id", id, "firstname", firstname, "lastname", "Ali", "country_id", "KW", "street", street,
                "block", "1", "house", "2", "city", city, "region", "Capital", "mobile_number", "55555555", "phone_code", "965",
                "is_default_shipping", list.size() == 0 ? 1 : 0));
        return id;
    }

    /** The id of a customer's default address, or null. */
    public synchronized String defaultAddressOf(String customerId) {
        for (JsonElement e : addresses(customerId)) {
            if (e.getAsJsonObject().get("is_default_shipping").getAsInt() == 1) return e.getAsJsonObject().get("customer_address_id").getAsString();
        }
        return null;
    }

    /** Places a customer's bag as an order, as a run's starting state; returns the order id. */
    public synchronized String placeOrder(String customerId, String payment) {
        JsonObject answer = (JsonObject) createOrder(customerId, obj("customer_id", customerId, "payment_method", payment,
                "shipping_method", "tablerate_bestway", "address_id", defaultAddressOf(customerId), "mobile", "55555555"));
        return answer.get("order_id").getAsString();
    }

    /** The SMS code the stand-in made for a cash-on-delivery order, as the customer's phone would show it. */
    public synchronized String smsCodeOf(String orderId) {
        return otps.get(orderId);
    }

    /** An order as the stand-in keeps it, for a run to check or to hand to a screen. */
    public synchronized String orderOf(String orderId) {
        JsonObject order = orderById(orderId);
        return order == null ? null : order.toString();
    }

    /** A customer's profile as the stand-in keeps it, for a run to check. */
    public synchronized String customerOf(String customerId) {
        JsonObject c = customer(customerId);
        return c == null ? null : c.toString();
    }

    /** The texts of the chat messages the stand-in holds, for a run to check. */
    public List<String> chatTexts() {
        List<String> texts = new ArrayList<>();
        synchronized (messages) {
            for (JsonElement e : messages) if (e.getAsJsonObject().has("text")) texts.add(e.getAsJsonObject().get("text").getAsString());
        }
        return texts;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? args[0] : "stubs/backend/seed.json",
                args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("backend stand-in at " + backend.url());
    }

    // ---- plumbing

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonElement body = readBody(exchange);
        JsonElement answer;
        int code = 200;
        try {
            // Calls are answered one at a time, as the run's own calls (reset, putInBag...) are:
            // the state is plain maps and JSON trees.
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, query, body);
            }
        } catch (RuntimeException e) {
            answer = status(500, e.toString());
            code = 500;
        }
        if (answer == null) {
            answer = status(404, "no such endpoint: " + path);
            code = 404;
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonElement readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8").trim();
        if (text.isEmpty()) return new JsonObject();
        if (!text.startsWith("{") && !text.startsWith("[")) {
            JsonObject form = new JsonObject();
            for (Map.Entry<String, String> e : parseQuery(text).entrySet()) form.addProperty(e.getKey(), e.getValue());
            return form;
        }
        return JsonParser.parseString(text);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("success", status == 200 ? "true" : "false");
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonElement body, String key) {
        if (body == null || !body.isJsonObject()) return "";
        JsonElement e = body.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    private static String money(double value) {
        return String.format(Locale.ENGLISH, "%.3f", value);
    }

    private synchronized String newId() {
        return String.valueOf(++nextId);
    }

    // ---- seed lookups

    private JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : list(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject storeByCode(String storeCode) {
        for (JsonElement e : list("stores")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("store_code_en").getAsString().equals(storeCode) || s.get("store_code_ar").getAsString().equals(storeCode)
                    || s.get("code").getAsString().equals(storeCode)) return s;
        }
        return list("stores").get(0).getAsJsonObject();
    }

    /** Whether a store code or language ("kuwait_ar", "ar") asks for Arabic. */
    private static boolean arabic(String lang) {
        return lang != null && lang.endsWith("ar");
    }

    /** A seed field in the store's language: an Arabic store reads the key_ar the seed gives beside it. */
    private static JsonElement text(JsonObject o, String key, String lang) {
        return arabic(lang) && o.has(key + "_ar") ? o.get(key + "_ar") : o.get(key);
    }

    /** A copy of seed data with each field in the store's language, the key_ar fields left out. */
    private static JsonElement inLang(JsonElement e, String lang) {
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) copy.add(inLang(x, lang));
            return copy;
        }
        if (!e.isJsonObject()) return e;
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
            if (!f.getKey().endsWith("_ar")) copy.add(f.getKey(), inLang(text(e.getAsJsonObject(), f.getKey(), lang), lang));
        return copy;
    }

    private static JsonObject inLang(JsonObject o, String lang) {
        return inLang((JsonElement) o, lang).getAsJsonObject();
    }

    private String currency(String storeCode) {
        return storeByCode(storeCode).get("currency_code_en").getAsString();
    }

    private JsonObject customer(String id) {
        return find("customers", "customer_id", id);
    }

    /** The product and, when entityId is one of its sizes, that size. */
    private JsonObject[] product(String entityId) {
        for (JsonElement e : list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("entity_id").getAsString().equals(entityId)) return new JsonObject[]{p, null};
            for (JsonElement s : p.getAsJsonArray("sizes")) {
                if (s.getAsJsonObject().get("entity_id").getAsString().equals(entityId)) return new JsonObject[]{p, s.getAsJsonObject()};
            }
        }
        return null;
    }

    private int stock(JsonObject p) {
        int qty = 0;
        for (JsonElement s : p.getAsJsonArray("sizes")) qty += s.getAsJsonObject().get("qty").getAsInt();
        return qty;
    }

    // ---- routing

    private JsonElement route(String method, String path, Map<String, String> q, JsonElement body) {
        String[] p = path.replaceAll("^/+", "").split("/");
        String root = p[0];
        switch (root) {
            case "api":
                return api(p.length > 1 ? p[1] : "", q, body);
            case "rest":
                return rest(p, q, body);
            case "ext":
                return external(p, q);
            case "merchant":
                return merchant(p.length > 1 ? p[1] : "", body);
            case "1":
                return search(p, body);
            case "smooch":
                return chat(method, q, body);
            case "insider":
                return insiderMessages(q);
            default:
                return null;
        }
    }

    // ---- SECONDARY_DOMAIN

    private JsonElement api(String name, Map<String, String> q, JsonElement body) {
        String lang = q.getOrDefault("lang", "kuwait_en");
        switch (name) {
            case "get-token":
                return obj("success", true, "status", 200, "message", "ok",
                        "data", obj("access_token_mangento", "mag-" + Long.toHexString(random.nextLong()),
                                "access_token_mob", "mob-" + Long.toHexString(random.nextLong())));
            case "parent-category-list": {
                JsonArray data = new JsonArray();
                for (JsonElement e : list("parent_categories")) {
                    JsonObject c = e.getAsJsonObject();
                    data.add(obj("parent_category_id", c.get("parent_category_id"), "icon", c.get("icon"),
                            "name_en", arabic(lang) ? c.get("name_ar") : c.get("name_en")));
                }
                return obj("status", 200, "success", true, "message", "ok", "data", data);
            }
            case "collections":
            case "sub-collections":
                return collections(name.equals("collections") ? q.get("parent_category_id") : null, q.get("collection_id"), lang);
            case "category-list":
                return categoryList(q.get("parent_category_id"), lang);
            case "editorials":
                return editorials(q.get("category_id"), lang);
            case "cms": {
                JsonElement content = text(seed.getAsJsonObject("cms"), q.getOrDefault("page", "1"), lang);
                return content == null ? status(404, "no such page")
                        : obj("success", "true", "status", 200, "message", "ok", "data", obj("content", content));
            }
            case "faq": {
                return obj("status", 200, "message", "ok", "data", inLang(list("faq"), lang));
            }
            case "return-exchange-request": {
                JsonObject order = orderById(str(body, "riva_order_number"));
                if (order == null) return status(404, "There is no order with this number");
                boolean exchange = "E".equals(str(body, "type"));
                order.addProperty("order_status", exchange ? "exchange_requested" : "return_requested");
                order.addProperty("order_status_label", exchange ? "Exchange requested" : "Return requested");
                return obj("status", 200, "success", "true", "message", "Your return request is sent.");
            }
            default:
                return null;
        }
    }

    private JsonElement collections(String parentId, String collectionId, String lang) {
        JsonArray groups = new JsonArray();
        JsonObject all = seed.getAsJsonObject("collections");
        for (Map.Entry<String, JsonElement> entry : all.entrySet()) {
            for (JsonElement g : entry.getValue().getAsJsonArray()) {
                JsonObject group = inLang(g.getAsJsonObject(), lang);
                boolean wanted = parentId != null ? entry.getKey().equals(parentId) : containsItem(group, collectionId);
                if (!wanted) continue;
                JsonArray items = new JsonArray();
                for (JsonElement i : group.getAsJsonArray("items")) {
                    JsonObject item = i.getAsJsonObject();
                    if (item.has("products")) {
                        JsonArray products = new JsonArray();
                        for (JsonElement pid : item.remove("products").getAsJsonArray()) {
                            JsonObject prod = inLang(product(pid.getAsString())[0], lang);
                            products.add(obj("product_id", prod.get("entity_id"), "name", prod.get("name"), "image", prod.get("image_url"),
                                    "final_price", money(prod.get("final_price").getAsDouble()), "regular_price", money(prod.get("price").getAsDouble())));
                        }
                        JsonArray stories = new JsonArray();
                        stories.add(obj("media_type", "I", "image", item.get("image"), "duration", 5, "products", products));
                        item.add("timeline_collection_list", stories);
                    }
                    items.add(item);
                }
                groups.add(obj("id", group.get("id"), "group_id", group.get("group_id"), "title", group.get("title"),
                        "layout_type", group.get("layout_type"), "image_height", group.get("image_height"),
                        "image_width", group.get("image_width"), "is_timeline", group.get("is_timeline"), "collection_list", items));
            }
        }
        JsonObject data = inLang(seed.getAsJsonObject("home"), lang);
        data.add("collectionGroups", groups);
        data.add("popular_searches", inLang(list("popular_searches"), lang));
        data.add("popular_top_scroll", inLang(list("popular_top_scroll"), lang));
        return obj("status", 200, "message", "ok", "data", data);
    }

    private boolean containsItem(JsonObject group, String collectionId) {
        for (JsonElement i : group.getAsJsonArray("items")) {
            if (i.getAsJsonObject().get("id").getAsString().equals(collectionId)) return true;
        }
        return false;
    }

    private JsonElement categoryList(String parentId, String lang) {
        JsonArray main = new JsonArray();
        for (JsonElement e : list("categories")) {
            JsonObject c = inLang(e.getAsJsonObject(), lang);
            if (parentId != null && !c.get("parent").getAsString().equals(parentId)) continue;
            JsonObject model = obj("image", c.get("image"), "id", c.get("id"), "title", c.get("name"), "type", "C",
                    "type_id", c.get("id"), "path", c.get("path"), "lvl", c.get("level"), "name", c.get("name"),
                    "category_id", c.get("id").getAsInt(), "category_path", c.get("path"), "category_level", c.get("level"));
            JsonArray children = new JsonArray();
            children.add(obj("category_id", c.get("id"), "name", c.get("name"), "path", c.get("path"), "level", c.get("level").getAsInt(),
                    "thumbnail", c.get("image"), "children", new JsonArray(), "model", model));
            main.add(obj("id", c.get("id"), "name", c.get("name"), "path", c.get("path"), "level", c.get("level"),
                    "image", c.get("image"), "has_subcat", true, "childList", children));
        }
        return main;
    }

    private JsonElement editorials(String categoryId, String lang) {
        JsonArray data = new JsonArray();
        for (JsonElement e : list("editorials")) {
            JsonObject ed = inLang(e.getAsJsonObject(), lang);
            if (categoryId != null && !categoryId.isEmpty() && !ed.get("category_id").getAsString().equals(categoryId)) continue;
            JsonArray products = new JsonArray();
            for (JsonElement pid : ed.getAsJsonArray("products")) products.add(editProduct(inLang(product(pid.getAsString())[0], lang)));
            JsonObject category = inLang(find("categories", "id", ed.get("category_id").getAsString()), lang);
            String path = category.get("path").getAsString();
            data.add(obj("id", ed.get("id"), "image_height", ed.get("image_height"), "image", ed.get("image"), "media_file", "",
                    "media_type", ed.get("media_type"), "media_thumbnail", "", "type", ed.get("type"), "category_id", ed.get("category_id"),
                    "name", ed.get("name"), "category_path", path, "category_level", "categories.level" + category.get("level").getAsString() + ":" + path,
                    "product", products.size() > 0 ? products.get(0) : new JsonObject(), "products", products));
        }
        return obj("success", true, "status", 200, "message", "ok", "data", data);
    }

    private JsonObject editProduct(JsonObject p) {
        return obj("product_id", p.get("entity_id").getAsInt(), "name", p.get("name"), "image", p.get("image_url"),
                "regular_price", money(p.get("price").getAsDouble()), "final_price", money(p.get("final_price").getAsDouble()),
                "products", new JsonArray());
    }

    // ---- DOMAIN

    private JsonElement rest(String[] p, Map<String, String> q, JsonElement body) {
        List<String> parts = new ArrayList<>();
        for (int i = 1; i < p.length; i++) parts.add(p[i]);
        if (!parts.isEmpty() && parts.get(0).matches("v\\d")) parts.remove(0);
        if (parts.isEmpty()) return null;
        String head = parts.get(0);
        String sub = parts.size() > 1 ? parts.get(1) : "";
        switch (head) {
            case "storefromcountry":
                return obj("combination", obj("website", website(storeForCountry(sub)), "success", "true", "status", "200", "message", "ok"));
            case "allstores": {
                JsonArray websites = new JsonArray();
                for (JsonElement e : list("stores")) websites.add(website(e.getAsJsonObject()));
                return obj("combination", obj("websites", websites, "success", "true", "status", "200", "message", "ok"));
            }
            case "products":
            case "productdetails": {
                JsonArray answer = new JsonArray();
                JsonObject[] found = product(sub);
                answer.add(found == null ? status(404, "no such product") : productDetail(found[0], parts.size() > 3 ? parts.get(3) : "kuwait_en"));
                return answer;
            }
            case "barcode": {
                JsonArray products = new JsonArray();
                JsonObject p0 = find("products", "barcode", sub);
                if (p0 != null) products.add(productDetail(p0, parts.size() > 3 ? parts.get(3) : "kuwait_en"));
                JsonObject answer = status(p0 == null ? 404 : 200, p0 == null ? "No product has this barcode" : "ok");
                answer.add("data", obj("products", products));
                return answer;
            }
            case "stores": {
                return inLang(list("shops"), parts.size() > 2 ? parts.get(2) : "kuwait_en");
            }
            case "countrylist": {
                JsonArray websites = new JsonArray();
                for (JsonElement e : list("countries")) {
                    JsonObject c = inLang(e.getAsJsonObject(), sub);
                    JsonArray regions = new JsonArray();
                    int n = 0;
                    for (JsonElement r : c.getAsJsonArray("regions")) {
                        JsonArray cities = new JsonArray();
                        String code = c.get("country_id").getAsString() + (++n);
                        if (c.has("cities"))
                            for (JsonElement city : c.getAsJsonArray("cities").get(n - 1).getAsJsonArray()) cities.add(obj("ct_code", code + "-" + (cities.size() + 1), "ct_name", city));
                        regions.add(obj("city_code", code, "city_name", r, "has_city", cities.size() > 0 ? "1" : "0", "cities", cities));
                    }
                    websites.add(obj("code", c.get("country_id"), "label", c.get("country_name"), "phone_code", c.get("phone_code"),
                            "zip_required", "0", "has_region", "1", "regions", regions));
                }
                return obj("combination", obj("website", websites, "status", "200", "message", "ok"));
            }
            case "configurable":
                return configurableOptions(body);
            case "forgotpassword": {
                JsonObject c = find("customers", "email", sub);
                return c == null ? status(404, "No account has this e-mail address")
                        : obj("success", "true", "status", 200, "message", "A reset link was sent to " + sub, "data", obj("email", sub));
            }
            case "customer":
                return customerCall(sub, parts, body);
            default:
                return null;
        }
    }

    private JsonObject storeForCountry(String iso) {
        for (JsonElement e : list("stores")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("countries")) {
                if (c.getAsString().equalsIgnoreCase(iso)) return e.getAsJsonObject();
            }
        }
        return list("stores").get(0).getAsJsonObject();
    }

    private JsonObject website(JsonObject s) {
        JsonObject w = s.deepCopy();
        w.remove("countries");
        return w;
    }

    private JsonObject productDetail(JsonObject p, String storeCode) {
        p = inLang(p, storeCode);
        JsonArray sizes = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("sizes")) {
            JsonObject s = e.getAsJsonObject();
            JsonArray images = new JsonArray();
            images.add(p.get("image_url"));
            sizes.add(obj("value", s.get("value"), "option_id", s.get("option_id"), "should_select", s.get("qty").getAsInt() > 0,
                    "attribut_image_url", "", "entity_id", s.get("entity_id"), "images", images));
        }
        JsonArray options = new JsonArray();
        options.add(obj("type", "Size", "attribute_id", "142", "attribute_code", "size", "attributes", sizes, "is_last", "Yes"));
        JsonArray match = new JsonArray();
        for (JsonElement id : p.getAsJsonArray("match_look")) {
            JsonObject m = inLang(product(id.getAsString())[0], storeCode);
            match.add(obj("entity_id", m.get("entity_id"), "name", m.get("name"), "image_url", m.get("image_url"),
                    "final_price_with_tax", m.get("final_price")));
        }
        int stock = stock(p);
        double price = p.get("price").getAsDouble(), fin = p.get("final_price").getAsDouble();
        return obj("status", 200, "entity_id", p.get("entity_id"), "type_id", "configurable", "prod_type_id", "4", "sku", p.get("sku"),
                "name", p.get("name"), "description", p.get("description"), "short_description", p.get("description"),
                "regular_price_with_tax", p.get("price"), "regular_price_without_tax", p.get("price"),
                "final_price_with_tax", p.get("final_price"), "final_price_without_tax", p.get("final_price"),
                "discount_percentage", String.valueOf(price > fin ? Math.round(100 - fin / price * 100) : 0),
                "is_saleable", stock > 0 ? 1 : 0, "image_url", p.get("image_url"), "product_type", "configurable",
                "gallery_images", p.get("gallery"), "gallery", p.get("gallery"), "configurable_option", options,
                "is_in_stock", stock > 0 ? "1" : "0", "remaining_quantity", stock, "brand", p.get("brand"),
                "show_sale_badge", "Yes".equals(p.get("show_sale_badge").getAsString()) ? 1 : 0, "match_look", match,
                "upsell", new JsonArray(), "currency", currency(storeCode), "rating", "0", "total_reviews_count", "0",
                "video_url", "", "url", "", "buy_now_url", "");
    }

    /**
     * The configurable/options call: the product that the chosen size names, or, with no size of
     * the product chosen (the bag sends its colour alone), its sizes that are in stock.
     */
    private JsonElement configurableOptions(JsonElement body) {
        JsonObject[] found = product(str(body, "parent_product_id"));
        if (found == null) return status(404, "no such product");
        JsonArray attributes = new JsonArray();
        JsonArray data = new JsonArray();
        List<String> chosen = Arrays.asList(str(body, "option_id").split(","));
        for (JsonElement e : found[0].getAsJsonArray("sizes")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("qty").getAsInt() == 0) continue;
            if (chosen.contains(s.get("option_id").getAsString())) {
                data = new JsonArray();
                data.add(obj("entity_id", s.get("entity_id"), "remaining_quantity", s.get("qty"), "attributes", new JsonArray()));
                break;
            }
            attributes.add(obj("option_id", s.get("option_id"), "value", s.get("value")));
            data.add(obj("attribute_id", "142", "entity_id", s.get("entity_id"), "remaining_quantity", s.get("qty"),
                    "sku", found[0].get("sku").getAsString() + "-" + s.get("value").getAsString(), "type", "Size",
                    "config_sku", found[0].get("sku"), "attributes", attributes));
        }
        return obj("status", "200", "success", "true", "message", "ok", "data", data);
    }

    // ---- customer calls

    private JsonElement customerCall(String name, List<String> parts, JsonElement body) {
        String uid = str(body, "customer_id");
        switch (name) {
            case "login": {
                JsonObject c = find("customers", "email", str(body, "email"));
                if (c == null || !c.get("password").getAsString().equals(str(body, "password")))
                    return obj("success", "false", "status", 401, "message", "Invalid e-mail or password", "data", new JsonObject());
                JsonObject data = customerData(c);
                data.addProperty("password", str(body, "password"));
                return obj("success", "true", "status", 200, "message", "Welcome back", "data", data);
            }
            case "register":
            case "socialregister": {
                String email = str(body, "email");
                JsonObject c = find("customers", "email", email);
                if (c != null && name.equals("register"))
                    return obj("success", "false", "status", 409, "message", "This e-mail address is already registered", "data", new JsonObject());
                if (c == null) {
                    c = obj("customer_id", newId(), "first_name", str(body, "first_name"), "last_name", str(body, "last_name"), "email", email,
                            "password", str(body, "password"), "gender", str(body, "gender"), "dob", str(body, "dob"),
                            "mobile_number", str(body, "mobile_number"), "country", str(body, "country"), "store_credit", 0.0);
                    list("customers").add(c);
                }
                return obj("success", "true", "status", 200, "message", "Welcome", "data", customerData(c));
            }
            case "editprofile": {
                JsonObject c = customer(uid);
                if (c == null) return status(404, "no such customer");
                if ("1".equals(str(body, "change_password"))) {
                    if (!c.get("password").getAsString().equals(str(body, "current_password")))
                        return obj("success", "false", "status", 401, "message", "The current password is not correct", "data", new JsonObject());
                    c.addProperty("password", str(body, "password"));
                }
                for (String key : new String[]{"first_name", "last_name", "email", "gender", "dob", "mobile_number", "country"}) {
                    if (!str(body, key).isEmpty()) c.addProperty(key, str(body, key));
                }
                return obj("success", "true", "status", 200, "message", "Your profile is saved", "data", customerData(c));
            }
            case "addcartproduct": {
                // A sign-in sends the whole guest bag at once, as comma-separated lists.
                String[] ids = str(body, "product_id").split(",");
                String[] quantities = nonEmpty(str(body, "quantity"), "1").split(",");
                for (int i = 0; i < ids.length; i++)
                    addToBag(uid, ids[i].trim(), "", Integer.parseInt(quantities[Math.min(i, quantities.length - 1)].trim()));
                JsonObject answer = bagAnswer(uid, str(body, "lang"));
                return obj("status", "200", "success", "true", "message", "Added to your bag", "items", answer.getAsJsonArray("items"));
            }
            case "cart": {
                if (parts.size() > 2) {
                    JsonArray answer = new JsonArray();
                    answer.add(obj("status", "200", "message", "ok", "items", bagAnswer(parts.get(2), parts.size() > 3 ? parts.get(3) : "kuwait_en")));
                    return answer;
                }
                JsonArray answer = new JsonArray();
                answer.add(cartDetails(uid, str(body, "lang")));
                return answer;
            }
            case "updatecartproduct":
            case "deletecartproduct": {
                JsonObject row = bagRow(uid, str(body, "item_id"));
                if (row == null) return status(404, "This item is not in your bag");
                if (name.equals("deletecartproduct")) bag(uid).remove(row);
                else {
                    if (!str(body, "option_id").isEmpty()) {
                        JsonObject[] found = product(row.get("entity_id").getAsString());
                        for (JsonElement s : found[0].getAsJsonArray("sizes")) {
                            if (s.getAsJsonObject().get("option_id").getAsString().equals(str(body, "option_id")))
                                row.addProperty("entity_id", s.getAsJsonObject().get("entity_id").getAsString());
                        }
                    }
                    row.addProperty("qty", Integer.parseInt(nonEmpty(str(body, "qty"), "1")));
                }
                JsonObject answer = bagAnswer(uid, str(body, "lang"));
                answer.addProperty("status", "200");
                answer.addProperty("success", "true");
                answer.addProperty("message", name.equals("deletecartproduct") ? "Removed from your bag" : "Your bag is updated");
                return answer;
            }
            case "movetowishlist": {
                JsonObject row = bagRow(uid, str(body, "item_id"));
                if (row != null) bag(uid).remove(row);
                addToWishlist(uid, str(body, "product_id"));
                return wishlistAnswer(uid, "Moved to your wishlist", str(body, "lang"));
            }
            case "addwishlistproduct":
                addToWishlist(uid, str(body, "product_id"));
                return wishlistAnswer(uid, "Added to your wishlist", str(body, "lang"));
            case "deletewishlistproduct": {
                JsonArray w = wishlist(uid);
                for (int i = 0; i < w.size(); i++) {
                    if (w.get(i).getAsJsonObject().get("item_id").getAsString().equals(str(body, "item_id"))) w.remove(i--);
                }
                return wishlistAnswer(uid, "Removed from your wishlist", str(body, "lang"));
            }
            case "wishlist":
                return wishlistAnswer(parts.size() > 2 ? parts.get(2) : uid, "ok", parts.size() > 3 ? parts.get(3) : str(body, "lang"));
            case "wishtocart": {
                JsonArray w = wishlist(uid);
                for (int i = 0; i < w.size(); i++) {
                    if (w.get(i).getAsJsonObject().get("item_id").getAsString().equals(str(body, "item_id"))) w.remove(i--);
                }
                addToBag(uid, str(body, "product_id"), str(body, "parent_id"), Integer.parseInt(nonEmpty(str(body, "qty"), "1")));
                return wishlistAnswer(uid, "Moved to your bag", str(body, "lang"));
            }
            case "shippingaddresslist":
                return addressAnswer(parts.size() > 2 ? parts.get(2) : uid, parts.size() > 3 ? parts.get(3) : str(body, "lang"));
            case "newshippingaddress":
            case "editshippingaddress": {
                JsonArray list = addresses(uid);
                JsonObject address = body.getAsJsonObject().deepCopy();
                String id = name.equals("newshippingaddress") ? newId() : str(body, "address_id");
                address.addProperty("customer_address_id", id);
                JsonObject country = find("countries", "country_id", str(body, "country_id"));
                // The form sends no phone code: the address takes its country's, as the seed's have.
                if (str(body, "phone_code").isEmpty() && country != null) address.add("phone_code", country.get("phone_code"));
                address.addProperty("is_default_shipping", list.size() == 0 ? 1 : 0);
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getAsJsonObject().get("customer_address_id").getAsString().equals(id)) {
                        address.addProperty("is_default_shipping", list.get(i).getAsJsonObject().get("is_default_shipping").getAsInt());
                        list.remove(i);
                    }
                }
                list.add(address);
                JsonArray one = new JsonArray();
                one.add(fullAddress(address, str(body, "lang")));
                return obj("success", "true", "status", 200, "message", "Your address is saved",
                        "data", obj("shipping_address", one, "shipping_method", inLang(list("shipping_methods"), str(body, "lang"))));
            }
            case "shippingaddressdelete":
            case "defaultshippingaddress": {
                JsonArray list = addresses(uid);
                String id = str(body, "address_id");
                for (int i = 0; i < list.size(); i++) {
                    JsonObject a = list.get(i).getAsJsonObject();
                    if (name.equals("shippingaddressdelete")) {
                        if (a.get("customer_address_id").getAsString().equals(id)) list.remove(i--);
                    } else {
                        a.addProperty("is_default_shipping", a.get("customer_address_id").getAsString().equals(id) ? 1 : 0);
                    }
                }
                return obj("success", "true", "status", 200, "message", name.equals("shippingaddressdelete") ? "Address deleted" : "Default address set");
            }
            case "cartitemstock":
                if (!str(body, "shipping_method").isEmpty()) shippingMethods.put(uid, str(body, "shipping_method"));
                paymentMethods.put(uid, str(body, "payment_method"));
                return stockCheck(uid, str(body, "address_id"), str(body, "lang"));
            case "redeemcouponcode": {
                String code = str(body, "coupon_id");
                // An empty code removes the coupon applied.
                if (code.isEmpty()) {
                    coupons.remove(uid);
                    return obj("status", "200", "message", "Coupon removed", "items", totalsItems(uid));
                }
                JsonObject coupon = find("coupons", "code", code.toUpperCase(Locale.ENGLISH));
                if (coupon == null) return obj("status", "404", "message", "This coupon code is not valid", "items", totalsItems(uid));
                coupons.put(uid, coupon.get("code").getAsString());
                return obj("status", "200", "message", "Coupon applied", "items", totalsItems(uid));
            }
            case "applycredit": {
                if ("1".equals(str(body, "remove-credit"))) creditUsed.remove(uid);
                else creditUsed.put(uid, Math.min(credit(uid), totals(uid)[0] + totals(uid)[1] + totals(uid)[5] - totals(uid)[2]));
                JsonObject items = totalsItems(uid);
                items.addProperty("status", 200);
                items.addProperty("message", "Store credit updated");
                items.addProperty("grand_total", items.get("grand_total").getAsDouble());
                return items;
            }
            case "createorder":
                if (!str(body, "shipping_method").isEmpty()) shippingMethods.put(uid, str(body, "shipping_method"));
                return createOrder(uid, body);
            case "updatepayment": {
                JsonObject order = orderById(str(body, "order_id"));
                if (order == null) return status(404, "no such order");
                boolean paid = "SUCCESS".equalsIgnoreCase(str(body, "result"));
                order.addProperty("order_status", paid ? "processing" : "payment_failed");
                order.addProperty("result", paid ? "SUCCESS" : "FAILURE");
                return orderIn(order, str(body, "lang"));
            }
            case "orderhistory": {
                JsonArray answer = new JsonArray();
                String id = parts.size() > 2 ? parts.get(2) : uid;
                JsonArray list = new JsonArray();
                for (JsonElement e : orders(id)) list.add(orderSummary(orderIn(e.getAsJsonObject(), parts.size() > 3 ? parts.get(3) : "")));
                // No orders is answered as not found; the screens show their empty state for it.
                answer.add(obj("status", list.size() == 0 ? "404" : "200", "success", list.size() == 0 ? "false" : "true",
                        "message", list.size() == 0 ? "You have not placed any orders yet" : "ok", "order_history", obj("orders", list)));
                return answer;
            }
            case "orderdetails": {
                JsonArray answer = new JsonArray();
                JsonObject order = parts.size() > 3 ? orderById(parts.get(3)) : null;
                answer.add(order == null ? status(404, "no such order") : orderIn(order, parts.size() > 4 ? parts.get(4) : ""));
                return answer;
            }
            case "cancelorder": {
                JsonObject order = orderById(str(body, "order_id"));
                if (order == null) return obj("status", "404", "success", "false", "message", "no such order");
                if (!"pending".equals(order.get("order_status").getAsString()) && !"processing".equals(order.get("order_status").getAsString()))
                    return obj("status", "400", "success", "false", "message", "This order can no longer be cancelled");
                order.addProperty("order_status", "canceled");
                order.addProperty("order_status_label", "Cancelled");
                for (JsonElement i : order.getAsJsonArray("ordered_items")) restock(i.getAsJsonObject().get("entity_id").getAsString(),
                        i.getAsJsonObject().get("quantity").getAsInt());
                return obj("status", "200", "success", "true", "message", "Your order is cancelled");
            }
            case "verifyotp": {
                String orderId = str(body, "order_id");
                JsonObject order = orderById(orderId);
                if (order == null || !str(body, "code").equals(otps.get(orderId)))
                    return obj("success", "false", "status", 400, "message", "The code is not correct");
                otps.remove(orderId);
                order.addProperty("order_status", "processing");
                order.addProperty("order_status_label", "Processing");
                return obj("success", "true", "status", 200, "message", "Your order is confirmed", "order_status", "processing",
                        "order_status_label", "Processing");
            }
            case "resendotp": {
                if (orderById(str(body, "order_id")) == null) return obj("status", 404, "message", "no such order");
                makeOtp(str(body, "order_id"));
                return obj("status", 200, "message", "A new code is sent");
            }
            case "changemobile": {
                JsonObject order = orderById(str(body, "order_id"));
                if (order == null) return obj("status", 404, "message", "no such order");
                order.addProperty("customer_phone", str(body, "mobile"));
                makeOtp(str(body, "order_id"));
                return obj("status", 200, "message", "A code is sent to " + str(body, "mobile"));
            }
            case "customerinfo": {
                JsonObject c = customer(uid);
                return obj("status", c == null ? 404 : 200, "is_new", orders(uid).size() <= 1 ? 1 : 0, "email", c == null ? "" : c.get("email"));
            }
            case "storecredit": {
                String id = parts.size() > 2 ? parts.get(2) : uid;
                JsonObject c = customer(id);
                if (c == null) return obj("status", "404", "success", "false", "message", "no such customer");
                double balance = credit(id);
                for (JsonElement e : orders(id)) balance += e.getAsJsonObject().getAsJsonObject("total").get("store_credit").getAsDouble();
                List<JsonObject> oldestFirst = new ArrayList<>();
                oldestFirst.add(creditTransaction(c, "0", "Created", balance, balance, "2026-01-01 10:00:00", "Welcome credit"));
                for (JsonElement e : orders(id)) {
                    JsonObject o = e.getAsJsonObject();
                    double used = o.getAsJsonObject("total").get("store_credit").getAsDouble();
                    if (used <= 0) continue;
                    balance -= used;
                    oldestFirst.add(creditTransaction(c, o.get("order_id").getAsString(), "Used", -used, balance,
                            o.get("order_date").getAsString(), "Used on order #" + o.get("order_id").getAsString()));
                }
                JsonArray transactions = new JsonArray();
                for (int i = oldestFirst.size() - 1; i >= 0; i--) transactions.add(oldestFirst.get(i));
                JsonArray pages = new JsonArray();
                pages.add(transactions);
                JsonArray balances = new JsonArray();
                balances.add(obj("amount", money(credit(id)), "is_subscribed", "1"));
                return obj("status", "200", "success", "true", "message", "ok", "balance", balances, "transactions", pages);
            }
            case "getcommpref":
            case "savecommpref": {
                JsonObject c = customer(uid);
                if (c == null) return obj("status", "error", "message", "no such customer");
                if (!c.has("comm_pref")) {
                    JsonObject all = new JsonObject();
                    for (String way : new String[]{"notif", "emails", "sms", "whts"})
                        for (String kind : new String[]{"all", "order", "offer"}) all.addProperty(way + "_" + kind, 1);
                    c.add("comm_pref", all);
                }
                if (name.equals("savecommpref") && body.getAsJsonObject().has("pref"))
                    for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().getAsJsonObject("pref").entrySet())
                        c.getAsJsonObject("comm_pref").add(e.getKey(), e.getValue());
                return obj("status", "success", "message", "ok", "comm_pref", c.get("comm_pref"));
            }
            case "pushtoggle": {
                JsonObject c = customer(parts.size() > 2 ? parts.get(2) : uid);
                if (c == null) return status(404, "no such customer");
                int enabled = c.has("push_enable") && c.get("push_enable").getAsInt() == 1 ? 0 : 1;
                c.addProperty("push_enable", enabled);
                return obj("status", 200, "message", enabled == 1 ? "Notifications on" : "Notifications off", "data", obj("push_enable", enabled));
            }
            default:
                return null;
        }
    }

    private static String nonEmpty(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private JsonObject customerData(JsonObject c) {
        return obj("login_status", "1", "message", "ok", "customer_id", c.get("customer_id"), "first_name", c.get("first_name"),
                "last_name", c.get("last_name"), "email", c.get("email"), "gender", c.get("gender"), "dob", c.get("dob"), "password", "",
                "newsletter_subscription", false, "push_enable", c.has("push_enable") ? c.get("push_enable").getAsString() : "1",
                "country", c.get("country"), "mobile_number", c.get("mobile_number"));
    }

    private static JsonObject creditTransaction(JsonObject c, String id, String action, double delta, double balance, String date, String message) {
        return obj("transaction_id", id, "balance_id", c.get("customer_id"), "action", action, "balance_delta", money(delta),
                "balance_amount", money(balance), "created_at", date, "updated_at", date, "email", c.get("email"),
                "firstname", c.get("first_name"), "lastname", c.get("last_name"), "name", "", "message", message, "is_notified", "0");
    }

    private String countryName(String id, String lang) {
        JsonObject c = find("countries", "country_id", id);
        return c == null ? id : text(c, "country_name", lang).getAsString();
    }

    private double credit(String uid) {
        JsonObject c = customer(uid);
        return c == null ? 0 : c.get("store_credit").getAsDouble();
    }

    // bag

    private JsonArray bag(String uid) {
        return carts.computeIfAbsent(uid, k -> new JsonArray());
    }

    private JsonObject bagRow(String uid, String itemId) {
        for (JsonElement e : bag(uid)) {
            if (e.getAsJsonObject().get("item_id").getAsString().equals(itemId)) return e.getAsJsonObject();
        }
        return null;
    }

    private void addToBag(String uid, String entityId, String parentId, int qty) {
        JsonObject[] found = product(entityId);
        if (found == null) throw new IllegalArgumentException("no such product " + entityId);
        for (JsonElement e : bag(uid)) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("entity_id").getAsString().equals(entityId)) {
                row.addProperty("qty", row.get("qty").getAsInt() + qty);
                return;
            }
        }
        bag(uid).add(obj("item_id", newId(), "entity_id", entityId, "parent_id", found[0].get("entity_id"), "qty", qty));
    }

    /** A bag row as the bag, checkout and order screens read it. */
    private JsonObject item(String itemId, String entityId, int qty, String lang) {
        JsonObject[] found = product(entityId);
        JsonObject p = inLang(found[0], lang);
        JsonObject size = found[1];
        JsonArray options = new JsonArray();
        options.add(obj("type", "Color", "attribute_id", "93", "attribute_code", "color",
                "attributes", obj("value", p.get("color"), "option_id", p.get("color_id"), "image_url", "")));
        if (size != null) options.add(obj("type", "Size", "attribute_id", "142", "attribute_code", "size",
                "attributes", obj("value", size.get("value"), "option_id", size.get("option_id"), "image_url", "")));
        int available = size != null ? size.get("qty").getAsInt() : stock(p);
        double price = p.get("final_price").getAsDouble();
        return obj("item_id", itemId, "entity_id", entityId, "parent_id", p.get("entity_id"), "sku", p.get("sku"),
                "short_description", p.get("description"), "name", p.get("name"), "image_url", p.get("image_url"),
                "regular_price", money(p.get("price").getAsDouble()), "final_price", money(price), "price", money(price),
                "quantity", qty, "qty_available", available, "subtotal", money(price * qty), "is_saleable", available > 0 ? "1" : "0",
                "cnfgDBOPtion", size == null ? "" : "Size : " + size.get("value").getAsString() + ",", "configurable_option", options,
                "brand", p.get("brand"));
    }

    /** The stock check and orders give each option's value in a list, the bag gives it alone. */
    private static void optionLists(JsonObject item) {
        for (JsonElement o : item.getAsJsonArray("configurable_option")) {
            JsonArray values = new JsonArray();
            values.add(o.getAsJsonObject().remove("attributes"));
            o.getAsJsonObject().add("attributes", values);
        }
    }

    private JsonObject bagAnswer(String uid, String lang) {
        JsonArray items = new JsonArray();
        for (JsonElement e : bag(uid)) {
            JsonObject row = e.getAsJsonObject();
            items.add(item(row.get("item_id").getAsString(), row.get("entity_id").getAsString(), row.get("qty").getAsInt(), lang));
        }
        return obj("items", items, "status", "200", "success", "true", "message", "ok");
    }

    private JsonElement cartDetails(String uid, String lang) {
        double[] t = totals(uid);
        return obj("items", bagAnswer(uid, lang), "shipping_method", inLang(list("shipping_methods"), lang),
                "totals", obj("subtotal", money(t[0]), "tax", money(0), "grandtotal", money(t[0] + t[1] - t[2])));
    }

    /**
     * Subtotal, shipping (the price of the shipping method last chosen, or of the first), coupon
     * discount, store credit used, special savings and the cash-on-delivery fee (the `cod_price` of
     * the payment method last sent, none for a card) of a customer's bag.
     */
    private double[] totals(String uid) {
        double subtotal = 0, savings = 0;
        for (JsonElement e : bag(uid)) {
            JsonObject row = e.getAsJsonObject(), p = product(row.get("entity_id").getAsString())[0];
            subtotal += p.get("final_price").getAsDouble() * row.get("qty").getAsInt();
            savings += (p.get("price").getAsDouble() - p.get("final_price").getAsDouble()) * row.get("qty").getAsInt();
        }
        JsonObject method = find("shipping_methods", "code", shippingMethods.getOrDefault(uid, ""));
        if (method == null) method = list("shipping_methods").get(0).getAsJsonObject();
        double shipping = subtotal > 0 ? method.get("shipping_price").getAsDouble() : 0;
        double discount = 0;
        if (coupons.containsKey(uid)) discount = subtotal * find("coupons", "code", coupons.get(uid)).get("percent").getAsDouble() / 100;
        JsonObject payment = find("payment_methods", "code", paymentMethods.getOrDefault(uid, ""));
        double cod = subtotal > 0 && payment != null ? payment.get("cod_price").getAsDouble() : 0;
        double credit = Math.min(creditUsed.getOrDefault(uid, 0.0), subtotal + shipping + cod - discount);
        return new double[]{subtotal, shipping, discount, credit, savings, cod};
    }

    private JsonObject totalsItems(String uid) {
        double[] t = totals(uid);
        double grand = t[0] + t[1] + t[5] - t[2] - t[3];
        return obj("discount_amount", t[2], "grand_total", grand, "shipping_amount", t[1], "sub_total", t[0],
                "sub_total_with_discount", t[0] - t[2], "credit_balance", credit(uid), "special_savings", t[4], "credit_used", t[3],
                "order_value", t[0], "credit_new_balance", credit(uid) - t[3]);
    }

    private JsonElement stockCheck(String uid, String addressId, String lang) {
        JsonArray items = new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement e : bag(uid)) {
            JsonObject row = e.getAsJsonObject();
            JsonObject it = item(row.get("item_id").getAsString(), row.get("entity_id").getAsString(), row.get("qty").getAsInt(), lang);
            it.addProperty("quantity", row.get("qty").getAsDouble());
            it.addProperty("is_saleable", it.get("qty_available").getAsInt() >= row.get("qty").getAsInt() ? 1.0 : 0.0);
            optionLists(it);
            (it.get("is_saleable").getAsDouble() > 0 ? items : out).add(it);
        }
        double[] t = totals(uid);
        JsonObject address = null;
        for (JsonElement e : addresses(uid)) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("customer_address_id").getAsString().equals(addressId) || (address == null && a.get("is_default_shipping").getAsInt() == 1))
                address = fullAddress(a, lang);
        }
        JsonArray stores = new JsonArray();
        for (JsonElement e : list("shops")) {
            JsonObject s = inLang(e.getAsJsonObject(), lang);
            stores.add(obj("store_id", s.get("store_id"), "store_code", "shop" + s.get("store_id").getAsString(), "store_name", s.get("store_name"),
                    "store_manager", "", "store_email", "", "store_phone", s.get("store_phone"), "description", "", "status", "1",
                    "address", s.get("address"), "address_2", "", "state", "", "city", s.get("city"), "region_id", "", "city_id", "",
                    "zipcode", "", "state_id", "", "country", "KW", "status_order", "1", "store_name_ar", s.get("store_name"),
                    "address_ar", s.get("address"), "state_ar", "", "city_ar", s.get("city")));
        }
        JsonObject answer = obj("quote_id", "q" + uid, "status", bag(uid).size() == 0 ? "400" : "200", "success", "true",
                "message", bag(uid).size() == 0 ? "Your bag is empty" : "ok", "items", items, "outofstock_items", out,
                "zeroprice_items", new JsonArray(), "shipping_method", inLang(list("shipping_methods"), lang), "payment_methods", inLang(list("payment_methods"), lang),
                "configurable_option", new JsonArray(),
                "total", obj("subtotal", money(t[0]), "shipping", money(t[1]), "codfees", t[5], "tax", money(0), "discount", money(t[2]),
                        "grandtotal", money(t[0] + t[1] + t[5] - t[2] - t[3]), "store_credit", obj("total_balance", credit(uid),
                                "new_balance", credit(uid) - t[3], "credit_used", t[3]),
                        "is_coupon_applied", coupons.containsKey(uid) ? "1" : "0", "special_savings", money(t[4]), "order_value", money(t[0]),
                        "coupon_code", coupons.getOrDefault(uid, "")),
                "free_shipping_above", 20.0, "checkout_message", "", "storepickup_enabled", true, "store_list", stores,
                "delivery_time_slots", text(seed, "delivery_time_slots", lang), "isCivilIdRequired", false, "civilid", "");
        // No address is answered as an empty list: the app then reads the answer as its no-address kind.
        answer.add("shipping_address", address != null ? address : new JsonArray());
        return answer;
    }

    // wishlist

    private JsonArray wishlist(String uid) {
        return wishlists.computeIfAbsent(uid, k -> new JsonArray());
    }

    private void addToWishlist(String uid, String entityId) {
        JsonObject[] found = product(entityId);
        if (found == null) throw new IllegalArgumentException("no such product " + entityId);
        String parent = found[0].get("entity_id").getAsString();
        for (JsonElement e : wishlist(uid)) if (e.getAsJsonObject().get("entity_id").getAsString().equals(parent)) return;
        wishlist(uid).add(obj("item_id", newId(), "entity_id", parent));
    }

    private JsonObject wishlistAnswer(String uid, String message, String lang) {
        JsonArray items = new JsonArray();
        for (JsonElement e : wishlist(uid)) {
            JsonObject row = e.getAsJsonObject();
            JsonObject p = inLang(product(row.get("entity_id").getAsString())[0], lang);
            items.add(obj("item_id", row.get("item_id"), "entity_id", p.get("entity_id"), "short_description", p.get("description"),
                    "name", p.get("name"), "image_url", p.get("image_url"), "regular_price", money(p.get("price").getAsDouble()),
                    "final_price", money(p.get("final_price").getAsDouble()), "is_saleable", stock(p) > 0 ? "1" : "0", "quantity", 1,
                    "product_type", "configurable", "qty_available", stock(p)));
        }
        return obj("status", "200", "success", "true", "message", message, "items", items);
    }

    // addresses

    private JsonArray addresses(String uid) {
        return addresses.computeIfAbsent(uid, k -> new JsonArray());
    }

    private JsonObject fullAddress(JsonObject a, String lang) {
        JsonObject full = new JsonObject();
        for (String key : new String[]{"customer_address_id", "firstname", "lastname", "company", "country_id", "country_name", "street",
                "block", "house", "region", "region_id", "mobile_number", "telephone", "location_type", "postcode", "fax", "city",
                "address_line", "notes", "extra", "phone_code", "latitude", "longitude", "area", "floor_number", "apartment_number"}) {
            full.addProperty(key, a.has(key) && !a.get(key).isJsonNull() ? a.get(key).getAsString() : "");
        }
        if (full.get("country_name").getAsString().isEmpty()) full.addProperty("country_name", countryName(full.get("country_id").getAsString(), lang));
        full.addProperty("is_default_shipping", a.has("is_default_shipping") ? a.get("is_default_shipping").getAsInt() : 0);
        return full;
    }

    private JsonElement addressAnswer(String uid, String lang) {
        JsonArray list = new JsonArray();
        for (JsonElement e : addresses(uid)) list.add(fullAddress(e.getAsJsonObject(), lang));
        return obj("success", "true", "status", 200, "message", "ok",
                "data", obj("shipping_address", obj("shipping_address", list), "shipping_method", inLang(list("shipping_methods"), lang)));
    }

    // orders

    private JsonArray orders(String uid) {
        return orders.computeIfAbsent(uid, k -> new JsonArray());
    }

    private JsonObject orderById(String orderId) {
        for (JsonArray list : orders.values()) {
            for (JsonElement e : list) if (e.getAsJsonObject().get("order_id").getAsString().equals(orderId)) return e.getAsJsonObject();
        }
        return null;
    }

    private void makeOtp(String orderId) {
        String code;
        do code = String.format(Locale.ENGLISH, "%04d", random.nextInt(10000)); while (code.equals(otps.get(orderId)));
        otps.put(orderId, code);
        System.out.println("backend stand-in: SMS code for order " + orderId + " is " + code);
    }

    private void restock(String entityId, int qty) {
        JsonObject[] found = product(entityId);
        if (found != null && found[1] != null) found[1].addProperty("qty", found[1].get("qty").getAsInt() + qty);
    }

    private JsonElement createOrder(String uid, JsonElement body) {
        if (customer(uid) == null) return status(401, "Sign in to place an order");
        if (bag(uid).size() == 0) return status(400, "Your bag is empty");
        JsonArray ordered = new JsonArray();
        for (JsonElement e : bag(uid)) {
            JsonObject row = e.getAsJsonObject();
            JsonObject[] found = product(row.get("entity_id").getAsString());
            int qty = row.get("qty").getAsInt();
            if (found[1] != null && found[1].get("qty").getAsInt() < qty) return status(409, found[0].get("name").getAsString() + " is out of stock");
        }
        for (JsonElement e : bag(uid)) {
            JsonObject row = e.getAsJsonObject();
            JsonObject[] found = product(row.get("entity_id").getAsString());
            int qty = row.get("qty").getAsInt();
            if (found[1] != null) found[1].addProperty("qty", found[1].get("qty").getAsInt() - qty);
            JsonObject it = item(row.get("item_id").getAsString(), row.get("entity_id").getAsString(), qty, "");
            it.addProperty("quantity", (double) qty);
            it.addProperty("is_saleable", 1.0);
            optionLists(it);
            ordered.add(it);
        }
        String payment = str(body, "payment_method");
        paymentMethods.put(uid, payment);
        double[] t = totals(uid);
        boolean cod = payment.equals("cashondelivery");
        String orderId = "10000" + newId();
        JsonObject address = null;
        for (JsonElement e : addresses(uid)) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("customer_address_id").getAsString().equals(str(body, "address_id"))) address = a;
        }
        JsonObject orderAddress = address == null ? null : obj("firstname", address.get("firstname"), "lastname", address.get("lastname"),
                "street", address.get("street"), "block", address.get("block"), "house", address.get("house"), "area", address.get("area"),
                "city", address.get("city"), "region", address.get("region"), "country_id", address.get("country_id"),
                "country_name", countryName(address.get("country_id").getAsString(), ""), "postcode", address.get("postcode"),
                "mobile_number", address.get("mobile_number"), "phone_code", address.get("phone_code"));
        JsonObject order = obj("status", 200, "message", "Your order is placed", "order_id", orderId, "customer_id", uid,
                "order_status", cod ? "pending" : "pending_payment", "order_status_label", cod ? "Pending" : "Pending payment",
                "order_date", "2026-12-15 10:00:00", "payment_method", payment, "shipping_method", str(body, "shipping_method"),
                "customer_phone", str(body, "mobile"), "delivery_time", str(body, "delivery_time"), "expected_delivery", "2026-12-18",
                "firstname", customer(uid).get("first_name"), "is_store_pickup", str(body, "pickup_store_id").isEmpty() ? 0 : 1,
                "otp_required", cod ? 1 : 0, "payment_status", cod ? "cod" : "success",
                "payment_url", cod ? "" : url() + "ext/pay.invalid/checkout?order=" + orderId,
                "success_url", url() + "ext/pay.invalid/success", "failure", url() + "ext/pay.invalid/failure",
                "total", obj("subtotal", money(t[0]), "shipping", money(t[1]), "tax", money(0), "discount", money(t[2]),
                        "grandtotal", money(t[0] + t[1] + t[5] - t[2] - t[3]), "store_credit", money(t[3]), "codfees", t[5]),
                "ordered_items", ordered);
        if (orderAddress != null) {
            order.add("shipping_address", orderAddress);
            order.add("billing_address", orderAddress);
        }
        JsonObject c = customer(uid);
        c.addProperty("store_credit", credit(uid) - t[3]);
        creditUsed.remove(uid);
        coupons.remove(uid);
        paymentMethods.remove(uid);
        carts.put(uid, new JsonArray());
        orders(uid).add(order);
        if (cod) makeOtp(orderId);
        return orderIn(order, str(body, "lang"));
    }

    /**
     * An order as the store shows it: its payment and shipping methods by their titles (the order
     * keeps their codes); for an Arabic store (the order keeps its items and address in English)
     * those titles, its status, its items' names, descriptions and colours, and its country in Arabic.
     */
    private JsonObject orderIn(JsonObject order, String lang) {
        JsonObject local = order.deepCopy();
        for (String key : new String[]{"payment_method", "shipping_method"}) {
            JsonObject method = find(key + "s", "code", order.get(key).getAsString());
            if (method != null) local.add(key, text(method, "title", lang));
        }
        if (!arabic(lang)) return local;
        JsonElement label = text(seed.getAsJsonObject("order_statuses"), order.get("order_status").getAsString(), lang);
        if (label != null) local.add("order_status_label", label);
        for (JsonElement e : local.getAsJsonArray("ordered_items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject p = inLang(product(it.get("entity_id").getAsString())[0], lang);
            it.add("name", p.get("name"));
            it.add("short_description", p.get("description"));
            it.getAsJsonArray("configurable_option").get(0).getAsJsonObject().getAsJsonArray("attributes").get(0).getAsJsonObject().add("value", p.get("color"));
        }
        for (String key : new String[]{"shipping_address", "billing_address"}) {
            if (local.has(key)) local.getAsJsonObject(key).addProperty("country_name", countryName(local.getAsJsonObject(key).get("country_id").getAsString(), lang));
        }
        return local;
    }

    private JsonObject orderSummary(JsonObject order) {
        JsonArray items = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("ordered_items")) {
            JsonObject it = e.getAsJsonObject();
            JsonArray options = new JsonArray();
            for (JsonElement o : it.getAsJsonArray("configurable_option")) {
                JsonObject one = o.getAsJsonObject().deepCopy();
                one.add("attributes", one.getAsJsonArray("attributes").get(0));
                options.add(one);
            }
            items.add(obj("item_id", it.get("item_id"), "entity_id", it.get("entity_id"), "name", it.get("name"), "image_url", it.get("image_url"),
                    "quantity", String.valueOf(it.get("quantity").getAsInt()), "price", it.get("price"), "subtotal", it.get("subtotal"),
                    "configurable_option", options));
        }
        String status = order.get("order_status").getAsString();
        JsonObject a = order.has("shipping_address") ? order.getAsJsonObject("shipping_address") : new JsonObject();
        return obj("order_id", order.get("order_id"), "order_date", order.get("order_date"), "order_status", status,
                "order_status_label", order.get("order_status_label"), "order_status_color_code", status.equals("canceled") ? "#B00020" : "#2E7D32",
                "grandtotal", order.getAsJsonObject("total").get("grandtotal"), "payment_type", order.get("payment_method"),
                "is_cancelable", status.equals("pending") || status.equals("processing") ? "1" : "0", "ordered_items", items,
                "shipping_address", obj("customer_address_id", "", "firstname", a.has("firstname") ? a.get("firstname") : null,
                        "lastname", a.has("lastname") ? a.get("lastname") : null, "company", "", "country_id", a.has("country_id") ? a.get("country_id") : null,
                        "block", a.has("block") ? a.get("block") : null, "street", a.has("street") ? a.get("street") : null,
                        "telephone", a.has("mobile_number") ? a.get("mobile_number") : null));
    }

    // ---- merchant server of the card gateway

    private JsonElement merchant(String name, JsonElement body) {
        // Every card call here succeeds without looking at card data: each session gets a new id,
        // 3-D Secure always reports the card as not enrolled, and a transaction for a known order
        // always comes back as FAILURE with DECLINED, where a real card gateway decides each of
        // these per card.
        switch (name) {
            case "session":
                return obj("session", obj("id", "SESSION" + newId()), "apiVersion", "61");
            case "3DSecure":
                return obj("3DSecure", obj("summaryStatus", "CARD_NOT_ENROLLED", "3DSecureId", str(body, "threeDSecureId")),
                        "apiVersion", "61");
            case "transaction": {
                JsonObject order = orderById(str(body, "order"));
                if (order == null) return status(404, "no such order");
                return obj("apiVersion", "61", "gatewayResponse", obj("result", "FAILURE", "order", obj("id", str(body, "order")),
                        "response", obj("gatewayCode", "DECLINED")));
            }
            default:
                return null;
        }
    }

    // ---- outside services the code names

    private JsonElement external(String[] p, Map<String, String> q) {
        String host = p.length > 1 ? p[1] : "";
        String rest = String.join("/", java.util.Arrays.copyOfRange(p, Math.min(2, p.length), p.length));
        if (host.endsWith("ip-api.com")) {
            String ip = q.getOrDefault("ip", "127.0.0.1");
            for (JsonElement e : list("ip_ranges")) {
                JsonObject r = e.getAsJsonObject();
                if (ipValue(ip) >= ipValue(r.get("from").getAsString()) && ipValue(ip) <= ipValue(r.get("to").getAsString()))
                    return obj("status", "success", "country", r.get("country"), "countryCode", r.get("countryCode"), "query", ip);
            }
            return obj("status", "fail", "message", "private range", "query", ip);
        }
        if (host.endsWith("googleapis.com")) {
            if (rest.contains("geocode")) {
                JsonArray results = new JsonArray();
                String[] latlng = q.getOrDefault("latlng", "").split(",");
                JsonObject best = null;
                double bestDistance = Double.MAX_VALUE;
                for (JsonElement e : list("geocode")) {
                    JsonObject g = e.getAsJsonObject();
                    // Fewer than two comma-separated values in latlng give ZERO_RESULTS, and a
                    // value that is not a number throws and ends as a 500 answer, where Google's
                    // Geocoding API answers INVALID_REQUEST; no key parameter is checked, though
                    // Google requires one.
                    if (latlng.length < 2) break;
                    double d = Math.hypot(g.get("lat").getAsDouble() - Double.parseDouble(latlng[0].trim()),
                            g.get("lng").getAsDouble() - Double.parseDouble(latlng[1].trim()));
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = g;
                    }
                }
                // At most one result comes back: the seeded point nearest by straight difference
                // in degrees, however far away, where Google's reverse geocoding returns several
                // results from the most to the least specific.
                if (best != null) results.add(place(best, best.get("address").getAsString()));
                return obj("status", results.size() > 0 ? "OK" : "ZERO_RESULTS", "results", results);
            }
            if (rest.contains("autocomplete")) {
                JsonArray predictions = new JsonArray();
                String input = q.getOrDefault("input", "").toLowerCase(Locale.ENGLISH);
                // Every seeded place whose description contains the input anywhere, ignoring case,
                // is listed in seed order, and an empty input lists them all; parameters such as
                // location bias, components or language are not read, though Google's Place
                // Autocomplete applies them.
                for (JsonElement e : list("places")) {
                    JsonObject pl = e.getAsJsonObject();
                    String description = pl.get("description").getAsString();
                    if (!description.toLowerCase(Locale.ENGLISH).contains(input)) continue;
                    JsonArray terms = new JsonArray();
                    for (String part : description.split(", ")) terms.add(obj("value", part));
                    predictions.add(obj("place_id", pl.get("place_id"), "description", description, "terms", terms,
                            "structured_formatting", obj("secondary_text", description.substring(description.indexOf(", ") + 2))));
                }
                return obj("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS", "predictions", predictions);
            }
            if (rest.contains("details")) {
                JsonObject pl = find("places", "place_id", q.getOrDefault("placeid", q.getOrDefault("place_id", "")));
                return pl == null ? obj("status", "NOT_FOUND") : obj("status", "OK", "result", place(pl, pl.get("description").getAsString()));
            }
        }
        return null;
    }

    private static long ipValue(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) value = value * 256 + Long.parseLong(part.trim());
        return value;
    }

    /**
     * A place as the geocoder gives it: "street, area, country" become route, locality and country
     * components, with the governorate (administrative_area_level_1) the seed gives before the country.
     */
    private JsonObject place(JsonObject g, String address) {
        String[] parts = address.split(", ");
        String[] types = {"route", "locality", "country"};
        JsonArray components = new JsonArray();
        for (int i = 0; i < parts.length && i < types.length; i++) {
            boolean country = types[i].equals("country");
            if (country && g.has("governorate"))
                components.add(component(g.get("governorate").getAsString(), g.get("governorate").getAsString(), "administrative_area_level_1"));
            components.add(component(parts[i], country && g.has("country") ? g.get("country").getAsString() : parts[i], types[i]));
        }
        return obj("formatted_address", address, "place_id", g.get("place_id"),
                "geometry", obj("location", obj("lat", g.get("lat"), "lng", g.get("lng"))), "address_components", components);
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        if (!type.equals("route")) types.add("political");
        return obj("long_name", longName, "short_name", shortName, "types", types);
    }

    // ---- search stand-in (Algolia-style indexes over the products)

    private JsonElement search(String[] p, JsonElement body) {
        // No application id or API key header is checked, where Algolia rejects a request without
        // them; a path shorter than /1/indexes/<index>/<operation> gets the 404 answer.
        if (p.length < 4 || !p[1].equals("indexes")) return null;
        // Each request's params is handed on as the body, and the single-index code reads it only
        // when it is a JSON object: params given as a URL-encoded string, the form Algolia's
        // multi-query takes, is read as no parameters, so query, filters and paging all fall back
        // to their defaults.
        if (p[2].equals("*") && p[3].equals("queries")) {
            JsonArray results = new JsonArray();
            for (JsonElement r : body.getAsJsonObject().getAsJsonArray("requests")) {
                JsonObject request = r.getAsJsonObject();
                JsonObject result = search(new String[]{"1", "indexes", request.get("indexName").getAsString(), "query"},
                        request.get("params")).getAsJsonObject();
                result.addProperty("index", request.get("indexName").getAsString());
                results.add(result);
            }
            return obj("results", results);
        }
        String index = p[2];
        String storeCode = index.replaceAll("^magento_", "").replaceAll("_(products|categories).*$", "");
        // Any operation segment other than query is taken as an object id and answered with that
        // product's hit, so index operations such as settings or browse come back as 404 no such
        // object, where Algolia serves them.
        if (!p[3].equals("query")) {
            JsonObject[] found = product(p[3]);
            return found == null ? status(404, "no such object") : hit(found[0], storeCode);
        }
        JsonObject params = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        if (index.endsWith("_categories")) return categoryHits(params, storeCode);
        String text = params.has("query") ? params.get("query").getAsString().toLowerCase(Locale.ENGLISH) : "";
        // A category's own index ("..._products_position_in_cat_<id>_asc") holds its products only.
        java.util.regex.Matcher inCategory = java.util.regex.Pattern.compile("_position_in_cat_(\\d+)_").matcher(index);
        String categoryId = inCategory.find() ? inCategory.group(1) : null;
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement e : list("products")) {
            JsonObject prod = e.getAsJsonObject();
            JsonObject h = hit(prod, storeCode);
            if (categoryId != null && !prod.get("category").getAsString().equals(categoryId)) continue;
            // The query is matched as one lowercase substring of the hit's name (in the store's
            // language) joined by spaces with the product's brand and sku. There is no word
            // splitting, prefix or typo tolerance and no relevance ranking, all of which Algolia
            // applies, and with an empty query every product passes.
            if (!text.isEmpty() && !(h.get("name").getAsString() + " " + prod.get("brand").getAsString() + " " + prod.get("sku").getAsString())
                    .toLowerCase(Locale.ENGLISH).contains(text)) continue;
            if (!facetFiltersMatch(params.get("facetFilters"), h)) continue;
            if (!numericMatch(params.get("numericFilters"), prod)) continue;
            if (params.has("filters") && !filtersMatch(params.get("filters").getAsString(), h)) continue;
            matches.add(h);
        }
        // The sort is read from the index name. price_default_asc and price_default_desc order by
        // the store currency's final price, and created_at orders the created_at strings from
        // largest to smallest. Any other index keeps seed order, where Algolia takes the order
        // from each index's ranking settings and not from its name.
        if (index.contains("price_default_asc")) matches.sort(Comparator.comparingDouble(h -> price(h, storeCode)));
        if (index.contains("price_default_desc")) matches.sort(Comparator.comparingDouble(h -> -price(h, storeCode)));
        if (index.contains("created_at")) matches.sort(Comparator.comparing((JsonObject h) -> h.get("created_at").getAsString()).reversed());
        int perPage = params.has("hitsPerPage") ? params.get("hitsPerPage").getAsInt() : 20;
        int page = params.has("page") ? params.get("page").getAsInt() : 0;
        JsonArray hits = new JsonArray();
        for (int i = page * perPage; i < Math.min(matches.size(), (page + 1) * perPage); i++) hits.add(matches.get(i));
        // Counts for colour swatch, colour, size, brand, discount and both category levels are
        // always built, whatever the facets parameter asks, and facets_stats always covers price;
        // Algolia returns counts and stats only for the facets a query requests.
        JsonObject facets = new JsonObject();
        double min = Double.MAX_VALUE, max = 0;
        String cur = currency(storeCode);
        for (JsonObject h : matches) {
            count(facets, "color_swatch", h.get("color_swatch").getAsString());
            count(facets, "color", h.get("color").getAsJsonArray().get(0).getAsString());
            for (JsonElement s : h.getAsJsonArray("size")) count(facets, "size", s.getAsString());
            count(facets, "brand", h.get("brand").getAsString());
            count(facets, "discount_percentage", h.get("discount_percentage").getAsString());
            JsonObject cats = h.getAsJsonObject("categories");
            for (Map.Entry<String, JsonElement> c : cats.entrySet()) count(facets, "categories." + c.getKey(), c.getValue().getAsString());
            double pr = price(h, storeCode);
            min = Math.min(min, pr);
            max = Math.max(max, pr);
        }
        JsonObject stats = new JsonObject();
        if (!matches.isEmpty()) stats.add("price." + cur + ".default", obj("min", min, "max", max));
        return obj("hits", hits, "nbHits", matches.size(), "page", page, "nbPages", (matches.size() + perPage - 1) / perPage,
                "hitsPerPage", perPage, "facets", facets, "facets_stats", stats, "query", text);
    }

    private static void count(JsonObject facets, String facet, String value) {
        if (!facets.has(facet)) facets.add(facet, new JsonObject());
        JsonObject f = facets.getAsJsonObject(facet);
        f.addProperty(value, f.has(value) ? f.get(value).getAsInt() + 1 : 1);
    }

    private double price(JsonObject hit, String storeCode) {
        return hit.getAsJsonObject("price").getAsJsonObject(currency(storeCode)).get("default").getAsDouble();
    }

    private JsonObject hit(JsonObject p, String storeCode) {
        // An Arabic store's index holds the products in Arabic.
        p = inLang(p, storeCode);
        String cur = currency(storeCode);
        double price = p.get("price").getAsDouble();
        double fin = p.get("final_price").getAsDouble();
        JsonArray sizes = new JsonArray();
        for (JsonElement s : p.getAsJsonArray("sizes")) sizes.add(s.getAsJsonObject().get("value"));
        JsonArray colors = new JsonArray();
        colors.add(p.get("color"));
        JsonObject category = inLang(find("categories", "id", p.get("category").getAsString()), storeCode);
        String path = category.get("path").getAsString();
        int discount = price > fin ? (int) Math.round(100 - fin / price * 100) : 0;
        JsonElement name = p.get("name");
        // matchLevel is always full and the value is the whole name, even with no query, where
        // Algolia gives none when nothing in the attribute matched and marks only the matched
        // words.
        return obj("objectID", p.get("entity_id"), "entity_id", p.get("entity_id"), "name", name, "sku", p.get("sku"),
                "_highlightResult", obj("name", obj("value", name, "matchLevel", "full")),
                "image_url", p.get("image_url"), "thumbnail_url", p.get("image_url"), "brand", p.get("brand"), "color", colors,
                "color_swatch", p.get("color"), "size", sizes, "in_stock", stock(p) > 0 ? 1 : 0, "stock_qty", stock(p), "show_sale_badge", p.get("show_sale_badge"),
                "sale_img", "", "sale_img_h", "0px", "sale_img_w", "0px", "created_at", p.get("created_at"),
                "discount_percentage", discount + "%", "type_id", "configurable",
                "price", obj(cur, obj("default", fin, "default_formated", cur + " " + money(fin), "default_original_formated", cur + " " + money(price))),
                "categories", obj("level0", path.split(" /// ")[0], "level1", path), "categoryIds", p.get("category"));
    }

    private static boolean facetFiltersMatch(JsonElement filters, JsonObject hit) {
        if (filters == null || !filters.isJsonArray()) return true;
        for (JsonElement group : filters.getAsJsonArray()) {
            JsonArray or = group.isJsonArray() ? group.getAsJsonArray() : single(group);
            if (or.size() == 0) continue;
            boolean any = false;
            for (JsonElement f : or) any |= facetMatches(f.getAsString(), hit);
            if (!any) return false;
        }
        return true;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /**
     * Algolia's negated form, a minus before the value, is compared here as a literal value
     * instead of excluding it, and a filter with no colon matches every hit.
     */
    private static boolean facetMatches(String filter, JsonObject hit) {
        int colon = filter.indexOf(':');
        if (colon < 0) return true;
        String facet = filter.substring(0, colon).trim();
        String value = filter.substring(colon + 1).trim();
        JsonElement field = facet.startsWith("categories.") ? hit.getAsJsonObject("categories").get(facet.substring(11)) : hit.get(facet);
        if (field == null) return false;
        if (field.isJsonArray()) {
            for (JsonElement v : field.getAsJsonArray()) if (v.getAsString().equalsIgnoreCase(value)) return true;
            return false;
        }
        return field.getAsString().equalsIgnoreCase(value) || field.getAsString().startsWith(value + " /// ");
    }

    private static boolean numericMatch(JsonElement filters, JsonObject p) {
        if (filters == null || !filters.isJsonArray()) return true;
        for (JsonElement f : filters.getAsJsonArray()) {
            // A nested array must pass as a whole here, where Algolia treats the filters inside a
            // nested array as alternatives joined by OR.
            if (f.isJsonArray()) {
                if (!numericMatch(f, p)) return false;
                continue;
            }
            // Only >= and <= are read, and both are applied to final_price whatever attribute the
            // filter names; a filter using <, >, =, != or the lower TO upper range form passes
            // every product, unlike Algolia, which applies them. Example: price<=50 drops a
            // product whose final_price is 60, while price<50 keeps it.
            String s = f.getAsString().replace(" ", "");
            double price = p.get("final_price").getAsDouble();
            if (s.contains(">=") && price < Double.parseDouble(s.substring(s.indexOf(">=") + 2))) return false;
            if (s.contains("<=") && price > Double.parseDouble(s.substring(s.indexOf("<=") + 2))) return false;
        }
        return true;
    }

    /**
     * The string is split only on AND: OR, NOT and parentheses are not parsed, so a clause holding
     * them is compared as one facet filter (or ignored without a colon). A quoted value keeps its
     * quotes, and the only numeric clause checked is in_stock=1; Algolia's filters syntax handles
     * all of these.
     */
    private static boolean filtersMatch(String filters, JsonObject hit) {
        for (String clause : filters.split(" AND ")) {
            String c = clause.trim();
            if (c.equals("in_stock=1") && hit.get("in_stock").getAsInt() != 1) return false;
            if (c.contains(":") && !facetMatches(c, hit)) return false;
        }
        return true;
    }

    /** The category tree: top categories at level 2, their children at level 3, paths joined by " / ". */
    private JsonElement categoryHits(JsonObject params, String storeCode) {
        JsonArray hits = new JsonArray();
        for (JsonElement e : list("parent_categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonElement name = arabic(storeCode) ? c.get("name_ar") : c.get("name_en");
            hits.add(obj("objectID", "p" + c.get("parent_category_id").getAsString(), "name", name, "path", name,
                    "level", 2, "icon_url", c.get("icon"), "include_in_menu", 1));
        }
        for (JsonElement e : list("categories")) {
            JsonObject c = inLang(e.getAsJsonObject(), storeCode);
            hits.add(obj("objectID", c.get("id"), "name", c.get("name"), "path", c.get("path").getAsString().replace(" /// ", " / "),
                    "level", 3, "icon_url", c.get("image"), "include_in_menu", 1));
        }
        String filters = params.has("filters") ? params.get("filters").getAsString() : "";
        if (filters.startsWith("objectID:")) {
            JsonArray matching = new JsonArray();
            for (JsonElement h : hits) if (h.getAsJsonObject().get("objectID").getAsString().equals(filters.substring(9))) matching.add(h);
            hits = matching;
        }
        // Every category hit is returned on one page whatever the query, page or hitsPerPage ask,
        // and only an objectID filter is applied, where Algolia pages category hits like any
        // others, 20 to a page by default.
        return obj("hits", hits, "nbHits", hits.size(), "page", 0, "nbPages", 1);
    }

    // ---- Insider's message center

    /**
     * The seeded messages (each sent days_ago days before now) that were sent between from and to
     * (epoch milliseconds), newest first, at most limit of them.
     */
    private JsonElement insiderMessages(Map<String, String> q) {
        long now = System.currentTimeMillis();
        long from = Long.parseLong(q.getOrDefault("from", "0"));
        long to = Long.parseLong(q.getOrDefault("to", String.valueOf(now)));
        List<JsonObject> sent = new ArrayList<>();
        for (JsonElement e : list("insider_messages")) {
            JsonObject m = inLang(e.getAsJsonObject(), q.get("lang"));
            long at = now - (long) (m.remove("days_ago").getAsDouble() * 86400000L);
            if (at < from || at > to) continue;
            m.addProperty("date", at / 1000);
            sent.add(m);
        }
        sent.sort(Comparator.comparingLong((JsonObject m) -> -m.get("date").getAsLong()));
        JsonArray messages = new JsonArray();
        for (JsonObject m : sent.subList(0, Math.min(sent.size(), Integer.parseInt(q.getOrDefault("limit", "25"))))) messages.add(m);
        return obj("messages", messages);
    }

    // ---- chat stand-in

    private JsonElement chat(String method, Map<String, String> q, JsonElement body) {
        // Any method other than POST is read as a listing. A POST stores the body as sent and
        // answers only a status, and a non-empty text gets a fixed appMaker reply added at once,
        // where Smooch answers with the created message and adds no reply of its own.
        if (method.equals("POST")) {
            JsonObject m = body.getAsJsonObject().deepCopy();
            synchronized (messages) {
                messages.add(m);
                if (m.has("text") && !m.get("text").getAsString().isEmpty()) {
                    messages.add(obj("user", m.has("user") ? m.get("user") : null, "text", "Thanks, an agent will answer shortly.", "role", "appMaker"));
                }
            }
            return obj("status", 200);
        }
        JsonArray mine = new JsonArray();
        synchronized (messages) {
            for (JsonElement e : messages) {
                JsonObject m = e.getAsJsonObject();
                // A message with no user field is listed to every user, and one whose user differs
                // from the user parameter is left out; Smooch keeps messages within each user's
                // own conversation instead.
                if (!m.has("user") || m.get("user").getAsString().equals(q.getOrDefault("user", ""))) mine.add(m);
            }
        }
        return obj("messages", mine);
    }
}
