package com.test.facemanagertest;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    /**
     * One shared toast, so a new message replaces the current one instead of queuing behind it.
     */
    private static Toast toast;

    public static void cancelToast(){
        if(toast != null){
            toast.cancel();
        }
    }

    public static void showToast(Context context, String text, int len){
        if(toast == null) {
            // The application context of the first context given is kept for later calls, so
            // no activity is held.
            toast = Toast.makeText(context.getApplicationContext(), text, len);
            toast.setGravity(Gravity.CENTER,0,0);
        }else {
            toast.setText(text);
            toast.setDuration(len);
        }
        toast.show();
    }


}
