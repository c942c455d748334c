package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Hunan unified identity platform (IDP) that 007's IDPServiceImpl reaches at hunan.IDP.url. The
 * authorization code names the signed-in user (their login name):
 * {@code POST idp/oauth2/getToken} (form grant_type, code, client_id, client_secret) gives {"access_token"} for
 * it, {@code GET idp/oauth2/getUserInfo?access_token=} answers {"userName"} while the token lives and
 * {@code GET idp/oauth2/revokeToken?access_token=} ends it; failures answer {"errcode","msg"}.
 * <p>
 * Start: {@code java -cp stubs/target/classes stubs.HunanIdp 8091}, with {@code hunan.IDP.url: http://localhost:8091/}.
 */
public class HunanIdp {

    private static final Map<String, String> USER_BY_TOKEN = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Hunan IDP stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts the IDP on localhost (port 0: any free port, see {@code getAddress()}).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = StubHttp.create(port);
        server.createContext("/idp/oauth2/getToken", exchange -> {
            String code = StubHttp.params(exchange).get("code");
            if (code == null || code.isEmpty()) {
                StubHttp.replyJson(exchange, StubHttp.json("errcode", "1001", "msg", "授权码无效"));
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            USER_BY_TOKEN.put(token, code);
            StubHttp.replyJson(exchange, StubHttp.json("access_token", token, "expires_in", 7200));
        });
        server.createContext("/idp/oauth2/getUserInfo", exchange -> {
            String user = USER_BY_TOKEN.get(token(exchange));
            StubHttp.replyJson(exchange, user == null ? StubHttp.json("errcode", "1002", "msg", "令牌无效")
                    : StubHttp.json("userName", user));
        });
        server.createContext("/idp/oauth2/revokeToken", exchange -> {
            String user = USER_BY_TOKEN.remove(token(exchange));
            StubHttp.replyJson(exchange, user == null ? StubHttp.json("errcode", "1002", "msg", "令牌无效")
                    : StubHttp.json("result", "ok"));
        });
        server.start();
        return server;
    }

    private static String token(HttpExchange exchange) throws IOException {
        String token = StubHttp.params(exchange).get("access_token");
        return token == null ? "" : token;
    }
}
