// Stand-in for Google Cloud, which can't be reached here: the metadata server, the OAuth token
// endpoint, and the Cloud Storage bucket and Compute regions reads, on 127.0.0.1. Its projects,
// regions and buckets come from a JSON file (by default stubs/gcloud/google-cloud.json); the
// tokens it issues are random, and an API call without one of them is refused with 401.
package gcloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleCloudStandIn
{
  private static final ObjectMapper JSON = new ObjectMapper();

  private final JsonNode data;

  private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

  private GoogleCloudStandIn(final JsonNode data) {
    this.data = data;
  }

  /**
   * Arguments: [port, default 8090] [data file, default stubs/gcloud/google-cloud.json].
   */
  public static void main(final String[] args) throws IOException {
    int port = Integer.parseInt(args.length > 0 ? args[0] : "8090");
    Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/gcloud/google-cloud.json");
    start(port, dataFile);
    System.out.println("Google Cloud stand-in listening on http://127.0.0.1:" + port);
  }

  public static HttpServer start(final int port, final Path dataFile) throws IOException {
    GoogleCloudStandIn standIn = new GoogleCloudStandIn(JSON.readTree(dataFile.toFile()));
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", standIn::handle);
    server.start();
    return server;
  }

  private void handle(final HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String[] parts = path.split("/");
    if (path.equals("/")) {
      exchange.getResponseHeaders().add("Metadata-Flavor", "Google");
      send(exchange, 200, Map.of());
    }
    else if (path.equals("/computeMetadata/v1/instance/service-accounts/default/token")
        && "Google".equals(exchange.getRequestHeaders().getFirst("Metadata-Flavor"))
        || path.equals("/token") && "POST".equals(exchange.getRequestMethod())) {
      String token = UUID.randomUUID().toString();
      issuedTokens.add(token);
      send(exchange, 200, Map.of("access_token", token, "expires_in", 3600, "token_type", "Bearer"));
    }
    else if (!issuedTokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""))) {
      send(exchange, 401, error(401, "Request is missing a valid access token"));
    }
    else if (path.matches("/storage/v1/b/[^/]+") && data.path("buckets").has(parts[4])) {
      send(exchange, 200, Map.of("name", parts[4], "location", data.path("buckets").path(parts[4]).asText()));
    }
    else if (path.matches("/compute/v1/projects/[^/]+/regions") && data.path("projects").has(parts[4])) {
      List<Map<String, String>> items = new ArrayList<>();
      data.path("projects").path(parts[4]).forEach(region -> items.add(Map.of("name", region.asText())));
      send(exchange, 200, Map.of("items", items));
    }
    else {
      send(exchange, 404, error(404, "Not found: " + path));
    }
  }

  private static Map<String, Object> error(final int code, final String message) {
    return Map.of("error", Map.of("code", code, "message", message));
  }

  private static void send(final HttpExchange exchange, final int status, final Object body) throws IOException {
    byte[] bytes = JSON.writeValueAsString(body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
