// Stand-in for the maker's cloud HTTP API: accounts, codes, cameras, shares, images and pushes in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.gsdk.utils.RC4_Base64_encode_decode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cloud the app reaches at EPConstantValue.EP_BASE_URL. Replies carry {code, ...} with 0 for
 * success; a signed call without a valid Authorization gets HTTP 401.
 */
public class CloudServer {

    private static final int BAD_REQUEST = 100001;
    private static final int LOGIN_FAILED = 100002;
    private static final int CURRENT_MISMATCH = 100003;
    private static final int PHONE_EXISTS = 100004;
    private static final int WRONG_CODE = 100007;
    private static final int OLD_PASSWORD_WRONG = 100018;
    private static final int EMAIL_EXISTS = 100027;
    private static final int EMAIL_NOT_SENT = 100031;
    private static final int EMAIL_UNKNOWN = 100033;
    private static final int BAD_NUMBER_OR_TOKEN = 100035;
    private static final int PHONE_UNKNOWN = 100043;
    private static final int NICKNAME_TAKEN = 100044;
    private static final int SMS_NOT_SENT = 102008;
    private static final int SHARE_CODE_INVALID = 101064;
    private static final int NOT_YOUR_CAMERA = 101065;
    private static final int ALREADY_HAVE_CAMERA = 101066;
    private static final int SHARE_LIMIT = 101067;
    private static final int IMAGE_EXISTS = 1;
    private static final int NO_VERSION = 1;

    /** Codes a phone number or address may be sent per day; the gateway refuses more. */
    private static final int CODES_PER_DAY = 10;
    private static final long VERIFICATION_MILLIS = 10 * 60 * 1000;
    private static final int SHARES_PER_CAMERA = 2;
    private static final Pattern QR_TOKEN = Pattern.compile(" token:(\\S*)\ntime_zone:");

    private static CloudServer instance;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final String baseUrl;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Verification> verifications = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final Map<String, Integer> sentToday = new HashMap<>();
    private LocalDate sentDay = LocalDate.now();
    private final Map<String, Camera> cameras = new LinkedHashMap<>();
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Deque<String>> pushes = new HashMap<>();
    private String appVersion;
    /** The firmware the version-match host knows: hardware version and release time (yyyyMMddHHmm). */
    private String[] firmware;
    private int userCount;
    /** The MQTT push module's alarm-set and history hosts, which the proxy setting leads here too. */
    private final AlarmPushHosts alarmPush = new AlarmPushHosts();

    private static class User {
        String phone, email, nickname, password, token, alias;
        /** Sign-in names the account had before a change; the app may still sign with one. */
        final Set<String> former = new HashSet<>();
    }

    private static class Verification {
        String target, cmd, code;
        boolean email, confirmed;
        long time = System.currentTimeMillis();
    }

    private static class Camera {
        String gid, uuid, name, template, pmd, matrix = "";
        User owner;
    }

    private static class Share {
        String code;
        Camera camera;
        User recipient;
    }

