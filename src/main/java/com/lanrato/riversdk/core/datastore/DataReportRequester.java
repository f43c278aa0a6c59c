/*
 * DatastorePlugin uses this contract to upload one encoded batch of cached reports, with the
 * outcome passed back through a callback.
 */
package com.lanrato.riversdk.core.datastore;

import android.content.Context;

import com.lanrato.riversdk.core.callback.RequestCallback;

public interface DataReportRequester {
    void sendOfflineReport(Context context, String reportData, RequestCallback<String> callback);
}
