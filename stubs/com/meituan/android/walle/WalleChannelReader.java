// A stand-in for Walle's channel reader (not the real one): reads the channel JSON that the
// packaging tool writes into the installed APK's APK Signing Block under id 0x71777777.
package com.meituan.android.walle;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class WalleChannelReader {
    public static String getChannel(Context context, String defaultChannel) {
        JSONObject o = read(context);
        return o == null ? defaultChannel : o.optString("channel", defaultChannel);
    }

    public static String get(Context context, String key) {
        JSONObject o = read(context);
        return o == null ? null : o.optString(key, null);
    }

    // The JSON, or null when there is no APK, no signing block, no such id or no valid JSON.
    private static JSONObject read(Context context) {
        try (RandomAccessFile f = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // End of central directory: 22 bytes, after which a comment of up to 65535 bytes.
            int n = (int) Math.min(f.length(), 22 + 65535);
            ByteBuffer tail = read(f, f.length() - n, n);
            int eocd = n - 22;
            while (tail.getInt(eocd) != 0x06054b50) {
                eocd--;
            }
            long cd = tail.getInt(eocd + 16) & 0xffffffffL;
            // The block ends with its size (u64) and the magic, right before the central directory.
            ByteBuffer footer = read(f, cd - 24, 24);
            if (!"APK Sig Block 42".equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            // The id-value pairs: u64 length, u32 id, value of length - 4 bytes.
            int size = (int) footer.getLong(0) - 24;
            ByteBuffer pairs = read(f, cd - size - 24, size);
            for (int p = 0; p < size; p += 8 + (int) pairs.getLong(p)) {
                if (pairs.getInt(p + 8) == 0x71777777) {
                    return new JSONObject(new String(pairs.array(), p + 12, (int) pairs.getLong(p) - 4, StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            // No channel: the callers answer the default or null.
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile f, long pos, int n) throws IOException {
        byte[] b = new byte[n];
        f.seek(pos);
        f.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }
}
