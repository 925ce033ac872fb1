/*
 * Stand-in for the certification server the app reaches at http://<gateway>/tics/rest/certification/
 * (rest/service/CertificationApi): POST authentication, POST location/validation, POST start and
 * GET status?ip=. It certifies the ModemStandIn it is mounted on: the token must carry that modem's
 * air MAC and management IP, and the measured forward Es/N0 is that modem's current one.
 * Status names: "running", then "passed" or "failed".
 */
package modem;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class CertificationStandIn implements HttpHandler {
    static final String PREFIX = "/tics/rest/certification/";
    static final String COOKIE = "TICS_SESSION";
    static final String RUNNING = "running", PASSED = "passed", FAILED = "failed";
    /** How long a certification run samples the modem before it decides. */
    static final long RUN_MILLIS = 3000;

    static final class Session {
        String ip;
        boolean locationValid;
    }

    static final class Run {
        long started;
        double sumEsN0, lastEsN0, targetFwEsN0, targetRtnCN0;
        int samples;
        String status = RUNNING;
    }

    private final ModemStandIn modem;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Run> runs = new HashMap<>();

    CertificationStandIn(ModemStandIn modem) {
        this.modem = modem;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(PREFIX.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (modem) {
            JsonObject request = null;
            if (call.startsWith("POST ")) {
                try {
                    request = JsonParser.parseString(body).getAsJsonObject();
                } catch (RuntimeException e) {
                    ModemStandIn.send(exchange, 400, "text/plain", "body must be a JSON object");
                    return;
                }
            }
            if (call.equals("POST authentication")) {
                authenticate(exchange, request);
                return;
            }
            Session session = sessions.get(sessionId(exchange));
            if (!call.equals("POST location/validation") && !call.equals("POST start") && !call.equals("GET status")) {
                ModemStandIn.send(exchange, 404, "text/plain", "no such call: " + call);
            } else if (session == null) {
                ModemStandIn.send(exchange, 401, "text/plain", "not authenticated");
            } else if (call.equals("GET status")) {
                String query = exchange.getRequestURI().getRawQuery();
                String ip = query != null && query.startsWith("ip=") ? URLDecoder.decode(query.substring(3), "UTF-8") : null;
                Run run = runs.get(ip);
                if (run == null || !ip.equals(session.ip)) {
                    ModemStandIn.send(exchange, 404, "text/plain", "no certification for ip " + ip);
                } else {
                    ModemStandIn.send(exchange, 200, "application/json", status(run).toString());
                }
            } else {
                String ip = request.has("ip") ? request.get("ip").getAsString() : null;
                if (!session.ip.equals(ip)) {
                    ModemStandIn.send(exchange, 403, "text/plain", "ip is not the authenticated modem's");
                } else if (call.equals("POST location/validation")) {
                    validateLocation(exchange, request, session);
                } else if (!session.locationValid) {
                    ModemStandIn.send(exchange, 409, "text/plain", "location not validated");
                } else {
                    Run run = new Run();
                    ModemStandIn.Beam beam = modem.activeBeam();
                    run.started = System.currentTimeMillis();
                    run.targetFwEsN0 = beam.targetFwEsN0();
                    run.targetRtnCN0 = beam.targetRtnCN0();
                    sample(run);
                    runs.put(ip, run);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("certificationRequired", true);
                    ModemStandIn.send(exchange, 200, "application/json", reply.toString());
                }
            }
        }
    }

    /** Takes an unsigned JWT ({"alg":"none"}) whose claims "mac" and "ip" must name this modem. */
    private void authenticate(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject header, claims;
        try {
            String[] parts = request.get("jwt").getAsString().split("\\.", -1);
            if (parts.length != 3) throw new IllegalArgumentException("not a JWT");
            header = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            ModemStandIn.send(exchange, 400, "text/plain", "malformed jwt: " + e.getMessage());
            return;
        }
        if (!header.has("alg") || !claims.has("mac") || !claims.has("ip")
                || !ModemStandIn.MAC_ADDRESS.equalsIgnoreCase(claims.get("mac").getAsString())
                || !ModemStandIn.MANAGEMENT_IP.equals(claims.get("ip").getAsString())) {
            ModemStandIn.send(exchange, 401, "text/plain", "token does not match this modem");
            return;
        }
        Session session = new Session();
        session.ip = ModemStandIn.MANAGEMENT_IP;
        String id = UUID.randomUUID().toString();
        sessions.put(id, session);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=" + PREFIX.substring(0, PREFIX.length() - 1) + "; HttpOnly");
        JsonObject reply = new JsonObject();
        reply.addProperty("certificationRequired", true);
        ModemStandIn.send(exchange, 200, "application/json", reply.toString());
    }

    /** A valid pair lies in range; 0/0 is what the app sends without a location fix, so it is not one. */
    private void validateLocation(HttpExchange exchange, JsonObject request, Session session) throws IOException {
        double latitude, longitude;
        try {
            latitude = request.get("latitude").getAsDouble();
            longitude = request.get("longitude").getAsDouble();
        } catch (RuntimeException e) {
            ModemStandIn.send(exchange, 400, "text/plain", "latitude and longitude must be numbers");
            return;
        }
        session.locationValid = Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 && !(latitude == 0 && longitude == 0);
        JsonObject reply = new JsonObject();
        reply.addProperty("valid", session.locationValid);
        ModemStandIn.send(exchange, 200, "application/json", reply.toString());
    }

    private void sample(Run run) {
        run.lastEsN0 = modem.currentEsN0();
        run.sumEsN0 += run.lastEsN0;
        run.samples++;
    }

    /** While running, samples the modem and shows the latest value; at the end decides on the mean. */
    private JsonObject status(Run run) {
        double measured = run.lastEsN0;
        if (run.status.equals(RUNNING)) {
            sample(run);
            measured = run.lastEsN0;
            if (System.currentTimeMillis() - run.started >= RUN_MILLIS) {
                run.lastEsN0 = Math.round(run.sumEsN0 / run.samples * 10) / 10.0;
                measured = run.lastEsN0;
                boolean passed = measured >= run.targetFwEsN0 && measured + ModemStandIn.RETURN_CN0_OFFSET >= run.targetRtnCN0;
                run.status = passed ? PASSED : FAILED;
            }
        }
        JsonObject status = new JsonObject();
        status.addProperty("name", run.status);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        reply.addProperty("measuredFwEsN0", format(measured));
        reply.addProperty("targetFwEsN0", format(run.targetFwEsN0));
        reply.addProperty("measuredRtnCN0", format(measured + ModemStandIn.RETURN_CN0_OFFSET));
        reply.addProperty("targetRtnCN0", format(run.targetRtnCN0));
        return reply;
    }

    private static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String sessionId(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE)) return pair[1];
            }
        }
        return null;
    }
}
