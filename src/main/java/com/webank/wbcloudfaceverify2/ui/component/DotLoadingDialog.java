/*
 * Shows a full-screen translucent loading dialog holding four dots whose fill colors pulse in a
 * staggered wave. Each dot gets its own ValueAnimator, which is kept in a shared list so that
 * onDestroyView can cancel every animator once the view is gone.
 */
package com.webank.wbcloudfaceverify2.ui.component;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.webank.wbcloudfaceverify2.R;

import java.util.ArrayList;
import java.util.List;

public class DotLoadingDialog extends DialogFragment {

    /**
     * Filled by startDotAnimation and emptied only in onDestroyView.
     */
    private final List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

    public static DotLoadingDialog newInstance() {
        return new DotLoadingDialog();
    }

    private void startDotAnimation(final View view, int startDelay) {
        final float[] hsvFrom = new float[3];
        final float[] hsvTo = new float[3];

        // Both colors are converted to hue, saturation and value so each frame can interpolate the
        // three components. HSVToColor(float[]) returns an opaque color, so the alpha bytes in
        // these strings do not affect the drawn dots.
        Color.colorToHSV(Color.parseColor("#CC232323"), hsvFrom);
        Color.colorToHSV(Color.parseColor("#DDFFFFFF"), hsvTo);

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(500);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            final float[] current = new float[3];

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Linear interpolation per component. At fraction 0.5 each component sits halfway
                // between its start and end value.
                current[0] = hsvFrom[0] + ((hsvTo[0] - hsvFrom[0]) * valueAnimator.getAnimatedFraction());
                current[1] = hsvFrom[1] + ((hsvTo[1] - hsvFrom[1]) * valueAnimator.getAnimatedFraction());
                current[2] = hsvFrom[2] + ((hsvTo[2] - hsvFrom[2]) * valueAnimator.getAnimatedFraction());

                // A new oval drawable is built on every frame and set as the dot's background.
                ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                shape.getPaint().setColor(Color.HSVToColor(current));
                view.setBackgroundDrawable(shape);
            }
        });

        // The animator runs 500 ms forward and 500 ms back, so the color returns to its start
        // every 1000 ms until it is cancelled.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setStartDelay(startDelay);
        animators.add(anim);
        anim.start();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an attached activity, no dialog is built.
        if (getActivity() == null) {
            return null;
        }

        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside tap closes the dialog, so the caller has to dismiss
        // it.
        dialog.setCancelable(false);

        final View v =
                LayoutInflater.from(getActivity()).inflate(R.layout.wbcf_dlg_logo_progress, null);

        startDotAnimation(v.findViewById(R.id.dotV0), 0);
        // Each dot starts 200 ms after the one before it, which makes the pulse travel across the
        // four dots.
        startDotAnimation(v.findViewById(R.id.dotV1), 200);
        startDotAnimation(v.findViewById(R.id.dotV2), 400);
        startDotAnimation(v.findViewById(R.id.dotV3), 600);

        dialog.setContentView(v);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animators repeat forever, so without this loop they would keep updating the dot
        // views after the view is destroyed.
        for (ValueAnimator anim : animators) {
            anim.cancel();
        }
        animators.clear();
    }
}
