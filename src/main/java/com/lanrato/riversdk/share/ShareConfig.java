/*
 * Configuration contract giving a secret key, an app host, and the supported social types.
 */
package com.lanrato.riversdk.share;

import com.lanrato.riversdk.core.share.SocialType;

public interface ShareConfig {
    String getSecretKey();
    boolean isSupported(SocialType socialType);
    String getAppHost();
}
