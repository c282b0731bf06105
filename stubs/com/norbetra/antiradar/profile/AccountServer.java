/*
 * Stand-in for the app's account server (a web service not in this source). It answers the calls
 * AuthService makes, over HTTP on a loopback port, from accounts kept in memory; everything it
 * reports is computed from what the accounts sent, and what a run or a test's own call sets here.
 */
package com.norbetra.antiradar.profile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AccountServer {

    /** Reputation that brings premium. */
    public static int requiredPoints = 5;
    /** Reputation between two levels. */
    public static int levelPoints = 10;
    /** Camera reviews and photos an account may send within a minute. */
    public static int uploadsPerMinute = 5;
    /** OpenStreetMap users and their passwords. */
    public static final Map<String, String> osmUsers = new HashMap<>();

    static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static HttpServer server;

    static class Account {
        String email;
        String password;
        String name;
        String region;
        String token = "";
        int refreshPeriod = AppProfile.DEFAULT_REFRESH_LIVE_DATA_PERIOD;
        /** Every change synced, as sent. */
        final List<JSONObject> synced = new ArrayList<>();
        /** The map objects kept in the cloud. */
        final List<JSONObject> objects = new ArrayList<>();
        /** Cameras sent for review. */
        final List<JSONObject> reviews = new ArrayList<>();
        /** Contributions: kind ("creation", "correction", "live") and accepted. */
        final List<JSONObject> contributions = new ArrayList<>();
        final Map<String, Integer> photos = new HashMap<>();
        final List<Long> uploads = new ArrayList<>();
        final List<String> payments = new ArrayList<>();
        final List<String> purchases = new ArrayList<>();
    }

    /** Starts on a free loopback port; returns the address to give the app. */
    public static synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", AccountServer::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops and forgets every account. */
    public static synchronized void stop() {
        server.stop(0);
        accounts.clear();
        osmUsers.clear();
    }

    /** The account's contributions are accepted: each adds a point of reputation. */
    public static synchronized void acceptContributions(String email) throws JSONException {
        for (JSONObject contribution : accounts.get(email).contributions) {
            contribution.put("accepted", true);
        }
    }

    public static synchronized void addPayment(String email, String productId) {
        accounts.get(email).payments.add(productId);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        JSONObject answer;
        try {
            String method = exchange.getRequestURI().getPath().substring("/api/".length());
            answer = answer(method, new JSONObject(body.toString("UTF-8")));
        } catch (JSONException e) {
            answer = error("UNKNOWN");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(String code) {
        try {
            return new JSONObject().put("error", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized JSONObject answer(String method, JSONObject args) throws JSONException {
        Account account = accounts.get(args.optString("email"));
        switch (method) {
            case "register":
                if (account != null) {
                    return error("USER_ALREADY_EXISTS");
                }
                if (args.getString("email").indexOf('@') < 0) {
                    return error("WRONG_CREDENTIALS");
                }
                account = new Account();
                account.email = args.getString("email");
                account.password = args.getString("password");
                account.name = account.email.substring(0, account.email.indexOf('@'));
                String[] language = args.getString("language").split("_");
                account.region = new Locale(language[0], language.length > 1 ? language[1] : "").getDisplayCountry(Locale.ENGLISH);
                accounts.put(account.email, account);
                return new JSONObject();
            case "sign_in":
                if (account == null || !account.password.equals(args.getString("password"))) {
                    return error("WRONG_CREDENTIALS");
                }
                account.token = UUID.randomUUID().toString();
                return new JSONObject().put("token", account.token).put("name", account.name);
            case "recover":
                return account == null ? error("USER_NOT_FOUND") : new JSONObject();
            case "osm_login":
                return args.getString("password").equals(osmUsers.get(args.getString("user"))) ? new JSONObject() : error("WRONG_CREDENTIALS");
            default:
        }
        account = null;
        for (Account signedIn : accounts.values()) {
            if (!signedIn.token.isEmpty() && signedIn.token.equals(args.optString("token"))) {
                account = signedIn;
            }
        }
        if (account == null) {
            return error("WRONG_CREDENTIALS");
        }
        switch (method) {
            case "profile":
                return new JSONObject().put("refreshPeriod", account.refreshPeriod).put("reputation", reputation(account))
                        .put("requiredPoints", requiredPoints);
            case "save_profile":
                account.refreshPeriod = args.getInt("refreshPeriod");
                return new JSONObject();
            case "stats":
                return stats(account);
            case "sync":
                sync(account, args);
                return new JSONObject();
            case "review":
                JSONObject camera = args.getJSONObject("object");
                for (JSONObject review : account.reviews) {
                    if (key(review).equals(key(camera))) {
                        return error("OBJECT_ALREADY_EXISTS");
                    }
                }
                if (!upload(account)) {
                    return error("TOO_MANY_REQUESTS");
                }
                account.reviews.add(camera);
                account.contributions.add(new JSONObject().put("kind", "creation").put("accepted", false));
                return new JSONObject();
            case "photo":
                if (!upload(account)) {
                    return error("TOO_MANY_REQUESTS");
                }
                account.photos.put(args.getString("externalId"), Base64.getDecoder().decode(args.getString("photo")).length);
                return new JSONObject();
            case "payments":
                JSONArray payments = new JSONArray();
                for (String productId : account.payments) {
                    payments.put(new JSONObject().put("productId", productId));
                }
                return new JSONObject().put("payments", payments);
            case "purchase":
                account.purchases.add(args.getString("sku"));
                return new JSONObject();
            default:
                return error("UNKNOWN");
        }
    }

    /** False when the account already sent uploadsPerMinute uploads within the last minute. */
    private static boolean upload(Account account) {
        long now = System.currentTimeMillis();
        account.uploads.removeIf(time -> time < now - 60000);
        if (account.uploads.size() >= uploadsPerMinute) {
            return false;
        }
        account.uploads.add(now);
        return true;
    }

    /** An added or saved object replaces the one with its external id; a removed one leaves the cloud. */
    private static void sync(Account account, JSONObject change) throws JSONException {
        account.synced.add(change);
        String action = change.getString("action");
        if ("save_camera".equals(action)) {
            account.contributions.add(new JSONObject().put("kind", "correction").put("accepted", false));
        } else if ("confirm_live".equals(action)) {
            account.contributions.add(new JSONObject().put("kind", "live").put("accepted", false));
        }
        final JSONObject object = change.optJSONObject("object");
        if (object == null) {
            return;
        }
        account.objects.removeIf(kept -> key(kept).equals(key(object)));
        if (action.startsWith("add_") || action.startsWith("save_")) {
            account.objects.add(object);
        }
    }

    /** An object is known by its external id, or by its type, name and points until it has one. */
    private static String key(JSONObject object) {
        String externalId = object.optString("externalId");
        return externalId.isEmpty() ? object.optInt("type") + object.optString("name") + object.optJSONArray("coords") : externalId;
    }

    private static int reputation(Account account) {
        return count(account, null, true);
    }

    private static int count(Account account, String kind, boolean accepted) {
        int count = 0;
        for (JSONObject contribution : account.contributions) {
            if ((kind == null || kind.equals(contribution.optString("kind"))) && (!accepted || contribution.optBoolean("accepted"))) {
                count++;
            }
        }
        return count;
    }

    private static int objects(Account account, int type) {
        int count = 0;
        for (JSONObject object : account.objects) {
            if (object.optInt("type") == type) {
                count++;
            }
        }
        return count;
    }

    private static JSONObject stats(Account account) throws JSONException {
        int reputation = reputation(account);
        int level = reputation / levelPoints + 1;
        List<Account> region = new ArrayList<>();
        for (Account other : accounts.values()) {
            if (other.region.equals(account.region)) {
                region.add(other);
            }
        }
        region.sort((a, b) -> reputation(b) - reputation(a));
        JSONArray topChart = new JSONArray();
        for (int i = 0; i < region.size(); i++) {
            topChart.put(String.format(Locale.US, "%d. %s - %d\n", i + 1, region.get(i).name, reputation(region.get(i))));
        }
        return new JSONObject()
                .put("reputation", reputation).put("requiredPoints", requiredPoints).put("premium", !account.purchases.isEmpty())
                .put("corrections", count(account, "correction", false)).put("acceptedCorrections", count(account, "correction", true))
                .put("creations", count(account, "creation", false)).put("acceptedCreations", count(account, "creation", true))
                .put("liveConfirmations", count(account, "live", false)).put("confirmedLive", count(account, "live", true))
                .put("cloudCameras", objects(account, 3)).put("cloudBookmarks", objects(account, 2)).put("cloudTracks", objects(account, 1))
                .put("cloudFines", objects(account, 7)).put("cloudBlockedHazards", objects(account, 50))
                .put("levelName", "Level " + level).put("nextLevelPoints", level * levelPoints).put("nextLevelName", "Level " + (level + 1))
                .put("regionName", account.region).put("regionRank", region.indexOf(account) + 1).put("regionUserCount", region.size())
                .put("topChart", topChart);
    }
}
