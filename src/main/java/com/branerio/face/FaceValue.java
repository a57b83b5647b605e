/*
 * A serializable holder for one face-detection reading: float pitch, roll and yaw; int eye_dist
 * and id; and int fields for eye blink, mouth, head yaw, head pitch and brow. It can be filled
 * through the ten-argument constructor or through setters on an empty instance, and toString
 * prints every field by its Java name.
 */
package com.branerio.face;

import java.io.Serializable;

/**
 * 人脸检测的结果值对象
 *
 */


public class FaceValue implements Serializable {


    private float pitch;

    private float roll;

    private float yaw;

    private int eye_dist;

    private int id;


    private int eyeBlink;

    private int mouthAh;

    private int headYaw;

    private int headPitch;

    private int browJump;

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public int getEye_dist() {
        return eye_dist;
    }

    public void setEye_dist(int eye_dist) {
        this.eye_dist = eye_dist;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEyeBlink() {
        return eyeBlink;
    }

    public void setEyeBlink(int eyeBlink) {
        this.eyeBlink = eyeBlink;
    }

    public int getMouthAh() {
        return mouthAh;
    }

    public void setMouthAh(int mouthAh) {
        this.mouthAh = mouthAh;
    }

    public int getHeadYaw() {
        return headYaw;
    }

    public void setHeadYaw(int headYaw) {
        this.headYaw = headYaw;
    }

    public int getHeadPitch() {
        return headPitch;
    }

    public void setHeadPitch(int headPitch) {
        this.headPitch = headPitch;
    }

    public int getBrowJump() {
        return browJump;
    }

    public void setBrowJump(int browJump) {
        this.browJump = browJump;
    }

    @Override
    public String toString() {
        return "FaceValue{" +
                "pitch=" + pitch +
                ", roll=" + roll +
                ", yaw=" + yaw +
                ", eye_dist=" + eye_dist +
                ", id=" + id +
                ", eyeBlink=" + eyeBlink +
                ", mouthAh=" + mouthAh +
                ", headYaw=" + headYaw +
                ", headPitch=" + headPitch +
                ", browJump=" + browJump +
                '}';
    }

    /**
     * The arguments follow the fields' declaration order. Swapping two ints, such as headYaw and
     * headPitch, still compiles, so call sites must keep this order.
     */
    public FaceValue(float pitch, float roll, float yaw, int eye_dist, int id, int eyeBlink, int mouthAh, int headYaw, int headPitch, int browJump) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
        this.eye_dist = eye_dist;
        this.id = id;
        this.eyeBlink = eyeBlink;
        this.mouthAh = mouthAh;
        this.headYaw = headYaw;
        this.headPitch = headPitch;
        this.browJump = browJump;
    }

    /**
     * Leaves every field at 0, to be filled in later through the setters.
     */
    public FaceValue() {
    }
}
