package com.webank.wbcloudfaceverify2.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The step machine of one face verification. Setting a step stamps its start time and calls the
 * matching StepCallback method; a step whose callback returns true (preview done, eyes found) moves
 * on by itself after a short stay, unless the step has changed meanwhile. In the active-detect step
 * the actions of the type sequence are handed out one by one to the DetectCallback.
 */
public class FaceVerifyStatus {
    private static final long PREVIEW_STAY = 1000;
    private static final long FIND_EYE_STAY = 2000;

    private final Mode mode;
    private final DetectCallback detectCallback;
    private final StepCallback stepCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile Step currentStep;
    private volatile long stepStartTime;
    private DetectType currentType;
    private String typeSequence = "";
    private int typeIndex;
    private boolean liveCheckStarted;
    private boolean outOfTime;

    public FaceVerifyStatus(Activity activity, Mode mode, DetectCallback detectCallback, StepCallback stepCallback) {
        this.mode = mode;
        this.detectCallback = detectCallback;
        this.stepCallback = stepCallback;
    }

    public void setCurrentStep2(Step step) {
        currentStep = step;
        stepStartTime = System.currentTimeMillis();
        switch (step) {
            case PREVIEW:
                typeIndex = 0;
                liveCheckStarted = false;
                outOfTime = false;
                if (stepCallback.checkPreviewDone()) {
                    moveOnLater(step, Step.FINDFACE, PREVIEW_STAY);
                }
                break;
            case FINDFACE:
                stepCallback.checkFindFace();
                break;
            case FINDEYE:
                if (stepCallback.checkFindEye()) {
                    moveOnLater(step, mode == Mode.ADVANCED ? Step.READNUM : Step.RECORD, FIND_EYE_STAY);
                }
                break;
            case READNUM:
                stepCallback.checkReadNum();
                break;
            case RECORD:
                stepCallback.checkRecord();
                break;
            case ACTIVEDETECT:
                liveCheckStarted = true;
                stepCallback.checkActiveDetect();
                break;
            case OUTOFTIME:
                stepCallback.onOutOfTime();
                break;
            case ERROR:
                stepCallback.onError();
                break;
            case UPLOAD:
                stepCallback.onUpload();
                break;
            case FINISHED:
                stepCallback.onFinished();
                break;
            default:
                break;
        }
    }

    private void moveOnLater(final Step from, final Step to, long delay) {
        final long start = stepStartTime;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentStep == from && stepStartTime == start) {
                    setCurrentStep2(to);
                }
            }
        }, delay);
    }

    public Step getCurrentStep() {
        return currentStep;
    }

    public long getStepStartTime() {
        return stepStartTime;
    }

    public DetectType getCurrentType() {
        return currentType;
    }

    /**
     * The action types to run, one digit per action: 0 blink, 1 open mouth, 2 shake head
     * (DetectType order); other characters are skipped.
     */
    public void setTypeSequence(String typeSequence) {
        this.typeSequence = typeSequence == null ? "" : typeSequence;
        typeIndex = 0;
    }

    /**
     * Starts the next action of the sequence (with a fresh start time, so each action has its own
     * time limit); when none is left, moves to UPLOAD.
     */
    public void runNextDetectType() {
        while (typeIndex < typeSequence.length()) {
            int type = typeSequence.charAt(typeIndex++) - '0';
            if (type < 0 || type >= DetectType.values().length) {
                continue;
            }
            currentType = DetectType.values()[type];
            stepStartTime = System.currentTimeMillis();
            switch (currentType) {
                case BLINKING:
                    detectCallback.startBlinkDetect();
                    break;
                case OPENMOUTH:
                    detectCallback.startMouthDetect();
                    break;
                default:
                    detectCallback.startHeadDetect();
                    break;
            }
            return;
        }
        setCurrentStep2(Step.UPLOAD);
    }

    public boolean isLiveCheckStarted() {
        return liveCheckStarted;
    }

    public boolean isOutOfTime() {
        return outOfTime;
    }

    public void setOutOfTime(boolean outOfTime) {
        this.outOfTime = outOfTime;
    }

    public enum Mode {
        MIDDLE, ADVANCED
    }

    public enum Step {
        PREVIEW, FINDFACE, FINDEYE, READNUM, RECORD, ACTIVEDETECT, OUTOFTIME, ERROR, UPLOAD, FINISHED
    }

    public enum DetectType {
        BLINKING, OPENMOUTH, SHAKEHEAD
    }

    public interface DetectCallback {
        boolean startBlinkDetect();

        boolean startHeadDetect();

        boolean startMouthDetect();
    }

    public interface StepCallback {
        boolean checkPreviewDone();

        boolean checkFindFace();

        boolean checkFindEye();

        boolean checkReadNum();

        boolean checkRecord();

        boolean checkActiveDetect();

        boolean onOutOfTime();

        boolean onError();

        boolean onUpload();

        boolean onFinished();
    }
}
