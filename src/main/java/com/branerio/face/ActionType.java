package com.branerio.face;

/**
 * The three liveness actions. The value selects the engine's detection in CameraLivingActivity
 * (1 blink, 2 mouth, 4 head); the message is the prompt shown for the action.
 */
public enum ActionType {

    EYE_BLINK("眨眨眼", 1),
    MOUTH_AH("张张嘴", 2),
    HEAD_YAW("摇摇头", 4);

    private String msg;
    private int value;

    private ActionType(String msg, int value) {
        this.msg = msg;
        this.value = value;
    }

    public String getMsg() {
        return this.msg;
    }

    public int getValue() {
        return this.value;
    }
}
