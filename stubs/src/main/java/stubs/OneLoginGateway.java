package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the carrier's one-click login gateway that 004's AppOneLoginServiceImpl reaches at oneLogin.url.
 * The token the phone's SDK hands over names the phone number of its SIM:
 * {@code POST /onelogin/check_phone} (form process_id, token, authcode) answers {"status":200,"result":phone}
 * for a token of 11 digits, else {"status":500,"error_msg"}.
 * <p>
 * Start: {@code java -cp stubs/target/classes stubs.OneLoginGateway 8093}, with {@code oneLogin.url: http://localhost:8093}.
 */
public class OneLoginGateway {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
        System.out.println("One-click login gateway stand-in on http://localhost:" + server.getAddress().getPort());
    }

    /**
     * Starts the gateway on localhost (port 0: any free port, see {@code getAddress()}).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = StubHttp.create(port);
        server.createContext("/onelogin/check_phone", exchange -> {
            Map<String, String> params = StubHttp.params(exchange);
            System.out.println("[onelogin] check_phone " + params);
            String token = params.get("token");
            StubHttp.replyJson(exchange, token != null && token.matches("\\d{11}") ? StubHttp.json("status", 200, "result", token)
                    : StubHttp.json("status", 500, "error_msg", "token无效"));
        });
        server.start();
        return server;
    }
}
