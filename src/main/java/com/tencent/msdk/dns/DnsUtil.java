/*
 * encrypt and decrypt wrap the same des helper and turn its bytes into and out of lowercase hex,
 * two digits per byte. isIpv4 checks a dotted-quad string.
 */
package com.tencent.msdk.dns;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// the HttpDNS protocol's cipher (DES, ECB, PKCS5 padding, hex text) and its address check
final class DnsUtil {
    static String encrypt(String text, String key) {
        byte[] data = des(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for(byte value : data) {
            // Each nibble is masked, so a negative byte still gives two digits; byte -1 yields ff.
            hex.append(Character.forDigit((value >> 4) & 0xf, 16)).append(Character.forDigit(value & 0xf, 16));
        }
        return hex.toString();
    }

    static String decrypt(String line, String key) {
        // Two hex characters make each byte; an odd trailing character is dropped by the integer
        // division.
        byte[] data = new byte[line.length() / 2];
        for(int index = 0; index < data.length; index++) {
            data[index] = (byte) Integer.parseInt(line.substring(index * 2, index * 2 + 2), 16);
        }
        return new String(des(Cipher.DECRYPT_MODE, key, data), StandardCharsets.UTF_8);
    }

    private static byte[] des(int mode, String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DES takes an eight-byte key. Longer keys are cut to their first eight UTF-8 bytes,
            // and shorter ones are padded with zero bytes.
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException ex) {
            // A wrong key or bad padding comes out as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(ex);
        }
    }

    static boolean isIpv4(String ip) {
        // The -1 limit keeps trailing empty parts, so "1.2.3.4." splits into five parts and fails.
        String[] parts = ip.split("\\.", -1);
        if(parts.length != 4) {
            return false;
        }
        for(String part : parts) {
            // Each part must have one to three digits and be at most 255; leading zeros such as 01
            // pass.
            if(!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
