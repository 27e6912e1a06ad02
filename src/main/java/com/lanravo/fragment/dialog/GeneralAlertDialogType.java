package com.lanravo.fragment.dialog;

import androidx.annotation.StringRes;

import com.lanravo.R;

/**
 * The kinds of error a GeneralAlertDialog can show, each with its message and buttons.
 */
public enum GeneralAlertDialogType {
    /**
     * The host could not be reached. No cancel button; the user closes it with OK.
     */
    HTTP_CONNECTION_ERROR(R.string.skz_error_http_connection, false, true);

    @StringRes
    private final int errorMessage;
    private final boolean showCancel;
    private final boolean showOk;

    GeneralAlertDialogType(@StringRes int errorMessage, boolean showCancel, boolean showOk) {
        this.errorMessage = errorMessage;
        this.showCancel = showCancel;
        this.showOk = showOk;
    }

    /**
     * ID of the message string shown for this type.
     */
    @StringRes
    public int getErrorMessage() {
        return errorMessage;
    }

    /**
     * Whether the dialog shows its cancel button.
     */
    public boolean isShowCancel() {
        return showCancel;
    }

    /**
     * Whether the dialog shows its OK button.
     */
    public boolean isShowOk() {
        return showOk;
    }
}
