/*
 * Links one liveness action to the voice raw resource played for it and to the state used while
 * checking it.
 */
package com.branerio.face;

public class LivingActionStep
{
  private int voiceRes;
  private LivingStep status;
  private ActionType action;

  public LivingActionStep(int voiceRes,LivingStep status,ActionType action){
    this.voiceRes = voiceRes;
    this.status = status;
    this.action = action;
  }

  public ActionType getAction()
  {
    return action;
  }

  public LivingStep getStatus()
  {
    return status;
  }

  public int getVoiceRes()
  {
    return voiceRes;
  }

  public void setAction(ActionType action)
  {
    this.action = action;
  }

  public void setStatus(LivingStep status)
  {
    this.status = status;
  }

  public void setVoiceRes(int voiceRes)
  {
    this.voiceRes = voiceRes;
  }
}
