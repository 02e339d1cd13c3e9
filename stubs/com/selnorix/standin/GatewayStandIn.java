/*
 * Stand-in for the two outside services the app sends requests to: the Twilio SMS API
 * (POST /2010-04-01/Accounts/<sid>/SMS/Messages with the form fields To, From and Body) and FCM's
 * legacy send endpoint (POST /fcm/send with a JSON body). A plain HTTP server on 127.0.0.1 that
 * keeps what it receives, readable through sms() and pushes(), and answers in the form of the real
 * services: 201 with an SMSMessage resource in XML, and 200 with a JSON send result. Nothing is
 * sent on. Run standalone with main([port]): it prints its port and each request it receives, so
 * a user can read the SMS code there.
 */
package com.selnorix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayStandIn {

    private static final Pattern SMS_PATH = Pattern.compile("/2010-04-01/Accounts/([^/]+)/SMS/Messages/?");

    private final List<Map<String, String>> sms = new ArrayList<>();
    private final List<String> pushes = new ArrayList<>();
    private HttpServer server;
    private boolean echo;

    /** Starts listening on 127.0.0.1 at port (0 for any free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The SMS received so far, oldest first, each with its form fields (To, From, Body). */
    public synchronized List<Map<String, String>> sms() {
        return new ArrayList<>(sms);
    }

    /** The JSON bodies of the pushes received so far, oldest first. */
    public synchronized List<String> pushes() {
        return new ArrayList<>(pushes);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        Matcher smsPath = SMS_PATH.matcher(path);
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "text/plain", "Method not allowed");
        } else if (smsPath.matches()) {
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            synchronized (this) {
                sms.add(fields);
                if (echo) System.out.println("SMS " + fields);
            }
            String sid = "SM" + UUID.randomUUID().toString().replace("-", "");
            String account = smsPath.group(1);
            reply(exchange, 201, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<TwilioResponse><SMSMessage>"
                    + "<Sid>" + sid + "</Sid>"
                    + "<AccountSid>" + xml(account) + "</AccountSid>"
                    + "<From>" + xml(fields.get("From")) + "</From>"
                    + "<To>" + xml(fields.get("To")) + "</To>"
                    + "<Body>" + xml(fields.get("Body")) + "</Body>"
                    + "<Status>queued</Status>"
                    + "<ApiVersion>2010-04-01</ApiVersion>"
                    + "<Uri>/2010-04-01/Accounts/" + xml(account) + "/SMS/Messages/" + sid + "</Uri>"
                    + "</SMSMessage></TwilioResponse>");
        } else if (path.equals("/fcm/send")) {
            synchronized (this) {
                pushes.add(body);
                if (echo) System.out.println("PUSH " + body);
            }
            long id = System.nanoTime() & Long.MAX_VALUE;
            reply(exchange, 200, "application/json; charset=UTF-8", "{\"multicast_id\":" + id
                    + ",\"success\":1,\"failure\":0,\"canonical_ids\":0,\"results\":[{\"message_id\":\"0:"
                    + System.currentTimeMillis() + "%" + Long.toHexString(id) + "\"}]}");
        } else {
            reply(exchange, 404, "text/plain", "Not found");
        }
    }

    private static String xml(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        GatewayStandIn gateway = new GatewayStandIn();
        gateway.echo = true;
        int port = gateway.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("GatewayStandIn listening on 127.0.0.1:" + port);
    }
}
