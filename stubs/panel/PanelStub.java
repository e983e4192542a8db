/*
 * PanelStub: a stand-in for the central N.A.D. panel, for runs and tests on this machine. It is not
 * the panel; it does the panel's part for the calls the app makes (PanelClient, LicenciaCountry):
 *
 *   POST /api/novedad, /api/visitante, /api/posicion   keeps the JSON record by its "id" (a resend
 *                                                      with the same id replaces it); {"ok":true}
 *   GET  /api/novedad, /api/visitante, /api/posicion   lists the records it holds, as a JSON array
 *   POST /api/activar                                  always refuses: {"ok":false,"error":...}
 *   POST /api/license/check                            always answers {"licensed":false,"mensaje":...}
 *
 * As a licence server it never activates anything and never licenses anyone. Records live in memory
 * only. JDK alone; run with: java stubs/panel/PanelStub.java <port>  (port 0: a free one, printed at start)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PanelStub {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8080");
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        for (String kind : List.of("novedad", "visitante", "posicion")) {
            Map<String, String> held = new LinkedHashMap<>();
            server.createContext("/api/" + kind, ex -> records(ex, held));
        }
        server.createContext("/api/activar", ex -> refuse(ex,
            "{\"ok\":false,\"error\":\"Panel de prueba: no activa licencias.\"}"));
        server.createContext("/api/license/check", ex -> refuse(ex,
            "{\"licensed\":false,\"mensaje\":\"Panel de prueba: sin licencia.\"}"));
        server.start();
        System.out.println("Panel de prueba escuchando en el puerto " + server.getAddress().getPort());
    }

    private static void records(HttpExchange ex, Map<String, String> held) throws IOException {
        String method = ex.getRequestMethod();
        if (method.equals("GET")) {
            synchronized (held) {
                answer(ex, 200, "[" + String.join(",", held.values()) + "]");
            }
        } else if (method.equals("POST")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            String id = topLevelId(body);
            if (id == null) {
                answer(ex, 400, "{\"ok\":false,\"error\":\"Falta el id del registro.\"}");
                return;
            }
            synchronized (held) {
                held.put(id, body);
            }
            System.out.println("POST " + ex.getRequestURI().getPath() + " id=" + id);
            answer(ex, 200, "{\"ok\":true}");
        } else {
            answer(ex, 405, "{\"ok\":false,\"error\":\"Método no admitido.\"}");
        }
    }

    private static void refuse(HttpExchange ex, String reply) throws IOException {
        ex.getRequestBody().readAllBytes();
        if (ex.getRequestMethod().equals("POST")) answer(ex, 200, reply);
        else answer(ex, 405, "{\"ok\":false,\"error\":\"Método no admitido.\"}");
    }

    private static void answer(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The string value of the top-level "id" key of a JSON object, or null when there is none. */
    static String topLevelId(String json) {
        int depth = 0;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            } else if (c == '"') {
                int end = endOfString(json, i);
                boolean isIdKey = depth == 1 && json.substring(i + 1, end).equals("id");
                i = end;
                int j = skipSpace(json, i + 1);
                if (isIdKey && j < json.length() && json.charAt(j) == ':') {
                    j = skipSpace(json, j + 1);
                    if (j >= json.length() || json.charAt(j) != '"') return null;
                    return unescape(json.substring(j + 1, endOfString(json, j)));
                }
            }
        }
        return null;
    }

    private static int endOfString(String s, int quote) {
        int i = quote + 1;
        while (i < s.length() && s.charAt(i) != '"') i += s.charAt(i) == '\\' ? 2 : 1;
        return Math.min(i, s.length());
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                out.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u':
                    if (i + 4 < s.length()) {
                        out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                    }
                    break;
                default: out.append(e);
            }
        }
        return out.toString();
    }
}
