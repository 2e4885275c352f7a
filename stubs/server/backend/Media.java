// Backend stand-in (not the app's real server): what it serves besides the REST answers: the sticker
// config and its images (drawn here and written by a small PNG encoder), the privacy and terms pages,
// and a plain stand-in for Instagram's sign-in page and its "recent media" list (the image files of the
// folder given at start, or else the photos uploaded so far).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {

    static final int STICKER_VERSION = 1;
    private static final String[] PACKS = {"dots", "squares"};
    private static final int STICKERS_PER_PACK = 6, SIZE = 96;
    private static final int[] COLORS = {0xe53935, 0xfb8c00, 0xfdd835, 0x43a047, 0x1e88e5, 0x8e24aa};

    static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".gif") ? "image/gif" : p.endsWith(".webp") ? "image/webp"
                : p.endsWith(".html") ? "text/html; charset=utf-8" : p.endsWith(".json") ? "application/json; charset=utf-8"
                : p.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
    }

    /** Sticker config, sticker images, pages and the Instagram folder's files; null if none. */
    static byte[] file(String path) throws IOException, JSONException {
        if (path.equals("/stickers/config.json"))
            return stickerConfig().toString().getBytes(StandardCharsets.UTF_8);
        String[] p = path.split("/");
        if (p.length == 4 && p[1].equals("stickers") && Arrays.asList(PACKS).contains(p[2]) && p[3].matches("[1-9]\\.png")
                && p[3].charAt(0) - '0' <= STICKERS_PER_PACK)
            return sticker(p[2], p[3].charAt(0) - '0');
        if (path.equals("/privacy.html"))
            return page("Privacy policy", "We keep the profile data you enter, your photos, your messages and your "
                    + "approximate location only to run the service, and we do not sell them. Deleting your photos or "
                    + "contacts removes them from the service.");
        if (path.equals("/terms.html"))
            return page("Terms of use", "You must be 18 or older. Be respectful: rude users, offensive photos and "
                    + "spam can be reported and blocked. Premium features are billed through the store you bought them in.");
        if (p.length == 3 && p[1].equals("instagram") && Server.images != null) {
            File f = new File(Server.images, p[2]);
            if (isImage(f))
                return Files.readAllBytes(f.toPath());
        }
        return null;
    }

    private static byte[] page(String title, String text) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- stickers

    /** The shape the app's sticker loader reads; the app joins http://hostname + "/" + prefix ("stickers/<pack>/") + filename. */
    private static JSONObject stickerConfig() throws JSONException {
        JSONArray packs = new JSONArray();
        for (String pack : PACKS) {
            JSONArray list = new JSONArray();
            for (int i = 1; i <= STICKERS_PER_PACK; i++)
                list.put(new JSONObject().put("id", i).put("filename", i + ".png"));
            packs.put(new JSONObject().put("name", Character.toUpperCase(pack.charAt(0)) + pack.substring(1))
                    .put("prefix", "stickers/" + pack + "/").put("cover_filename", "1.png").put("sticker_list", list));
        }
        return new JSONObject().put("hostname", Server.base().substring("http://".length())).put("stickers", packs);
    }

    /** A coloured disc (dots) or diamond (squares) on a transparent ground, its colour by number. */
    private static byte[] sticker(String pack, int n) throws IOException {
        int rgb = COLORS[(n - 1) % COLORS.length];
        int[] px = new int[SIZE * SIZE];
        double c = (SIZE - 1) / 2.0;
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++) {
                double dx = Math.abs(x - c), dy = Math.abs(y - c);
                boolean in = pack.equals("dots") ? dx * dx + dy * dy <= c * c : dx + dy <= c;
                px[y * SIZE + x] = in ? 0xff000000 | rgb : 0;
            }
        return png(SIZE, SIZE, px);
    }

    /** PNG, 8-bit RGBA, no filtering. */
    static byte[] png(int w, int h, int[] argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int p = argb[y * w + x];
                raw.write(p >> 16 & 255);
                raw.write(p >> 8 & 255);
                raw.write(p & 255);
                raw.write(p >>> 24);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 6).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- Instagram stand-in

    /** The sign-in page: a login name; submitting it redirects to scade://?insToken=<token>. */
    static byte[] instagramLoginPage(String redirect) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>"
                + "<h1>Instagram sign-in (stand-in)</h1><form method=\"get\" action=\"/oauth/authorize/\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + (redirect == null ? "" : redirect.replace("\"", "")) + "\">"
                + "<input name=\"login\" value=\"instagram.user\"> <button id=\"signin\" type=\"submit\">Sign in</button>"
                + "</form></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** One token per login name (hex, so it has no '=' and needs no encoding in URLs). */
    static String instagramToken(String login) {
        // The token is built from the login name alone: "ig" followed by the hex of its UTF-8
        // bytes, so the same name always gets the same token. Instagram instead issues its own
        // access tokens when a user signs in.
        StringBuilder sb = new StringBuilder("ig");
        for (byte b : login.trim().getBytes(StandardCharsets.UTF_8))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Recent media in Instagram's shape: data[].images.standard_resolution.url, pagination.next_url. */
    static JSONObject instagramMedia(Store st, String token, String count, String offset) throws JSONException {
        // Any token that is not null is accepted here, unlike Instagram's API, which rejects an
        // access token it did not issue. Only a missing token gives this 400
        // OAuthParameterException answer.
        if (token == null)
            return new JSONObject().put("meta", new JSONObject().put("code", 400).put("error_type", "OAuthParameterException"));
        List<String> urls = new ArrayList<>();
        File[] files = Server.images == null ? null : Server.images.listFiles(Media::isImage);
        if (files != null && files.length > 0) {
            Arrays.sort(files);
            for (File f : files)
                urls.add(Server.base() + "/instagram/" + f.getName().replace(" ", "%20"));
        } else {
            for (Store.User u : st.users.values())
                for (Store.Photo p : u.photos)
                    urls.add(Server.base() + "/files/" + p.file);
        }
        int from = (int) Math.max(0, number(offset, 0)), n = (int) Math.max(1, number(count, 20));
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(urls.size(), from + n); i++)
            data.put(new JSONObject().put("images", new JSONObject().put("standard_resolution", new JSONObject().put("url", urls.get(i)))));
        JSONObject pagination = new JSONObject();
        if (from + n < urls.size())
            pagination.put("next_url", Server.base() + "/v1/users/self/media/recent?access_token=" + token + "&count=" + n + "&offset=" + (from + n));
        return new JSONObject().put("data", data).put("pagination", pagination);
    }

    private static boolean isImage(File f) {
        return f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp)");
    }

    private static double number(String s, double dflt) {
        Long v = Rest.cursor(s);
        return v == null ? dflt : v;
    }
}
