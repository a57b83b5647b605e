package com.branerio.face;

/**
 * The stages of a liveness run, each with a Chinese label and an int code. The codes rise in
 * declaration order but skip 8 and 11, so value cannot be used as an ordinal or an array index.
 */
public enum LivingStep {

    /**
     * 初始化
     */
    INIT("初始化", 1),
    /**
     * 开始人脸检测
     */
    CHECK_FACE("开始人脸检测", 2),
    /**
     * 人脸检测成功动画
     */
    FACE_GIF("人脸检测成功动画", 3),
    /**
     * 开始动作检测
     */
    START_LIVING("开始动作检测", 4),
    /**
     * 语音播放
     */
    ACTION_VOICE("语音播放", 5),
    /**
     * 眨眨眼验证中
     */
    EYE_BLINK_CHECKING("眨眨眼验证中", 6),
    /**
     * 眨眨眼验证通过
     */
    EYE_BLINK_CHECKED("眨眨眼验证通过", 7),
    /**
     * 张张嘴验证中
     */
    MOUTH_AH_CHECKING("张张嘴验证中", 9),
    /**
     * 张张嘴验证通过
     */
    MOUTH_AH_CHECKED("张张嘴验证通过", 10),
    /**
     * 摇摇头验证中
     */
    HEAD_YAW_CHECKING("摇摇头验证中", 12),
    /**
     * 摇摇头验证通过
     */
    HEAD_YAW_CHECKED("摇摇头验证通过", 13),
    /**
     * 活体验证分析
     */
    VERIFY_LIVING("活体验证分析", 14),
    /**
     * 活体验证分析动画
     */
    VERIFY_LIVING_GIF("活体验证分析动画", 15),
    /**
     * 活体检测结果
     */
    RESULT_LIVING("活体检测结果", 16),
    /**
     * 活体检测暂停
     */
    PAUSE_LIVING("活体检测暂停", 17),
    /**
     * 活体检测结束
     */
    FINISH_LIVING("活体检测结束", 18);




    private String msg;
    private int value;

    private LivingStep(String msg, int value) {
        this.msg = msg;
        this.value = value;
    }

    public String getMsg() {
        return this.msg;
    }

    /**
     * For example, MOUTH_AH_CHECKING returns 9, while its ordinal() is 7.
     */
    public int getValue() {
        return this.value;
    }
}
