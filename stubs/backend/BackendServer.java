// Stand-in for the broker's back end (see README: stubs/), which can't be had here. It answers
// the app's three POSTs, api/login, api/getPolizas and api/descarga, from a data folder: its
// users.json holds each user with the password and the polizas, and files/ the PDF documents,
// found by rutaDocumento/nroArchivo.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BackendServer {

    public static final int PORT = 8089;
    private static final String WRONG_CREDENTIALS = "Usuario o contraseña incorrectos.";
    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static File dataDir;

    /**
     * Arguments: the port (8089 by default, as the endpoint_base_url string names) and the data
     * folder (stubs/data by default).
     */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Back-end stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts the server on 127.0.0.1, unless it already runs.
     */
    public static synchronized void start(int port, File data) throws IOException {
        if (server != null) {
            return;
        }
        dataDir = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/login", exchange -> answer(exchange, false));
        server.createContext("/api/getPolizas", exchange -> answer(exchange, true));
        server.createContext("/api/descarga", BackendServer::download);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The user in users.json whose user and password are those of the request body, or null.
     */
    private static JsonObject findUser(JsonObject request) throws IOException {
        JsonObject users = new JsonParser().parse(new String(
                Files.readAllBytes(new File(dataDir, "users.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement element : users.getAsJsonArray("usuarios")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("user").equals(request.get("user")) && user.get("password").equals(request.get("password"))) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject readBody(HttpExchange exchange) {
        return new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * api/login and api/getPolizas: status 200, with error false (and the user's polizas as data
     * for getPolizas), or error true and a mensaje when the user or password is wrong.
     */
    private static void answer(HttpExchange exchange, boolean withPolizas) throws IOException {
        JsonObject user = findUser(readBody(exchange));
        JsonObject response = new JsonObject();
        response.addProperty("error", user == null);
        if (user == null) {
            response.addProperty("mensaje", WRONG_CREDENTIALS);
        } else if (withPolizas) {
            response.add("data", user.get("polizas"));
        } else {
            response.addProperty("mensaje", "Bienvenido.");
        }
        send(exchange, 200, "application/json", GSON.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * api/descarga: the PDF file, or a non-2xx status with a mensaje.
     */
    private static void download(HttpExchange exchange) throws IOException {
        JsonObject request = readBody(exchange);
        if (findUser(request) == null) {
            sendError(exchange, 401, WRONG_CREDENTIALS);
            return;
        }
        File document = new File(new File(new File(dataDir, "files"), request.get("rutaDocumento").getAsString()),
                request.get("nroArchivo").getAsString());
        if (!document.isFile()) {
            sendError(exchange, 404, "No se encontró el documento.");
            return;
        }
        send(exchange, 200, "application/pdf", Files.readAllBytes(document.toPath()));
    }

    private static void sendError(HttpExchange exchange, int status, String mensaje) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("mensaje", mensaje);
        send(exchange, status, "application/json", GSON.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
