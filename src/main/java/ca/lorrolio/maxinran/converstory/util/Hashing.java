/*
 * Turns a string into its MD5 digest as lowercase hex, and builds a randomly ordered array that
 * holds every integer of an inclusive range exactly once.
 */
package ca.lorrolio.maxinran.converstory.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Hashing {
    public static String md5(String string) {
        StringBuffer sb = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            // A null string throws NullPointerException here, before any digest is made.
            byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
            byte[] digest = messageDigest.digest(bytes);

            sb = new StringBuffer();

            for (int i = 0; i < digest.length; ++i) {
                // OR-ing in 0x100 forces three hex digits, so the substring keeps a leading zero;
                // byte 0x0A gives "10a", which becomes "0a", and byte -1 gives "1ff", which
                // becomes "ff".
                sb.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1, 3));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when no MD5 provider exists.
        return null;
    }

    public static int[] shuffledRange(int start, int stop) {
        Random random = new Random();
        // Both ends are included: start 3 and stop 5 give [3, 4, 5], and stop one below start
        // gives an empty array.
        int range = stop - start + 1;
        int[] shuffled = new int[range];

        for (int i = 0; i < range; i++) {
            shuffled[i] = start + i;
        }

        int tmp;

        for (int i = 0; i < shuffled.length; i++) {
            // Swapping with a slot up to i only keeps every order equally likely.
            int swapIndex = random.nextInt(i + 1);

            tmp = shuffled[i];
            shuffled[i] = shuffled[swapIndex];
            shuffled[swapIndex] = tmp;
        }

        return shuffled;
    }
}
