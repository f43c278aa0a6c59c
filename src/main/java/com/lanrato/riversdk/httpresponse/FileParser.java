package com.lanrato.riversdk.httpresponse;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * 将 response body 写入文件 dirPath/fileName，返回该文件。
 * Only a 2xx body is written, so an error page never replaces the file; other statuses give null.
 */
public class FileParser extends HttpResponseParser<File> {

    private final String dirPath;
    private final String fileName;

    public FileParser(String dirPath, String fileName) {
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    @Override
    protected File parseBody(Response response) throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            // Closed here because the body is never read on this path.
            response.close();
            return null;
        }
        File dir = new File(dirPath);
        // mkdirs returning false while the directory is still absent means it could not be
        // created.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create dir " + dirPath);
        }
        // Written to a temporary file first and renamed at the end, so a broken transfer leaves
        // any earlier copy of the file in place.
        File file = new File(dir, fileName);
        File tmpFile = new File(dir, fileName + ".tmp");
        BufferedSink sink = Okio.buffer(Okio.sink(tmpFile));
        try {
            sink.writeAll(body.source());
        } finally {
            sink.close();
        }
        // renameTo does not replace an existing file on every filesystem, so the old copy is
        // deleted first; between the two steps no file exists under the name.
        if (file.exists() && !file.delete()) {
            throw new IOException("can't replace " + file.getAbsolutePath());
        }
        if (!tmpFile.renameTo(file)) {
            throw new IOException("can't rename " + tmpFile.getAbsolutePath());
        }
        return file;
    }
}
