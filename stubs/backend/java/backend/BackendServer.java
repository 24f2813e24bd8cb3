/*
 * Stand-in for the app's backend server, which is not available here.
 *
 * It serves the same REST API on 127.0.0.1: form-encoded POSTs to
 * /FoodManagerAdmin/index.php/ApiManagerV1/<endpoint>, answered with JSON envelopes
 * (RESULT "YES"/"NO", message, and data (array) or object). It works on its own seed data
 * (stubs/backend/data.json, or the file named by the system property "backend.data"), loaded
 * afresh at each start and changed in memory only: logins are checked against its users, lists
 * are filtered, ordered and paged (10 rows from start_limit), and status, time, note, seat,
 * counter, price, token and push changes are kept and seen in the next replies. Refusals carry
 * the message codes the app knows: required_parameter_missing, invalid_login, invalid_request
 * and no_record_found. Product images are served as a small placeholder PNG.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class BackendServer {

    private static final String API_PATH = "/FoodManagerAdmin/index.php/ApiManagerV1/";
    private static final String IMAGE_PATH = "/FoodManagerAdmin/uploads/products/";
    private static final int PAGE_SIZE = 10;

    private static final String MISSING = "required_parameter_missing";
    private static final String INVALID_LOGIN = "invalid_login";
    private static final String INVALID = "invalid_request";
    private static final String NO_RECORD = "no_record_found";

    /** Order status codes shown by each tab ("type") of the manager, rider and daily-menu lists. */
    private static final Map<String, List<String>> ORDER_TABS =
            Map.of("0", List.of("0"), "1", List.of("2"), "2", List.of("3", "7", "1", "6"));
    private static final Map<String, List<String>> RIDER_TABS =
            Map.of("1", List.of("2"), "2", List.of("3", "7"));
    private static final Map<String, List<String>> DAILY_TABS =
            Map.of("0", List.of("0"), "1", List.of("2"), "2", List.of("3", "7", "1"));
    private static final Map<String, String> ORDER_STATUS_NAMES = Map.of("0", "Pending", "1", "Rejected",
            "2", "Confirmed", "3", "In Delivery", "4", "Payment Pending", "5", "Payment Failed",
            "6", "Cancelled", "7", "Delivered");
    /** Daily-menu orders carry the status name where there is one; "3" (delivering) has none. */
    private static final Map<String, String> DAILY_STATUS_NAMES =
            Map.of("0", "Pending", "1", "Rejected", "2", "Confirmed", "7", "Delivered");

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    private static final DateTimeFormatter ITALIAN_DATE = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ITALIAN);

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Function<Form, JsonObject>> endpoints = new HashMap<>();
    private final JsonObject db;
    private final HttpServer server;

    /** A refused request: the reply is RESULT "NO" with this message code. */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String code) {
            super(code, null, false, false);
        }
    }

    /** The posted form fields (and query parameters). */
    private static class Form {
        final Map<String, String> values = new HashMap<>();

        String req(String key) {
            String v = values.get(key);
            if (v == null || v.trim().isEmpty()) throw new Refusal(MISSING);
            return v.trim();
        }

        String opt(String key) {
            return values.getOrDefault(key, "").trim();
        }
    }

    private BackendServer(int port) throws IOException {
        String file = System.getProperty("backend.data", "stubs/backend/data.json");
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API_PATH, this::handleApi);
        server.createContext(IMAGE_PATH, ex -> send(ex, 200, "image/png", PNG));
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The store as it is now (for a test that checks what the app changed). */
    public synchronized JsonObject db() {
        return db;
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.getBaseUrl());
    }

    private void routes() {
        endpoints.put("doLogin", this::doLogin);
        endpoints.put("doUpdateDeviceToken", this::doUpdateDeviceToken);
        endpoints.put("getOrderList", f -> orderList(f, manager(f), ORDER_TABS, null));
        endpoints.put("getRiderOrderList", this::getRiderOrderList);
        endpoints.put("postOrderStatus", f -> postOrderStatus(f, false));
        endpoints.put("postOrderStatusByRider", f -> postOrderStatus(f, true));
        endpoints.put("getOrderDetailV2", this::getOrderDetail);
        endpoints.put("DoChangeDeliveryTimeByManager", this::changeDeliveryTime);
        endpoints.put("postOrderNotesByManager", this::postOrderNotes);
        endpoints.put("senddeliverylatenotification", this::sendLateNotification);
        endpoints.put("getCategoryList", this::getCategoryList);
        endpoints.put("getProductList", this::getProductList);
        endpoints.put("getProductDetail", f -> data(productDetail(product(f)), "product_detail"));
        endpoints.put("updateProduct", this::updateProduct);
        endpoints.put("getMessageList", this::getMessageList);
        endpoints.put("getUserList", this::getUserList);
        endpoints.put("getCompanyListOrderConfirmed", this::getCompanyList);
        endpoints.put("sendPushOrderInDeliveryByCompanyName", this::sendCompanyPush);
        endpoints.put("getBookingList", this::getBookingList);
        endpoints.put("getBookingDetail", f -> object(bookingRow(booking(f)), "booking_detail"));
        endpoints.put("postBookingStatus", this::postBookingStatus);
        endpoints.put("DoChangeBookingTimeByManager", this::changeBookingTime);
        endpoints.put("getBookingHours", f -> all(rows("booking_hours", manager(f)), this::bookingHourRow, "time_from"));
        endpoints.put("doUpdateNumberOfSeat", this::updateNumberOfSeat);
        endpoints.put("doAvailOrFullBookingSeat", this::availOrFullSeat);
        endpoints.put("getworkinghours", f -> all(rows("working_hours", manager(f)), this::workingHourRow, "time_from"));
        endpoints.put("udpatecounterworkinghours", this::updateWorkingCounter);
        endpoints.put("updatecountertocomplete", this::completeWorkingCounter);
        endpoints.put("getDailyMenuOrdersList", this::getDailyOrderList);
        endpoints.put("postDailyOrderStatus", this::postDailyOrderStatus);
        endpoints.put("getDailyOrderDetail", this::getDailyOrderDetail);
    }

    // ---------------------------------------------------------------- login and device token

    private JsonObject doLogin(Form f) {
        String email = f.req("email"), password = f.req("password"), type = f.req("user_type");
        String table = type.equals("Manager") ? "managers" : type.equals("Rider") ? "riders" : null;
        JsonObject user = table == null ? null : rows(table, null).stream()
                .filter(u -> s(u, "email").equalsIgnoreCase(email) && s(u, "password").equals(password))
                .findFirst().orElse(null);
        if (user == null) throw new Refusal(INVALID_LOGIN);
        if (!f.opt("device_token").isEmpty()) {
            user.addProperty("device_type", f.opt("device_type"));
            user.addProperty("device_token", f.opt("device_token"));
        }
        if (table.equals("riders")) return data(pick(user, "rider_id", "manager_id"), "login_successful");
        JsonObject reply = data(pick(user, "manager_id", "store_name", "phone", "topic_notification1",
                "topic_notification2", "topic_booking_notification", "is_bluetooth_printer_enabled"), "login_successful");
        reply.addProperty("parent_manager_id", s(user, "parent_manager_id"));
        return reply;
    }

    private JsonObject doUpdateDeviceToken(Form f) {
        JsonObject m = find("managers", "manager_id", f.req("manager_id"), null);
        m.addProperty("device_type", f.opt("device_type"));
        m.addProperty("device_token", f.req("device_token"));
        return data(pick(m, "manager_id", "device_type", "device_token"), "device_token_updated");
    }

    // ---------------------------------------------------------------- orders

    private JsonObject orderList(Form f, String managerId, Map<String, List<String>> tabs, JsonObject rider) {
        String type = f.req("type");
        List<String> statuses = tabs.get(type);
        if (statuses == null) throw new Refusal(INVALID);
        List<JsonObject> orders = rows("orders", managerId).stream()
                .filter(o -> statuses.contains(s(o, "order_status")))
                .filter(o -> rider == null || s(o, "rider_id").equals(s(rider, "rider_id")))
                .sorted(byTime(o -> s(o, "book_date") + s(o, "delivery_time") + s(o, "order_id"), type.equals("2")))
                .collect(Collectors.toList());
        return page(f, orders, this::orderRow);
    }

    /** Only the orders assigned to rider_id, a rider of the store. */
    private JsonObject getRiderOrderList(Form f) {
        String managerId = manager(f);
        return orderList(f, managerId, RIDER_TABS, find("riders", "rider_id", f.req("rider_id"), managerId));
    }

    /** The manager's and the rider's status buttons; a rider_id sent assigns that rider. */
    private JsonObject postOrderStatus(Form f, boolean byRider) {
        String managerId = manager(f);
        JsonObject order = find("orders", "order_id", f.req("order_id"), managerId);
        String status = f.req("order_status");
        String riderId = byRider ? f.req("rider_id") : f.opt("rider_id");
        if (!riderId.isEmpty()) find("riders", "rider_id", riderId, managerId);
        if (!allowed(s(order, "order_status"), status)) throw new Refusal(INVALID);
        order.addProperty("order_status", status);
        if (!riderId.isEmpty()) order.addProperty("rider_id", riderId);
        return data(orderRow(order), "order_status_updated");
    }

    private JsonObject getOrderDetail(Form f) {
        String managerId = manager(f);
        JsonObject order = find("orders", "order_id", f.req("order_id"), managerId);
        JsonObject reply = data(orderDetail(order), "order_detail");
        JsonArray riders = new JsonArray();
        rows("riders", managerId).forEach(r -> riders.add(pick(r, "rider_id", "name", "surname")));
        reply.add("rider_list", riders);
        reply.addProperty("invoice_html", orderInvoice(order));
        return reply;
    }

    private JsonObject changeDeliveryTime(Form f) {
        JsonObject order = find("orders", "order_id", f.req("order_id"), manager(f));
        String time = f.req("order_time");
        if (!s(order, "user_id").equals(f.req("user_id")) || !orderSlots(order).contains(time)) {
            throw new Refusal(INVALID);
        }
        order.addProperty("delivery_time", time);
        order.addProperty("book_time", time);
        return data(orderRow(order), "delivery_time_updated");
    }

    private JsonObject postOrderNotes(Form f) {
        JsonObject order = find("orders", "order_id", f.req("order_id"), manager(f));
        order.addProperty("manager_order_notes", f.req("manager_order_notes"));
        return object(pick(order, "order_id", "manager_order_notes"), "notes_saved");
    }

    /** Both kinds of order reach this endpoint: delivery orders and daily-menu orders. */
    private JsonObject sendLateNotification(Form f) {
        String managerId = manager(f), orderId = f.req("order_id"), userId = f.req("user_id");
        JsonObject order = rows("orders", managerId).stream().filter(o -> s(o, "order_id").equals(orderId))
                .findFirst().orElseGet(() -> find("daily_orders", "daily_menu_order_id", orderId, managerId));
        if (!s(order, "user_id").equals(userId) || !s(order, "order_status").equals("3")) throw new Refusal(INVALID);
        order.addProperty("late_notifications", order.get("late_notifications").getAsInt() + 1);
        JsonObject notice = new JsonObject();
        notice.addProperty("order_id", orderId);
        notice.addProperty("user_id", userId);
        notice.addProperty("late_notifications", order.get("late_notifications").getAsInt());
        db.getAsJsonArray("late_notices").add(notice);
        return object(notice, "notification_sent");
    }

    /** The status changes the order buttons can make, from the status the order has. */
    private static boolean allowed(String from, String to) {
        switch (to) {
            case "2": return from.equals("0");
            case "3": return from.equals("2");
            case "1": case "6": return from.equals("0") || from.equals("2");
            case "7": return from.equals("3");
            default: return false;
        }
    }

    private static void addFlags(JsonObject row, String status) {
        row.addProperty("is_confirm_show", status.equals("0") ? "1" : "0");
        row.addProperty("is_delivered_show", status.equals("2") ? "1" : "0");
        row.addProperty("is_cancel", status.equals("0") || status.equals("2") ? "1" : "0");
    }

    /** Delivery times an open order can be moved to: the start of each of the store's working hours. */
    private List<String> orderSlots(JsonObject order) {
        String status = s(order, "order_status");
        if (!status.equals("0") && !status.equals("2")) return List.of();
        return rows("working_hours", s(order, "manager_id")).stream().map(w -> s(w, "time_from"))
                .sorted().distinct().collect(Collectors.toList());
    }

    private JsonObject orderRow(JsonObject o) {
        String status = s(o, "order_status");
        JsonObject customer = customer(o);
        JsonObject row = pick(o, "order_id", "user_id", "rider_id");
        row.addProperty("first_name", s(customer, "first_name"));
        row.addProperty("last_name", s(customer, "last_name"));
        row.addProperty("book_date", date(s(o, "book_date")));
        row.addProperty("total_price", money(orderTotal(o)));
        row.addProperty("delivery_time", s(o, "delivery_time"));
        row.addProperty("order_status", status);
        row.addProperty("order_status_name", ORDER_STATUS_NAMES.getOrDefault(status, status));
        addFlags(row, status);
        row.add("is_delivered_time_show_array", gson.toJsonTree(orderSlots(o)));
        JsonObject rider = rows("riders", null).stream().filter(r -> s(r, "rider_id").equals(s(o, "rider_id")))
                .findFirst().orElse(new JsonObject());
        row.addProperty("rider_first_name", s(rider, "name"));
        row.addProperty("rider_last_name", s(rider, "surname"));
        row.addProperty("is_order_completed", status.equals("7") ? "1" : "0");
        return row;
    }

    private JsonObject orderDetail(JsonObject o) {
        JsonObject d = orderRow(o);
        JsonObject customer = customer(o);
        boolean home = s(o, "order_type").equals("Home Delivery");
        JsonArray items = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("items")) items.add(itemDetail(e.getAsJsonObject()));
        d.add("item_detail_model", items);
        d.addProperty("price", money(subTotal(o)));
        for (String k : List.of("delivery_price", "discount_price", "loyalty_price", "tip_amount", "wallet_amount")) {
            d.addProperty(k, money(num(o, k)));
        }
        d.addProperty("book_time", s(o, "book_time"));
        d.addProperty("created_at", dateTime(s(o, "created_at")));
        for (String k : List.of("manager_order_notes", "notes", "payment_type", "order_type", "is_require_cutlery")) {
            d.addProperty(k, s(o, k));
        }
        d.addProperty("phone", s(customer, "phone"));
        d.addProperty("user_email", s(customer, "email"));
        for (String k : List.of("location", "address1", "address2")) d.addProperty(k, home ? s(customer, k) : "");
        d.addProperty("store_name", s(find("managers", "manager_id", s(o, "manager_id"), null), "store_name"));
        return d;
    }

    /** One ordered line with every list the app walks through, empty when the seed leaves it out. */
    private static JsonObject itemDetail(JsonObject item) {
        JsonObject d = item.deepCopy();
        for (String k : List.of("format_detail_model", "ingredient_detail_model", "crust_detail_model",
                "ingredient_groups_id", "default_ingredients_to_remove")) {
            if (!d.has(k)) d.add(k, new JsonArray());
        }
        if (!d.has("text_ingredient")) d.addProperty("text_ingredient", "");
        return d;
    }

    /** Price of one unit of a line: its format's price (or its own) plus extras, crusts and groups. */
    private static double unitPrice(JsonObject item) {
        JsonArray format = array(item, "format_detail_model");
        double unit = format.size() > 0 ? num(format.get(0).getAsJsonObject(), "price") : num(item, "price");
        for (String k : List.of("ingredient_detail_model", "crust_detail_model")) {
            for (JsonElement e : array(item, k)) unit += num(e.getAsJsonObject(), "price");
        }
        for (JsonElement e : array(item, "ingredient_groups_id")) unit += num(e.getAsJsonObject(), "group_level_price");
        return unit;
    }

    private static double subTotal(JsonObject order) {
        double sum = 0;
        for (JsonElement e : order.getAsJsonArray("items")) {
            sum += unitPrice(e.getAsJsonObject()) * num(e.getAsJsonObject(), "quantity");
        }
        return sum;
    }

    private static double orderTotal(JsonObject o) {
        return subTotal(o) + num(o, "delivery_price") + num(o, "tip_amount")
                - num(o, "discount_price") - num(o, "loyalty_price") - num(o, "wallet_amount");
    }

    private String orderInvoice(JsonObject o) {
        JsonObject customer = customer(o);
        List<String[]> lines = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            double qty = num(it, "quantity");
            JsonArray format = array(it, "format_detail_model");
            String name = s(it, "quantity") + " x " + s(it, "item_name")
                    + (format.size() > 0 ? " (" + s(format.get(0).getAsJsonObject(), "name") + ")" : "");
            double base = format.size() > 0 ? num(format.get(0).getAsJsonObject(), "price") : num(it, "price");
            lines.add(new String[]{esc(name), money(base * qty)});
            for (JsonElement r : array(it, "default_ingredients_to_remove")) {
                lines.add(new String[]{"&nbsp;&nbsp;- NO " + esc(s(r.getAsJsonObject(), "name")), ""});
            }
            for (String k : List.of("ingredient_detail_model", "crust_detail_model")) {
                for (JsonElement x : array(it, k)) {
                    lines.add(new String[]{"&nbsp;&nbsp;+ " + esc(s(x.getAsJsonObject(), "name")),
                            money(num(x.getAsJsonObject(), "price") * qty)});
                }
            }
            for (JsonElement g : array(it, "ingredient_groups_id")) {
                JsonObject group = g.getAsJsonObject();
                List<String> chosen = new ArrayList<>();
                for (JsonElement i : array(group, "ingredients")) {
                    chosen.add(s(i.getAsJsonObject(), "name") + " (" + s(i.getAsJsonObject(), "selected_quantity") + ")");
                }
                lines.add(new String[]{"&nbsp;&nbsp;+ " + esc(s(group, "group_name") + ": " + String.join(", ", chosen)),
                        money(num(group, "group_level_price") * qty)});
            }
            if (!s(it, "text_ingredient").isEmpty()) {
                lines.add(new String[]{"&nbsp;&nbsp;* " + esc(s(it, "text_ingredient")), ""});
            }
        }
        List<String[]> totals = List.of(new String[]{"Subtotale", money(subTotal(o))},
                new String[]{"Consegna", money(num(o, "delivery_price"))},
                new String[]{"Mancia", money(num(o, "tip_amount"))},
                new String[]{"Sconto", "-" + money(num(o, "discount_price"))},
                new String[]{"Carta Fedelt&agrave;", "-" + money(num(o, "loyalty_price"))},
                new String[]{"Borsellino", "-" + money(num(o, "wallet_amount"))},
                new String[]{"<b>TOTALE</b>", "<b>" + money(orderTotal(o)) + "</b>"});
        String head = "Ordine #" + s(o, "order_id") + " &ndash; " + date(s(o, "book_date"))
                + " " + esc(s(o, "delivery_time"))
                + "<br>" + (s(o, "order_type").equals("Home Delivery") ? "Consegna a domicilio" : "Ritiro")
                + " &ndash; Pagamento: " + esc(s(o, "payment_type"))
                + (s(o, "notes").isEmpty() ? "" : "<br>Note: " + esc(s(o, "notes")));
        String who = esc(s(customer, "first_name") + " " + s(customer, "last_name")) + "<br>"
                + esc(s(customer, "phone")) + "<br>" + esc(s(customer, "email")) + "<br>"
                + esc((s(customer, "location") + " " + s(customer, "address1") + " " + s(customer, "address2")).trim());
        return invoice(s(o, "manager_id"), head, lines, totals, who);
    }

    // ---------------------------------------------------------------- products

    private JsonObject getCategoryList(Form f) {
        JsonArray data = new JsonArray();
        for (JsonObject c : rows("categories", manager(f))) {
            JsonObject row = pick(c, "category_id", "name");
            JsonArray subs = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("subcategories")) {
                JsonObject sub = e.getAsJsonObject().deepCopy();
                sub.addProperty("category_id", s(c, "category_id"));
                subs.add(sub);
            }
            row.add("subcategory_data", subs);
            data.add(row);
        }
        if (data.size() == 0) throw new Refusal(NO_RECORD);
        return reply("category_list", "data", data);
    }

    private JsonObject getProductList(Form f) {
        String managerId = manager(f);
        JsonObject category = find("categories", "category_id", f.req("category_id"), managerId);
        String sub = f.opt("sub_category_id");
        boolean knownSub = StreamSupport.stream(category.getAsJsonArray("subcategories").spliterator(), false)
                .anyMatch(e -> s(e.getAsJsonObject(), "sub_category_id").equals(sub));
        if (!sub.isEmpty() && !knownSub) throw new Refusal(INVALID);
        List<JsonObject> products = rows("products", managerId).stream()
                .filter(p -> s(p, "category_id").equals(s(category, "category_id")))
                .filter(p -> sub.isEmpty() || s(p, "sub_category_id").equals(sub))
                .sorted(Comparator.comparing(p -> s(p, "product_id")))
                .collect(Collectors.toList());
        return page(f, products, p -> {
            JsonObject row = pick(p, "product_id", "name", "description", "status", "price");
            row.addProperty("image", getBaseUrl().replace(API_PATH, IMAGE_PATH) + s(p, "image"));
            return row;
        });
    }

    private JsonObject product(Form f) {
        return find("products", "product_id", f.req("product_id"), manager(f));
    }

    private static JsonObject productDetail(JsonObject p) {
        JsonObject d = pick(p, "product_id", "name", "price", "status");
        d.add("product_format_list", p.getAsJsonArray("formats").deepCopy());
        return d;
    }

    /** Sets price and status, and the price and percentage of each format sent in format_detail. */
    private JsonObject updateProduct(Form f) {
        JsonObject p = product(f);
        double price = decimal(f.req("price"));
        String status = f.req("status");
        if (!status.equals("Active") && !status.equals("Inactive")) throw new Refusal(INVALID);
        List<Runnable> changes = new ArrayList<>();
        if (!f.opt("format_detail").isEmpty()) {
            JsonArray sent;
            try {
                sent = JsonParser.parseString(f.opt("format_detail")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new Refusal(INVALID);
            }
            for (JsonElement e : sent) {
                if (!e.isJsonObject()) throw new Refusal(INVALID);
                JsonObject in = e.getAsJsonObject();
                JsonObject format = StreamSupport.stream(p.getAsJsonArray("formats").spliterator(), false)
                        .map(JsonElement::getAsJsonObject)
                        .filter(x -> s(x, "product_format_id").equals(s(in, "product_format_id")))
                        .findFirst().orElseThrow(() -> new Refusal(INVALID));
                double formatPrice = decimal(s(in, "price"));
                String percent = s(in, "price_in_percentage");
                if (!percent.isEmpty() && !percent.matches("\\d+")) throw new Refusal(INVALID);
                changes.add(() -> {
                    format.addProperty("price", money(formatPrice));
                    if (!percent.isEmpty()) format.addProperty("price_in_percentage", percent);
                });
            }
        }
        changes.forEach(Runnable::run);
        p.addProperty("price", money(price));
        p.addProperty("status", status);
        for (JsonElement e : p.getAsJsonArray("formats")) {
            if (s(e.getAsJsonObject(), "is_default").equals("1")) e.getAsJsonObject().addProperty("price", money(price));
        }
        return data(productDetail(p), "price_updated");
    }

    // ---------------------------------------------------------------- messages, users, companies

    private JsonObject getMessageList(Form f) {
        List<JsonObject> messages = rows("messages", manager(f)).stream()
                .sorted(byTime(m -> s(m, "created_at") + s(m, "message_id"), true))
                .collect(Collectors.toList());
        return page(f, messages, m -> {
            JsonObject row = pick(m, "booking_id", "order_id", "title", "message");
            row.addProperty("booking_date_time", dateTime(s(m, "created_at")));
            return row;
        });
    }

    /** The customers who ordered or booked at the store. */
    private JsonObject getUserList(Form f) {
        String managerId = manager(f);
        Set<String> ids = new LinkedHashSet<>();
        for (String table : List.of("orders", "bookings", "daily_orders")) {
            rows(table, managerId).forEach(r -> ids.add(s(r, "user_id")));
        }
        List<JsonObject> users = rows("customers", null).stream().filter(c -> ids.contains(s(c, "user_id")))
                .sorted(Comparator.comparing(c -> s(c, "user_id"))).collect(Collectors.toList());
        return page(f, users, c -> pick(c, "user_id", "first_name", "last_name", "email", "phone"));
    }

    /** Companies with confirmed orders whose in-delivery push has not been sent yet. */
    private List<JsonObject> companyOrders(String managerId, Predicate<String> company) {
        return rows("orders", managerId).stream()
                .filter(o -> s(o, "order_status").equals("2") && !s(o, "company_name").isEmpty()
                        && company.test(s(o, "company_name")) && s(o, "in_delivery_push_sent").equals("0"))
                .collect(Collectors.toList());
    }

    private JsonObject getCompanyList(Form f) {
        List<JsonObject> companies = companyOrders(manager(f), c -> true).stream().map(o -> s(o, "company_name"))
                .distinct().sorted().map(c -> {
                    JsonObject row = new JsonObject();
                    row.addProperty("company_name", c);
                    return row;
                }).collect(Collectors.toList());
        return page(f, companies, c -> c);
    }

    private JsonObject sendCompanyPush(Form f) {
        String managerId = manager(f), company = f.req("company_name");
        List<JsonObject> orders = companyOrders(managerId, company::equals);
        if (orders.isEmpty()) throw new Refusal(INVALID);
        JsonObject push = new JsonObject();
        push.addProperty("company_name", company);
        JsonArray ids = new JsonArray();
        for (JsonObject o : orders) {
            o.addProperty("in_delivery_push_sent", "1");
            ids.add(s(o, "order_id"));
        }
        push.add("order_ids", ids);
        db.getAsJsonArray("pushes").add(push);
        return data(push, "notification_sent");
    }

    // ---------------------------------------------------------------- bookings

    private JsonObject booking(Form f) {
        return find("bookings", "book_id", f.req("booking_id"), manager(f));
    }

    private JsonObject getBookingList(Form f) {
        String managerId = manager(f), type = f.req("type");
        if (!type.equals("pending") && !type.equals("complete")) throw new Refusal(INVALID);
        List<JsonObject> bookings = rows("bookings", managerId).stream().filter(b -> s(b, "status").equals(type))
                .sorted(byTime(b -> s(b, "book_date") + s(b, "book_time") + s(b, "book_id"), type.equals("complete")))
                .collect(Collectors.toList());
        return page(f, bookings, this::bookingRow);
    }

    private JsonObject postBookingStatus(Form f) {
        JsonObject b = booking(f);
        String status = f.req("booking_status"), from = s(b, "status");
        boolean ok = status.equals("complete") ? from.equals("pending")
                : status.equals("reject") && (from.equals("pending") || from.equals("complete"));
        if (!ok) throw new Refusal(INVALID);
        b.addProperty("status", status);
        return object(bookingRow(b), "booking_status_updated");
    }

    private JsonObject changeBookingTime(Form f) {
        JsonObject b = booking(f);
        String time = f.req("book_time");
        if (!s(b, "user_id").equals(f.req("user_id")) || !bookingSlots(b).contains(time)) throw new Refusal(INVALID);
        b.addProperty("book_time", time);
        return object(bookingRow(b), "booking_time_updated");
    }

    /** A pending booking can move to the start of any of the store's booking hours. */
    private List<String> bookingSlots(JsonObject b) {
        if (!s(b, "status").equals("pending")) return List.of();
        return rows("booking_hours", s(b, "manager_id")).stream().map(h -> s(h, "time_from"))
                .sorted().distinct().collect(Collectors.toList());
    }

    private JsonObject bookingRow(JsonObject b) {
        String status = s(b, "status");
        JsonObject customer = customer(b);
        JsonObject row = pick(b, "book_id", "user_id", "status");
        row.addProperty("first_name", s(customer, "first_name"));
        row.addProperty("last_name", s(customer, "last_name"));
        row.addProperty("num", s(b, "num"));
        row.addProperty("book_date", LocalDate.parse(s(b, "book_date")).format(ITALIAN_DATE));
        row.addProperty("book_time", s(b, "book_time"));
        row.addProperty("type", s(b, "type"));
        row.addProperty("note", s(b, "note"));
        row.addProperty("is_confirm_show", status.equals("pending") ? "1" : "0");
        row.addProperty("is_delivered_show", "0");
        row.addProperty("is_cancel", status.equals("reject") ? "0" : "1");
        row.add("is_delivered_time_show_array", gson.toJsonTree(bookingSlots(b)));
        return row;
    }

    private JsonObject bookingHourRow(JsonObject h) {
        return pick(h, "id", "time", "time_from", "time_to", "no_item", "remaining_item");
    }

    private JsonObject bookingHour(Form f) {
        return find("booking_hours", "id", f.req("booking_hour_setting_id"), manager(f));
    }

    private JsonObject updateNumberOfSeat(Form f) {
        JsonObject h = bookingHour(f);
        String action = f.req("action");
        int remaining = Integer.parseInt(s(h, "remaining_item")), total = Integer.parseInt(s(h, "no_item"));
        int next = action.equals("plus") ? remaining + 1 : action.equals("minus") ? remaining - 1 : -1;
        if (next < 0 || next > total) throw new Refusal(INVALID);
        h.addProperty("remaining_item", String.valueOf(next));
        return data(bookingHourRow(h), "seats_updated");
    }

    private JsonObject availOrFullSeat(Form f) {
        JsonObject h = bookingHour(f);
        int seats = count(f.req("number_of_seat"), Integer.parseInt(s(h, "no_item")));
        h.addProperty("remaining_item", String.valueOf(seats));
        return data(bookingHourRow(h), "seats_updated");
    }

    // ---------------------------------------------------------------- working hours

    private JsonObject workingHourRow(JsonObject w) {
        JsonObject row = pick(w, "id", "time_from", "time_to", "no_item");
        row.addProperty("count_gain", w.get("count_gain").getAsInt());
        return row;
    }

    private JsonObject workingHour(Form f) {
        return find("working_hours", "id", f.req("id"), manager(f));
    }

    private JsonObject updateWorkingCounter(Form f) {
        JsonObject w = workingHour(f);
        String type = f.req("type");
        int gained = w.get("count_gain").getAsInt(), total = Integer.parseInt(s(w, "no_item"));
        int next = type.equals("plus") ? gained + 1 : type.equals("minus") ? gained - 1 : -1;
        if (next < 0 || next > total) throw new Refusal(INVALID);
        w.addProperty("count_gain", next);
        return object(workingHourRow(w), "counter_updated");
    }

    /** remain_item is what is left of the hour's items: "0" fills the hour, no_item empties it. */
    private JsonObject completeWorkingCounter(Form f) {
        JsonObject w = workingHour(f);
        int total = Integer.parseInt(s(w, "no_item"));
        w.addProperty("count_gain", total - count(f.req("remain_item"), total));
        return object(workingHourRow(w), "counter_updated");
    }

    // ---------------------------------------------------------------- daily menu

    private JsonObject dailyOrder(Form f) {
        return find("daily_orders", "daily_menu_order_id", f.req("order_id"), manager(f));
    }

    private JsonObject getDailyOrderList(Form f) {
        String managerId = manager(f), type = f.req("type");
        List<String> statuses = DAILY_TABS.get(type);
        if (statuses == null) throw new Refusal(INVALID);
        List<JsonObject> orders = rows("daily_orders", managerId).stream()
                .filter(o -> statuses.contains(s(o, "order_status")))
                .sorted(byTime(o -> s(o, "book_date") + s(o, "book_time") + s(o, "daily_menu_order_id"), type.equals("2")))
                .collect(Collectors.toList());
        return page(f, orders, o -> {
            JsonObject row = pick(o, "daily_menu_order_id", "user_id");
            JsonObject customer = customer(o);
            row.addProperty("first_name", s(customer, "first_name"));
            row.addProperty("last_name", s(customer, "last_name"));
            row.addProperty("book_date", date(s(o, "book_date")));
            row.addProperty("book_time", s(o, "book_time"));
            row.addProperty("order_total", money(dailySubTotal(o) - num(o, "discount_price")));
            row.addProperty("order_status", dailyStatus(o));
            addFlags(row, s(o, "order_status"));
            return row;
        });
    }

    private JsonObject postDailyOrderStatus(Form f) {
        JsonObject order = dailyOrder(f);
        String status = f.req("order_status");
        if (!allowed(s(order, "order_status"), status) || status.equals("6")) throw new Refusal(INVALID);
        order.addProperty("order_status", status);
        return data(dailyDetail(order), "order_status_updated");
    }

    private JsonObject getDailyOrderDetail(Form f) {
        JsonObject order = dailyOrder(f);
        JsonObject reply = data(dailyDetail(order), "order_detail");
        JsonObject customer = customer(order);
        List<String[]> lines = new ArrayList<>();
        for (JsonElement e : order.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            lines.add(new String[]{esc(s(p, "quantity") + " x " + s(p, "product_name")),
                    money(num(p, "quantity") * num(p, "price"))});
        }
        List<String[]> totals = List.of(new String[]{"Subtotale", money(dailySubTotal(order))},
                new String[]{"Sconto", "-" + money(num(order, "discount_price"))},
                new String[]{"<b>TOTALE</b>", "<b>" + money(dailySubTotal(order) - num(order, "discount_price")) + "</b>"});
        String head = "Menu del giorno #" + s(order, "daily_menu_order_id") + " &ndash; " + date(s(order, "book_date"))
                + " " + esc(s(order, "book_time")) + "<br>Pagamento: " + esc(s(order, "payment_type"))
                + (s(order, "notes").isEmpty() ? "" : "<br>Note: " + esc(s(order, "notes")));
        String who = esc(s(customer, "first_name") + " " + s(customer, "last_name")) + "<br>" + esc(s(customer, "phone"));
        reply.addProperty("invoice_html", invoice(s(order, "manager_id"), head, lines, totals, who));
        return reply;
    }

    private static double dailySubTotal(JsonObject o) {
        double sum = 0;
        for (JsonElement e : o.getAsJsonArray("products")) {
            sum += num(e.getAsJsonObject(), "quantity") * num(e.getAsJsonObject(), "price");
        }
        return sum;
    }

    private static String dailyStatus(JsonObject o) {
        return DAILY_STATUS_NAMES.getOrDefault(s(o, "order_status"), s(o, "order_status"));
    }

    private JsonObject dailyDetail(JsonObject o) {
        JsonObject customer = customer(o);
        JsonObject d = pick(o, "daily_menu_order_id", "user_id");
        JsonArray products = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject(), row = new JsonObject();
            String qty = s(p, "quantity");
            row.addProperty("product_name", qty.equals("1") ? s(p, "product_name") : qty + " x " + s(p, "product_name"));
            row.addProperty("product_price", money(num(p, "quantity") * num(p, "price")));
            products.add(row);
        }
        d.add("products", products);
        d.addProperty("sub_total", money(dailySubTotal(o)));
        d.addProperty("discount_price", money(num(o, "discount_price")));
        d.addProperty("order_total", money(dailySubTotal(o) - num(o, "discount_price")));
        d.addProperty("book_date", date(s(o, "book_date")));
        d.addProperty("book_time", s(o, "book_time"));
        for (String k : List.of("first_name", "last_name", "phone")) d.addProperty(k, s(customer, k));
        d.addProperty("payment_type", s(o, "payment_type"));
        d.addProperty("notes", s(o, "notes"));
        d.addProperty("order_status", dailyStatus(o));
        addFlags(d, s(o, "order_status"));
        return d;
    }

    // ---------------------------------------------------------------- shared helpers

    /** An HTML invoice; head, line texts, totals and customer are HTML already, amounts plain. */
    private String invoice(String managerId, String head, List<String[]> lines, List<String[]> totals, String customer) {
        JsonObject m = find("managers", "manager_id", managerId, null);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><style>"
                + "body{font-family:sans-serif;font-size:13px}table{width:100%;border-collapse:collapse}"
                + "td.a{text-align:right;white-space:nowrap}</style></head><body>");
        html.append("<h2>").append(esc(s(m, "store_name"))).append("</h2><p>Tel: ").append(esc(s(m, "phone")))
                .append("</p><p>").append(head).append("</p><table>");
        for (String[] l : lines) {
            html.append("<tr><td>").append(l[0]).append("</td><td class=\"a\">")
                    .append(l[1].isEmpty() ? "" : l[1] + " &euro;").append("</td></tr>");
        }
        html.append("</table><hr><table>");
        for (String[] t : totals) {
            html.append("<tr><td>").append(t[0]).append("</td><td class=\"a\">").append(t[1]).append(" &euro;</td></tr>");
        }
        return html.append("</table><hr><p>").append(customer).append("</p></body></html>").toString();
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Checks manager_id and returns it. */
    private String manager(Form f) {
        return s(find("managers", "manager_id", f.req("manager_id"), null), "manager_id");
    }

    private JsonObject customer(JsonObject row) {
        return find("customers", "user_id", s(row, "user_id"), null);
    }

    /** The rows of a table, those of one store when managerId is given. */
    private List<JsonObject> rows(String table, String managerId) {
        return StreamSupport.stream(db.getAsJsonArray(table).spliterator(), false).map(JsonElement::getAsJsonObject)
                .filter(r -> managerId == null || s(r, "manager_id").equals(managerId))
                .collect(Collectors.toList());
    }

    private JsonObject find(String table, String key, String id, String managerId) {
        return rows(table, managerId).stream().filter(r -> s(r, key).equals(id)).findFirst()
                .orElseThrow(() -> new Refusal(INVALID));
    }

    /** Rows from start_limit on, PAGE_SIZE at most; none left is "no_record_found". */
    private JsonObject page(Form f, List<JsonObject> rows, Function<JsonObject, JsonObject> view) {
        int start = count(f.req("start_limit"), Integer.MAX_VALUE);
        if (start >= rows.size()) throw new Refusal(NO_RECORD);
        JsonArray data = new JsonArray();
        rows.subList(start, Math.min(rows.size(), start + PAGE_SIZE)).forEach(r -> data.add(view.apply(r)));
        return reply("list", "data", data);
    }

    /** A whole list without paging (booking and working hours), ordered by one key. */
    private JsonObject all(List<JsonObject> rows, Function<JsonObject, JsonObject> view, String orderKey) {
        if (rows.isEmpty()) throw new Refusal(NO_RECORD);
        JsonArray data = new JsonArray();
        rows.stream().sorted(Comparator.comparing(r -> s(r, orderKey))).forEach(r -> data.add(view.apply(r)));
        return reply("list", "data", data);
    }

    /** Lists show the next due first; the last tab ("2", finished rows) and messages the newest first. */
    private static Comparator<JsonObject> byTime(Function<JsonObject, String> key, boolean newestFirst) {
        Comparator<JsonObject> c = Comparator.comparing(key);
        return newestFirst ? c.reversed() : c;
    }

    private static JsonObject reply(String message, String key, JsonElement value) {
        JsonObject r = new JsonObject();
        r.addProperty("RESULT", "YES");
        r.addProperty("message", message);
        r.add(key, value);
        return r;
    }

    private static JsonObject data(JsonObject one, String message) {
        JsonArray a = new JsonArray();
        a.add(one);
        return reply(message, "data", a);
    }

    private static JsonObject object(JsonObject one, String message) {
        return reply(message, "object", one);
    }

    private static JsonObject pick(JsonObject row, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.addProperty(k, s(row, k));
        return r;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static double num(JsonObject o, String key) {
        String v = s(o, key);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    /** A whole number within 0..max sent by the app, else "invalid_request". */
    private static int count(String value, int max) {
        try {
            int n = Integer.parseInt(value);
            if (n >= 0 && n <= max) return n;
        } catch (NumberFormatException ignored) {
            // refused below
        }
        throw new Refusal(INVALID);
    }

    private static double decimal(String value) {
        try {
            double d = Double.parseDouble(value);
            if (d >= 0 && !Double.isInfinite(d)) return d;
        } catch (NumberFormatException ignored) {
            // refused below
        }
        throw new Refusal(INVALID);
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** "2025-06-20" as "20/06/2025". */
    private static String date(String iso) {
        return LocalDate.parse(iso).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** "2025-06-20 18:05" as "20/06/2025 18:05". */
    private static String dateTime(String iso) {
        return LocalDateTime.parse(iso, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                .format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
    }

    // ---------------------------------------------------------------- HTTP

    private void handleApi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Function<Form, JsonObject> endpoint = endpoints.get(path.substring(API_PATH.length()));
        if (endpoint == null) {
            send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Form form = new Form();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        JsonObject reply;
        try {
            synchronized (this) {
                reply = endpoint.apply(form);
            }
        } catch (Refusal r) {
            reply = new JsonObject();
            reply.addProperty("RESULT", "NO");
            reply.addProperty("message", r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }
}
