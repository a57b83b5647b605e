/*
 * Runs a liveness check as a state machine. The caller feeds face readings to onFaceValue and
 * calls the public step methods, and the controller reports each new state or action to the
 * StateListener and each outcome to the ResultListener. One Handler carries both kinds of message:
 * fixed negative codes for a delayed face check (-1), the start after the face animation (-2) and
 * the result (-3), and per-action timeouts whose what is the current messageSeq. The three actions
 * are built in random order and exposed through getSteps.
 */
package com.branerio.face;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import face.living.res.R;

public class LivingController
{

  public interface ResultListener
  {
    void onResult(ResultCode resultCode);
  }
  public interface StateListener
  {
    void onStateChanged(LivingStep livingState);
    void onActionChanged(ActionType actionType);
  }
  private LivingStep livingState = LivingStep.INIT;

  private ActionType action = ActionType.EYE_BLINK;
  /**
   * Both the face check and each action are given 6 seconds before their timeout message fires.
   */
  private static final long TIMEOUT_MS = 6000L;
  private ResultListener listener = null;
  private StateListener stateListener = null;

  private List<LivingActionStep> steps = new ArrayList<LivingActionStep>(3);
  /**
   * Sequence number used as the what of the pending timeout message. It starts at 1 and only grows
   * until a reset, so it never matches the negative fixed codes, and removeMessages(messageSeq)
   * cancels only the current timer.
   */
  private int messageSeq = 1;

