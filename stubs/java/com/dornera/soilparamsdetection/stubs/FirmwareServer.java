package com.dornera.soilparamsdetection.stubs;

import com.dornera.soilparamsdetection.util.GZIP;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the firmware server (http://firmware-server.example/), which can't be had here. It
 * listens on this machine's loopback and serves the firmware files of one folder: an access code
 * CODE names the file CODE.bin or CODE.rkp there. useAsProxy points the JVM's HTTP proxy at it, so
 * the app's requests reach it with their URLs unchanged.
 */
public class FirmwareServer {
    private static final String SITE = "http://firmware-server.example/";
    private static final int OK = 1000;
    private static final int NO_FIRMWARE = 1001;

    private final File folder;
    private final HttpServer server;
    private final Gson gson = new Gson();

    public FirmwareServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/Api/paramList")) {
            send(exchange, 200, gson.toJson(paramList(accessCode(exchange.getRequestURI().getRawQuery())))
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, path.substring(1));
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static String accessCode(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("accessCode=")) {
                return URLDecoder.decode(pair.substring("accessCode=".length()), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private Map<String, Object> paramList(String code) throws IOException {
        Map<String, Object> answer = new HashMap<>();
        for (String type : new String[]{".bin", ".rkp"}) {
            File firmware = new File(folder, code + type);
            if (!code.isEmpty() && firmware.isFile()) {
                String info = gson.toJson(Collections.singletonMap("downLoadUrl", SITE + firmware.getName()));
                answer.put("code", OK);
                answer.put("data", Collections.singletonList(Collections.singletonMap("paramData", GZIP.compress(info))));
                return answer;
            }
        }
        answer.put("code", NO_FIRMWARE);
        answer.put("message", "No firmware for the code " + code);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
