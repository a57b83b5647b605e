/*
 * Carries the outcome of one face authentication session. result is 0 on success, -1 on an error,
 * -2 after repeated failures and -3 when the user cancels. login and type hold values supplied by
 * the poster.
 */
package com.test.facemanagertest;

public class FaceResultEvent {

    private boolean login;

    private int result;

    private int type;

    public FaceResultEvent(boolean isLogin, int result, int type){
        this.login = isLogin;
        this.result = result;
        this.type = type;
    }

    public int getResult() {
        return result;
    }

    public int getType() {
        return type;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setType(int type) {
        this.type = type;
    }
}
