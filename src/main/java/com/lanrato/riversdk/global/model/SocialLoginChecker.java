/*
 * Share configuration that reports which social types are supported, plus the app host and the
 * secret key.
 */
package com.lanrato.riversdk.global.model;

import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.share.ShareConfig;

public class SocialLoginChecker implements ShareConfig {
    @Override
    public boolean isSupported(SocialType socialType) {
        // Only the Facebook, Kakao and Twitter types pass, and any other type, null included,
        // returns false.
        return  (socialType == SocialType.FACEBOOK_TYPE
                || socialType == SocialType.KAKAO_TYPE
                || socialType == SocialType.TWITTER_TYPE
        );
    }

    @Override
    public String getAppHost() {
        // Fetched from the DiagnosisConfig singleton on every call, not cached.
        return DiagnosisConfig.getInstance().getHost(4);
    }

    @Override
    public String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }
}
