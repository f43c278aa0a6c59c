package com.lanrato.riversdk.account;

/**
 * Adds nothing to LoginManager.
 */
public class BaseBindManager extends LoginManager {
}
