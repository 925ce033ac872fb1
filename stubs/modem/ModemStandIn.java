/*
 * Stand-in for the satellite modem that the app drives over HTTP at the Wi-Fi gateway
 * (rest/service/ModemService, ModemApi, CertificationApi's cgiclient calls):
 *   GET /cgi-bin/cgiclient?request=<JSON {"FunctionName":..,"Params":{..}}>  and
 *   GET /cgi-bin/gui_diagnostic_report (text).
 * The same server also carries the certification server stand-in (CertificationStandIn) under
 * /tics/rest/certification/. Its ODU types, beams and carriers are its own made-up data.
 * Malformed requests get HTTP 400; unknown functions or ids get "Success": false.
 */
package modem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class ModemStandIn {

    record OduType(int id, String description, double elevationOffset, int feedReadingWhenRxHor, double linearPolarizationIndication,
                   String positiveFeedReading, String reflectorType, String rxPolarization, String txPolarization) {}

    record Carrier(int id, boolean enabled, long freq, int polarization, int symbolRate) {}

    /** A beam with its satellite, carriers, the Es/N0 a well-aligned dish gets and the network's certification targets. */
    record Beam(int id, String hemisphere, double orbitalDegrees, double polarizationSkew, int txPolarization,
                double peakEsN0, double targetFwEsN0, double targetRtnCN0, Carrier... carriers) {}

    // Polarization ints: 0 horizontal, 1 vertical, 2 left circular, 3 right circular.
    // The descriptions name the ODU model and antenna that the app tells apart (AntennaType, OduType).
    static final OduType[] ODU_TYPES = {
            new OduType(1, "ILB2120 ANT2010: Ku 0.75 m offset, linear feed, 2 W BUC", -2.5, 0, 0.0, "clockwise", "single-offset", "Linear", "Linear"),
            new OduType(2, "ILB2140 ANT2025: Ku 1 m offset, linear feed, 4 W BUC", -1.0, 90, 0.0, "counterclockwise", "single-offset", "Linear", "Linear"),
            new OduType(3, "ILB2220 ANT2035: Ka 1 m Gregorian, circular feed, 3 W BUC", 0.0, -90, 0.0, "clockwise", "subreflector", "LHCP", "RHCP"),
    };

    static final Beam[] BEAMS = {
            new Beam(1, "east", 9.0, 0.0, 1, 12.4, 9.0, 60.0,
                    new Carrier(1, true, 11747000000L, 0, 27500000),
                    new Carrier(2, false, 11843000000L, 0, 27500000)),
            new Beam(2, "east", 13.0, -1.5, 0, 11.6, 8.5, 59.0,
                    new Carrier(1, true, 12281500000L, 1, 30000000),
                    new Carrier(2, true, 10971000000L, 0, 22000000)),
            new Beam(3, "west", 30.0, 0.0, 3, 14.1, 10.5, 61.0,
                    new Carrier(1, true, 19700000000L, 2, 45000000)),
    };

    static final String MAC_ADDRESS = "02:50:50:3A:17:C4";
    static final String MANAGEMENT_IP = "10.64.0.17";
    static final String NETWORK_NAME = "SatNet";
    /** Return-link C/N0 the hub sees is the forward Es/N0 plus this (same dish, same alignment). */
    static final double RETURN_CN0_OFFSET = 51.0;

    private HttpServer server;
    private String installationState = "odu";
    private int activeOduTypeId = 1;
    private int activeBeamId = 1;
    private int pointingCarrierId = -1;
    private boolean pointing;
    /** When the last StartPointing came; 0 means no signal (never pointed, or restarted since). */
    private long pointingSince;
    private double pointingLoss;
    private Boolean certificationResult;
    private String refusedFunction;

    /** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cgi-bin/cgiclient", this::handleCgiClient);
        server.createContext("/cgi-bin/gui_diagnostic_report", this::handleDiagnosticReport);
        server.createContext("/tics/rest/certification/", new CertificationStandIn(this));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        HttpServer running;
        synchronized (this) { // not held while stopping: a request being answered needs this lock to finish
            running = server;
            server = null;
        }
        if (running != null)
            running.stop(0);
    }

    // region state for tests and for the certification stand-in
    public synchronized String getInstallationState() { return installationState; }
    public synchronized int getActiveOduTypeId() { return activeOduTypeId; }
    public synchronized int getActiveBeamId() { return activeBeamId; }
    public synchronized int getPointingCarrierId() { return pointingCarrierId; }
    public synchronized boolean isPointing() { return pointing; }
    /** The result last set by SetCertificationResult, null before any. */
    public synchronized Boolean getCertificationResult() { return certificationResult; }
    /** Dish misalignment in dB taken off every Es/N0 (0 by default); enough of it makes certification fail. */
    public synchronized void setPointingLoss(double dB) { pointingLoss = dB; }
    /** Makes the named FunctionName (or "gui_diagnostic_report") answer HTTP 500; null ends it. */
    public synchronized void refuse(String functionName) { refusedFunction = functionName; }

    synchronized Beam activeBeam() { return findBeam(activeBeamId); }

    /** Current forward Es/N0 in dB, 0 without signal: it wanders while pointing and holds steady once pointing stopped. */
    synchronized double currentEsN0() {
        if (pointingSince == 0) return 0.0;
        double t = (System.currentTimeMillis() - pointingSince) / 1000.0;
        double level = activeBeam().peakEsN0() - pointingLoss;
        double value = pointing ? level + 0.6 * Math.sin(0.9 * t) + 0.25 * Math.sin(2.3 * t) : level + 0.1 * Math.sin(0.5 * t);
        return Math.round(value * 10) / 10.0;
    }
    // endregion

    private void handleCgiClient(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        JsonObject request = null;
        String function = null;
        if (query != null && query.startsWith("request=")) {
            try {
                request = JsonParser.parseString(URLDecoder.decode(query.substring("request=".length()), "UTF-8")).getAsJsonObject();
                function = request.get("FunctionName").getAsString();
            } catch (RuntimeException e) {
                // malformed JSON or no FunctionName: answered with 400 below
            }
        }
        if (function == null) {
            send(exchange, 400, "text/plain", "request must be a JSON object with FunctionName");
            return;
        }
        JsonObject params = request.has("Params") && request.get("Params").isJsonObject() ? request.getAsJsonObject("Params") : new JsonObject();
        JsonObject reply;
        synchronized (this) {
            if (function.equals(refusedFunction)) {
                send(exchange, 500, "text/plain", "refused");
                return;
            }
            try {
                reply = call(function, params);
            } catch (RuntimeException e) {
                // a missing or non-numeric parameter
                send(exchange, 400, "text/plain", "bad Params for " + function + ": " + e);
                return;
            }
        }
        send(exchange, 200, "application/json", reply.toString());
    }

    /** Runs one modem function; returns the reply envelope. */
    private JsonObject call(String function, JsonObject params) {
        JsonObject data = new JsonObject();
        switch (function) {
            case "GetInstallationState":
                return reply(true, new JsonPrimitive(installationState));
            case "RestartInstallation":
                installationState = "odu";
                pointing = false;
                pointingSince = 0;
                certificationResult = null;
                return reply(true, null);
            case "GetODUTypes": {
                JsonArray types = new JsonArray();
                for (OduType type : ODU_TYPES) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Id", type.id());
                    o.addProperty("Description", type.description());
                    types.add(o);
                }
                data.add("ODUTypes", types);
                return reply(true, data);
            }
            case "GetActiveODUType":
                data.addProperty("ODUTypeId", activeOduTypeId);
                return reply(true, data);
            case "GetODUTypeData": {
                OduType type = findOduType(params.get("ODUTypeId").getAsInt());
                if (type == null) return reply(false, null);
                data.addProperty("ElevationOffset", type.elevationOffset());
                data.addProperty("FeedReadingWhenRxHor", type.feedReadingWhenRxHor());
                data.addProperty("LinearPolarizationIndication", type.linearPolarizationIndication());
                data.addProperty("PositiveFeedReading", type.positiveFeedReading());
                data.addProperty("ReflectorType", type.reflectorType());
                return reply(true, data);
            }
            case "SetActiveODUType": {
                OduType type = findOduType(params.get("ODUTypeId").getAsInt());
                if (type == null) return reply(false, null);
                activeOduTypeId = type.id();
                installationState = "beam";
                return reply(true, null);
            }
            case "GetODUInformation": {
                OduType type = findOduType(activeOduTypeId);
                JsonObject info = new JsonObject();
                info.addProperty("Detected", true);
                info.addProperty("RxPolarization", type.rxPolarization());
                info.addProperty("TxPolarization", type.txPolarization());
                data.add("ODUInformation", info);
                return reply(true, data);
            }
            case "GetExistingBeams": {
                JsonArray ids = new JsonArray();
                for (Beam beam : BEAMS) ids.add(beam.id());
                data.add("Beams", ids);
                return reply(true, data);
            }
            case "GetActiveBeam":
                data.addProperty("BeamId", activeBeamId);
                return reply(true, data);
            case "GetBeamData": {
                Beam beam = findBeam(params.get("BeamId").getAsInt());
                if (beam == null) return reply(false, null);
                data.addProperty("Hemisphere", beam.hemisphere());
                data.addProperty("OrbitalDegrees", beam.orbitalDegrees());
                data.addProperty("PolarizationSkew", beam.polarizationSkew());
                data.addProperty("TxPolarization", beam.txPolarization());
                for (Carrier carrier : beam.carriers()) {
                    data.add("InitialCarrier" + carrier.id(), carrierJson(carrier));
                    JsonObject pointingCarrier = new JsonObject();
                    pointingCarrier.add("Carrier", carrierJson(carrier));
                    pointingCarrier.addProperty("PolarizationSkew", beam.polarizationSkew());
                    data.add("PointingCarrier" + carrier.id(), pointingCarrier);
                }
                return reply(true, data);
            }
            case "SetActiveBeam": {
                Beam beam = findBeam(params.get("BeamId").getAsInt());
                if (beam == null) return reply(false, null);
                activeBeamId = beam.id();
                installationState = "pointing_initial";
                return reply(true, null);
            }
            case "StartPointing": {
                // -1 (no carrier chosen) takes the beam's first enabled carrier.
                int id = params.get("PointingCarrierId").getAsInt();
                Carrier carrier = null;
                for (Carrier c : activeBeam().carriers()) {
                    if (c.enabled() && (id == -1 ? carrier == null : c.id() == id)) carrier = c;
                }
                if (carrier == null) return reply(false, null);
                pointingCarrierId = carrier.id();
                pointing = true;
                pointingSince = System.currentTimeMillis();
                installationState = "pointing_busy";
                return reply(true, null);
            }
            case "StopPointing":
                if (!pointing) return reply(false, null);
                pointing = false;
                installationState = "certification";
                return reply(true, null);
            case "GetPointingState":
                data.addProperty("CorrectSatellite", pointingSince == 0 ? "unknown" : "correct");
                data.addProperty("EsN0", currentEsN0());
                data.addProperty("NetworkName", NETWORK_NAME);
                data.addProperty("RxLock", pointingSince != 0);
                return reply(true, data);
            case "SetCertificationResult":
                certificationResult = params.get("CertificationResult").getAsBoolean();
                if (certificationResult) installationState = "done";
                return reply(true, null);
            case "GetAirMACAddress":
                data.addProperty("AirMACAddress", MAC_ADDRESS);
                return reply(true, data);
            case "GetMgmtIpAddress":
                data.addProperty("MgmtIpAddress", MANAGEMENT_IP);
                return reply(true, data);
            default:
                return reply(false, null);
        }
    }

    private void handleDiagnosticReport(HttpExchange exchange) throws IOException {
        String report;
        synchronized (this) {
            if ("gui_diagnostic_report".equals(refusedFunction)) {
                send(exchange, 500, "text/plain", "refused");
                return;
            }
            report = "Modem diagnostic report\n"
                    + "time: " + new Date() + "\n"
                    + "air MAC address: " + MAC_ADDRESS + "\n"
                    + "management IP: " + MANAGEMENT_IP + "\n"
                    + "installation state: " + installationState + "\n"
                    + "ODU type: " + activeOduTypeId + " (" + findOduType(activeOduTypeId).description() + ")\n"
                    + "beam: " + activeBeamId + "\n"
                    + "pointing carrier: " + pointingCarrierId + (pointing ? " (pointing)" : "") + "\n"
                    + "Es/N0: " + currentEsN0() + " dB, rx lock: " + (pointingSince != 0) + "\n"
                    + "certification result: " + certificationResult + "\n";
        }
        send(exchange, 200, "text/plain; charset=utf-8", report);
    }

    private static JsonObject reply(boolean success, JsonElement requestData) {
        JsonObject result = new JsonObject();
        result.addProperty("Success", success);
        JsonObject reply = new JsonObject();
        reply.add("RequestResult", result);
        if (requestData != null) reply.add("RequestData", requestData);
        return reply;
    }

    private static JsonObject carrierJson(Carrier carrier) {
        JsonObject o = new JsonObject();
        o.addProperty("Enabled", carrier.enabled());
        o.addProperty("Freq", carrier.freq());
        o.addProperty("Polarization", carrier.polarization());
        o.addProperty("SymbolRate", carrier.symbolRate());
        o.addProperty("TSMode", "DVB-S2");
        return o;
    }

    private static OduType findOduType(int id) {
        for (OduType type : ODU_TYPES) if (type.id() == id) return type;
        return null;
    }

    private static Beam findBeam(int id) {
        for (Beam beam : BEAMS) if (beam.id() == id) return beam;
        return null;
    }

    static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
