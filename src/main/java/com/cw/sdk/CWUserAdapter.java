/*
 * Gives IUser plugins do-nothing versions of seven optional calls, such as exit, postGiftCode and
 * submitExtraData, so a subclass implements only the IUser methods left abstract.
 */
package com.cw.sdk;

/**
 * Base of user plugins: the optional IUser methods do nothing.
 */
public abstract class CWUserAdapter implements IUser {

    @Override
    public void loginCustom(String authInfo) {
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void postGiftCode(String giftCode) {
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
    }
}
