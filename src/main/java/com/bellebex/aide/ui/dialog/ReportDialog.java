/*
 * A two-button confirm sheet whose main button reads as report by default, or as delete after
 * setType, and which reuses the report layout without its text field. Both buttons dismiss first
 * and then notify the listener, so a caller tells confirm from cancel by whether onReport or
 * onCancel runs.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseDialogFragment;

public class ReportDialog extends BaseDialogFragment.Builder<BaseDialogFragment.Builder> implements View.OnClickListener {

    /**
     * Type codes for setType; only DIALOG_DELETE changes anything, and DIALOG_REPORT keeps the
     * layout's own label.
     */
    public static final int DIALOG_REPORT = 0;
    public static final int DIALOG_DELETE = 1;

    private TextView tvReport;
    private TextView tvCancel;

    private OnListener mListener;

    public ReportDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.report_dialog);
        tvReport = findViewById(R.id.tv_report);
        tvCancel = findViewById(R.id.tv_cancel);

        tvReport.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    public ReportDialog setListener(OnListener mListener) {
        this.mListener = mListener;
        return this;
    }

    /**
     * Any value other than DIALOG_DELETE, including unknown ones, leaves the label as it is;
     * tapping the button calls onReport for every type.
     */
    public ReportDialog setType(int type) {
        if (type == DIALOG_DELETE) {
            tvReport.setText(R.string.delete);
        }
        return this;
    }

    public interface OnListener {
        void onReport(BaseDialog dialog);

        void onCancel(BaseDialog dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Unlike the other sheets here, cancel also notifies the listener.
            case R.id.tv_cancel: {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
                break;
            }
            case R.id.tv_report: {
                dismiss();
                if (mListener != null) {
                    mListener.onReport(getDialog());
                }
                break;
            }
        }
    }
}
