/*
 * Finds recoverable images, documents and videos on external storage, copies or saves chosen items
 * into the app's output folders, lists and deletes what was saved there, and keeps the last image
 * scan as a serialized list in private storage. Each public entry point stores its input and a
 * callback in fields, then hands a prebuilt Runnable to a three-thread pool. The worker reports
 * through a static Handler, whose callback routes each message code to the matching listener and
 * drops one-shot listeners after their done event. Scans share scanMode, the running counters, the
 * cancelled flag and the result lists. copyFile and copyMediaFiles also read scanMode, so a video
 * copy goes to the video folder only after scanVideos has set mode 3.
 */
package cn.ixdemex.datarecovery.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ixdemex.datarecovery.WWApplication;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.model.WWFileModel;
import cn.ixdemex.datarecovery.model.WWHisImgModel;
import cn.ixdemex.datarecovery.model.WWImgModel;
import cn.ixdemex.datarecovery.model.WWRecoverImgModel;
import cn.ixdemex.datarecovery.model.WWVideoModel;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.blankj.utilcode.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanManager {
    /**
     * Values for Message.what; each code has exactly one case in the handler callback below, which
     * picks the listener to call.
     */
    private static final int MSG_SCAN_PROGRESS = 1;
    private static final int MSG_SCAN_DONE = 2;
    private static final int MSG_RECOVER_PROGRESS = 3;
    private static final int MSG_RECOVER_DONE = 4;
    private static final int MSG_HISTORY_DONE = 5;
    private static final int MSG_DELETE_PROGRESS = 6;
    private static final int MSG_DELETE_DONE = 7;
    private static final int MSG_IMAGE_LIST = 8;
    private static final int MSG_SCAN_PATH = 9;
    private static final int MSG_FILE_LIST_DONE = 10;
    private static final int MSG_VIDEO_LIST_DONE = 11;

    /**
     * A file whose path ends with either suffix is treated by scanPath as a record-based cache,
     * and extractJpegs splits it into embedded images.
     */
    private static final String CACHE_FILE_0 = "cache.0";
    private static final String CACHE_FILE_1 = "cache.1";
    /**
     * Private app file holding the serialized image list. saveImageCache and saveImageCacheFile
     * write it, and loadImageCacheFile reads it back.
     */
    private static final String IMG_CACHE_FILE = "img_cache.txt";
    private static final String BLANK = "";
    /**
     * Least time a recover or copy task takes before it reports done. For example, a run that
     * finishes in 400 ms sleeps another 1100 ms.
     */
    private static final long MIN_DURATION_MS = 1500L;

    /**
     * Inputs stored by the public methods and read later on a worker thread. Each call replaces
     * the previous list, which is kept by reference rather than copied.
     */
    private ArrayList<WWRecoverImgModel> recoverImages;
    private ArrayList<WWImgModel> selectedImages = new ArrayList<>();
    private ArrayList<WWFileModel> selectedFiles = new ArrayList<>();
    private List<WWVideoModel> pendingDeleteVideos;
    private ArrayList<WWHisImgModel> pendingDeleteHistory;

    /**
     * Static so the static handler can reach them. There is one slot per kind, so a second request
     * of the same kind replaces the first request's listener.
     */
    private static ScanListener scanListener;
    private static RecoverCallback recoverListener;
    private static HistoryCallback historyListener;
    private static DeleteCallback deleteListener;
    private static ImageCallback imageListener;
    private static FileCallback fileListener;
    private static VideoCallback videoListener;

    /**
     * Result lists. Image scans fill scannedImages, which is also serialized. Listing the output
     * folders fills scannedFiles and scannedVideos. Storage scans fill foundFiles and foundVideos.
     * History and recovered listings share historyImages.
     */
    private ArrayList<WWImgModel> scannedImages = new ArrayList<>();
    private ArrayList<WWFileModel> scannedFiles = new ArrayList<>();
    private CopyOnWriteArrayList<WWHisImgModel> historyImages = new CopyOnWriteArrayList<>();
    private ArrayList<WWFileModel> foundFiles = new ArrayList<>();
    private ArrayList<WWVideoModel> foundVideos = new ArrayList<>();
    private ArrayList<WWVideoModel> selectedVideos = new ArrayList<>();
    private ArrayList<WWVideoModel> scannedVideos = new ArrayList<>();

    /**
     * Selects the scanPath branch: 1 for images, 2 for documents, 3 for videos. The copy methods
     * read it later to choose a target folder and a list.
     */
    private int scanMode;
    private int scannedCount = 0;
    private int foundCount = 0;
    /**
     * Volatile so a cancel set on another thread is seen by the worker; checkCancelled reads it.
     */
    private volatile boolean cancelled = false;
    /**
     * Holds the JPEGs pulled out of the current cache file. It is cleared for each file and set to
     * null when the image scan finishes.
     */
    private ArrayList<byte[]> imageBytes = new ArrayList<>();

    private static ScanManager instance;

    /**
     * Fixed pool of three threads, so up to three tasks can run at once over the shared fields
     * above.
     */
    public ExecutorService executor;

    /**
     * Built once, so the same instances are submitted each time and can be named in
     * removeCallbacks.
     */
    private Runnable recoverImagesTask = () -> recoverImageFiles();
    private Runnable copyImagesTask = () -> copyImageFiles();
    private Runnable copyMediaTask = () -> copyMediaFiles();
    private Runnable scanImagesTask = () -> scanStorageImages();
    private Runnable scanFilesTask = () -> scanStorageFiles();
    private Runnable scanVideosTask = () -> scanStorageVideos();
    private Runnable saveCacheTask = () -> saveImageCacheFile();
    private Runnable loadCacheTask = () -> loadImageCacheFile();
    private Runnable loadVideoListTask = () -> scanVideoDir();
    private Runnable loadFileListTask = () -> scanFileDir();
    private Runnable scanHistoryTask = () -> scanHistoryDir();
    private Runnable scanRecoveredTask = () -> scanRecoveredDir();
    private Runnable deleteHistoryTask = () -> deleteHistoryFiles();
    private Runnable deleteVideosTask = () -> deleteVideoFiles();

    /**
     * Created when the class is initialized. Handler(Callback) binds to that thread's looper, so
     * every listener call below runs on that thread, not on the worker.
     */
    private static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_PROGRESS:
                    if (scanListener != null) {
                        // arg1 is the number of files seen so far, arg2 the number found, and obj
                        // the model just added.
                        scanListener.onItem(msg.arg1, msg.arg2, msg.obj);
                    }
                    break;
                case MSG_SCAN_DONE:
                    if (scanListener != null) {
                        scanListener.onDone(msg.arg1);
                        // Done events clear their listener, so each fires once. A duplicate done
                        // message sent later finds null and does nothing.
                        scanListener = null;
                    }
                    break;
                case MSG_RECOVER_PROGRESS:
                    if (recoverListener != null) {
                        recoverListener.onProgress(msg.arg1);
                    }
                    break;
                case MSG_RECOVER_DONE:
                    if (recoverListener != null) {
                        recoverListener.onDone();
                        recoverListener = null;
                    }
                    break;
                case MSG_HISTORY_DONE:
                    if (historyListener != null) {
                        historyListener.complete((CopyOnWriteArrayList<WWHisImgModel>) msg.obj);
                        historyListener = null;
                    }
                    break;
                case MSG_DELETE_PROGRESS:
                    if (deleteListener != null) {
                        deleteListener.onProgress(msg.arg1);
                    }
                    break;
                case MSG_DELETE_DONE:
                    if (deleteListener != null) {
                        deleteListener.onDone();
                        deleteListener = null;
                    }
                    break;
                case MSG_IMAGE_LIST:
                    if (imageListener != null) {
                        // The image, file and video listeners are kept after delivery, unlike the
                        // done-driven ones.
                        imageListener.onImages((ArrayList<WWImgModel>) msg.obj);
                    }
                    break;
                case MSG_SCAN_PATH:
                    if (msg != null && scanListener != null) {
                        scanListener.onPath((String) msg.obj);
                    }
                    break;
                case MSG_FILE_LIST_DONE:
                    if (fileListener != null) {
                        fileListener.complete((ArrayList<WWFileModel>) msg.obj);
                    }
                    break;
                case MSG_VIDEO_LIST_DONE:
                    if (videoListener != null) {
                        videoListener.complete((ArrayList<WWVideoModel>) msg.obj);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * The pool is created once per instance, and the singleton keeps it for the life of the
     * process.
     */
    private ScanManager() {
        executor = Executors.newFixedThreadPool(3);
    }

    public static ScanManager getInstance() {
        // Creates the single instance on first use. The second null check inside the lock stops
        // two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ScanManager.class) {
                if (instance == null) {
                    instance = new ScanManager();
                }
            }
        }
        return instance;
    }

    public void scanImages(ScanListener<WWImgModel> listener) {
        // Image scans always use mode 1, and resetScanState prepares scannedImages before the task
        // starts.
        scanMode = 1;
        scanListener = listener;
        resetScanState();
        executor.execute(scanImagesTask);
    }

    public void scanFiles(ScanListener<WWFileModel> listener, int mode) {
        // The caller's mode picks the scanPath branch. Only mode 2 adds to foundFiles, which is
        // the list scanStorageFiles reports.
        scanMode = mode;
        scanListener = listener;
        scannedCount = 0;
        foundCount = 0;
        cancelled = false;
        if (foundFiles == null) {
            foundFiles = new ArrayList<>();
        }
        foundFiles.clear();
        executor.execute(scanFilesTask);
    }

    public void scanVideos(ScanListener<WWVideoModel> listener, int mode) {
        // Only mode 3 adds to foundVideos, which is the list scanStorageVideos reports.
        scanMode = mode;
        scanListener = listener;
        scannedCount = 0;
        foundCount = 0;
        cancelled = false;
        if (foundVideos == null) {
            foundVideos = new ArrayList<>();
        }
        foundVideos.clear();
        executor.execute(scanVideosTask);
    }

    public void cancelScan() {
        // Setting the flag makes the worker's next checkCancelled throw, which unwinds the
        // directory walk.
        cancelled = true;
    }

    public void clearScannedImages() {
        if (scannedImages != null) {
            // The list is dropped entirely; resetScanState recreates it before the next
            // scanImages.
            scannedImages.clear();
            scannedImages = null;
        }
    }

    public void loadImageCache(ImageCallback callback) {
        imageListener = callback;
        executor.execute(loadCacheTask);
    }

    public void recoverImages(ArrayList<WWRecoverImgModel> models, RecoverCallback callback) {
        recoverImages = models;
        recoverListener = callback;
        executor.execute(recoverImagesTask);
    }

    public void copyImages(ArrayList<WWImgModel> models, RecoverCallback callback) {
        selectedImages = models;
        recoverListener = callback;
        executor.execute(copyImagesTask);
    }

    public void copyFiles(ArrayList<WWFileModel> models, RecoverCallback callback) {
        selectedFiles = models;
        recoverListener = callback;
        executor.execute(copyMediaTask);
    }

    public void copyVideos(ArrayList<WWVideoModel> models, RecoverCallback callback) {
        // copyVideos and copyFiles submit the same task. Which list is copied depends on scanMode
        // at run time, not on which method was called.
        selectedVideos = models;
        recoverListener = callback;
        executor.execute(copyMediaTask);
    }

    public void loadFileList(FileCallback callback) {
        fileListener = callback;
        executor.execute(loadFileListTask);
    }

    public void loadVideoList(VideoCallback callback) {
        videoListener = callback;
        executor.execute(loadVideoListTask);
    }

    public void scanRecoveredImages(HistoryCallback callback) {
        historyListener = callback;
        executor.execute(scanRecoveredTask);
    }

    public void scanHistoryImages(HistoryCallback callback) {
        historyListener = callback;
        executor.execute(scanHistoryTask);
    }

    public void deleteHistoryImages(ArrayList<WWHisImgModel> models, DeleteCallback callback) {
        pendingDeleteHistory = models;
        deleteListener = callback;
        executor.execute(deleteHistoryTask);
    }

    private void resetScanState() {
        scannedCount = 0;
        foundCount = 0;
        cancelled = false;
        if (scannedImages == null) {
            scannedImages = new ArrayList<>();
        }
        scannedImages.clear();
    }

    public void releaseHistory() {
        if (historyImages != null) {
            historyImages = null;
        }
    }

    /**
     * Throws an unchecked exception so the walk can stop from any depth of recursion. The
     * scanStorage methods catch it and still send the done message.
     */
    private void checkCancelled() {
        if (cancelled) {
            throw new RuntimeException();
        }
    }

    /**
     * Walks depth first from path. Each existing path is reported through onPath before it is
     * classified, and scannedCount grows only for files, not directories.
     */
    private void scanPath(String path) {
        checkCancelled();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        sendScanPath(file.getPath());

        if (file.isFile()) {
            scannedCount++;
            if (scanMode == 1) {
                // Every image extracted from a cache file is reported separately, carrying its
                // bytes together with the cache file's own path and modification time.
                if (path.endsWith(CACHE_FILE_0) || path.endsWith(CACHE_FILE_1)) {
                    try {
                        long modifyTime = file.lastModified();
                        extractJpegs(path);
                        if (!imageBytes.isEmpty()) {
                            // Images are reported in reverse of the order in which they appear in
                            // the file.
                            Collections.reverse(imageBytes);
                            for (byte[] img : imageBytes) {
                                addImageBytes(img, modifyTime, file.getAbsolutePath());
                            }
                        }
                    } catch (Exception e) {
                        // This also catches the cancel exception thrown inside extraction. The
                        // walk then stops at the next checkCancelled in the parent's directory
                        // loop.
                        e.printStackTrace();
                    }
                } else if (path.endsWith(".0")) {
                    try {
                        // Files ending in .0 are reported by path and time only, with no bytes and
                        // no size.
                        addImageBytes(null, file.lastModified(), path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(BLANK)) {
                    addImageFile(file, null);
                }
            } else if (scanMode == 2) {
                if (path.endsWith(BLANK) || path.endsWith(BLANK) || path.endsWith(".doc") ||
                        path.endsWith(BLANK) || path.endsWith(BLANK) || path.endsWith(".pdf")) {
                    addFile(file);
                }
            } else if (scanMode == 3) {
                if (path.endsWith(BLANK) || path.endsWith(BLANK)) {
                    addVideo(file);
                }
            }
        } else {
            // listFiles returns null for a directory it cannot read; both null and empty listings
            // end the branch.
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File child : files) {
                // Checked for each child, so a cancel takes effect between siblings, not only at
                // the next file.
                checkCancelled();
                scanPath(child.getAbsolutePath());
            }
        }
    }

    /**
     * An image found on disk is reported by path, length and modification time. The data argument
     * is not used.
     */
    private void addImageFile(File file, byte[] data) {
        WWImgModel model = new WWImgModel();
        model.setSize(file.length());
        model.setPath(file.getPath());
        model.setTime(file.lastModified());
        model.setSelect(false);
        scannedImages.add(model);
        foundCount++;
        sendScanResult(model);
    }

    // Walks the 20-byte records of a cache file and collects the embedded images that decode.
    private void extractJpegs(String path) {
        // Byte position in the file at which the next readFileBytes chunk starts.
        int offset = 0;
        byte[] data = readFileBytes(path, offset);

        if (imageBytes == null) {
            imageBytes = new ArrayList<>();
        }
        imageBytes.clear();

        // The first record starts after a 4-byte header.
        int index = 4;
        while (data != null) {
            checkCancelled();

            // Continues only while a full 20-byte record header fits after index.
            while (index + 20 < data.length) {
                checkCancelled();
                // bytesToInt receives the bytes in reverse order, so record bytes 12 to 15 are
                // read little-endian as the image offset and bytes 16 to 19 as its length. For
                // example, 10 00 00 00 at bytes 12 to 15 gives offset 16.
                int thumbOffset = bytesToInt(data[index + 15], data[index + 14], data[index + 13], data[index + 12]);
                int thumbLength = bytesToInt(data[index + 19], data[index + 18], data[index + 17], data[index + 16]);
                // The next record starts 20 bytes plus the image length past the offset. For
                // example, offset 100 with length 3000 gives 3120. The sum is computed as a long
                // so that an int overflow shows up in the range test below.
                long nextIndex = (long) thumbOffset + 20 + thumbLength;
                // Stops reading the whole file when the offset falls outside the buffer, when
                // index would not move forward (which prevents an endless loop), or when the next
                // position exceeds the int range.
                if (thumbOffset < 0 || thumbOffset >= data.length || nextIndex <= index || nextIndex > Integer.MAX_VALUE) {
                    return;
                }
                index = (int) nextIndex;

                // Lengths outside 1 to 499999 are skipped, but index has already moved past them.
                if (thumbLength <= 0 || thumbLength >= 500000) {
                    continue;
                }

                // The copy includes the 20 bytes in front of the image data; trimJpeg later finds
                // where the image itself begins.
                byte[] jpegData = new byte[thumbLength + 20];

                // The record ends inside the current buffer, so it is copied in one step.
                if (index < data.length) {
                    System.arraycopy(data, thumbOffset, jpegData, 0, jpegData.length);
                    byte[] image = trimJpeg(jpegData);
                    if (image != null) {
                        imageBytes.add(image);
                    }
                } else {
                    // The record runs past the buffer's end. Its tail is copied, the next chunk is
                    // loaded, and the rest is filled from that chunk's start. A missing or
                    // too-short chunk leaves the inner loop.
                    index -= data.length;
                    int copied = data.length - thumbOffset;
                    System.arraycopy(data, thumbOffset, jpegData, 0, copied);
                    offset = data.length;
                    data = readFileBytes(path, offset);

                    if (data != null && (jpegData.length - copied) <= data.length) {
                        System.arraycopy(data, 0, jpegData, copied, jpegData.length - copied);
                        byte[] image = trimJpeg(jpegData);
                        if (image != null) {
                            imageBytes.add(image);
                        }
                    } else {
                        break;
                    }
                }
            }

            if (data == null) {
                return;
            }

            // The record header crosses the chunk boundary. The bytes left after index go into a
            // 20-byte array, then the next chunk is loaded and copied into the same array.
            byte[] remaining = new byte[20];
            System.arraycopy(data, index, remaining, 0, data.length - index);

            offset = data.length;
            data = readFileBytes(path, offset);
            if (data == null) {
                return;
            }

            System.arraycopy(data, 0, remaining, data.length - index, remaining.length);

            // The offset and length are taken from bytes 12 to 15 and 16 to 19 of the newly loaded
            // chunk, in the same byte order as above.
            int offsetValue = bytesToInt(data[remaining.length - 5], data[remaining.length - 6],
                    data[remaining.length - 7], data[remaining.length - 8]);
            int lengthValue = bytesToInt(data[remaining.length - 1], data[remaining.length - 2],
                    data[remaining.length - 3], data[remaining.length - 4]);

            // Moves index so that it counts from the start of the new chunk.
            index += 20;
            index -= data.length;

            // Any out-of-range value ends the scan of this file. An exception thrown in this part
            // reaches the catch around the call in scanPath.
            if (lengthValue <= 0 || lengthValue >= 500000 || offsetValue < 0 || offsetValue > data.length) {
                return;
            }

            byte[] fullData = new byte[lengthValue + 20];

            System.arraycopy(data, offsetValue, fullData, 0, data.length - offsetValue);
            if ((fullData.length - (data.length - offsetValue)) <= data.length) {
                System.arraycopy(data, 0, fullData, data.length - offsetValue, fullData.length);
                byte[] image = trimJpeg(fullData);
                if (image != null) {
                    imageBytes.add(image);
                }
            } else {
                return;
            }
        }
    }

    // Cuts the data at the first JPEG start marker (FF D8) and keeps it only if it decodes.
    private byte[] trimJpeg(byte[] source) {
        // Looks for the start marker. If no marker appears before the last two bytes, both exit
        // paths yield null: start ends at length-1, leaving 1 byte, which is under the 1000-byte
        // minimum.
        int start = 0;
        int loopCount = 1000;

        while (true) {
            checkCancelled();
            if (start + 1 >= source.length) {
                return null;
            }

            // The byte values -1 and -40 are 0xFF and 0xD8 as signed Java bytes.
            if (source[start] == -1 && source[start + 1] == -40) {
                break;
            }

            loopCount--;
            if (start + 2 >= source.length && loopCount >= 0) {
                start++;
                break;
            }
            start++;
        }

        int length = source.length - start;
        // Anything under 1000 bytes from the marker is rejected. For example, a 5000-byte source
        // with the marker at 20 keeps 4980 bytes.
        if (length < 1000) {
            return null;
        }

        byte[] result = new byte[length];
        System.arraycopy(source, start, result, 0, length);
        // The data is decoded only to check it. The bitmap is recycled right away and the raw
        // bytes are returned.
        Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, length);
        if (bitmap != null) {
            bitmap.recycle();
            return result;
        }
        return null;
    }

    /**
     * For cache entries, data holds JPEG bytes and the size is its length. For .0 files data is
     * null, so only the path and time are set.
     */
    private void addImageBytes(byte[] data, long time, String path) {
        WWImgModel model = new WWImgModel();
        if (data != null) {
            model.setImg(data);
            model.setSize(data.length);
        }
        model.setSelect(false);
        model.setPath(path);
        model.setTime(time);
        scannedImages.add(model);
        foundCount++;
        sendScanResult(model);
    }

    private void addFile(File file) {
        // The size comes from available() on a fresh stream, and the date is formatted as
        // yyyy-MM-dd. Any exception skips the file without counting it.
        try {
            FileInputStream inputStream = new FileInputStream(file);
            String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(file.lastModified()));
            WWFileModel model = new WWFileModel();
            model.name = file.getName();
            model.size = (long) inputStream.available();
            inputStream.close();
            model.time = dateStr;
            model.isCheck = false;
            foundCount++;
            model.path = file.getAbsolutePath();
            foundFiles.add(model);
            sendScanResult(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addVideo(File file) {
        try {
            FileInputStream inputStream = new FileInputStream(file);
            WWVideoModel model = new WWVideoModel();
            model.path = file.getAbsolutePath();
            // CommonUtils.extractVideoFrame also receives the model it fills. An exception from it
            // or from opening the stream skips the file without counting it.
            model.thumbnail = CommonUtils.extractVideoFrame(file.getAbsolutePath(), model);
            model.size = inputStream.available();
            inputStream.close();
            model.checked = false;
            foundCount++;
            foundVideos.add(model);
            sendScanResult(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from offset into a buffer sized to the smaller of the remaining length and 50 MiB
     * (52,428,800 bytes). Returns null for an empty path, a missing file, a non-file or a read
     * error.
     */
    private byte[] readFileBytes(String path, int offset) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        if (!file.isFile()) {
            return null;
        }

        long fileLength = file.length();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer;
            if (fileLength - offset > 50 * 1024 * 1024) {
                buffer = new byte[50 * 1024 * 1024];
            } else {
                buffer = new byte[(int) (fileLength - offset)];
            }

            checkCancelled();

            // Moves the channel so the read starts at offset without reading through the earlier
            // bytes.
            fis.getChannel().position(offset);
            int readLength = fis.read(buffer, 0, buffer.length);
            // Returns the whole buffer whenever the read did not report end of stream, even if it
            // filled fewer bytes than the buffer holds.
            if (readLength >= 0) {
                return buffer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void createCameraDir() {
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * The target folder follows scanMode: the video folder in mode 3, otherwise the file folder.
     * The file is written as fileName inside it, replacing any file with that name.
     */
    public void copyFile(String sourcePath, String fileName) {
        String targetDir;
        if (scanMode == 3) {
            targetDir = AppConfig.videoDir;
        } else {
            targetDir = AppConfig.fileDir;
        }

        File dirFile = new File(targetDir);
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                // Returns silently when the folder cannot be created. This exit comes before the
                // try, so no media scan is requested.
                return;
            }
        }

        String targetPath = targetDir + File.separator + fileName;

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists()) {
                return;
            }
            inputStream = new FileInputStream(sourcePath);
            outputStream = new FileOutputStream(targetPath);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KiB chunks until read returns 0 or -1.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
        } finally {
            // This runs after any exit from the try, including the return for a missing source. In
            // mode 3 the media scan is therefore requested for the target path even when nothing
            // was copied.
            if (scanMode == 3) {
                CommonUtils.scanVideoFile(WWApplication.getContext(), new File(targetPath));
            }
        }
    }

    /**
     * Writes data into the recover folder as fileName. Returns the written path, or null on null
     * data, a folder that cannot be created, or a write error.
     */
    private String saveImage(byte[] data, String fileName) {
        if (data == null) {
            return null;
        }

        String dirPath = AppConfig.recoverDir;
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                return null;
            }
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        String filePath = null;

        try {
            filePath = dirPath + File.separator + fileName;
            fos = new FileOutputStream(filePath);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            filePath = null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePath;
    }

    /**
     * Serializes the list with Java serialization into the private cache file, replacing the
     * previous content. An element that is not Serializable makes writeObject throw, and the
     * exception is printed.
     */
    private void saveImageCache(ArrayList<WWImgModel> images) {
        if (images == null) {
            return;
        }

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = WWApplication.getContext().openFileOutput(IMG_CACHE_FILE, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(images);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private <T> void sendScanResult(T model) {
        Message msg = handler.obtainMessage(MSG_SCAN_PROGRESS);
        // The counts are read on the worker when the message is built, so each message carries the
        // totals as of that item.
        msg.arg1 = scannedCount;
        msg.arg2 = foundCount;
        msg.obj = model;
        handler.sendMessage(msg);
    }

    private <T> void sendScanDone(T images) {
        Message msg = handler.obtainMessage(MSG_SCAN_DONE);
        msg.arg1 = foundCount;
        // obj is set, but the handler passes only arg1 to onDone.
        msg.obj = images;
        handler.sendMessage(msg);
    }

    private void sendRecoverProgress(int progress) {
        Message msg = handler.obtainMessage(MSG_RECOVER_PROGRESS);
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    private void sendRecoverDone() {
        Message msg = handler.obtainMessage(MSG_RECOVER_DONE);
        handler.sendMessage(msg);
    }

    private void sendHistoryDone() {
        Message msg = handler.obtainMessage(MSG_HISTORY_DONE);
        msg.obj = historyImages;
        handler.sendMessage(msg);
    }

    private void sendFileListDone() {
        Message msg = handler.obtainMessage(MSG_FILE_LIST_DONE);
        msg.obj = scannedFiles;
        handler.sendMessage(msg);
    }

    private void sendVideoListDone() {
        Message msg = handler.obtainMessage(MSG_VIDEO_LIST_DONE);
        msg.obj = scannedVideos;
        handler.sendMessage(msg);
    }

    private void sendDeleteProgress(int progress) {
        Message msg = handler.obtainMessage(MSG_DELETE_PROGRESS);
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    private void sendDeleteDone() {
        Message msg = handler.obtainMessage(MSG_DELETE_DONE);
        handler.sendMessage(msg);
    }

    private void sendImageList(ArrayList<WWImgModel> images) {
        Message msg = handler.obtainMessage(MSG_IMAGE_LIST);
        msg.obj = images;
        handler.sendMessage(msg);
    }

    public void removeScanCallbacks() {
        // The scans run on the executor, so only the flag stops one that has started.
        cancelled = true;
        handler.removeCallbacks(scanFilesTask);
        handler.removeCallbacks(scanVideosTask);
        handler.removeCallbacks(scanImagesTask);
    }

    private void sendScanPath(String path) {
        Message msg = handler.obtainMessage(MSG_SCAN_PATH);
        msg.obj = path;
        handler.sendMessage(msg);
    }

    /**
     * Saves the bytes of each chosen image. Progress counts only the saves that returned a path.
     */
    private void recoverImageFiles() {
        long startTime = System.currentTimeMillis();
        int count = 0;
        for (WWRecoverImgModel recoverModel : recoverImages) {
            WWImgModel imgModel = recoverModel.getImgModel();
            // count + startTime is long addition before the string join. For example, count 2 with
            // startTime 1000 gives "1002recover.jpg". Because count grows only on success, a
            // failed save leaves the next item reusing that name.
            String fileName = count + startTime + ("recover.jpg");
            String savedPath = saveImage(imgModel.getImg(), fileName);
            if (!TextUtils.isEmpty(savedPath)) {
                count++;
                sendRecoverProgress(count);
            }
        }

        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < MIN_DURATION_MS) {
            try {
                Thread.sleep(MIN_DURATION_MS - elapsed);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        sendRecoverDone();
    }

    /**
     * Copies each chosen image file into the recover folder. Progress counts every item, whatever
     * FileUtils.copy returns.
     */
    private void copyImageFiles() {
        long startTime = System.currentTimeMillis();
        int count = 0;
        for (WWImgModel imgModel : selectedImages) {
            String path = imgModel.getPath();
            int index = path.lastIndexOf("/");
            // The same numeric addition happens here. For example, count 0, startTime 1700 and a
            // path ending in /a.jpg give "1700a.jpg".
            String fileName = count + startTime + imgModel.getPath().substring(index + 1, path.length());

            File sourceFile = new File(path);
            File targetFile = new File(AppConfig.recoverDir + File.separator + fileName);

            FileUtils.copy(sourceFile, targetFile);
            // CommonUtils.scanVideoFile is called for every copied image as well.
            CommonUtils.scanVideoFile(WWApplication.getContext(), targetFile);

            count++;
            sendRecoverProgress(count);
        }

        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < MIN_DURATION_MS) {
            try {
                Thread.sleep(MIN_DURATION_MS - elapsed);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        sendRecoverDone();
    }

    private void copyMediaFiles() {
        long startTime = System.currentTimeMillis();
        int count = 0;

        if (scanMode == 3) {
            for (WWVideoModel videoModel : selectedVideos) {
                // Video copies are named as the current time, an underscore and the count, with no
                // extension. For example, 123 and 0 give "123_0".
                String fileName = System.currentTimeMillis() + "_" + count;
                copyFile(videoModel.path, fileName);
                count++;
                sendRecoverProgress(count);
            }
        } else {
            for (WWFileModel fileModel : selectedFiles) {
                int index = fileModel.path.lastIndexOf("/");
                // Documents keep their original name, so two sources with the same name end up at
                // the same target.
                String fileName = fileModel.path.substring(index + 1, fileModel.path.length());
                copyFile(fileModel.path, fileName);
                count++;
                sendRecoverProgress(count);
            }
        }

        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < MIN_DURATION_MS) {
            try {
                Thread.sleep(MIN_DURATION_MS - elapsed);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        sendRecoverDone();
    }

    /**
     * Walks all of external storage for images. The cache file is written both after a full walk
     * and after an exception, and done is always sent with scannedImages.
     */
    private void scanStorageImages() {
        try {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            scanPath(rootPath);
            // Releases the extraction buffer once the walk is over.
            imageBytes = null;
            saveImageCache(scannedImages);
        } catch (Exception e) {
            e.printStackTrace();
            saveImageCache(scannedImages);
        } finally {
            sendScanDone(scannedImages);
        }
    }

    /**
     * When an exception occurs, both catch and finally send done. The first one clears
     * scanListener in the handler, so the second does nothing.
     */
    private void scanStorageFiles() {
        try {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            scanPath(rootPath);
        } catch (Exception e) {
            sendScanDone(foundFiles);
        } finally {
            sendScanDone(foundFiles);
        }
    }

    private void scanStorageVideos() {
        try {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            scanPath(rootPath);
        } catch (Exception e) {
            sendScanDone(foundVideos);
        } finally {
            sendScanDone(foundVideos);
        }
    }

    /**
     * Does the same as saveImageCache, but always for the scannedImages field, and returns early
     * when that field has been cleared.
     */
    private void saveImageCacheFile() {
        if (scannedImages == null) {
            return;
        }

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = WWApplication.getContext().openFileOutput(IMG_CACHE_FILE, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(scannedImages);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always sends a message. The list is null when the cache file is missing or cannot be read,
     * so ImageCallback must accept null.
     */
    private void loadImageCacheFile() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        ArrayList<WWImgModel> images = null;
        try {
            fis = WWApplication.getContext().openFileInput(IMG_CACHE_FILE);
            ois = new ObjectInputStream(fis);
            images = (ArrayList<WWImgModel>) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            sendImageList(images);
        }
    }

    /**
     * Lists the video folder without recursing and skips files of 0 or 1 byte. finally still sends
     * on the early returns, so a missing folder yields an empty list.
     */
    private void scanVideoDir() {
        try {
            // The same list instance is handed to the callback each time, and it is cleared here
            // at the start of the next load.
            scannedVideos.clear();
            String dirPath = AppConfig.videoDir;
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                return;
            }
            if (!dirFile.isDirectory()) {
                return;
            }
            File[] files = dirFile.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File file : files) {
                if (TextUtils.isEmpty(file.getName())) {
                    continue;
                }
                long length = file.length();
                if (length > 1) {
                    String path = file.getAbsolutePath();
                    WWVideoModel model = new WWVideoModel();
                    model.thumbnail = CommonUtils.extractVideoFrame(path, model);
                    model.checked = false;
                    model.size = length;
                    model.path = path;
                    scannedVideos.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendVideoListDone();
        }
    }

    /**
     * Lists the file folder without recursing, with the same size filter and empty-list behavior
     * as scanVideoDir. Dates are formatted as yyyy-MM-dd.
     */
    private void scanFileDir() {
        try {
            scannedFiles.clear();
            String dirPath = AppConfig.fileDir;
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                return;
            }
            if (!dirFile.isDirectory()) {
                return;
            }
            File[] files = dirFile.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File file : files) {
                if (TextUtils.isEmpty(file.getName())) {
                    continue;
                }
                long length = file.length();
                if (length > 1) {
                    String path = file.getAbsolutePath();
                    WWFileModel model = new WWFileModel();
                    model.path = path;
                    model.name = file.getName();
                    model.size = length;
                    model.time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(file.lastModified()));
                    scannedFiles.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendFileListDone();
        }
    }

    /**
     * Fills the shared historyImages from the history folder. scanRecoveredDir fills the same
     * list, so whichever runs last decides its contents.
     */
    private void scanHistoryDir() {
        try {
            if (historyImages == null) {
                // Recreated here when releaseHistory has dropped it.
                historyImages = new CopyOnWriteArrayList<WWHisImgModel>();
            }
            historyImages.clear();
            String dirPath = AppConfig.historyDir;
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                return;
            }
            if (!dirFile.isDirectory()) {
                return;
            }
            File[] files = dirFile.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File file : files) {
                if (TextUtils.isEmpty(file.getName())) {
                    continue;
                }
                long length = file.length();
                if (length > 1) {
                    String path = file.getAbsolutePath();
                    WWHisImgModel model = new WWHisImgModel();
                    model.setPath(path);
                    model.setSelected(false);
                    model.setSize(length);
                    model.setCreateTime(file.lastModified());
                    historyImages.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendHistoryDone();
        }
    }

    /**
     * Does the same as scanHistoryDir, but reads the recover folder where saveImage and
     * copyImageFiles write.
     */
    private void scanRecoveredDir() {
        try {
            if (historyImages == null) {
                historyImages = new CopyOnWriteArrayList<WWHisImgModel>();
            }
            historyImages.clear();
            String dirPath = AppConfig.recoverDir;
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                return;
            }
            if (!dirFile.isDirectory()) {
                return;
            }
            File[] files = dirFile.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File file : files) {
                if (TextUtils.isEmpty(file.getName())) {
                    continue;
                }
                long length = file.length();
                if (length > 1) {
                    String path = file.getAbsolutePath();
                    WWHisImgModel model = new WWHisImgModel();
                    model.setPath(path);
                    model.setSelected(false);
                    model.setSize(length);
                    model.setCreateTime(file.lastModified());
                    historyImages.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sendHistoryDone();
        }
    }

    /**
     * On empty input done is sent twice, once before the return and again from finally; the second
     * finds the listener cleared. Exceptions are dropped without logging, but done is still sent.
     */
    private void deleteHistoryFiles() {
        try {
            if (pendingDeleteHistory == null || pendingDeleteHistory.isEmpty()) {
                sendDeleteDone();
                return;
            }
            int deletedCount = 0;
            for (WWHisImgModel model : pendingDeleteHistory) {
                String path = model.getPath();
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                file.delete();
                // Counts each existing file it tries to delete, whatever delete() returns.
                deletedCount++;
                sendDeleteProgress(deletedCount);
            }
        } catch (Exception e) {
        } finally {
            sendDeleteDone();
        }
    }

    /**
     * Stores the list by reference and runs the deletion on the pool. It reports through the same
     * single deleteListener slot that deleteHistoryImages uses.
     */
    public void deleteVideos(List<WWVideoModel> models, DeleteCallback callback) {
        pendingDeleteVideos = models;
        deleteListener = callback;
        executor.execute(deleteVideosTask);
    }

    /**
     * Has the same flow as deleteHistoryFiles, but reads each path from the video model's path
     * field.
     */
    private void deleteVideoFiles() {
        try {
            if (pendingDeleteVideos == null || pendingDeleteVideos.isEmpty()) {
                sendDeleteDone();
                return;
            }
            int deletedCount = 0;
            for (WWVideoModel model : pendingDeleteVideos) {
                String path = model.path;
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                file.delete();
                deletedCount++;
                sendDeleteProgress(deletedCount);
            }
        } catch (Exception e) {
        } finally {
            sendDeleteDone();
        }
    }

    /**
     * onItem fires once for each found item with the running counts, and onPath once for each
     * visited path. onDone fires once with the found count, after which the listener is dropped.
     */
    public interface ScanListener<T> {
        void onItem(int scannedCount, int foundCount, T model);
        void onItems(int scannedCount, int foundCount, List<T> models);
        void onDone(int foundCount);
        void onPath(String path);
    }

    public interface HistoryCallback {
        void complete(CopyOnWriteArrayList<WWHisImgModel> history);
    }

    /**
     * Progress is the number of items handled so far, and onDone comes once per task after the
     * minimum duration has passed.
     */
    public interface RecoverCallback {
        void onProgress(int progress);
        void onDone();
    }

    /**
     * Progress is the number of existing files deleted so far.
     */
    public interface DeleteCallback {
        void onProgress(int progress);
        void onDone();
    }

    public interface ImageCallback {
        void onImages(ArrayList<WWImgModel> images);
    }

    /**
     * Receives the reused scannedFiles list, which is empty when the folder is missing.
     */
    public interface FileCallback {
        void complete(ArrayList<WWFileModel> files);
    }

    public interface VideoCallback {
        void complete(ArrayList<WWVideoModel> videos);
    }

    /**
     * The first argument becomes the most significant byte, and masking with 0xFF stops sign
     * extension. For example, 0x01, 0x02, 0x03, 0x04 gives 0x01020304, which is 16909060.
     */
    private int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        return ((b1 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b3 & 0xFF) << 8) | (b4 & 0xFF);
    }
}
