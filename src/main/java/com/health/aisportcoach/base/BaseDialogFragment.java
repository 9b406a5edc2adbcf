/*
 * DialogFragment base that builds its dialog from the subclass layout inside a non-clipping frame
 * and resizes the window to the full screen each time it resumes. It shows and dismisses with
 * state loss allowed, so those calls do not throw after the host has saved its state.
 */
package com.health.aisportcoach.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.health.aisportcoach.R;
import com.health.aisportcoach.util.DisplayUtils;

public abstract class BaseDialogFragment extends DialogFragment {
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            // Removing first in the same transaction lets an instance that is already added be
            // added again under the new tag instead of being added twice.
            transaction.remove(this);
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Built from the host activity, so the fragment must be attached.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_complete);
        FrameLayout flContent = new FrameLayout(getActivity());
        dialog.setContentView(flContent);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View containerView = inflater.inflate(getLayoutId(), flContent, false);
        initView(containerView);
        flContent.addView(containerView);
        flContent.setClipChildren(false); // 子视图超出部分不裁剪
        flContent.setClipToPadding(false);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Done in onResume, after the dialog is shown, so the full-screen size is applied
                // again on every resume.
                window.setLayout(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void dismiss() {
        // Every dismiss call goes through the variant that tolerates state loss.
        dismissAllowingStateLoss();
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public boolean isShowing() {
        // Returns false before the dialog is created or once it is gone.
        if (getDialog() == null) {
            return false;
        }
        return getDialog().isShowing();
    }
}
