// Part of the stand-ins for the outside social services (WechatTokenServer, QqHealthServer): one small HTTP server on
// localhost (com.sun.net.httpserver) at one path, which hands each request's form fields (query and
// application/x-www-form-urlencoded body) to the service and sends back the JSON text it answers.
package com.melridor.host.social;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

final class FormServer {

    private final HttpServer http;
    private final String path;

    FormServer(String path, Function<Map<String, String>, String> service) throws IOException {
        this.path = path;
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext(path, exchange -> answer(exchange, service));
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "social-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** The full address of the service, as the app's setting takes it. */
    String url() {
        return "http://localhost:" + http.getAddress().getPort() + path;
    }

    void stop() {
        http.stop(0);
    }

    private static void answer(HttpExchange exchange, Function<Map<String, String>, String> service)
            throws IOException {
        Map<String, String> form = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), form);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        byte[] reply = service.apply(form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static void parse(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }
}
