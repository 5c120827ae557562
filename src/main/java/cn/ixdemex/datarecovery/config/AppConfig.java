/*
 * Builds every storage folder from one root under external storage when the class loads. Also
 * exposes mutable static flags and an optional server override that other code reads and writes.
 */
package cn.ixdemex.datarecovery.config;

import android.os.Environment;

import java.io.File;

/**
 * Folders on external storage and the app-wide flags.
 */
public class AppConfig {
    /**
     * Evaluated once, when AppConfig is first used.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "recover";

    /** Recovered pictures; the main screen counts the same folder as pictureDir. */
    public static String recoverDir = ROOT + File.separator + "picture";
    /**
     * pictureDir and imageDir copy the string at class load, so reassigning recoverDir or
     * historyDir later does not move them.
     */
    public static String pictureDir = recoverDir;
    public static String videoDir = ROOT + File.separator + "video";
    public static String fileDir = ROOT + File.separator + "file";
    /** Repaired pictures: ImageUtils saves them to imageDir, ImageRepairFragment lists historyDir. */
    public static String historyDir = ROOT + File.separator + "repair";
    public static String imageDir = historyDir;

    public static int repairState;
    public static int recoverFlag;
    public static int scanFlag;
    public static int fromPage;

    /**
     * When set (for example "http://127.0.0.1:8080"), every request's scheme, host and port go to
     * this server instead of the ones written in the code. Unset, the code's own URLs stand.
     */
    public static String serverUrl = System.getProperty("datarecovery.server");
}
