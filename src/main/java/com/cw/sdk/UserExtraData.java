package com.cw.sdk;

/**
 * Extra user data for IUser.submitExtraData (no fields are used yet).
 */
public class UserExtraData {
}
