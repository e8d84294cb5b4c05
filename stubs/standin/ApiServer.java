/*
 * Remplaçant de l'API REST de l'application, pour les exécutions et les tests sur cette machine :
 * un petit serveur en mémoire (HttpServer du JDK sur 127.0.0.1, org.json) qui répond aux chemins que
 * l'application appelle, avec les données de api-data.json. Ce n'est pas le vrai serveur.
 * Chaque start() charge une copie neuve des données, donc chaque instance a son propre état
 * (sessions, favoris, paniers, réponses aux baromètres, commandes). Une requête à la fois.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    /** Listes des onglets : type posté -> classe des objets. */
    private static final Map<String, String> LISTS = Map.of("place", "Place", "service", "Service",
            "company", "Company", "event", "Event");
    /** Listes liées de chaque classe (le type en majuscule initiale est aussi la clé de Count). */
    private static final Map<String, List<String>> RELATED = Map.of("Place", List.of("service", "ambassador"),
            "Company", List.of("service", "localisation", "referencing"), "Service", List.of("qualification"),
            "Event", List.of("detail"));
    private static final String[] QUESTIONS = {"result", "value", "felicity"};

    private final HttpServer server;
    private final JSONObject data;
    private final List<JSONObject> objects = new ArrayList<>();
    private final Map<String, JSONObject> byKey = new HashMap<>(); // "Class/ID" -> objet
    private final List<JSONObject> categories = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>(); // cookie SESSION -> email ("" = déconnecté)
    private final Map<String, Set<String>> bookmarks = new HashMap<>(); // propriétaire -> "Class/ID"
    private final Map<String, Map<String, Integer>> carts = new HashMap<>(); // email -> "Service/ID" | "Ticket/ID" -> quantité
    private final List<JSONObject> orders = new ArrayList<>();

    private ApiServer(int port) throws IOException, JSONException {
        try (InputStream in = ApiServer.class.getResourceAsStream("api-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (JSONObject o : list(data.getJSONArray("Objects"))) {
            objects.add(o);
            byKey.put(o.getString("Class") + "/" + o.getString("ID"), o);
        }
        categories.addAll(list(data.getJSONArray("Categories")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Démarre une instance sur ce port (0 = un port libre). */
    public static ApiServer start(int port) {
        try {
            ApiServer api = new ApiServer(port);
            api.server.start();
            return api;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** La base des chemins, à mettre dans Api.BaseUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Les commandes passées, dans l'ordre (pour vérifier un achat). */
    public List<JSONObject> orders() {
        return orders;
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    // ------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            body = p[0].equals("picture") ? picture(p) : route(p, session(ex), form(ex));
        } catch (Fail f) {
            code = f.code;
            body = errors(f.key, f.getMessage());
        } catch (Exception e) {
            code = 500;
            body = errors("Server", String.valueOf(e));
        }
        String type = body instanceof byte[] ? "image/png"
                : body instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8";
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Le cookie SESSION de la requête, ou une nouvelle session envoyée par Set-Cookie. */
    private String session(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("SESSION") && sessions.containsKey(kv[1])) return kv[1];
            }
        }
        String id = UUID.randomUUID().toString();
        sessions.put(id, "");
        ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + id + "; Path=/");
        return id;
    }

    /** Champs d'un corps application/x-www-form-urlencoded ; un champ répété garde sa première valeur. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("application/x-www-form-urlencoded")) return fields;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            fields.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private Object route(String[] p, String sid, Map<String, String> f) throws JSONException {
        String user = sessions.get(sid);
        switch (p[0] + "/" + p.length) {
            case "user/2":
                return user(p[1], sid, f);
            case "config/3":
                JSONObject channel = data.getJSONObject("Channel");
                if (p[1].equals("channel") && p[2].equals(channel.getString("ID"))) return channel;
                break;
            case "slide/1":
                JSONArray slides = new JSONArray();
                for (JSONObject s : list(data.getJSONArray("Slides"))) {
                    slides.put(new JSONObject(s.toString()).put("Picture", link(s.getString("Picture"))));
                }
                return new JSONObject().put("data", slides);
            case "bookmark/1":
                JSONArray marks = new JSONArray();
                for (String key : bookmarks(user, sid)) marks.put(bookmark(byKey.get(key)));
                return marks;
            case "bookmark/4":
                JSONObject target = object(p[2], p[3]);
                if (p[1].equals("create")) bookmarks(user, sid).add(p[2] + "/" + p[3]);
                else if (p[1].equals("delete")) bookmarks(user, sid).remove(p[2] + "/" + p[3]);
                else break;
                return new JSONObject().put("Bookmark", bookmarks(user, sid).contains(p[2] + "/" + p[3]));
            case "barometer/2":
                return barometer(p[1]);
            case "barometer/3":
                if (p[1].equals("answer")) return answer(p[2], f.get("Answer"));
                break;
            case "order/2":
            case "order/3":
            case "order/4":
                return order(p, login(user), f);
        }
        if (p.length == 1 && LISTS.containsKey(p[0])) {
            String cls = LISTS.get(p[0]);
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject o : objects) if (o.getString("Class").equals(cls)) items.add(o);
            return list(p[0], items, cls, f.get("filter"));
        }
        if (p.length == 3 && RELATED.containsKey(p[1]) && RELATED.get(p[1]).contains(p[0])) {
            return list(String.join("/", p), related(p[0], object(p[1], p[2])), null, f.get("filter"));
        }
        if (p.length == 2 && RELATED.containsKey(p[0])) return detail(object(p[0], p[1]), bookmarks(user, sid));
        if (p.length == 3 && RELATED.containsKey(p[0]) && p[1].equals("barometer")) {
            JSONArray barometers = new JSONArray();
            for (String id : strings(object(p[0], p[2]).optJSONArray("Barometers"))) {
                JSONObject b = find(data.getJSONArray("Barometers"), id);
                barometers.put(new JSONObject().put("ID", id).put("Name", b.getString("Name")));
            }
            return barometers;
        }
        throw new Fail(404, "Path", "Chemin inconnu : " + String.join("/", p));
    }

    // ------ Utilisateur

    private Object user(String action, String sid, Map<String, String> f) throws JSONException {
        switch (action) {
            case "login":
                for (JSONObject u : list(data.getJSONArray("Users"))) {
                    if (u.getString("Email").equalsIgnoreCase(f.getOrDefault("User[Email]", "").trim())
                            && u.getString("Password").equals(f.get("User[Password]"))) {
                        sessions.put(sid, u.getString("Email"));
                        return "ok";
                    }
                }
                // Un identifiant refusé laisse la session déconnectée (réponse 200, comme l'app l'attend).
                sessions.put(sid, "");
                return errors("Password", "Adresse e-mail ou mot de passe incorrect.");
            case "logout":
                sessions.put(sid, "");
                return "ok";
            case "view":
                JSONObject u = new JSONObject(account(login(sessions.get(sid))).toString());
                u.remove("Password");
                return u;
        }
        throw new Fail(404, "Path", "Chemin inconnu : user/" + action);
    }

    private JSONObject account(String email) throws JSONException {
        for (JSONObject u : list(data.getJSONArray("Users"))) if (u.getString("Email").equals(email)) return u;
        throw new Fail(401, "User", "Connexion requise.");
    }

    private static String login(String user) {
        if (user == null || user.isEmpty()) throw new Fail(401, "User", "Connexion requise.");
        return user;
    }

    // ------ Listes

    /**
     * Les objets qui passent le filtre (catégories cochées, un parent valant pour ses enfants ;
     * régions cochées ; rayon gps en km), et l'arbre des catégories et les régions qui reprennent
     * Enable et Open du filtre posté. cls donne l'arbre complet d'une classe ; sans cls, l'arbre se
     * limite aux catégories des objets de la liste.
     */
    private JSONObject list(String path, List<JSONObject> items, String cls, String posted) throws JSONException {
        JSONObject filter;
        try {
            filter = new JSONObject(posted == null ? "{}" : posted);
        } catch (JSONException e) {
            throw new Fail(400, "filter", "Filtre illisible : " + posted);
        }
        JSONObject enable = filter.optJSONObject("category") != null ? filter.getJSONObject("category") : new JSONObject();
        Set<String> open = strings(filter.optJSONArray("open"));
        Set<String> regions = strings(filter.optJSONArray("region"));
        JSONObject gps = filter.optJSONObject("gps");

        Set<String> allowed = new HashSet<>();
        for (JSONObject c : categories) {
            if (enable.optBoolean(c.getString("ID")) || enable.optBoolean(c.optString("Parent", "-"))) allowed.add(c.getString("ID"));
        }
        JSONArray found = new JSONArray();
        Set<String> used = new HashSet<>();
        for (JSONObject o : items) {
            used.add(o.optString("Category"));
            if (!allowed.isEmpty() && !allowed.contains(o.optString("Category"))) continue;
            if (!regions.isEmpty() && !regions.contains(o.optString("Region"))) continue;
            if (gps != null && !(o.has("Latitude") && km(gps.getDouble("latitude"), gps.getDouble("longitude"),
                    o.getDouble("Latitude"), o.getDouble("Longitude")) <= gps.getDouble("radius"))) continue;
            found.put(item(o));
        }

        JSONArray tree = new JSONArray();
        for (JSONObject c : categories) {
            if (c.has("Parent")) continue;
            boolean parent = false;
            JSONArray children = new JSONArray();
            for (JSONObject child : categories) {
                if (!c.getString("ID").equals(child.optString("Parent"))) continue;
                parent = true;
                if (cls != null || used.contains(child.getString("ID"))) children.put(category(child, enable, open));
            }
            if (cls != null ? !cls.equals(c.getString("Class")) : !used.contains(c.getString("ID")) && children.length() == 0) continue;
            // Une feuille n'a pas de clé Children du tout : l'app teste isNull("Children") et has("Children").
            JSONObject entry = category(c, enable, open);
            if (parent) entry.put("Children", children);
            tree.put(entry);
        }
        JSONArray regionList = new JSONArray();
        for (JSONObject r : list(data.getJSONArray("Regions"))) {
            regionList.put(new JSONObject().put("ID", r.getString("ID")).put("Name", r.getString("Name"))
                    .put("Enable", regions.contains(r.getString("ID"))));
        }
        JSONObject echo = new JSONObject().put("category", new JSONObject().put(path, tree)).put("region", regionList);
        return new JSONObject().put("data", found).put("Parameter", new JSONObject().put("Filter", echo));
    }

    private static JSONObject category(JSONObject c, JSONObject enable, Set<String> open) throws JSONException {
        String id = c.getString("ID");
        return new JSONObject().put("ID", id).put("Name", c.getString("Name"))
                .put("Enable", enable.optBoolean(id)).put("Open", open.contains(id));
    }

    /** Ce que les données relient à l'objet o pour la liste liée de ce type. */
    private List<JSONObject> related(String type, JSONObject o) throws JSONException {
        switch (type + "/" + o.getString("Class")) {
            case "service/Place": return byIds("Service", o.optJSONArray("Services"));
            case "ambassador/Place": return byIds("Company", o.optJSONArray("Ambassadors"));
            case "detail/Event": return byIds("Event", o.optJSONArray("Details"));
            case "service/Company": return linked("Service", "Company", o.getString("ID"));
            case "localisation/Company": return linked("CompanyLocalisation", "Company", o.getString("ID"));
            case "referencing/Company": return linked("CompanyReferencing", "Company", o.getString("ID"));
            case "qualification/Service": return linked("ServiceQualification", "Service", o.getString("ID"));
            default: throw new IllegalArgumentException(type + "/" + o.getString("Class"));
        }
    }

    private List<JSONObject> byIds(String cls, JSONArray ids) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String id : strings(ids)) if (byKey.containsKey(cls + "/" + id)) found.add(byKey.get(cls + "/" + id));
        return found;
    }

    private List<JSONObject> linked(String cls, String field, String id) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : objects) if (o.getString("Class").equals(cls) && id.equals(o.optString(field))) found.add(o);
        return found;
    }

    // ------ Objets

    private JSONObject object(String cls, String id) {
        JSONObject o = byKey.get(cls + "/" + id);
        if (o == null || !RELATED.containsKey(cls)) throw new Fail(404, "Object", "Objet inconnu : " + cls + "/" + id);
        return o;
    }

    private JSONObject item(JSONObject o) throws JSONException {
        JSONArray pictures = new JSONArray();
        for (String name : strings(o.optJSONArray("Pictures"))) pictures.put(link(name));
        return new JSONObject().put("ID", o.getString("ID")).put("Class", o.getString("Class"))
                .put("Name", o.getString("Name")).put("Description", o.getString("Description")).put("Pictures", pictures);
    }

    private JSONObject detail(JSONObject o, Set<String> marks) throws JSONException {
        String cls = o.getString("Class");
        JSONObject d = item(o).put("Bookmark", marks.contains(cls + "/" + o.getString("ID")));
        if (o.has("Company")) {
            JSONObject company = byKey.get("Company/" + o.getString("Company"));
            d.put("Company", new JSONObject().put("ID", company.getString("ID")).put("Class", "Company")
                    .put("Name", company.getString("Name")));
        }
        if (o.has("Address")) d.put("Address", o.getJSONObject("Address"));
        if (cls.equals("Service")) d.put("Price", o.getDouble("Price"));
        JSONObject count = new JSONObject().put("Barometer", String.valueOf(strings(o.optJSONArray("Barometers")).size()));
        for (String type : RELATED.get(cls)) {
            count.put(Character.toUpperCase(type.charAt(0)) + type.substring(1), String.valueOf(related(type, o).size()));
        }
        if (cls.equals("Event")) {
            JSONArray tickets = o.optJSONArray("Tickets") != null ? o.getJSONArray("Tickets") : new JSONArray();
            d.put("Tickets", tickets);
            count.put("Ticket", String.valueOf(tickets.length()));
        }
        return d.put("Count", count);
    }

    // ------ Favoris : ceux de l'utilisateur connecté, ou ceux de la session quand personne n'est connecté.

    private Set<String> bookmarks(String user, String sid) {
        return bookmarks.computeIfAbsent(user.isEmpty() ? "session:" + sid : user, k -> new LinkedHashSet<>());
    }

    private JSONObject bookmark(JSONObject o) throws JSONException {
        JSONObject b = new JSONObject().put("ID", o.getString("ID")).put("Class", o.getString("Class")).put("Name", o.getString("Name"));
        if (o.has("Address")) {
            JSONObject a = o.getJSONObject("Address");
            b.put("Address", new JSONObject().put("Zip", a.getString("Zip")).put("City", a.getString("City")).put("Country", a.getString("Country")));
        }
        if (o.has("Region")) {
            JSONObject r = find(data.getJSONArray("Regions"), o.getString("Region"));
            b.put("Region", new JSONObject().put("ID", r.getString("ID")).put("Name", r.getString("Name"))
                    .put("Picture", link(r.getString("Picture"))));
        }
        return b;
    }

    // ------ Baromètres : Average est la moyenne arrondie des réponses enregistrées (0 sans réponse).

    private JSONObject barometer(String id) throws JSONException {
        JSONObject b = find(data.getJSONArray("Barometers"), id);
        JSONArray answers = b.getJSONArray("Answers");
        JSONObject questions = new JSONObject();
        for (int i = 0; i < QUESTIONS.length; i++) {
            JSONObject q = b.getJSONObject("Questions").getJSONObject(QUESTIONS[i]);
            int sum = 0;
            for (int a = 0; a < answers.length(); a++) sum += answers.getJSONArray(a).getInt(i);
            long average = answers.length() == 0 ? 0 : Math.round((double) sum / answers.length());
            questions.put(QUESTIONS[i], new JSONObject().put("ID", q.getString("ID")).put("Value", q.getString("Value"))
                    .put("Average", average));
        }
        return new JSONObject().put("Questions", questions);
    }

    /** Answer = {"<ID de question>": note de -3 à 3, ...} pour les trois questions. */
    private JSONObject answer(String id, String posted) throws JSONException {
        JSONObject b = find(data.getJSONArray("Barometers"), id);
        JSONArray row = new JSONArray();
        try {
            JSONObject answer = new JSONObject(posted);
            for (String key : QUESTIONS) {
                int score = answer.getInt(b.getJSONObject("Questions").getJSONObject(key).getString("ID"));
                if (score < -3 || score > 3) throw new JSONException("note hors de -3..3");
                row.put(score);
            }
        } catch (JSONException | NullPointerException e) {
            throw new Fail(400, "Answer", "Réponse incomplète ou invalide : " + posted);
        }
        b.getJSONArray("Answers").put(row);
        return barometer(id);
    }

    // ------ Commandes (connexion requise) : le panier est celui de l'utilisateur.

    private Object order(String[] p, String user, Map<String, String> f) throws JSONException {
        Map<String, Integer> cart = carts.computeIfAbsent(user, k -> new LinkedHashMap<>());
        String action = p[1] + "/" + p.length;
        switch (action) {
            case "cart/2":
                return cart(cart);
            case "add/4":
            case "addEvent/4":
                String key = (p[1].equals("add") ? "Service/" : "Ticket/") + number(p[2]);
                int quantity = number(p[3]);
                if (line(key) == null) throw new Fail(404, "Object", "Article inconnu : " + key);
                if (quantity < 1) throw new Fail(400, "Quantity", "Quantité invalide : " + p[3]);
                cart.merge(key, quantity, Integer::sum);
                return cart(cart);
            case "removeEvent/3":
                // La même route enlève une ligne d'offre ou de billet (leurs ID ne se recoupent pas dans les données).
                if (cart.remove("Service/" + number(p[2])) == null && cart.remove("Ticket/" + number(p[2])) == null) {
                    throw new Fail(404, "Object", "Pas de ligne " + p[2] + " dans le panier.");
                }
                return cart(cart);
            case "checkout/2":
                return checkout(cart, user, f);
        }
        throw new Fail(404, "Path", "Chemin inconnu : " + String.join("/", p));
    }

    private JSONObject cart(Map<String, Integer> cart) throws JSONException {
        JSONArray services = new JSONArray(), tickets = new JSONArray();
        for (Map.Entry<String, Integer> e : cart.entrySet()) {
            (e.getKey().startsWith("Service/") ? services : tickets).put(line(e.getKey()).put("Quantity", e.getValue()));
        }
        return new JSONObject().put("Service", services).put("Ticket", tickets)
                .put("Company", new JSONObject().put("ShippingAddresses", data.getJSONArray("ShippingAddresses")));
    }

    /** La ligne de panier d'une offre ("Service/ID") ou d'un billet ("Ticket/ID", gratuit sans Price), sans quantité ; null si inconnue. */
    private JSONObject line(String key) throws JSONException {
        int id = Integer.parseInt(key.substring(key.indexOf('/') + 1));
        if (key.startsWith("Service/")) {
            JSONObject s = byKey.get(key);
            return s == null ? null : new JSONObject().put("ID", id).put("Name", s.getString("Name")).put("Price", s.getDouble("Price"));
        }
        for (JSONObject e : objects) {
            JSONArray tickets = e.optJSONArray("Tickets");
            for (int i = 0; tickets != null && i < tickets.length(); i++) {
                JSONObject t = tickets.getJSONObject(i);
                if (t.getInt("ID") == id) {
                    return new JSONObject().put("ID", id).put("Name", e.getString("Name") + " – " + t.getString("Name"))
                            .put("Price", t.optDouble("Price", 0));
                }
            }
        }
        return null;
    }

    /** Enregistre la commande (lignes, total, paiement, livraison) et vide le panier. */
    private JSONObject checkout(Map<String, Integer> cart, String user, Map<String, String> f) throws JSONException {
        if (cart.isEmpty()) throw new Fail(400, "Cart", "Le panier est vide.");
        JSONObject delivery = new JSONObject();
        if (f.containsKey("Takeaway")) {
            JSONObject address = null;
            for (JSONObject a : list(data.getJSONArray("ShippingAddresses"))) if (a.getString("ID").equals(f.get("Takeaway"))) address = a;
            if (address == null) throw new Fail(400, "Takeaway", "Adresse de retrait inconnue : " + f.get("Takeaway"));
            delivery.put("Type", "takeaway").put("Address", address);
        } else if (f.containsKey("OtherDelivery[Name]")) {
            JSONObject address = new JSONObject();
            List<String> missing = new ArrayList<>();
            for (String field : new String[] {"Name", "Firstname", "Address", "Zip", "City", "Phone"}) {
                String value = f.getOrDefault("OtherDelivery[" + field + "]", "").trim();
                if (value.isEmpty() && List.of("Name", "Address", "Zip", "City").contains(field)) missing.add(field);
                address.put(field, value);
            }
            if (!missing.isEmpty()) throw new Fail(400, "OtherDelivery", "Champs manquants : " + String.join(", ", missing));
            delivery.put("Type", "other").put("Address", address);
        } else {
            JSONObject u = account(user);
            delivery.put("Type", "home").put("Address", new JSONObject().put("Name", u.getString("Name"))
                    .put("Firstname", u.getString("Firstname")).put("Address", u.getString("Address"))
                    .put("Zip", u.getString("Zip")).put("City", u.getString("City")));
        }
        JSONObject order = cart(cart);
        order.remove("Company");
        double total = 0;
        for (String kind : new String[] {"Service", "Ticket"}) {
            for (JSONObject l : list(order.getJSONArray(kind))) total += l.getDouble("Price") * l.getInt("Quantity");
        }
        order.put("ID", String.valueOf(1001 + orders.size())).put("User", user).put("Total", total)
                .put("Payment", "online".equals(f.get("payment")) ? "online" : "bill").put("Delivery", delivery);
        orders.add(order);
        cart.clear();
        return new JSONObject().put("ID", order.getString("ID"));
    }

    // ------ Images : une image PNG unie, de la taille demandée (picture/<nom>/<largeur>/<hauteur>).

    private JSONObject link(String name) throws JSONException {
        return new JSONObject().put("link", url() + "picture/" + name);
    }

    private static byte[] picture(String[] p) throws IOException {
        int w = p.length > 3 ? Math.max(1, Math.min(1280, number(p[2]))) : 64;
        int h = p.length > 3 ? Math.max(1, Math.min(1280, number(p[3]))) : 64;
        int rgb = 0x404040 | ((p.length > 1 ? p[1] : "").hashCode() & 0xbfbfbf);
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }

    // ------ Outils

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) items.add(array.getJSONObject(i));
        return items;
    }

    /** Les valeurs d'un tableau JSON en texte (1 et "1" donnent "1"). */
    private static Set<String> strings(JSONArray array) throws JSONException {
        Set<String> values = new LinkedHashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) values.add(array.get(i).toString());
        return values;
    }

    private static JSONObject find(JSONArray array, String id) throws JSONException {
        for (JSONObject o : list(array)) if (o.getString("ID").equals(id)) return o;
        throw new Fail(404, "Object", "Inconnu : " + id);
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Path", "Nombre attendu : " + text);
        }
    }

    /** Distance en km entre deux points (haversine). */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static JSONObject errors(String key, String message) {
        try {
            return new JSONObject().put("Errors", new JSONObject().put(key, message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Fail extends RuntimeException {
        final int code;
        final String key;

        Fail(int code, String key, String message) {
            super(message);
            this.code = code;
            this.key = key;
        }
    }
}
