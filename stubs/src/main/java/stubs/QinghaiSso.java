package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Qinghai unified sign-on server that 002's QhSsoOauth2Controller reaches at
 * sso.qinghai.server-url (with sso.qinghai.enabled). The authorization code names the signed-in user:
 * {@code GET /sso/oauth/authorize} asks for a user name and sends the browser back to redirect_uri with it as the
 * code, {@code POST /sso/oauth/token?code=} gives {"access_token"} for a code and
 * {@code GET /sso/security/session/user.do?access_token=} answers {"username","displayName"} for the token;
 * failures answer HTTP 400/401 with {"error"}.
 * <p>
 * Start: {@code java -cp stubs/target/classes stubs.QinghaiSso 8092}, with
 * {@code sso.qinghai.server-url: http://localhost:8092}.
 */
public class QinghaiSso {

    private static final Map<String, String> USER_BY_TOKEN = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        System.out.println("Qinghai SSO stand-in on http://localhost:" + server.getAddress().getPort());
    }

    /**
     * Starts the server on localhost (port 0: any free port, see {@code getAddress()}).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = StubHttp.create(port);
        server.createContext("/sso/oauth/authorize", exchange -> {
            Map<String, String> params = StubHttp.params(exchange);
            String user = params.get("username");
            if (user == null || user.isEmpty()) {
                StubHttp.reply(exchange, 200, "text/html", "<form>用户名 <input name=\"username\">"
                        + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + params.get("redirect_uri").replace("\"", "&quot;")
                        + "\"><button>登录</button></form>");
                return;
            }
            String redirectUri = params.get("redirect_uri");
            exchange.getResponseHeaders().set("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?")
                    + "code=" + URLEncoder.encode(user, "UTF-8"));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/sso/oauth/token", exchange -> {
            String code = StubHttp.params(exchange).get("code");
            if (code == null || code.isEmpty()) {
                StubHttp.reply(exchange, 400, "application/json", StubHttp.json("error", "invalid_grant"));
                return;
            }
            String token = UUID.randomUUID().toString();
            USER_BY_TOKEN.put(token, code);
            StubHttp.replyJson(exchange, StubHttp.json("access_token", token, "token_type", "bearer", "expires_in", 7200));
        });
        server.createContext("/sso/security/session/user.do", exchange -> {
            String token = StubHttp.params(exchange).get("access_token");
            String user = token == null ? null : USER_BY_TOKEN.get(token);
            if (user == null) {
                StubHttp.reply(exchange, 401, "application/json", StubHttp.json("error", "invalid_token"));
                return;
            }
            StubHttp.replyJson(exchange, StubHttp.json("username", user, "displayName", user));
        });
        server.start();
        return server;
    }
}
