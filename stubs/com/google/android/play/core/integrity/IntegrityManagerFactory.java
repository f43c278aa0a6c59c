// Stand-in for Play Integrity's com.google.android.play.core.integrity.IntegrityManagerFactory: there is no Play Integrity service here, so every token request fails (API not available) and no device is ever vouched for.
package com.google.android.play.core.integrity;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class IntegrityManagerFactory {

    private IntegrityManagerFactory() {
    }

    public static IntegrityManager create(Context context) {
        return new IntegrityManager() {
            @Override
            public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
                return Tasks.forException(new ApiException(
                        new Status(CommonStatusCodes.API_NOT_CONNECTED, "Integrity API error (-1): Integrity API is not available.")));
            }
        };
    }
}
