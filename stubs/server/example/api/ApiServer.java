package example.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.MultipartReader;
import okio.Buffer;

/**
 * Stand-in for the app's server (https://api.example/app-api/...), which can't be had here: it keeps members,
 * tokens, codes, files and feedback in memory. The app reaches it through its HTTPS proxy on 127.0.0.1, which
 * tunnels to it. Its key and certificate for api.example are in the JVM's trust store (javax.net.ssl.trustStore),
 * which the build makes with keytool. Mail can't be sent: the codes it "mails" go to {@link #mailbox}, and are
 * printed.
 */
public class ApiServer {

    public static class Member {
        public String email;
        public String password;
        public String nickname;
        public String avatar;
    }

    /** address -> the latest code mailed to it */
    public final Map<String, String> mailbox = new ConcurrentHashMap<>();
    public final Map<String, Member> members = new ConcurrentHashMap<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    /** the headers of the latest request */
    public volatile Headers lastHeaders;
    private final Map<String, String> tenants;
    private final Map<String, Member> tokens = new ConcurrentHashMap<>();
    private final Map<String, Member> emailChanges = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final HttpsServer server;
    private final ServerSocket proxy;

    /** @param tenants company name -> company (tenant) id */
    public ApiServer(Map<String, String> tenants) throws Exception {
        this.tenants = tenants;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** The port of the proxy, which answers each CONNECT with a tunnel to this server, whatever the host. */
    public int getPort() {
        return proxy.getLocalPort();
    }

    private void tunnel(Socket client) {
        try (client; Socket api = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            // The CONNECT request is read and thrown away up to its blank line, counted as four CR
            // or LF bytes in a row, so the host and port it asks for are never looked at. A
            // standard HTTP proxy would open its tunnel to that host instead.
            for (int ends = 0, b; ends < 4; ends = b == '\r' || b == '\n' ? ends + 1 : 0) {
                if ((b = in.read()) < 0) {
                    return;
                }
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(api.getOutputStream());
                    api.shutdownOutput();
                } catch (IOException ignored) {
                }
            });
            up.start();
            api.getInputStream().transferTo(client.getOutputStream());
            up.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        lastHeaders = exchange.getRequestHeaders();
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        byte[] in = exchange.getRequestBody().readAllBytes();
        byte[] out;
        if (path.startsWith("/files/") && files.containsKey(path)) {
            out = files.get(path);
        } else {
            Object answer;
            try {
                answer = answer(exchange, path.replaceFirst("^/app-api/", ""), uri.getRawQuery(), in);
            } catch (Exception e) {
                answer = fail(500, String.valueOf(e.getMessage()));
            }
            out = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(HttpExchange exchange, String path, String query, byte[] in) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JSONObject body = type != null && type.startsWith("application/json")
                ? JSON.parseObject(new String(in, StandardCharsets.UTF_8)) : new JSONObject();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Member me = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        if (path.startsWith("user") && me == null) {
            return fail(401, "login expired");
        }
        switch (path) {
            case "system/tenant/get-id-by-name":
                String name = query == null ? "" : query.replaceFirst("^name=", "");
                return ok(tenants.get(URLDecoder.decode(name, StandardCharsets.UTF_8)));
            case "auth/send-email-code":
                mail(body.getString("email"));
                return ok(null);
            case "auth/register":
                String email = body.getString("email");
                if (!codeMatches(email, body.getString("code"))) return fail(1, "wrong code");
                if (!body.getString("pwd1").equals(body.getString("pwd2"))) return fail(1, "passwords differ");
                if (members.containsKey(email)) return fail(1, "email taken");
                Member member = new Member();
                member.email = email;
                member.password = body.getString("pwd1");
                member.nickname = email.substring(0, email.indexOf('@'));
                members.put(email, member);
                return ok(true);
            case "member/auth/login":
                Member login = members.get(body.getString("mobile"));
                String password = body.getString("password");
                if (login == null || !(login.password.equals(password) || codeMatches(login.email, password))) {
                    return fail(1, "wrong account or password");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, login);
                return ok(new JSONObject().fluentPut("accessToken", token));
            case "user/get":
                return ok(new JSONObject().fluentPut("nickname", me.nickname).fluentPut("avatar", me.avatar));
            case "user/change-nickname":
                me.nickname = body.getString("nickname");
                return ok(true);
            case "user/update-avatar":
                me.avatar = store(type, in, "avatarFile");
                return ok(me.avatar);
            case "user/upload-file":
                return ok(store(type, in, "file"));
            case "user-feedback/create":
                synchronized (feedback) {
                    feedback.add(body.fluentPut("email", me.email));
                }
                return ok(true);
            case "user/change-password":
                if (!me.password.equals(body.getString("password"))) return fail(1, "wrong old password");
                if (!body.getString("newPassword").equals(body.getString("confirmNewPassword"))) {
                    return fail(1, "passwords differ");
                }
                me.password = body.getString("newPassword");
                return ok(true);
            case "user/logout":
                members.remove(me.email);
                tokens.values().removeIf(m -> m == me);
                return ok(true);
            case "user/send-email-code":
                mail(me.email);
                return ok(null);
            case "user/check-change-email":
                if (!codeMatches(me.email, body.getString("code"))) return fail(1, "wrong code");
                String uuid = UUID.randomUUID().toString();
                emailChanges.put(uuid, me);
                return ok(new JSONObject().fluentPut("uuid", uuid));
            case "user/change-email":
                String newEmail = body.getString("email");
                if (emailChanges.get(body.getString("uuid")) != me) return fail(1, "verify the old email first");
                if (!codeMatches(newEmail, body.getString("code"))) return fail(1, "wrong code");
                if (members.containsKey(newEmail)) return fail(1, "email taken");
                emailChanges.remove(body.getString("uuid"));
                members.remove(me.email);
                me.email = newEmail;
                members.put(newEmail, me);
                return ok(true);
            default:
                return fail(404, "no such path: " + path);
        }
    }

    private void mail(String email) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        mailbox.put(email, code);
        System.out.println("[mail to " + email + "] code " + code);
    }

    private boolean codeMatches(String email, String code) {
        return code != null && code.equals(mailbox.get(email));
    }

    private String store(String type, byte[] in, String part) throws IOException {
        String boundary = type.replaceFirst(".*boundary=", "");
        try (MultipartReader reader = new MultipartReader(new Buffer().write(in), boundary)) {
            for (MultipartReader.Part p; (p = reader.nextPart()) != null; ) {
                String disposition = p.headers().get("Content-Disposition");
                if (disposition != null && disposition.contains("name=\"" + part + "\"")) {
                    String path = "/files/" + UUID.randomUUID() + "-" + disposition.replaceFirst(".*filename=\"([^\"]*)\".*", "$1");
                    files.put(path, p.body().readByteArray());
                    return "https://api.example" + path;
                }
            }
        }
        throw new IOException("no part " + part);
    }

    private static JSONObject ok(Object data) {
        return new JSONObject().fluentPut("code", 0).fluentPut("msg", "").fluentPut("data", data);
    }

    private static JSONObject fail(int code, String msg) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg);
    }
}
