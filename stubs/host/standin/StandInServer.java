/*
 * Stand-in for every server the code names (*.example hosts, mapped to this machine by
 * stubs/hosts), on port 80 of 127.0.0.1. The data folder is the system property "standin.data":
 *  - POST services/detectApk.xml and services/sysUpdate.xml answer with that folder's files of the
 *    same name (the update catalogues); every GET serves the folder's file at the path after
 *    "/services/" (or "/"), 404 when absent;
 *  - the licence and activation checks never grant: heartbeat.json answers code 4 (not
 *    activated), update.json and appInfo.json code 3 (nothing offered), deviceRegister.json the
 *    code of the first empty field it was sent (1 DeviceId, 2 HardSi, 3 SystemVs, 4 Manufacturer),
 *    else 6 (closed);
 *  - bug.json adds the report to bug-reports.txt in the folder and answers 0, or 2 when the same
 *    report is there already;
 *  - ad.json answers code 0 with no ads.
 * Each request is appended to requests.log in the folder: method, path, then its form fields.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final String DATA = "standin.data";

    private StandInServer() {
    }

    /** Starts the server once per process (the flag is a system property, shared by every class loader). */
    public static synchronized void start() throws IOException {
        if (System.getProperty("standin.started") != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty("standin.started", "true");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        File data = new File(System.getProperty(DATA, "target/standin"));
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(body);
        log(data, exchange.getRequestMethod() + " " + path + " " + form);
        String name = path.startsWith("/services/") ? path.substring("/services/".length()) : path.substring(1);
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                switch (name) {
                    case "detectApk.xml":
                    case "sysUpdate.xml":
                        serveFile(exchange, data, name);
                        return;
                    case "heartbeat.json":
                        send(exchange, 200, "{\"code\":\"4\"}");
                        return;
                    case "update.json":
                    case "appInfo.json":
                        send(exchange, 200, "{\"code\":\"3\"}");
                        return;
                    case "deviceRegister.json":
                        send(exchange, 200, "{\"code\":\"" + registerCode(form.get("deviceRegister")) + "\"}");
                        return;
                    case "bug.json":
                        send(exchange, 200, "{\"code\":\"" + bugCode(data, form.get("buginfo")) + "\"}");
                        return;
                    case "ad.json":
                        send(exchange, 200, "{\"code\":\"0\",\"deleteId\":\"-1\",\"ad\":[]}");
                        return;
                    default:
                        send(exchange, 404, "");
                        return;
                }
            }
            serveFile(exchange, data, name);
        } finally {
            exchange.close();
        }
    }

    private static int registerCode(String json) {
        String[] fields = {"DeviceId", "HardSi", "SystemVs", "Manufacturer"};
        try {
            JSONObject sent = new JSONObject(json);
            for (int i = 0; i < fields.length; i++) {
                if (sent.optString(fields[i]).trim().isEmpty()) {
                    return i + 1;
                }
            }
        } catch (Exception e) {
            return 1;
        }
        return 6;
    }

    private static synchronized int bugCode(File data, String report) throws IOException {
        File reports = new File(data, "bug-reports.txt");
        String line = String.valueOf(report).replace('\n', ' ');
        if (reports.exists() && Files.readAllLines(reports.toPath(), StandardCharsets.UTF_8).contains(line)) {
            return 2;
        }
        append(reports, line);
        return 0;
    }

    private static void serveFile(HttpExchange exchange, File data, String name) throws IOException {
        File file = new File(data, name).getCanonicalFile();
        if (!file.getPath().startsWith(data.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static synchronized void log(File data, String line) throws IOException {
        append(new File(data, "requests.log"), line);
    }

    private static void append(File file, String line) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
