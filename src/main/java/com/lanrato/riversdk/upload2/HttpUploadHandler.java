/*
 * Uploads a file in chunks as a BaseTaskHandler, sending one multipart POST per chunk. openSource
 * opens the file read-only at the task offset. readChunk fills a chunk-sized buffer and records
 * the real byte count in readLength. sendChunk wraps only those bytes in UploadRequestBody, adds
 * form parameters and headers, and runs the call synchronously. The body reports each written
 * block through onProgress, which getTransferredLength adds to the base count.
 */
package com.lanrato.riversdk.upload2;

import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

public class HttpUploadHandler extends BaseTaskHandler {

	private static final String TAG = "DFHttpUploadHandler";
	private static final int TIMEOUT_SECONDS = 120;

	protected RandomAccessFile file;
	private Call call;
	private UploadRequestBody requestBody;
	protected String responseBody;
	private int readLength = 0;

	@Override
	protected void openSource(DownloadTask task) throws Exception {
		file = new RandomAccessFile(task.getFilePath(), "r");
		file.seek(task.getOffset());
	}

	@Override
	protected byte[] readChunk(DownloadTask task) throws IOException {
		byte[] buf = new byte[getChunkSize()];
		// Near the end of the file fewer bytes than the chunk size are read (and -1 at end of
		// file), so later steps must size the body from readLength, not from the buffer.
		readLength = file.read(buf, 0, getChunkSize());
		return buf;
	}

	@Override
	protected boolean isUpload() {
		return true;
	}

	@Override
	protected long getTransferredLength() {
		if (requestBody == null) {
			return super.getTransferredLength();
		}
		// Adds the bytes already written for the chunk in flight, so progress moves during a chunk
		// and not only between chunks.
		return super.getTransferredLength() + requestBody.bytesWritten;
	}

	@Override
	protected void sendChunk(byte[] data, final DownloadTask task) throws Exception {

		Map<String, String> header, requestBodyMap;
		header = config.getHeaders();
		requestBodyMap = config.getFormParams();

		requestBody = new UploadRequestBody(data);

		MultipartBody.Builder builder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("body", config.getFileName(), requestBody);

		if (requestBodyMap != null) {
			for (String k : requestBodyMap.keySet()){
				builder.addFormDataPart(k, requestBodyMap.get(k));
			}
		}

		// The local requestBody shadows the field; the field keeps the chunk body so
		// getTransferredLength can read its progress.
		MultipartBody requestBody = builder.build();

		// The range end is inclusive, hence the minus one: rangeStart 0, rangeEnd 1024 and a
		// 5000-byte file give "bytes 0-1023/5000".
		Request.Builder requestBuilder = new Request.Builder().
				addHeader("Content-Range", "bytes " + task.getRangeStart() + "-" + (task.getRangeEnd() - 1) + "/" + file.length()). // 已经上传的字节数，然后就是需要上传的outstream里面的的数量
				addHeader("Content-Disposition", "attachment; filename=" + urlEncode("body")).
				addHeader("Connection", "Keep-Alive").
				addHeader("Content-Type", "multipart/form-data").
				url(task.getUrl()).
				post(requestBody);

		/**
		 * 附加的请求头
		 */
		if (header != null) {
			for (String key : header.keySet()) {
				requestBuilder.addHeader(key, header.get(key));
			}
		}

		Request request1 = requestBuilder.build();
		call = getHttpClient().newCall(request1);
		// Cleared per chunk so a failed chunk leaves no response from the previous one.
		responseBody = null;

		try {
			Response response1 = call.execute();
			// A non-2xx reply fails the chunk with an IllegalStateException carrying the status
			// message; IOExceptions cancel the call and are rethrown.
			if (response1.isSuccessful()) {
				responseBody = response1.body().string();
			} else {
				throw new IllegalStateException(response1.message());
			}
		} catch (IOException e) {
			call.cancel();
			throw e;
		}
	}

	@Override
	protected long getTotalLength() {
		if (file != null) {
			try {
				return file.length();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	public void cancel() {
		// Aborts the blocking execute in sendChunk before the base class cancels the task.
		if (call != null) {
			call.cancel();
		}

		super.cancel();
	}

	@Override
	protected void release() {
		super.release();
		try {
			file.close();
			file = null;
			requestBody = null;
			responseBody = null;
			readLength = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String urlEncode(String str) {
		String url = null;
		try {
			url = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	protected boolean isChunked() {
		return true;
	}

	@Override
	protected int getReadLength() {
		return readLength;
	}

	@Override
	protected int getTimeout() {
		return TIMEOUT_SECONDS;
	}

	protected class UploadRequestBody extends RequestBody {

		private long bytesWritten;
		private ByteArrayInputStream inputStream;

		UploadRequestBody(byte[] data) {
			// Limits the stream to the bytes actually read, not the whole chunk buffer.
			inputStream = new ByteArrayInputStream(data, 0, HttpUploadHandler.this.getReadLength());
		}

		@Override
		public long contentLength() {
			return HttpUploadHandler.this.getReadLength();
		}

		@Override
		public MediaType contentType() {
			return MediaType.parse("multipart/form-data");
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			// A buffer of readLength bytes normally moves the chunk in one pass; each block is
			// flushed before progress is reported.
			byte[] buf = new byte[HttpUploadHandler.this.getReadLength()];
			for (int len; (len = inputStream.read(buf)) != -1; ) {
				sink.write(buf, 0, len);
				sink.flush();
				bytesWritten += len;
				HttpUploadHandler.this.onProgress(len);
			}
			// reset rewinds to the start of the chunk, so a repeated writeTo would send the same
			// bytes again.
			inputStream.reset();
			inputStream.close();
		}
	}
}
