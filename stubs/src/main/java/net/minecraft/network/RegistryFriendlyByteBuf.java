// Stand-in for Minecraft's RegistryFriendlyByteBuf: the byte buffer payloads are encoded into, with
// the game's string length limits (characters, and three bytes a character).
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteBuffer in;

    public void writeInt(int value) { out.writeBytes(ByteBuffer.allocate(4).putInt(value).array()); }
    public int readInt() { return reader().getInt(); }

    public void writeUtf(String text, int maxLength) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        if (bytes.length > maxLength * 3) throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        // The length goes out as a four-byte int, where the game writes a VarInt.
        writeInt(bytes.length);
        out.writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        int size = readInt();
        if (size > maxLength * 3 || size < 0) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + size + " > " + maxLength * 3 + ")");
        byte[] bytes = new byte[size];
        reader().get(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    /**
     * Reads come from a copy taken at the first read, so anything written after that is never
     * read, unlike a Netty buffer.
     */
    private ByteBuffer reader() { if (in == null) in = ByteBuffer.wrap(out.toByteArray()); return in; }
}
