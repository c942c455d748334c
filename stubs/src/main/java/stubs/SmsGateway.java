package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the SMS and robot-check gateway that the app reaches at SMS.url, in the wire format of 001's
 * SmsUtil: {@code POST /sms/verifyCode} (form phones, verifyCode) logs the message and answers
 * {"status":"ok"}; {@code POST /sms/captchaVerify} (form captchaVerifyParam, sceneId) logs it and answers
 * {"status":"ok","data":true} when a captchaVerifyParam is given, else data false; {@code POST /sms/message}
 * (form phones, category, content; 008's LocalSmsServiceImpl.sendMessage) logs the message and answers {"status":"ok"}.
 * <p>
 * Start: {@code java -cp stubs/target/classes stubs.SmsGateway 8090}, with {@code SMS.url: http://localhost:8090}.
 */
public class SmsGateway {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("SMS gateway stand-in on http://localhost:" + server.getAddress().getPort());
    }

    /**
     * Starts the gateway on localhost (port 0: any free port, see {@code getAddress()}).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = StubHttp.create(port);
        server.createContext("/sms/verifyCode", exchange -> {
            Map<String, String> params = StubHttp.params(exchange);
            System.out.println("[sms] verifyCode " + params);
            StubHttp.replyJson(exchange, StubHttp.json("status", "ok", "message", "发送成功"));
        });
        server.createContext("/sms/message", exchange -> {
            Map<String, String> params = StubHttp.params(exchange);
            System.out.println("[sms] message " + params);
            StubHttp.replyJson(exchange, StubHttp.json("status", "ok", "message", "发送成功"));
        });
        server.createContext("/sms/captchaVerify", exchange -> {
            Map<String, String> params = StubHttp.params(exchange);
            System.out.println("[sms] captchaVerify " + params);
            String param = params.get("captchaVerifyParam");
            StubHttp.replyJson(exchange, StubHttp.json("status", "ok", "data", param != null && !param.isEmpty()));
        });
        server.start();
        return server;
    }
}
