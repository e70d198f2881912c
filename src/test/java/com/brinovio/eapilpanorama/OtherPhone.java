/*
 * Signs in to the cloud as a separate phone over HTTP and sends JSON calls as that account, so a
 * test can bind cameras and create share codes outside the app. The token from loginV2 signs every
 * later call.
 */
package com.brinovio.eapilpanorama;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.Cameras;
import standin.CloudServer;

/**
 * Another phone signed in to the cloud, from which an account sets up and shares its cameras.
 */
final class OtherPhone {
    private final String name;
    /**
     * Still null while the constructor's login call runs, so that call goes out without an
     * Authorization header.
     */
    private final String token;

    /**
     * Signs in as name (nickname, phone or e-mail); the phone that held the account's login before
     * is told by push.
     */
    OtherPhone(String name, String password) throws Exception {
        this.name = name;
        // The password is sent as its MD5, and uniqueidf identifies this phone to the cloud.
        String login = "{\"logname\":\"" + name + "\",\"password\":\"" + Flow.md5(password)
                + "\",\"uniqueidf\":\"phone of " + name + "\"}";
        token = call("/user/loginV2", login).get("token").getAsString();
    }

    /**
     * The QR text that the app shows for the Wi-Fi home / 12345678 to a user signed in with token.
     */
    static String qrText(String token) {
        // Fields are separated by spaces, and the time zone comes on a second line.
        return "wifi_ssid:home wifi_psswd:12345678 token:" + token + "\ntime_zone:GMT+00:00";
    }

    /**
     * A new camera, bound to this account by reading this phone's QR code; returns its uuid.
     */
    String addCamera(String gid) {
        return Cameras.add(gid).readQrCode(qrText(token));
    }

    /**
     * A new invitation code for one of this account's cameras.
     */
    String shareCode(String uuid) throws Exception {
        return call("/user/applysharecode?cameraid=" + uuid, "").get("sharecode").getAsString();
    }

    /**
     * A signed call to the cloud with a JSON body (may be empty); returns the reply.
     */
    JsonObject call(String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(CloudServer.get().baseUrl() + path))
                .POST(HttpRequest.BodyPublishers.ofString(body));
        if (token != null) {
            // Seconds, not milliseconds: for user ann at time 1000 the header is Base64 of
            // "ann:1000:" followed by the MD5 of the token plus ":1000".
            long time = System.currentTimeMillis() / 1000;
            String session = name + ":" + time + ":" + Flow.md5(token + ":" + time);
            request.header("Authorization", Base64.getEncoder().encodeToString(session.getBytes(StandardCharsets.UTF_8)));
        }
        String reply = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
        // Any non-zero code fails the test, naming the path and giving the full reply.
        if (json.get("code").getAsInt() != 0) {
            throw new AssertionError(path + ": " + reply);
        }
        return json;
    }
}
