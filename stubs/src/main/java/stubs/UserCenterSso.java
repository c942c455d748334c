package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the login page of the ministry user centre that 005's BgjptLoginController sends the browser to
 * (bgjpt.oauth2.issuer-uri). {@code GET /login?backUrl=} asks for the phone of the user who signs in, then sends the
 * browser back to backUrl with {@code ticket=<phone>}, the ticket that the com.uc.sso stand-in takes as naming its
 * user. No user is checked here: the server looks the phone up.
 * <p>
 * Start: {@code java -cp stubs/target/classes stubs.UserCenterSso 8095}, with
 * {@code bgjpt.oauth2.issuer-uri: http://localhost:8095/login}.
 */
public class UserCenterSso {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        System.out.println("User centre login stand-in on http://localhost:" + server.getAddress().getPort());
    }

    /**
     * Starts the server on localhost (port 0: any free port, see {@code getAddress()}).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = StubHttp.create(port);
        server.createContext("/login", exchange -> {
            Map<String, String> params = StubHttp.params(exchange);
            String backUrl = params.get("backUrl");
            String phone = params.get("phone");
            if (backUrl == null || backUrl.isEmpty()) {
                StubHttp.reply(exchange, 400, "text/plain", "backUrl missing");
                return;
            }
            if (phone == null || phone.isEmpty()) {
                StubHttp.reply(exchange, 200, "text/html", "<form>手机号 <input name=\"phone\">"
                        + "<input type=\"hidden\" name=\"backUrl\" value=\"" + backUrl.replace("\"", "&quot;")
                        + "\"><button>登录</button></form>");
                return;
            }
            exchange.getResponseHeaders().set("Location", backUrl + (backUrl.contains("?") ? "&" : "?")
                    + "ticket=" + URLEncoder.encode(phone, "UTF-8"));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
