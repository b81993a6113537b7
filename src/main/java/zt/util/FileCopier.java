/*
 * Copies one file on a background thread and reports the result through a callback, alongside
 * static helpers that delete a tree, read a reader into text and write text to a path. A copy is
 * set up by chaining from(context).copy(source, target).execute(callback). copy only stores the
 * two paths, so it must come before execute, and each execute starts a new thread that reads those
 * fields when it runs. Progress goes to the game screen only when the Context is a
 * MainActivityAbstractBase.
 */
package zt.util;

import android.content.Context;

import org.json.JSONException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import zt.MainActivityAbstractBase;

public class FileCopier {

    public interface CopyCallback {
        void onSuccess();

        void onFail(String error);
    }

    private final Context context;
    private String source;
    private String target;

    private FileCopier(Context context) {
        this.context = context;
    }

    public static FileCopier from(Context context) {
        return new FileCopier(context);
    }

    /**
     * run reads these fields when its thread starts, not when execute is called, so the paths must
     * not change until the copy has opened them.
     */
    public FileCopier copy(String source, String target) {
        this.source = source;
        this.target = target;
        return this;
    }

    /// 在子线程拷贝，进度通过游戏界面的 SendPercentCallback 发给游戏
    public void execute(final CopyCallback callback) {
        // Both callback methods run on this worker thread, not the main thread. A callback that
        // touches views has to post to the main thread itself.
        new Thread() {
            @Override
            public void run() {
                File from = new File(source);
                // A missing path or a directory fails here, before any target is created or
                // truncated.
                if (!from.isFile()) {
                    callback.onFail("source not found: " + source);
                    return;
                }
                File to = new File(target);
                // A bare file name has no parent, so no directories are made. The mkdirs result is
                // ignored, and a parent that cannot be made shows up as the FileOutputStream's
                // IOException.
                if (to.getParentFile() != null) {
                    to.getParentFile().mkdirs();
                }
                try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                    // total is read once before copying. For an empty source it is 0, the loop
                    // body never runs and no progress is sent, so the division below never sees
                    // zero.
                    long total = from.length();
                    long done = 0;
                    byte[] buffer = new byte[64 * 1024];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                        done += length;
                        // Example: a 200 KiB source read in full 64 KiB chunks reports 32.0, 64.0
                        // and 96.0, then 100.0 when the last 8 KiB is written.
                        if (context instanceof MainActivityAbstractBase) {
                            ((MainActivityAbstractBase) context).SendPercentCallback(done * 100f / total);
                        }
                    }
                } catch (IOException e) {
                    // try-with-resources closes both streams before onFail runs; a partly written
                    // target stays on disk.
                    callback.onFail(e.getMessage());
                    return;
                }
                callback.onSuccess();
            }
        }.start();
    }

    /// 删除文件；recursive 为 true 时连同目录里的内容一起删除
    public static void deleteFile(File file, boolean recursive) {
        // listFiles is null for a plain file or a missing path, so those go straight to delete.
        // With recursive false, deleting a non-empty directory fails, and the result is not
        // checked.
        File[] children = file.listFiles();
        if (recursive && children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        file.delete();
    }

    public static String readAll(BufferedReader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Each line gets '\n' appended, the last one included, and '\r' line endings are
            // dropped: "a\r\nb" comes back as "a\nb\n". The reader is left open for the caller to
            // close.
            builder.append(line).append('\n');
        }
        return builder.toString();
    }

    /// 把文本写入文件，没有目录就先建立
    public static void writeToFile(String text, String path) throws IOException, JSONException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // FileOutputStream truncates an existing file, so the UTF-8 bytes of the text replace its
        // whole content.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
