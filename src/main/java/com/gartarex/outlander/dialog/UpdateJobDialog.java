/*
 * Presents a bottom sheet that lists jobs so the user can pick one. The list and the current job
 * come in through the constructor. onCreateDialog styles a full-width window aligned to the
 * bottom, and initialization binds the close button and the list only when the list is non-empty.
 * Each row shows an entry's name and a tick. Tapping a row reports that entry to the listener set
 * through setOnItemClickListener and closes the dialog.
 */
package com.gartarex.outlander.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartarex.outlander.R;
import com.gartarex.outlander.entity.BaseTagEntity;

import java.util.List;

/**
 * Data comes through the constructor rather than a Bundle. The annotation silences lint's check on
 * non-default fragment constructors. The fragment manager remakes a shown dialog (after rotation
 * or a restore) through the no-arg one, without a list.
 */
@SuppressLint("ValidFragment")
public class UpdateJobDialog extends DialogFragment implements View.OnClickListener {

    private String defaultJob;
    private List<BaseTagEntity> jobList;
    /**
     * Must be set before a row is tapped, because rows call it without a null check.
     */
    private onItemClickListener onItemClickListener;

    public UpdateJobDialog() {
    }

    public UpdateJobDialog(String defaultJob, List<BaseTagEntity> list) {
        this.defaultJob = defaultJob;
        this.jobList = list;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.user_info_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_job);
        dialog.getWindow()
            .getAttributes().windowAnimations = R.style.user_info_dialog_anim;
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        // ColorDrawable(0) is fully transparent, so only the inflated layout is drawn; gravity
        // BOTTOM with MATCH_PARENT width anchors the window across the bottom edge.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        initialization(dialog);
        return dialog;
    }

    private void initialization(Dialog dialog) {
        // With a null or empty list nothing is wired, not even the close button; that is the state
        // after the fragment is recreated through the no-arg constructor.
        if (jobList != null && jobList.size() > 0) {
            dialog.findViewById(R.id.iv_close_dialog)
                .setOnClickListener(this);
            //列表
            ListView jobListView = dialog.findViewById(R.id.lv_jobs);
            JobsAdapter jobsAdapter = new JobsAdapter(jobList, this);
            jobListView.setAdapter(jobsAdapter);
        }
    }

    /**
     * item 点击事件
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(UpdateJobDialog.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener, so any click here just closes
        // the dialog.
        dismiss();
    }


    /**
     * Declared as an inner class so rows can read defaultJob and the listener from the enclosing
     * fragment.
     */
    private class JobsAdapter extends BaseAdapter {

        List<BaseTagEntity> mJobs;
        private final LayoutInflater mInflater;
        private UpdateJobDialog mDialog;

        JobsAdapter(List<BaseTagEntity> jobs, UpdateJobDialog dialog) {
            mJobs = jobs;
            mDialog = dialog;
            // Takes the fragment's activity, so the adapter must be built while the fragment is
            // attached, as it is from onCreateDialog.
            mInflater = LayoutInflater.from(UpdateJobDialog.this.getActivity());
        }

        @Override
        public int getCount() {
            return mJobs.size();
        }

        @Override
        public Object getItem(int i) {
            return mJobs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since entries carry no id used here.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Rows are recycled, so every piece of view state below is set again on each call.
            if (null == view) {
                view = mInflater.inflate(R.layout.item_user_job, viewGroup, false);
            }

            TextView mTvJobName = view.findViewById(R.id.tv_job_item_name);
            ImageView mIvJobSelected = view.findViewById(R.id.iv_job_item_selected);


            mTvJobName.setText(mJobs.get(i)
                .getName());
            // The tick is shown only when the entry equals defaultJob and is explicitly hidden
            // otherwise, so a recycled row never keeps an earlier tick.
            mIvJobSelected.setVisibility(mJobs.get(i)
                .equals(defaultJob) ? View.VISIBLE : View.GONE);


            // A fresh listener on each bind captures this position, so a recycled row reports the
            // entry it now shows; the pick is delivered before the dialog closes.
            view.setOnClickListener((View view1) -> {
                onItemClickListener.onClick(mJobs.get(i));
                mDialog.dismiss();
            });

            return view;
        }
    }


    public interface onItemClickListener {
        void onClick(BaseTagEntity job);
    }
}
