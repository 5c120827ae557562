/*
 * Part of the stand-in server (see StubServer): the installation file of the newest app version,
 * served at url(stub) on loopback. Its bytes are made here (the same on every start, 48 KB, so a
 * download reports progress in several steps); md5() is their real MD5, as the update services
 * check it.
 */
package stub.server;

import java.security.MessageDigest;
import java.util.Random;

public class ApkApi {
    public static final String PATH = "/download/datarecovery.apk";
    private static final byte[] APK = new byte[48 * 1024];

    static {
        new Random(20).nextBytes(APK);
        // Only these four bytes are fixed; the random rest makes no valid package, unlike a real
        // release file.
        System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, APK, 0, 4);
    }

    static void register(StubServer s) {
        s.route(PATH, request -> APK.clone());
    }

    /** Where the server hands the file out. */
    public static String url(StubServer s) {
        return s.url() + PATH;
    }

    /** The MD5 of the file, in lower-case hex. */
    public static String md5() throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(APK)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
