package com.obronix.common.user;

/**
 * A user's profile as the server sends it. FlutterUserModel keeps the server's JSON as it is, so
 * no member of it is read here.
 */
public class NvwaUserProfile {
}
