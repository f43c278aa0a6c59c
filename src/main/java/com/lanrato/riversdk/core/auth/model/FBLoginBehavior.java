/*
 * Integer codes for Facebook login: 1 for the installed app, 2 for a web view.
 */
package com.lanrato.riversdk.core.auth.model;

public class FBLoginBehavior {
    public static final int FACEBOOK_APP = 1;
    public static final int WEB_VIEW = 2;
}
