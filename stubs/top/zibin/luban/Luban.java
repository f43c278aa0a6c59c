// Stand-in for Luban's top.zibin.luban.Luban image compressor: each image is re-encoded as a JPEG at quality 60 into the cache folder "luban_disk_cache"; a file that does not decode as an image comes back as it is.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private static final int QUALITY = 60;

    private final Context context;
    private final List<File> files;

    private Luban(Builder builder) {
        this.context = builder.context;
        this.files = builder.files;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    private List<File> compressAll() throws IOException {
        File cacheDir = new File(context.getCacheDir(), "luban_disk_cache");
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("cannot create " + cacheDir);
        }
        List<File> results = new ArrayList<>();
        for (File file : files) {
            // Every file is re-encoded here, while Luban by default skips files under 100 KB.
            results.add(compress(cacheDir, file));
        }
        return results;
    }

    private File compress(File cacheDir, File source) throws IOException {
        // Decodes at full size, unlike Luban, which downsamples large images first.
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            return source;
        }
        File target = new File(cacheDir, System.currentTimeMillis() + "_" + source.getName() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            bitmap.recycle();
        }
        return target;
    }

    public static class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        /**
         * Compresses on the calling thread, one result per loaded file, in order.
         */
        public List<File> get() throws IOException {
            return new Luban(this).compressAll();
        }
    }
}
