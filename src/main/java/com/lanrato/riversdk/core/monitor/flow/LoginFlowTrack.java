package com.lanrato.riversdk.core.monitor.flow;

/**
 * A login, from the login call to the login callback.
 */
public class LoginFlowTrack extends FlowTrack<Void> {

    /**
     * Must stay equal to the "login" key StageIdFinder numbers its stages under.
     */
    public static final String FLOW_TAG = "login";

    @Override
    public String getFlowTag() {
        return FLOW_TAG;
    }
}
