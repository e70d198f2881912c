// Stand-in for the cameras' web server on the local network (core.CGI): the serial query and the
// lens template upload, answered on port 80 of the camera's localIP, an address of this machine.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
    private static final Map<String, ServerSocket> servers = new HashMap<>();
    private static final Map<String, String> gids = new HashMap<>();
    private static final Map<String, String> templates = new HashMap<>();

    /**
     * The address of the n-th camera, now the camera gid's; its server starts on first use (port
     * 80 needs the rights to open it: without them the camera doesn't answer).
     */
    static synchronized String address(int n, String gid) {
        String ip = "127.0.0." + (n + 1);
        gids.put(ip, gid);
        if (!servers.containsKey(ip)) {
            try {
                ServerSocket server = new ServerSocket(80, 50, InetAddress.getByName(ip));
                Thread accepter = new Thread(() -> {
                    while (true) {
                        try (Socket client = server.accept()) {
                            handle(ip, client);
                        } catch (IOException | RuntimeException e) {
                            System.err.println("[camera] " + ip + ": " + e);
                        }
                    }
                }, "camera web " + ip);
                accepter.setDaemon(true);
                accepter.start();
                servers.put(ip, server);
            } catch (IOException e) {
                System.err.println("[camera] no web server at " + ip + ": " + e);
            }
        }
        return ip;
    }

    /** The lens template last uploaded to the camera, or null. */
    public static synchronized String template(String gid) {
        return templates.get(gid);
    }

    /**
     * One HTTP request on the connection (the camera's server needs no Host header), then its
     * answer.
     */
    private static void handle(String ip, Socket client) throws IOException {
        client.setSoTimeout(5000);
        InputStream in = client.getInputStream();
        String head = line(in);
        Map<String, String> headers = new HashMap<>();
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            int colon = header.indexOf(':');
            headers.put(header.substring(0, Math.max(colon, 0)).trim().toLowerCase(), header.substring(colon + 1).trim());
        }
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        for (int read = 0; read < body.length; ) {
            int n = in.read(body, read, body.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String gid;
        synchronized (CameraCgi.class) {
            gid = gids.get(ip);
        }
        Cameras.Camera camera = gid == null ? null : Cameras.get(gid);
        String auth = headers.getOrDefault("authorization", "");
        int status = 404;
        String reply = "";
        if (camera == null || !camera.isOnline()) {
            status = 404;
        } else if (head.startsWith("GET /cgi/sys_get?Group=BrinovioInfo ")) {
            String basic = auth.startsWith("Basic ") ? new String(Base64.getMimeDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8) : "";
            int colon = basic.indexOf(':');
            status = colon > 0 && camera.authorizes(basic.substring(0, colon), basic.substring(colon + 1), 1) ? 200 : 401;
            reply = status == 200 ? "<BrinovioInfo><gid><string>" + gid + "</string></gid></BrinovioInfo>" : "";
        } else if (head.startsWith("POST /form/upload ")) {
            Map<String, String> fields = new HashMap<>();
            Matcher part = PART.matcher(new String(body, StandardCharsets.UTF_8));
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
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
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
