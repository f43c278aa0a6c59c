/*
 * Subclasses LoginManager without adding any fields or methods.
 */
package com.lanrato.riversdk.account;

import com.lanrato.riversdk.login.LoginManager;

public class BaseBindManager extends LoginManager {
}
