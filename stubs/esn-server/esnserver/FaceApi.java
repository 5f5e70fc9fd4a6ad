package esnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Stand-in for the face recognition service (FaceDetectActivity, FaceLoginManager: FaceConfig's paths under
 * ESNUrlConstants.FACE_RECOG_BASE_URL, this server). It makes its own RSA key pair at start; the app encrypts its
 * auth text with the public half (the setting "face.pubkey", {@link #publicKey()}). face/token decrypts
 * "userId;tenantId;sysId;time" and hands out an access token for that user, which the other routes take in the
 * header "accesstoken" (an unknown one: {"statusCode":401}). face/detect finds the face of a picture (Base64 JPEG:
 * over 30% of it skin-coloured; no liveness model here, so a found face counts as live), face/add keeps the user's
 * face as its 16x16 colour thumbnail (Store.faces) and face/status says whether he has one. face/verify compares a
 * later picture with it: score 100 less the thumbnails' mean difference; over 80 passes, a lower score or no face
 * kept is refused with HTTP 403 or 404.
 */
final class FaceApi {

    private static final int SIZE = 16;
    private final KeyPair keys;
    /** Access tokens: token -> {userId, tenantId, sysId}. */
    private final Map<String, String[]> tokens = new HashMap<String, String[]>();

    private FaceApi() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public key as the app's setting holds it: Base64 of its X.509 encoding. */
    String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    static FaceApi register(EsnServer server) {
        final FaceApi api = new FaceApi();
        final Store store = server.getStore();
        server.openRoute("face/token", new EsnServer.Handler() {
            @Override
            public JsonElement handle(EsnServer.Request r) {
                String[] auth;
                try {
                    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsa.init(Cipher.DECRYPT_MODE, api.keys.getPrivate());
                    auth = new String(rsa.doFinal(Base64.getDecoder().decode(r.get("authtext", ""))),
                            StandardCharsets.UTF_8).split(";");
                } catch (Exception e) {
                    auth = new String[0];
                }
                if (auth.length != 4) {
                    return refuse(r, 401, "授权失败");
                }
                String token = "face" + store.newId();
                api.tokens.put(token, auth);
                JsonObject o = new JsonObject();
                o.addProperty("accesstoken", token);
                return o;
            }
        });
        server.openRoute("face/status", new EsnServer.Handler() {
            @Override
            public JsonElement handle(EsnServer.Request r) {
                String[] user = api.tokens.get(r.headers.get("accesstoken"));
                if (user == null) {
                    return unauthorized();
                }
                JsonObject data = new JsonObject();
                data.addProperty("status", store.faces.containsKey(user[0]) ? 1 : 0);
                JsonObject o = new JsonObject();
                o.addProperty("status", 1);
                o.add("data", data);
                return o;
            }
        });
        server.openRoute("face/detect", new EsnServer.Handler() {
            @Override
            public JsonElement handle(EsnServer.Request r) {
                if (!api.tokens.containsKey(r.headers.get("accesstoken"))) {
                    return unauthorized();
                }
                boolean found = thumbnail(r.get("image", "")) != null;
                JsonArray result = new JsonArray();
                if (found) {
                    JsonObject face = new JsonObject();
                    face.addProperty("faceliveness", "1");
                    result.add(face);
                }
                JsonObject o = new JsonObject();
                o.addProperty("status", found ? 1 : 0);
                o.addProperty("result_num", result.size());
                o.add("result", result);
                return o;
            }
        });
        server.openRoute("face/add", new EsnServer.Handler() {
            @Override
            public JsonElement handle(EsnServer.Request r) {
                String[] user = api.tokens.get(r.headers.get("accesstoken"));
                if (user == null) {
                    return unauthorized();
                }
                if (!user[0].equals(r.get("uid"))) {
                    return refuse(r, 403, "无权录入该用户的人脸");
                }
                int[] face = thumbnail(r.get("image", ""));
                if (face == null) {
                    return refuse(r, 400, "未检测到人脸");
                }
                store.faces.put(user[0], face);
                JsonObject o = new JsonObject();
                o.addProperty("status", 1);
                o.addProperty("uid", user[0]);
                return o;
            }
        });
        server.openRoute("face/verify", new EsnServer.Handler() {
            @Override
            public JsonElement handle(EsnServer.Request r) {
                String[] user = api.tokens.get(r.headers.get("accesstoken"));
                if (user == null) {
                    return unauthorized();
                }
                int[] kept = user[0].equals(r.get("uid")) ? store.faces.get(user[0]) : null;
                if (kept == null) {
                    return refuse(r, 404, "未录入人脸");
                }
                int[] face = thumbnail(r.get("image", ""));
                double score = 0;
                if (face != null) {
                    long difference = 0;
                    for (int i = 0; i < face.length; i++) {
                        difference += Math.abs(face[i] - kept[i]);
                    }
                    score = Math.max(0, 100 - (double) difference / face.length);
                }
                JsonArray result = new JsonArray();
                result.add(score);
                JsonObject liveness = new JsonObject();
                liveness.addProperty("faceliveness", face == null ? "0" : "1");
                JsonObject o = new JsonObject();
                o.addProperty("status", score > 80 ? 1 : 0);
                o.addProperty("result_num", 1);
                o.add("result", result);
                o.add("ext_info", liveness);
                if (score <= 80) {
                    r.status = 403;
                }
                return o;
            }
        });
        return api;
    }

    /**
     * The picture's 16x16 thumbnail (red, green and blue of each cell, averaged), or null when it is no picture or
     * no face: 30% of its pixels or fewer skin-coloured (chroma Cr 133-173, Cb 77-127).
     */
    private static int[] thumbnail(String base64) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        int w = image.getWidth(), h = image.getHeight(), skin = 0;
        long[] sums = new long[SIZE * SIZE * 3];
        long[] counts = new long[SIZE * SIZE];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                double cr = 128 + 0.5 * r - 0.4187 * g - 0.0813 * b;
                double cb = 128 - 0.1687 * r - 0.3313 * g + 0.5 * b;
                if (cr >= 133 && cr <= 173 && cb >= 77 && cb <= 127) {
                    skin++;
                }
                int cell = (y * SIZE / h) * SIZE + x * SIZE / w;
                sums[cell * 3] += r;
                sums[cell * 3 + 1] += g;
                sums[cell * 3 + 2] += b;
                counts[cell]++;
            }
        }
        if (skin * 10 <= w * h * 3) {
            return null;
        }
        int[] thumb = new int[sums.length];
        for (int i = 0; i < thumb.length; i++) {
            thumb[i] = (int) (sums[i] / Math.max(1, counts[i / 3]));
        }
        return thumb;
    }

    private static JsonObject unauthorized() {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", 401);
        return o;
    }

    private static JsonObject refuse(EsnServer.Request r, int status, String msg) {
        r.status = status;
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", msg);
        return o;
    }
}
