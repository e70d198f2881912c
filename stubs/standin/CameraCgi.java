// Stand-in for the cameras' web server on the local network (core.CGI): the serial query and the
// lens template upload, answered on port 80 of the camera's localIP, an address of this machine.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cameras' web servers, one a loopback address; the camera last given an address answers there.
 */
public class CameraCgi {

    private static final Pattern PART = Pattern.compile("name=\"?(\\w+)\"?(?:; filename=\\S+)?\r\n(?:Content-Type: \\S+\r\n)?\r\n(.*?)\r\n-",
            Pattern.DOTALL);
    private static final Map<String, HttpServer> servers = new HashMap<>();
    private static final Map<String, String> gids = new HashMap<>();
    private static final Map<String, String> templates = new HashMap<>();

    /**
     * The address of the n-th camera, now the camera gid's; its server starts on first use (port
     * 80 needs the rights to open it: without them the camera doesn't answer).
     */
    static synchronized String address(int n, String gid) {
        String ip = "127.0.0." + (n + 2);
        gids.put(ip, gid);
        if (!servers.containsKey(ip)) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(ip, 80), 0);
                server.createContext("/", exchange -> handle(ip, exchange));
                // Started from a daemon thread so the server's own thread is a daemon too.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                servers.put(ip, server);
            } catch (IOException | InterruptedException e) {
                System.err.println("[camera] no web server at " + ip + ": " + e);
            }
        }
        return ip;
    }

    /** The lens template last uploaded to the camera, or null. */
    public static synchronized String template(String gid) {
        return templates.get(gid);
    }

    private static void handle(String ip, HttpExchange exchange) throws IOException {
        int status = 404;
        String reply = "";
        try {
            String gid;
            synchronized (CameraCgi.class) {
                gid = gids.get(ip);
            }
            Cameras.Camera camera = gid == null ? null : Cameras.get(gid);
            String path = exchange.getRequestURI().getPath();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (camera == null || !camera.isOnline()) {
                status = 404;
            } else if (path.equals("/cgi/sys_get") && "Group=BrinovioInfo".equals(exchange.getRequestURI().getQuery())) {
                String basic = auth == null || !auth.startsWith("Basic ") ? ""
                        : new String(Base64.getMimeDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
                int colon = basic.indexOf(':');
                status = colon > 0 && camera.authorizes(basic.substring(0, colon), basic.substring(colon + 1), 1) ? 200 : 401;
                reply = status == 200 ? "<BrinovioInfo><gid><string>" + gid + "</string></gid></BrinovioInfo>" : "";
            } else if (path.equals("/form/upload") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> fields = new HashMap<>();
                Matcher part = PART.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                while (part.find()) {
                    fields.put(part.group(1), part.group(2));
                }
                String file = fields.get("fileName");
                status = file != null && "elinfo2".equals(fields.get("type")) && md5(file).equalsIgnoreCase(fields.get("md5")) ? 200 : 400;
                if (status == 200) {
                    synchronized (CameraCgi.class) {
                        templates.put(gid, file);
                    }
                }
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
