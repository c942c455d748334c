package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the data integrity (signing) service that 004's CompleteFillHandler reaches at
 * jckj.complete-encrypt-server:
 * {@code POST appToken/v1/getAppToken} (headers appId, secretKey) gives {"data":{"token"}} for the app, and
 * {@code POST sign/v1/hmac} (header gateWayToken, form keyLabel and plainText in Base64) answers {"data"} with the
 * Base64 HMAC-SHA256 of the plain text, keyed by the app's secret key and the key label; failures answer {"code","msg"}.
 * <p>
 * Start: {@code java -cp stubs/target/classes stubs.IntegrityServer 8094}, with {@code jckj.complete-encrypt-server:
 * http://localhost:8094}.
 */
public class IntegrityServer {

    private static final Map<String, String> SECRET_BY_TOKEN = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8094);
        System.out.println("Integrity service stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts the service on localhost (port 0: any free port, see {@code getAddress()}).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = StubHttp.create(port);
        server.createContext("/appToken/v1/getAppToken", exchange -> {
            String appId = exchange.getRequestHeaders().getFirst("appId");
            String secretKey = exchange.getRequestHeaders().getFirst("secretKey");
            if (appId == null || appId.isEmpty() || secretKey == null || secretKey.isEmpty()) {
                StubHttp.replyJson(exchange, StubHttp.json("code", 401, "msg", "应用认证失败"));
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            SECRET_BY_TOKEN.put(token, secretKey);
            StubHttp.replyJson(exchange, "{\"code\":0,\"data\":" + StubHttp.json("token", token) + "}");
        });
        server.createContext("/sign/v1/hmac", exchange -> {
            String token = exchange.getRequestHeaders().getFirst("gateWayToken");
            String secretKey = token == null ? null : SECRET_BY_TOKEN.get(token);
            Map<String, String> params = StubHttp.params(exchange);
            if (secretKey == null) {
                StubHttp.replyJson(exchange, StubHttp.json("code", 401, "msg", "令牌无效"));
                return;
            }
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                String keyLabel = params.get("keyLabel") == null ? "" : params.get("keyLabel");
                mac.init(new SecretKeySpec((secretKey + keyLabel).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                byte[] plain = Base64.getDecoder().decode(params.get("plainText") == null ? "" : params.get("plainText"));
                StubHttp.replyJson(exchange, StubHttp.json("code", 0, "data", Base64.getEncoder().encodeToString(mac.doFinal(plain))));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                StubHttp.replyJson(exchange, StubHttp.json("code", 400, "msg", String.valueOf(e.getMessage())));
            }
        });
        server.start();
        return server;
    }
}
