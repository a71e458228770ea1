// SP Core replacement (stubs/): the JSON of the admin protocol and the revision fingerprint.
package dev.ralvifen.spcore.admin;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class AdminWire {
    public static final Gson JSON = new Gson();

    /** SHA-256 of the object's JSON: equal content gives an equal revision. */
    public static String revision(Object value) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(JSON.toJson(value).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }
}