  /**
   * The no-argument Handler binds to the Looper of the constructing thread, so the controller must
   * be created on a thread that has one. Every callback then runs on that thread.
   */
  Handler messageHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);

      switch (msg.what)
      {
        case -1:
          checkFace();
          break;
        case -2:
          // A -2 message is posted by showFaceGif 3 s ahead. If pauseLiving ran within that
          // window, the living stage does not start.
          if (livingState==LivingStep.PAUSE_LIVING){
            return;
          }
          startLiving();
          break;
        case -3:
          showResult();
          break;
        // Every positive what is a timeout armed by checkFace or startAction, because those are
        // the only places that post messageSeq.
        default:
          // any other message is the timeout of the current action
          if (listener==null){
            return;
          }
          // A timeout is reported as ACTION_OVERTIME only while an action is still in its CHECKING
          // state. Once onFaceValue has moved it to CHECKED, or the flow has moved on, the late
          // timer is dropped.
          switch (livingState){
            case EYE_BLINK_CHECKING:
            case MOUTH_AH_CHECKING:
            case HEAD_YAW_CHECKING:
              listener.onResult(ResultCode.ACTION_OVERTIME);
              break;
          }
          break;
      }
    }
  };

  /**
   * Builds the step list at once, so getSteps is never empty after construction.
   */
  public LivingController(ResultListener listener){
      this.listener = listener;

    resetSteps();

  }

  /**
   * Rebuilds the three steps, each pairing a voice raw resource with its checking state and
   * action, then shuffles them. One possible order is mouth, head, eye.
   */
  private void resetSteps(){
    steps.clear();
    // eye, mouth and head
    LivingActionStep eyePair = new LivingActionStep(R.raw.wbcf_blinking,LivingStep.EYE_BLINK_CHECKING,ActionType.EYE_BLINK);
    LivingActionStep mouthPair = new LivingActionStep(R.raw.wbcf_open_mouth,LivingStep.MOUTH_AH_CHECKING,ActionType.MOUTH_AH);
    LivingActionStep headPair = new LivingActionStep(R.raw.wbcf_shake_head,LivingStep.HEAD_YAW_CHECKING,ActionType.HEAD_YAW);

    steps.add(eyePair);
    steps.add(mouthPair);
    steps.add(headPair);
    Collections.shuffle(steps);
    Collections.shuffle(steps);
  }

  private void startLiving(){
    livingState = LivingStep.START_LIVING;
    if (stateListener!=null){
      stateListener.onStateChanged(livingState);
    }
  }

  private void verifyLiving(){
    this.livingState = LivingStep.VERIFY_LIVING_GIF;
    messageHandler.removeMessages(messageSeq);
    if (stateListener!=null){
      stateListener.onStateChanged(livingState);
    }
  }

  /**
   * Only records the action, tells the listener and arms its timer. onFaceValue accepts a reading
   * only when livingState is also the matching CHECKING state, which is set separately through
   * setLivingState. Example: with seq 1 this removes what=1, moves to 2 and posts what=2 for 6000
   * ms. The next call removes 2 and posts 3.
   */
  public void startAction(ActionType action){
    this.action = action;

    messageHandler.removeMessages(messageSeq);
    messageSeq++;
    Message message = Message.obtain();
    message.what = messageSeq;
    messageHandler.sendMessageDelayed(message, TIMEOUT_MS);

    if (stateListener!=null){
      stateListener.onActionChanged(action);
    }
  }

  public void setLivingState(LivingStep livingState) {
    this.livingState = livingState;
    if (stateListener!=null){
    stateListener.onStateChanged(livingState);
    }
  }

  /**
   * Cancels the current timer and restarts the sequence at 1 without notifying any listener.
   */
  public void finishLiving(){
    this.livingState = LivingStep.FINISH_LIVING;

    messageHandler.removeMessages(messageSeq);

    messageSeq = 1;
  }

  public StateListener getStateListener()
  {
    return stateListener;
  }

  public ActionType getAction()
  {
    return action;
  }

  public LivingStep getLivingState()
  {
    return livingState;
  }

  public ResultListener getListener()
  {
    return listener;
  }

  public List<LivingActionStep> getSteps()
  {
    return steps;
  }

  /**
   * After this, timeouts and state changes still run but reach no listener. Pending messages are
   * not removed here.
   */
  public void release(){
    this.listener = null;
    this.stateListener = null;
  }

  /**
   * Cancels the action timer. A pending -2 stays queued but is ignored while paused.
   */
  public void pauseLiving(){
      livingState = LivingStep.PAUSE_LIVING;
    messageHandler.removeMessages(messageSeq);
    messageSeq = 1;
  }

  /**
   * Returns to INIT, drops the timer and reshuffles the steps, so the next run may use a different
   * order.
   */
  public void reset(){
    livingState = LivingStep.INIT;
    messageHandler.removeMessages(messageSeq);
    messageHandler.removeMessages(-1);
    messageHandler.removeMessages(-2);
    messageSeq = 1;
    resetSteps();
  }

  public void showResult(){
    livingState = LivingStep.RESULT_LIVING;
    if (stateListener!=null){
      stateListener.onStateChanged(livingState);
    }
  }

  public void setStateListener(StateListener changeListener){
    this.stateListener = changeListener;
  }

  public void setListener(ResultListener listener)
  {
    this.listener = listener;
  }

  /**
   * Arms a timeout with the current seq, without incrementing it. showFaceGif removes this timer
   * once a face reading arrives in CHECK_FACE.
   */
  public void checkFace(){
    livingState = LivingStep.CHECK_FACE;
    Message message = Message.obtain();
    message.what = messageSeq;
    messageHandler.sendMessageDelayed(message, TIMEOUT_MS);
    if (stateListener!=null){
      stateListener.onStateChanged(livingState);
    }
  }
  /**
   * Posts -1 after the given number of milliseconds. The handler then calls checkFace on the
   * handler's thread.
   */
  public void startDelayedCheck(int time){
    Message message = Message.obtain();
    message.what = -1;
    messageHandler.sendMessageDelayed(message, time);
  }
  /**
   * Replaces the face-check timer with a -2 message 3000 ms later, which starts the living stage
   * unless paused by then.
   */
  public void showFaceGif(){
    livingState = LivingStep.FACE_GIF;

    messageHandler.removeMessages(messageSeq);
    Message message = Message.obtain();
    message.what = -2;
    messageHandler.sendMessageDelayed(message, 3000);
    if (stateListener!=null){
      stateListener.onStateChanged(livingState);
    }
  }

  /**
   * Reports ACTION_COMPLETE at once. The next face reading in VERIFY_LIVING moves the state on to
   * VERIFY_LIVING_GIF.
   */
  public void verifyComplete(){
    livingState = LivingStep.VERIFY_LIVING;
    messageHandler.removeMessages(messageSeq);
    if (stateListener!=null){
      stateListener.onStateChanged(livingState);
    }
    if (listener!=null){
      listener.onResult(ResultCode.ACTION_COMPLETE);
    }
  }

  /**
   * Reacts to one reading according to the current state, and ignores it in any state not listed.
   * In CHECK_FACE any reading counts as a face. In a CHECKING state the reading counts only if the
   * current action matches and its value is 1. Example: MOUTH_AH_CHECKING with action MOUTH_AH and
   * getMouthAh()==1 gives MOUTH_AH_CHECKED. The timer is not cancelled here, but its later message
   * is then ignored.
   */
  public void onFaceValue(FaceValue faceValue){
    switch (livingState){
      case CHECK_FACE:
        showFaceGif();
        break;
      case EYE_BLINK_CHECKING:
        if (action == ActionType.EYE_BLINK && faceValue.getEyeBlink()==1){
          livingState = LivingStep.EYE_BLINK_CHECKED;
          if (stateListener!=null){
            stateListener.onStateChanged(livingState);
         }
        }
        break;
      case MOUTH_AH_CHECKING:
        if (action == ActionType.MOUTH_AH && faceValue.getMouthAh()==1){
          livingState = LivingStep.MOUTH_AH_CHECKED;
          if (stateListener!=null){
            stateListener.onStateChanged(livingState);
          }
        }
        break;
      case HEAD_YAW_CHECKING:
        if (action == ActionType.HEAD_YAW && faceValue.getHeadYaw()==1){
          livingState = LivingStep.HEAD_YAW_CHECKED;
          if (stateListener!=null){
            stateListener.onStateChanged(livingState);
          }
        }
        break;
      case VERIFY_LIVING:
        verifyLiving();
        break;
    }
  }
}
