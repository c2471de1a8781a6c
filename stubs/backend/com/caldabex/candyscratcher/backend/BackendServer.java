// Replacement for the app's own backend, which is not here: a small HTTP server on 127.0.0.1 that
// keeps its accounts in memory and answers the app's requests under /api/ with the fields the app
// reads. The start and the tests run it in-process and point Const.BACKENDBASEURL at baseUrl().
package com.caldabex.candyscratcher.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer
{
    public static final int START_SCRATCHES = 5;
    public static final int DAILY_SCRATCHES = 10;
    public static final int HOURLY_SCRATCHES = 3;
    public static final int REF_SCRATCHES = 5;
    static final long DAY = 24 * 60 * 60;
    static final long HOUR = 60 * 60;
    // The slot values ImageHelper knows, the small ones likelier.
    static final int[] SLOTS = {70, 65, 30, 25, 15, 10, 5, 1};
    static final int[] WEIGHTS = {1, 1, 2, 3, 5, 8, 12, 16};

    public static class Account
    {
        public int id;
        public String apiKey;
        public int diamonds;
        public int scratches = START_SCRATCHES;
        // When the daily and the hourly reward were last granted, in seconds; a new account has
        // both due.
        public long lastDaily = now() - DAY - 60;
        public long lastHourly = now() - HOUR - 60;
        public boolean hasRef;
        public String firebaseToken;
    }

    /** Settings of the server that GetUserInfo reports. */
    public int appVersion = 1;
    public boolean advertising;
    public boolean admob;

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<Integer, Account> accounts = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();

    public BackendServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public String baseUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop()
    {
        server.stop(0);
    }

    public synchronized Account account(int id)
    {
        return accounts.get(id);
    }

    /** The account of the Google ID token, made new for a token not seen before. */
    public synchronized Account signUp(String token)
    {
        Account account = accountsByToken.get(token);
        if (account == null) {
            account = new Account();
            account.id = 1000 + accounts.size();
            account.apiKey = UUID.randomUUID().toString();
            accounts.put(account.id, account);
            accountsByToken.put(token, account);
        }
        return account;
    }

    static long now()
    {
        return System.currentTimeMillis() / 1000;
    }

    static String md5(String text)
    {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Refused extends Exception
    {
        final int status;

        Refused(int status, String message)
        {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        int status = 200;
        JSONObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            synchronized (this) {
                answer = answer(path, request);
            }
        } catch (Refused e) {
            status = e.status;
            answer = new JSONObject(Map.of("error", e.getMessage()));
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject(Map.of("error", "bad request: " + e.getMessage()));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws Refused, JSONException
    {
        JSONObject answer = new JSONObject();
        if (path.equals("Login/SignUpWithGoogle")) {
            String token = request.optString("Token");
            if (token.isEmpty()) return answer.put("success", false);
            Account account = signUp(token);
            account.firebaseToken = request.optString("FirebaseToken");
            return answer.put("success", true).put("userID", account.id).put("apiToken", account.apiKey);
        }
        Account account = accounts.get(request.optInt("ID", -1));
        if (account == null || !account.apiKey.equals(request.optString("API_Key"))) {
            throw new Refused(401, "unknown user or wrong API key");
        }
        switch (path) {
            case "User/GetUserInfo":
                return answer.put("diamonds", account.diamonds).put("scratches", account.scratches)
                        .put("lastLogin", now() - account.lastDaily).put("lastVideo", now() - account.lastHourly)
                        .put("hasRef", account.hasRef).put("admob", admob).put("advertising", advertising)
                        .put("appVersion", appVersion);
            case "Scratch/StartScratching":
                checkValidation(account, request, 10);
                if (account.scratches <= 0) throw new Refused(403, "no scratches left");
                account.scratches--;
                int won = 0;
                for (int slot = 1; slot <= 3; slot++) {
                    int value = drawSlot();
                    won += value;
                    answer.put("slot" + slot, value);
                }
                account.diamonds += won;
                return answer;
            case "Video/DailyLoginVideo":
                checkValidation(account, request, 5);
                if (now() - account.lastDaily < DAY) throw new Refused(403, "daily reward not due");
                account.lastDaily = now();
                account.scratches += DAILY_SCRATCHES;
                return answer.put("amount", DAILY_SCRATCHES);
            case "Video/HourlyVideo":
                checkValidation(account, request, 5);
                if (now() - account.lastHourly < HOUR) throw new Refused(403, "hourly reward not due");
                account.lastHourly = now();
                account.scratches += HOURLY_SCRATCHES;
                return answer.put("amount", HOURLY_SCRATCHES);
            case "Ref/EnterRef":
                Account referrer = null;
                try {
                    referrer = accounts.get(Integer.parseInt(request.optString("RefCode"), 16));
                } catch (NumberFormatException e) {
                    // Not a code: refused below.
                }
                if (referrer == null || referrer == account || account.hasRef) return answer.put("success", false);
                account.hasRef = true;
                account.scratches += REF_SCRATCHES;
                return answer.put("success", true).put("scratchAmount", REF_SCRATCHES);
            case "Payout/PayPal":
                int amount = request.getInt("Amount");
                String mail = request.optString("EMail");
                if (!mail.contains("@")) {
                    return answer.put("success", false).put("additonalText", "Please enter a valid PayPal e-mail.");
                }
                if (amount <= 0 || amount > account.diamonds) {
                    return answer.put("success", false).put("additonalText", "You do not have enough diamonds.");
                }
                account.diamonds -= amount;
                return answer.put("success", true).put("additonalText", "Your payout has been requested.");
            default:
                throw new Refused(404, "no such call: " + path);
        }
    }

    private static void checkValidation(Account account, JSONObject request, int offset) throws Refused
    {
        if (!md5(Integer.toString(account.diamonds + account.id + offset)).equals(request.optString("Validation"))) {
            throw new Refused(403, "validation failed");
        }
    }

    private int drawSlot()
    {
        int total = 0;
        for (int weight : WEIGHTS) total += weight;
        int pick = random.nextInt(total);
        for (int i = 0; ; i++) {
            pick -= WEIGHTS[i];
            if (pick < 0) return SLOTS[i];
        }
    }
}
