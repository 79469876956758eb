/*
 * Static helpers for a firmware-update exchange: framing command packets, AES-128/ECB block
 * encryption with a 16-byte XOR mask, CRC-16 over a firmware image, little-endian integer packing,
 * and storing the firmware path and requested version in the "share_date" preferences.
 * loadFirmware reads an image into the shared static firmware buffer and records its CRC and
 * length, and getFirmware hands out copies of it. Both hold lockObject, so a load and a copy never
 * interleave. packet builds the frames that AisConnect.send writes, encrypting the payload when a
 * key is given.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.ota;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AISUtil {
    // 16-byte mask XORed with each AES block
    public static final byte[] k = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Set together with firmwareLength by loadFirmware and left unchanged when a load fails, so
     * after a failure they can describe an earlier image while firmware is null.
     */
    public static int firmwareCrc = 0;
    public static int firmwareLength = 0;
    public static byte[] firmware = null;
    public static final String KEY_FIRMWARE_PATH = "firmware_file";
    public static final String KEY_FIRMWARE_VERSION = "firmware_version";

    /**
     * In-memory copy of the last version passed to setRequestUpdateVersion;
     * getRequestUpdateVersion reads preferences instead of this field.
     */
    public static int request_version = 0x010001;

    /**
     * Assembles four bytes starting at offset, least significant first; for example
     * {0x01,0x02,0x03,0x04} gives 0x04030201. The caller must supply at least offset+4 bytes, and
     * a top byte of 0x80 or more yields a negative int.
     */
    public static int readIntLE(byte[] data, int offset) {
        int result = 0;
        for (int i = 0; i < 4; ++i) {
            result += (data[i + offset] & 0xFF) << (8 * i);
        }
        return result;
    }

    /**
     * Keys AES with the first 16 bytes of key, so a 32-byte SHA-256 digest acts as an AES-128 key.
     * With NoPadding the input length must be a multiple of 16; otherwise the exception is caught
     * and null is returned.
     */
    public static byte[] aesEncrypt(byte[] plainText, byte[] key) {
        byte[] encryptedData = null;

        try {
            // Create a secret key using the provided key
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(key, 16), "AES");

            // Create an instance of the AES cipher
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

            // Initialize the cipher in encryption mode
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // Only the first block is masked, and the XOR writes into the caller's array, so
            // plainText is changed after this call.
            for (int i = 0; i < 16; ++i) {
                plainText[i] ^= k[i];
            }
            // Encrypt the plainText
            encryptedData = cipher.doFinal(plainText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedData;
    }

    /**
     * Guards firmware, firmwareCrc and firmwareLength across loadFirmware and getFirmware.
     */
    public static Object lockObject = new Object();

    /**
     * Bitwise CRC-16 with polynomial 0x1021, initial value 0xFFFF and each byte taken most
     * significant bit first, with no final XOR. An empty buffer returns 0xFFFF.
     */
    public static int crc16(byte[] buf) {
        int generator = 0x1021;
        int crc = 0xFFFF; // 初始值

        for (byte b : buf) {
            for (int i = 0; i < 8; i++) { // 处理每一个bit
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                // When the bit shifted out of the CRC differs from the incoming data bit, the
                // polynomial is folded in.
                if (c15 ^ bit) crc ^= generator;
            }
        }

        // The left shifts let bits pile up above bit 15 in the int, so only the low 16 bits are
        // kept.
        crc &= 0xffff;

        return crc;
    }

    /**
     * Returns a copy so callers can change or encrypt their array without touching the shared
     * image.
     */
    public static byte[] getFirmware() {
        synchronized (lockObject) {
            if (firmware == null) return null;
            return Arrays.copyOf(firmware, firmware.length);
        }
    }

    public static String getFirmwarePath(Context context) {
        SharedPreferences pref = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        return pref.getString(KEY_FIRMWARE_PATH, "");
    }

    public static int getRequestUpdateVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        // Falls back to 0x010000 when no version has been stored.
        return Integer.parseInt(pref.getString(KEY_FIRMWARE_VERSION, String.valueOf(0x010000)));
    }

    /**
     * Frame layout: byte 0 holds msg_id in its low nibble and 0x10 when encrypted, byte 1 holds
     * op, byte 2 holds sn in its low nibble and v in its high nibble, byte 3 holds the plaintext
     * length, and the payload follows. Encrypted frames are always 20 bytes with a 16-byte
     * ciphertext. Plain frames are data.length+4 bytes long.
     */
    public static byte[] packet(int op, int sn, int v, byte[] key, byte[] data, int msg_id) {
        byte[] result = null;
        if (key != null) {
            result = new byte[20];
        } else {
            result = new byte[data.length + 4];
        }
        // For example msg_id 3 with a key gives 0x13; msg_id values above 15 keep only their low
        // four bits.
        result[0] = (byte) ((msg_id & 0x0f) + ((key != null) ? 0x10 : 0x0));
        result[1] = (byte) op;
        // For example sn 1 and v 2 give 0x21.
        result[2] = (byte) ((sn & 0x0f) + ((v & 0xf) << 4));
        // Records the original length before padding, so a 5-byte payload reads 5 here even though
        // 16 encrypted bytes follow.
        result[3] = (byte) data.length;
        byte[] tmp = data;
        if (key != null) {
            // Short payloads are zero-padded to one AES block. At 16 bytes or more the caller's
            // own array goes to aesEncrypt, and its first block is masked in place.
            if (data.length < 16) {
                tmp = new byte[16];
                System.arraycopy(data, 0, tmp, 0, data.length);
            }

            tmp = aesEncrypt(tmp, key);
            // Cuts the ciphertext to one block so it fits the 20-byte frame.
            tmp = Arrays.copyOf(tmp, 16);
        }
        for (int i = 0; i < tmp.length; ++i) {
            result[i + 4] = tmp[i];
        }

        return result;
    }

    /**
     * Whitespace-only strings count as empty.
     */
    public static boolean isEmptyString(String str) {
        if (str == null) return true;
        if (str.isEmpty()) return true;
        if (str.trim().isEmpty()) return true;
        return false;
    }

    /**
     * Reads file fn into the shared buffer, or the stored path when fn is null. On success it
     * stores the path that was used. It returns false if the file is missing or cannot be read,
     * and firmware stays null in that case.
     */
    public static boolean loadFirmware(Context context, String fn) {
        synchronized (lockObject) {
            // Cleared first, so getFirmware returns null while a load is running and after one
            // fails.
            firmware = null;
            if (fn == null) {
                fn = getFirmwarePath(context);
            }
            File f = new File(fn);
            if (f.exists() == false) {
                Log.e("ais", "file not found:" + f.getPath());
                return false;
            }

            try (InputStream stream = new FileInputStream(f)) {
                // The buffer size and the amount read both come from a single available() and
                // read() call.
                firmware = new byte[stream.available()];
                stream.read(firmware);
                firmwareCrc = AISUtil.crc16(firmware);
                firmwareLength = firmware.length;
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
            if (fn != null) {
                SharedPreferences pref = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(KEY_FIRMWARE_PATH, fn);
                editor.commit();
            }
            return true;
        }
    }


    /**
     * Writes val into vec at offset, least significant byte first; it is the reverse of readIntLE
     * and returns the same array so calls can be chained.
     */
    public static byte[] writeIntLE(int val, byte[] vec, int offset) {
        vec[offset + 0] = (byte) (val & 0xff);
        vec[offset + 1] = (byte) ((val >> 8) & 0xff);
        vec[offset + 2] = (byte) ((val >> 16) & 0xff);
        vec[offset + 3] = (byte) ((val >> 24) & 0xff);

        return vec;
    }

    public static byte[] intToBytes(int value) {
        byte[] byteArray = new byte[4];

        byteArray[0] = (byte) (value & 0xFF);
        byteArray[1] = (byte) ((value >> 8) & 0xFF);
        byteArray[2] = (byte) ((value >> 16) & 0xFF);
        byteArray[3] = (byte) ((value >> 24) & 0xFF);

        return byteArray;
    }

    /**
     * Only the low 16 bits of value are kept, least significant byte first; for example 0x12345
     * becomes {0x45, 0x23}.
     */
    public static byte[] shortToBytes(int value) {
        byte[] byteArray = new byte[2];

        byteArray[0] = (byte) (value & 0xFF);
        byteArray[1] = (byte) ((value >> 8) & 0xFF);

        return byteArray;
    }


    /**
     * Updates the static field and the stored value at once; commit writes to storage before the
     * method returns.
     */
    public static void setRequestUpdateVersion(Context context, int v) {
        request_version = v;
        SharedPreferences pref = context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_FIRMWARE_VERSION, v);
        editor.commit();
    }


    /**
     * Undoes aesEncrypt: it decrypts and then XORs the mask into the first block. Input that is
     * not a multiple of 16 bytes makes it return null.
     */
    public static byte[] aesDecrypt(byte[] encryptedData, byte[] key) {
        byte[] data = null;

        try {
            // Create a secret key using the provided key
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(key, 16), "AES");

            // Create an instance of the AES cipher
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

            // Initialize the cipher in decryption mode
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            // Decrypt the encryptedData
            data = cipher.doFinal(encryptedData);
            // The mask is applied after decryption, the reverse of the order used in aesEncrypt.
            for (int i = 0; i < 16; ++i) {
                data[i] ^= k[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Returns the 32-byte digest of the UTF-8 bytes of s, or null if the algorithm or encoding is
     * unavailable.
     */
    public static byte[] sha256(String s) {
        byte[] data = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(s.getBytes("UTF-8"));
            data = digest.digest();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }


}
