// Stand-in for the Facebook SDK's LoginResult.
package com.facebook.login;

/**
 * Carries nothing here, unlike the SDK's LoginResult, which holds the access token and
 * permissions.
 */
public class LoginResult {
}
