/*
 * Collects a free-text reason for a report and hands it, with the underlying dialog, to an
 * OnListener. The report button will not close the dialog while the text field is empty and shows
 * a toast instead. Cancel just dismisses without a callback.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseDialogFragment;

public class Report2Dialog extends BaseDialogFragment.Builder<BaseDialogFragment.Builder> implements View.OnClickListener {

    private EditText etContent;
    private TextView tvReport;
    private TextView tvCancel;

    /**
     * When this is null, a valid report still closes the dialog but its text goes nowhere.
     */
    private OnListener mListener;

    public Report2Dialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.report_dialog);

        etContent = findViewById(R.id.et_content);
        tvReport = findViewById(R.id.tv_report);
        tvCancel = findViewById(R.id.tv_cancel);

        tvReport.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    public Report2Dialog setListener(OnListener mListener) {
        this.mListener = mListener;
        return this;
    }


    public interface OnListener {
        /**
         * content is the raw field text, not trimmed.
         */
        void onReport(BaseDialog dialog, String content);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_report: {
                // Only an empty field is rejected: a reason of two spaces has length 2 and passes.
                // Returning here keeps the dialog open so the user can type.
                if (etContent.getText().toString().length() < 1) {
                    Toast.makeText(getContext(), "请输入理由", Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                if (mListener != null) {
                    mListener.onReport(getDialog(), etContent.getText().toString());
                }
                break;
            }
        }
    }

}