    private CloudServer(int port) throws IOException, InterruptedException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "cloud");
            thread.setDaemon(true);
            return thread;
        }));
        // Started from a daemon thread so the server's own thread is a daemon too and never keeps
        // the process alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        baseUrl = "http://127.0.0.1:" + port;
    }

    /**
     * The one server of this process, started on first call on 127.0.0.1 at the port of the
     * ep.base.url property (default 8800).
     */
    public static synchronized CloudServer get() {
        if (instance == null) {
            int port = URI.create(System.getProperty("ep.base.url", "http://127.0.0.1:8800")).getPort();
            try {
                instance = new CloudServer(port < 0 ? 80 : port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public AlarmPushHosts alarmPush() {
        return alarmPush;
    }

    /** Forgets every account, code, token, camera, share, image and push. */
    public synchronized void reset() {
        users.clear();
        verifications.clear();
        outbox.clear();
        sentToday.clear();
        cameras.clear();
        shares.clear();
        images.clear();
        pushes.clear();
        appVersion = null;
        firmware = null;
        userCount = 0;
        AlarmServer.get().reset();
        alarmPush.reset();
    }

    /**
     * Creates an account as registration would: phone and/or email may be null; password is the
     * md5 hex the app sends.
     */
    public synchronized void addUser(String phone, String email, String nickname, String md5Password) {
        User user = createUser(phone, email, md5Password);
        if (nickname != null) {
            user.nickname = nickname;
        }
    }

    /** The last verification code sent to this phone number or e-mail address (the SMS/e-mail outbox), or null. */
    public synchronized String lastCode(String phoneOrEmail) {
        return outbox.get(phoneOrEmail);
    }

    /** Takes the next push message queued for this phone alias (the login's uniqueidf), or null. */
    public synchronized String pollPush(String alias) {
        Deque<String> queue = pushes.get(alias);
        return queue == null ? null : queue.poll();
    }

    /** The version the app-version host answers, as "x_a.b.c"; null answers that none is known. */
    public synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    /** The firmware the version-match host offers, as hardware version and release time; null for none. */
    public synchronized void setFirmware(String hdVersion, String releaseTime) {
        firmware = hdVersion == null ? null : new String[]{hdVersion, releaseTime};
    }

    /** The release time of the firmware for this hardware if it is newer than the given one, else null. */
    public synchronized String newerFirmware(String hdVersion, String releaseTime) {
        return firmware != null && firmware[0].equals(hdVersion) && firmware[1].compareTo(releaseTime) > 0 ? firmware[1] : null;
    }

    /**
     * The version-match host: the camera's version fields arrive encode3-encoded. Re "1" with the
     * package's address, an md5 (of its name: no package bytes exist here) and the version
     * "hardware_release" if a newer firmware is known, else re "0"; each value encode3-encoded.
     */
    private Map<String, Object> versionMatch(JsonObject in) {
        RC4_Base64_encode_decode rc4 = new RC4_Base64_encode_decode();
        String hd = rc4.decode3(str(in, "HDVersion"));
        String release = newerFirmware(hd, rc4.decode3(str(in, "ReleaseTime")));
        if (release == null) {
            return map("re", rc4.encode3("0"));
        }
        String version = hd + "_" + release;
        return map("re", rc4.encode3("1"), "downurl", rc4.encode3("http://version.example/" + version + ".bin"),
                "md5", rc4.encode3(md5(version)), "version", rc4.encode3(version));
    }

    /**
     * What a camera does after reading the QR code shown by the app: binds camera gid to the
     * account whose login token is in the text, and queues the push the app waits for (code 2
     * with {uuid, code:0} for a new binding; code 5 {uuid} if another account already owns the
     * gid). Returns the camera's uuid, or null when the token belongs to no signed-in account.
     */
    public synchronized String bindCamera(String qrText, String gid) {
        return bindCamera(qrText, gid, "", "EPNC1");
    }

    /** The name and picture matrix that the cloud keeps for the camera with this gid, or null without one. */
    public synchronized String[] camera(String gid) {
        for (Camera camera : cameras.values()) {
            if (camera.gid.equals(gid)) {
                return new String[]{camera.name, camera.matrix};
            }
        }
        return null;
    }

    /** As bindCamera(qrText, gid), for a camera that reports its lens template and model (EPNC1/EPNC2). */
    public synchronized String bindCamera(String qrText, String gid, String template, String pmd) {
        Matcher matcher = QR_TOKEN.matcher(qrText);
        User user = null;
        while (matcher.find()) {
            user = byToken(matcher.group(1));
        }
        if (user == null) {
            return null;
        }
        for (Camera camera : cameras.values()) {
            if (camera.gid.equals(gid)) {
                if (camera.owner == user) {
                    push(user, 2, map("uuid", camera.uuid, "code", 0));
                } else {
                    push(user, 5, map("uuid", camera.uuid));
                }
                return camera.uuid;
            }
        }
        Camera camera = new Camera();
        camera.gid = gid;
        camera.uuid = UUID.randomUUID().toString();
        camera.name = gid;
        camera.template = template;
        camera.pmd = pmd;
        camera.owner = user;
        cameras.put(camera.uuid, camera);
        push(user, 2, map("uuid", camera.uuid, "code", 0));
        return camera.uuid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            Object reply;
            synchronized (this) {
                reply = path.startsWith("/share/image/")
                        ? images.get(path.substring("/share/image/".length()).replace(".jpg", ""))
                        : answer(path, query(exchange.getRequestURI().getRawQuery()),
                        exchange.getRequestHeaders().getFirst("Authorization"), body,
                        exchange.getRequestHeaders().getFirst("Content-Type"));
            }
            byte[] bytes;
            int status = 200;
            if (reply == null || reply instanceof Integer) {
                // An error status carries a small body: the app's HTTP stack fails on an empty one.
                status = reply == null ? 404 : (Integer) reply;
                reply = map("code", status);
            }
            if (reply instanceof byte[] image) {
                bytes = image;
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            } else if (reply instanceof String encoded) {
                bytes = encoded.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            } else {
                bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The reply object for one call, or an Integer HTTP status (401, 404) for a reply without body. */
    private Object answer(String path, Map<String, String> query, String auth, byte[] body, String contentType) {
        String alarmReply = AlarmServer.get().answer(path, body);
        if (alarmReply != null) {
            return alarmReply;
        }
        if (alarmPush.serves(path)) {
            return alarmPush.answer(path, body);
        }
        String text = new String(body, StandardCharsets.UTF_8);
        boolean json = !text.isBlank() && (contentType == null || !contentType.startsWith("multipart/"));
        JsonElement parsed = json ? JsonParser.parseString(text) : new JsonObject();
        JsonObject in = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/user/loginV2":
                return login(in);
            case "/user/applyverifycode":
                return sendCode(str(in, "phone"), false, str(in, "cmd"));
            case "/user/sendCodeToEmail":
                return sendCode(str(in, "email"), true, str(in, "cmd"));
            case "/user/confirmverifycode":
                return confirm(auth, false, str(in, "verifycode"));
            case "/user/confirmEmailcode":
                return confirm(auth, true, str(in, "verifycode"));
            case "/user/registerverify":
                return register(auth, false, str(in, "username"), str(in, "password"));
            case "/user/emailReg":
                return register(auth, true, str(in, "email"), str(in, "password"));
            case "/user/verifyresetpasswd":
                return resetPassword(auth, str(in, "password"));
            case "/version/queryVersion":
                return appVersion == null ? map("code", NO_VERSION) : map("code", 0, "version", appVersion);
            case "/g_version_match.php":
                return versionMatch(in);
            default:
                break;
        }
        User user = signedUser(auth);
        if (user == null) {
            return 401;
        }
        switch (path) {
            case "/user/logout":
                user.token = null;
                user.alias = null;
                return map("code", 0);
            case "/user/queryCurrentPwd":
                return map("code", user.password.equalsIgnoreCase(str(in, "password")) ? 0 : OLD_PASSWORD_WRONG);
            case "/user/updatepasswd":
                return updatePassword(user, str(in, "password"), str(in, "passwordnew"));
            case "/user/updateNickname":
                return updateNickname(user, str(in, "nickname"));
            case "/user/verifyCurrentPhone":
                return map("code", same(user.phone, str(in, "currentPhone")) ? 0 : CURRENT_MISMATCH);
            case "/user/verifyCurrentEmail":
                return map("code", same(user.email, str(in, "currentEmail")) ? 0 : CURRENT_MISMATCH);
            case "/user/bindPhoneNum":
                return bind(user, false, str(in, "cmd"), str(in, "currentPhoneNum"), str(in, "newPhoneNum"));
            case "/user/bindEmail":
                return bind(user, true, str(in, "cmd"), str(in, "currentEmail"), str(in, "newEmail"));
            case "/user/getCameraInfoWithShare":
                return cameraList(user);
            case "/camera/remove":
                return removeCamera(user, query.get("cameraid"));
            case "/user/updatecameraName":
                return updateCamera(user, str(in, "uuid"), str(in, "name"), null);
            case "/user/updateCameraMatrix":
                return updateCamera(user, str(in, "uuid"), null, str(in, "matrix"));
            case "/camera/shutdown":
                return shutdown(user, str(in, "uuid"));
            case "/user/queryCameraShareInfo":
                return shareInfo(user, query.get("cameraid"));
            case "/user/applysharecode":
                return applyShareCode(user, query.get("cameraid"));
            case "/user/employtsharecode":
                return employShareCode(user, query.get("sharecode"));
            case "/user/removeShareCamera":
                return removeShares(user, parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray());
            case "/share/verifyExist":
                String hash = str(in, "hash");
                return images.containsKey(hash) ? map("code", IMAGE_EXISTS, "imageUrl", imageUrl(hash))
                        : map("code", 0);
            case "/share/uploadImage":
                return upload(body, contentType);
            default:
                return 404;
        }
    }

    private Object login(JsonObject in) {
        String name = str(in, "logname");
        String alias = str(in, "uniqueidf");
        for (User user : users) {
            boolean named = name != null
                    && (name.equals(user.phone) || name.equalsIgnoreCase(user.email) || name.equals(user.nickname));
            if (named && user.password.equalsIgnoreCase(str(in, "password"))) {
                // The phone that held the previous login is told it has been signed out.
                if (user.token != null && user.alias != null && !user.alias.equals(alias)) {
                    push(user, 1, map("token", user.token));
                }
                user.token = newToken();
                user.alias = alias;
                return map("code", 0, "token", user.token, "phoneNum", user.phone, "nickname", user.nickname,
                        "email", user.email, "pictureUrl", "");
            }
        }
        return map("code", LOGIN_FAILED);
    }

    /**
     * applyverifycode (SMS) and sendCodeToEmail: cmd "register"/"bind"/"change" need a free
     * target, "reset" a registered one.
     */
    private Object sendCode(String target, boolean email, String cmd) {
        String format = email ? "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+" : "\\d{6,15}";
        if (target == null || !target.matches(format)) {
            return map("code", email ? EMAIL_NOT_SENT : BAD_NUMBER_OR_TOKEN);
        }
        boolean registered = byTarget(target, email) != null;
        if ("reset".equals(cmd)) {
            if (!registered) {
                return map("code", email ? EMAIL_UNKNOWN : PHONE_UNKNOWN);
            }
        } else if ("register".equals(cmd) || "bind".equals(cmd) || "change".equals(cmd)) {
            if (registered) {
                return map("code", email ? EMAIL_EXISTS : PHONE_EXISTS);
            }
        } else {
            return map("code", BAD_REQUEST);
        }
        if (!LocalDate.now().equals(sentDay)) {
            sentDay = LocalDate.now();
            sentToday.clear();
        }
        if (sentToday.merge(target, 1, Integer::sum) > CODES_PER_DAY) {
            return map("code", email ? EMAIL_NOT_SENT : SMS_NOT_SENT);
        }
        Verification verification = new Verification();
        verification.target = target;
        verification.email = email;
        verification.cmd = cmd;
        verification.code = String.format("%06d", random.nextInt(1_000_000));
        outbox.put(target, verification.code);
        String line = "[cloud] code " + verification.code + " for " + target;
        System.out.println(line);
        try {
            Files.createDirectories(Path.of("target"));
            Files.writeString(Path.of("target", "cloud-outbox.txt"), line + "\n", StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String token = newToken();
        verifications.put(token, verification);
        return map("code", 0, "token", token);
    }

    /** Exchanges the token of a sent code for a confirmed one when the typed code matches. */
    private Object confirm(String token, boolean email, String code) {
        Verification verification = token == null ? null : verifications.get(token);
        if (verification == null || verification.confirmed || verification.email != email || expired(verification)) {
            return map("code", BAD_NUMBER_OR_TOKEN);
        }
        if (!verification.code.equals(code)) {
            return map("code", WRONG_CODE);
        }
        verifications.remove(token);
        verification.confirmed = true;
        verification.time = System.currentTimeMillis();
        String confirmed = newToken();
        verifications.put(confirmed, verification);
        return map("code", 0, "token", confirmed);
    }

    private Object register(String token, boolean email, String target, String password) {
        Verification verification = confirmed(token, email, email ? "bind" : "register");
        if (verification == null || !verification.target.equals(target)) {
            return map("code", BAD_NUMBER_OR_TOKEN);
        }
        if (byTarget(target, email) != null) {
            return map("code", email ? EMAIL_EXISTS : PHONE_EXISTS);
        }
        if (password == null || password.isEmpty()) {
            return map("code", BAD_REQUEST);
        }
        verifications.remove(token);
        createUser(email ? null : target, email ? target : null, password);
        return map("code", 0);
    }

    private Object resetPassword(String token, String password) {
        Verification verification = confirmed(token, null, "reset");
        if (verification == null) {
            return map("code", BAD_NUMBER_OR_TOKEN);
        }
        User user = byTarget(verification.target, verification.email);
        if (user == null) {
            return map("code", verification.email ? EMAIL_UNKNOWN : PHONE_UNKNOWN);
        }
        if (password == null || password.isEmpty()) {
            return map("code", BAD_REQUEST);
        }
        verifications.remove(token);
        user.password = password;
        return map("code", 0);
    }

    private Object updatePassword(User user, String old, String password) {
        if (!user.password.equalsIgnoreCase(old)) {
            return map("code", OLD_PASSWORD_WRONG);
        }
        if (password == null || password.isEmpty()) {
            return map("code", BAD_REQUEST);
        }
        user.password = password;
        return map("code", 0);
    }

    private Object updateNickname(User user, String nickname) {
        if (nickname == null || nickname.isBlank()) {
            return map("code", BAD_REQUEST);
        }
        for (User other : users) {
            if (other != user && nickname.equals(other.nickname)) {
                return map("code", NICKNAME_TAKEN);
            }
        }
        user.former.add(user.nickname);
        user.nickname = nickname;
        return map("code", 0, "token", user.token);
    }

    /**
     * bindPhoneNum / bindEmail: "bind" adds the target, "change" replaces the current one. The new
     * target must have passed confirmverifycode / confirmEmailcode. A changed phone or a bound
     * e-mail becomes the sign-in name, so the account gets a new token.
     */
    private Object bind(User user, boolean email, String cmd, String current, String target) {
        String own = email ? user.email : user.phone;
        if ("change".equals(cmd) && !same(own, current)) {
            return map("code", CURRENT_MISMATCH);
        }
        if (!"change".equals(cmd) && !"bind".equals(cmd) || target == null) {
            return map("code", BAD_REQUEST);
        }
        if (byTarget(target, email) != null) {
            return map("code", email ? EMAIL_EXISTS : PHONE_EXISTS);
        }
        String token = null;
        for (Map.Entry<String, Verification> entry : verifications.entrySet()) {
            Verification verification = entry.getValue();
            if (verification.confirmed && verification.email == email && verification.target.equals(target)
                    && !"reset".equals(verification.cmd) && !expired(verification)) {
                token = entry.getKey();
            }
        }
        if (token == null) {
            return map("code", WRONG_CODE);
        }
        verifications.remove(token);
        if (own != null) {
            user.former.add(own);
        }
        if (email) {
            user.email = target;
        } else {
            user.phone = target;
        }
        // The app signs on with a changed phone or a newly bound e-mail and takes the new token.
        if (email ? "bind".equals(cmd) : "change".equals(cmd)) {
            user.token = newToken();
        }
        return map("code", 0, "token", user.token);
    }

    private Object cameraList(User user) {
        List<Object> own = new ArrayList<>();
        for (Camera camera : cameras.values()) {
            if (camera.owner == user) {
                own.add(cameraEntry(camera, ""));
            }
        }
        List<Object> shared = new ArrayList<>();
        for (Share share : shares.values()) {
            if (share.recipient == user) {
                shared.add(cameraEntry(share.camera, share.code));
            }
        }
        return map("code", 0, "cameraown", own, "camerashare", shared);
    }

    private Object removeCamera(User user, String uuid) {
        Camera camera = owned(user, uuid);
        if (camera == null) {
            return map("code", NOT_YOUR_CAMERA);
        }
        cameras.remove(uuid);
        shares.values().removeIf(share -> {
            if (share.camera == camera) {
                push(share.recipient, 101014, map("sharecode", share.code, "uuid", uuid));
                return true;
            }
            return false;
        });
        return map("code", 0);
    }

    private Object updateCamera(User user, String uuid, String name, String matrix) {
        Camera camera = owned(user, uuid);
        if (camera == null) {
            return map("code", NOT_YOUR_CAMERA);
        }
        if (name != null && !name.isBlank()) {
            camera.name = name;
        } else if (matrix != null) {
            camera.matrix = matrix;
        } else {
            return map("code", BAD_REQUEST);
        }
        return map("code", 0);
    }

    /** The owner put the camera to sleep: everyone it is shared with is told the share stopped. */
    private Object shutdown(User user, String uuid) {
        Camera camera = owned(user, uuid);
        if (camera == null) {
            return map("code", NOT_YOUR_CAMERA);
        }
        for (Share share : shares.values()) {
            if (share.camera == camera) {
                push(share.recipient, 8, map("uuid", uuid, "nickname", user.nickname));
            }
        }
        return map("code", 0);
    }

    /** The camera's share codes, used or not; name is the nickname of whoever employed the code. */
    private Object shareInfo(User user, String uuid) {
        Camera camera = owned(user, uuid);
        if (camera == null) {
            return map("code", NOT_YOUR_CAMERA);
        }
        List<Object> group = new ArrayList<>();
        for (Share share : shares.values()) {
            if (share.camera == camera) {
                String name = share.recipient == null ? "" : share.recipient.nickname;
                group.add(map("sharecode", share.code, "name", name));
            }
        }
        return map("code", 0, "usergroup", group);
    }

    private Object applyShareCode(User user, String uuid) {
        Camera camera = owned(user, uuid);
        if (camera == null) {
            return map("code", NOT_YOUR_CAMERA);
        }
        if (shares.values().stream().filter(share -> share.camera == camera).count() >= SHARES_PER_CAMERA) {
            return map("code", SHARE_LIMIT);
        }
        Share share = new Share();
        share.camera = camera;
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            share.code = code.toString();
        } while (shares.containsKey(share.code));
        shares.put(share.code, share);
        return map("code", 0, "sharecode", share.code);
    }

    private Object employShareCode(User user, String code) {
        Share share = code == null ? null : shares.get(code.toUpperCase());
        if (share == null) {
            return map("code", SHARE_CODE_INVALID);
        }
        boolean shared = shares.values().stream()
                .anyMatch(other -> other.camera == share.camera && other.recipient == user);
        if (share.camera.owner == user || shared) {
            return map("code", ALREADY_HAVE_CAMERA);
        }
        if (share.recipient != null) {
            return map("code", SHARE_CODE_INVALID);
        }
        share.recipient = user;
        push(share.camera.owner, 7, map("sharecode", share.code, "nickname", user.nickname));
        return map("code", 0, "sharecode", share.code);
    }

    /** The owner revokes codes of their cameras, or a recipient drops shared cameras; the other side is told. */
    private Object removeShares(User user, JsonArray codes) {
        List<Share> removed = new ArrayList<>();
        for (JsonElement element : codes) {
            Share share = element.isJsonObject() ? shares.get(str(element.getAsJsonObject(), "sharecode")) : null;
            if (share == null || share.camera.owner != user && share.recipient != user) {
                return map("code", SHARE_CODE_INVALID);
            }
            removed.add(share);
        }
        for (Share share : removed) {
            shares.remove(share.code);
            push(share.camera.owner == user ? share.recipient : share.camera.owner, 101014,
                    map("sharecode", share.code, "uuid", share.camera.uuid));
        }
        return map("code", removed.isEmpty() ? BAD_REQUEST : 0);
    }

    /**
     * multipart/form-data with the fields hash and local and the file part uploader_input; the
     * file must match its hash.
     */
    private Object upload(byte[] body, String contentType) {
        String boundary = contentType == null || !contentType.contains("boundary=") ? null
                : contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, String> parts = new HashMap<>();
        if (boundary != null) {
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (end > 0 && name.find() && part.endsWith("\r\n")) {
                    parts.put(name.group(1), part.substring(end + 4, part.length() - 2));
                }
            }
        }
        String file = parts.get("uploader_input");
        String hash = parts.get("hash");
        if (file == null || hash == null || !md5(file.getBytes(StandardCharsets.ISO_8859_1)).equalsIgnoreCase(hash)) {
            return map("code", BAD_REQUEST);
        }
        images.put(hash, file.getBytes(StandardCharsets.ISO_8859_1));
        return map("code", 0, "imageUrl", imageUrl(hash));
    }

    /**
     * The account of a signed call: Authorization is Base64(session:t:md5(token:t)), where session
     * is any name the account signs in with or had before a change.
     */
    private User signedUser(String auth) {
        if (auth == null) {
            return null;
        }
        String text;
        try {
            text = new String(Base64.getMimeDecoder().decode(auth), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int hashAt = text.lastIndexOf(':');
        int timeAt = hashAt < 0 ? -1 : text.lastIndexOf(':', hashAt - 1);
        if (timeAt < 0) {
            return null;
        }
        String session = text.substring(0, timeAt);
        String time = text.substring(timeAt + 1, hashAt);
        for (User user : users) {
            boolean named = session.equals(user.phone) || session.equalsIgnoreCase(user.email)
                    || session.equals(user.nickname) || user.former.contains(session);
            if (named && user.token != null
                    && md5(user.token + ":" + time).equalsIgnoreCase(text.substring(hashAt + 1))) {
                return user;
            }
        }
        return null;
    }

    private User createUser(String phone, String email, String password) {
        User user = new User();
        user.phone = phone;
        user.email = email;
        user.password = password;
        do {
            user.nickname = "user" + ++userCount;
        } while (byNickname(user.nickname) != null);
        users.add(user);
        return user;
    }

    private User byNickname(String nickname) {
        for (User user : users) {
            if (nickname.equals(user.nickname)) {
                return user;
            }
        }
        return null;
    }

    private User byTarget(String target, boolean email) {
        for (User user : users) {
            if (email ? target.equalsIgnoreCase(user.email) : target.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private User byToken(String token) {
        for (User user : users) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    /** The confirmed verification behind token for cmd; email null accepts either kind. */
    private Verification confirmed(String token, Boolean email, String cmd) {
        Verification verification = token == null ? null : verifications.get(token);
        boolean fits = verification != null && verification.confirmed && cmd.equals(verification.cmd)
                && (email == null || verification.email == email) && !expired(verification);
        return fits ? verification : null;
    }

    private boolean expired(Verification verification) {
        return System.currentTimeMillis() - verification.time > VERIFICATION_MILLIS;
    }

    private Camera owned(User user, String uuid) {
        Camera camera = uuid == null ? null : cameras.get(uuid);
        return camera != null && camera.owner == user ? camera : null;
    }

    private Map<String, Object> cameraEntry(Camera camera, String sharecode) {
        return map("gid", camera.gid, "template", camera.template, "name", camera.name, "uuid", camera.uuid,
                "matrix", camera.matrix, "pmd", camera.pmd, "sharecode", sharecode);
    }

    private String imageUrl(String hash) {
        return baseUrl + "/share/image/" + hash + ".jpg";
    }

    /** Queues {code, recvMessage:"<json>"} for the phone the account last signed in on. */
    private void push(User to, int code, Map<String, Object> message) {
        if (to != null && to.alias != null) {
            pushes.computeIfAbsent(to.alias, alias -> new ArrayDeque<>())
                    .add(gson.toJson(map("code", code, "recvMessage", gson.toJson(message))));
        }
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean same(String own, String given) {
        return own != null && own.equalsIgnoreCase(given);
    }

    private static String str(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }
}
