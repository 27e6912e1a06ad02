package com.lanravo.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.Error;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.io.InputStreamReader;
import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GeneralAlertDialog extends DialogFragment {

    /**
     * show() uses this tag to find and dismiss an earlier instance before adding a new one.
     */
    public static final String TAG = "com.lanravo.fragment.dialog.GeneralAlertDialog";

    /**
     * The leading dots are part of the keys. ID and string variants are separate keys, and
     * onCreateDialog prefers the string one when both exist.
     */
    private static final String ARG_TITLE_ID = ".titleID";
    private static final String ARG_TITLE = ".title";
    private static final String ARG_MESSAGE_ID = ".messageID";
    private static final String ARG_MESSAGE = ".message";
    private static final String ARG_BUTTON_ID = ".buttonID";
    private static final String ARG_BUTTON = ".button";
    private static final String ARG_SHOW_RETRY = ".showRetry";
    /**
     * These flags are static, so every instance shares them. Each factory call overwrites them for
     * whichever dialog next builds its view. A flag a factory does not touch keeps the value left
     * by the last call or click.
     */
    private static NoticeDialogListener mListener;
    private static boolean allowCancel = true;
    private static boolean showOkButton;
    private static boolean showRetryButton;
    private boolean showCancelButton = true;
    private static boolean mShowExclamator;
    private String mOkButtonText = null;

    /**
     * Receives the button click callbacks of this dialog.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    public static void setListener(NoticeDialogListener listener) {
        mListener = listener;
    }

    public static void setShowOkButton(boolean show) {
        showOkButton = show;
    }

    public static void setShowRetryButton(boolean show) {
        showRetryButton = show;
    }

    /**
     * Sends the error's toString() under the "error" attribute of the SDK_DISPLAYED_ERROR event.
     */
    private static void trackErrorWithAWS(final RetrofitError error) {
        HashMap<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("error", error.toString());
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("SDK_DISPLAYED_ERROR",
                eventAttributes, null);
    }

    /**
     * The server body is tried first; an Error parsed from it supplies the message. Without one,
     * NETWORK and UNEXPECTED kinds use the connection-error type. Other kinds get a title built
     * from the kind, e.g. HTTP gives "HTTP ERROR:", and the Retrofit message.
     */
    public static GeneralAlertDialog newInstance(RetrofitError error) {
        Error serverError = errorFromRetrofitError(error);
        if (serverError != null) {
            trackErrorWithAWS(error);
            return newInstance(serverError.message);
        } else {
            if (error.getKind() == RetrofitError.Kind.NETWORK || error.getKind() == RetrofitError.Kind.UNEXPECTED) {
                // Couldn't connect to host error
                return newInstance(error, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
            } else {
                // HTTP and conversion errors
                trackErrorWithAWS(error);
                return newInstance(error.getKind() + " ERROR:", error.getMessage(), null);
            }
        }
    }

    /**
     * Returns the first element of a JSON array of Error in the response body. Returns null if
     * that array is empty or the body parses to nothing. A missing response or body, or unparsable
     * JSON, throws inside the try and is only logged, also yielding null.
     */
    public static Error errorFromRetrofitError(RetrofitError error) {
        Error result = null;
        try {
            Response errorResponse = error.getResponse();
            InputStreamReader reader = new InputStreamReader(errorResponse.getBody().in());
            final Error[] errors = Lanravo.GSON.fromJson(reader, Error[].class);
            if (errors != null && errors.length > 0) {
                result = errors[0];
            }
        } catch (Exception e) {
            ContraUtils.log("GeneralAlertDialog", "e", "Error reading retrofitError");
        }
        return result;
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment representing the type of error that triggered this
     * method.
     *
     * @param error The error that displays this type of dialog
     * @param type  The type of error to determine the error message to display
     */
    public static GeneralAlertDialog newInstance(RetrofitError error, GeneralAlertDialogType type) {
        trackErrorWithAWS(error);
        // Without a type the message ID stays 0.
        int message = 0;

        if (type != null) {
            message = type.getErrorMessage();
            // A non-null type overwrites the shared cancel and OK flags. With a null type those
            // flags keep earlier values and the message ID stays 0.
            allowCancel = type.isShowCancel();
            showOkButton = type.isShowOk();
        }

        return newInstance(message);
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment representing the type of error that triggered this
     * method.
     *
     * @param error    The error that displays this type of dialog
     * @param type     The type of error to determine the error message to display
     * @param listener Notice dialog listener to listen for button clicks
     */
    public static GeneralAlertDialog newInstance(RetrofitError error, GeneralAlertDialogType type, NoticeDialogListener listener) {
        // The two-argument overload tracks the error.
        mListener = listener;
        return newInstance(error, type);
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom title, message, and button.
     *
     * @param error     The error that displays this type of dialog
     * @param titleID   ID of the string shown in dialog's title text view.
     * @param messageID ID of the string shown in dialog's message text view
     * @param buttonID  ID of the string shown in dialog's button text view.
     */
    public static GeneralAlertDialog newInstance(RetrofitError error, @StringRes int titleID, @StringRes int messageID, @StringRes int buttonID) {
        trackErrorWithAWS(error);
        return newInstance(titleID, messageID, buttonID);
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom title, message, and button.
     *
     * @param titleID   ID of the string shown in dialog's title text view.
     * @param messageID ID of the string shown in dialog's message text view
     * @param buttonID  ID of the string shown in dialog's button text view.
     */
    @SuppressLint("ResourceType")
    public static GeneralAlertDialog newInstance(@StringRes int titleID, @StringRes int messageID, @StringRes int buttonID) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        // The Bundle is attached before it is filled. The puts below still reach the fragment
        // because the same Bundle object is stored.
        dialog.setArguments(args);

        // Add arguments
        if (titleID > 0) {
            args.putInt(ARG_TITLE_ID, titleID);
        }
        args.putInt(ARG_MESSAGE_ID, messageID);
        if (buttonID > 0) {
            args.putInt(ARG_BUTTON_ID, buttonID);
        }

        return dialog;
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom title, message, and button.
     *
     * @param error   The error that displays this type of dialog
     * @param title   String shown in dialog's title text view.
     * @param message String shown in dialog's message text view
     * @param button  String shown in dialog's button text view.
     */
    public static GeneralAlertDialog newInstance(RetrofitError error, String title, String message, String button) {
        trackErrorWithAWS(error);
        return newInstance(title, message, button);
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom title, message, and button.
     *
     * @param title   String shown in dialog's title text view.
     * @param message String shown in dialog's message text view
     * @param button  String shown in dialog's button text view.
     */
    public static GeneralAlertDialog newInstance(String title, String message, String button) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);

        // Add arguments
        if (title != null) {
            args.putString(ARG_TITLE, title);
        }
        args.putString(ARG_MESSAGE, message);
        if (button != null) {
            args.putString(ARG_BUTTON, button);
        }

        return dialog;
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom message only.
     *
     * @param error     The error that displays this type of dialog
     * @param messageID ID of the string shown in dialog's message text view
     */
    public static GeneralAlertDialog newInstance(RetrofitError error, @StringRes int messageID) {
        trackErrorWithAWS(error);
        return newInstance(messageID);
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom message only.
     *
     * @param messageID ID of the string shown in dialog's message text view
     */
    public static GeneralAlertDialog newInstance(@StringRes int messageID) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);

        // Add arguments
        args.putInt(ARG_MESSAGE_ID, messageID);
        // Every message-only factory turns the exclamation image on for the shared flag, which the
        // next built view will use.
        mShowExclamator = true;

        return dialog;
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom message only.
     *
     * @param error        Error tracked by AWS
     * @param messageID    ID of the string shown in dialog's message text view.
     * @param allowCancel  Boolean deciding if the user is able to cancel the dialog
     * @param showOkButton Boolean deciding if the user is able to click the OK button
     */
    public static GeneralAlertDialog newInstance(RetrofitError error, @StringRes int messageID, boolean allowCancel, boolean showOkButton) {
        trackErrorWithAWS(error);
        return newInstance(messageID, allowCancel, showOkButton);
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom message only.
     *
     * @param messageID    ID of the string shown in dialog's message text view.
     * @param allowCancel  Boolean deciding if the user is able to cancel the dialog
     * @param showOkButton Boolean deciding if the user is able to click the OK button
     */
    public static GeneralAlertDialog newInstance(@StringRes int messageID, boolean allowCancel, boolean showOkButton) {
        // Delegates with the exclamation image shown by default.
        return newInstance(messageID, allowCancel, showOkButton, true);
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom message only.
     *
     * @param error          Error tracked by AWS
     * @param messageID      ID of the string shown in dialog's message text view.
     * @param allowCancel    Boolean deciding if the user is able to cancel the dialog
     * @param showOkButton   Boolean deciding if the user is able to click the OK button
     * @param showExclamator Boolean deciding if the exclamation mark will be shown
     */
    public static GeneralAlertDialog newInstance(RetrofitError error, @StringRes int messageID, boolean allowCancel, boolean showOkButton, boolean showExclamator) {
        trackErrorWithAWS(error);
        return newInstance(messageID, allowCancel, showOkButton, showExclamator);
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom message only.
     *
     * @param messageID      ID of the string shown in dialog's message text view.
     * @param allowCancel    Boolean deciding if the user is able to cancel the dialog
     * @param showOkButton   Boolean deciding if the user is able to click the OK button
     * @param showExclamator Boolean deciding if the exclamation mark will be shown
     */
    public static GeneralAlertDialog newInstance(@StringRes int messageID, boolean allowCancel, boolean showOkButton, boolean showExclamator) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);

        // These assignments change the shared flags for every dialog built afterwards, not just
        // this one.
        GeneralAlertDialog.allowCancel = allowCancel;
        GeneralAlertDialog.showOkButton = showOkButton;

        // Add arguments
        args.putInt(ARG_MESSAGE_ID, messageID);
        mShowExclamator = showExclamator;
        return dialog;
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom message only.
     *
     * @param error        Error tracked by AWS
     * @param message      String shown in dialog's message text view.
     * @param allowCancel  Boolean deciding if the user is able to cancel the dialog
     * @param showOkButton Boolean deciding if the user is able to click the OK button
     */
    public static GeneralAlertDialog newInstance(RetrofitError error, String message, boolean allowCancel, boolean showOkButton) {
        trackErrorWithAWS(error);
        return newInstance(message, allowCancel, showOkButton);
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom message only.
     *
     * @param message      String shown in dialog's message text view.
     * @param allowCancel  Boolean deciding if the user is able to cancel the dialog
     * @param showOkButton Boolean deciding if the user is able to click the OK button
     */
    public static GeneralAlertDialog newInstance(String message, boolean allowCancel, boolean showOkButton) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);

        GeneralAlertDialog.allowCancel = allowCancel;
        GeneralAlertDialog.showOkButton = showOkButton;

        // Add arguments
        args.putString(ARG_MESSAGE, message);
        mShowExclamator = true;

        return dialog;
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom message and cancel button if option is supplied
     *
     * @param error       The error that displays this type of dialog
     * @param messageID   ID of the string shown in dialog's message text view.
     * @param allowCancel Boolean deciding if the cancel button is show allowing the user to dismiss
     * @param listener    The listener used to handle whether cancel was clicked
     */
    public static GeneralAlertDialog newInstance(RetrofitError error, @StringRes int messageID, boolean allowCancel, boolean showRetryButton, NoticeDialogListener listener) {
        trackErrorWithAWS(error);
        return newInstance(messageID, allowCancel, showRetryButton, listener);
    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom message and cancel button if option is supplied
     *
     * @param messageID       ID of the string shown in dialog's message text view.
     * @param allowCancel     Boolean deciding if the cancel button is show allowing the user to dismiss
     * @param showRetryButton Boolean deciding if the retry button is shown
     * @param listener        The listener used to handle whether cancel was clicked
     */
    public static GeneralAlertDialog newInstance(@StringRes int messageID, boolean allowCancel, boolean showRetryButton, NoticeDialogListener listener) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);

        // The listener is shared too, so it replaces any listener set for an earlier dialog.
        GeneralAlertDialog.allowCancel = allowCancel;
        GeneralAlertDialog.showRetryButton = showRetryButton;
        GeneralAlertDialog.mListener = listener;

        // Add arguments
        args.putInt(ARG_MESSAGE_ID, messageID);

        return dialog;
    }


    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom message only.
     *
     * @param error   AWS Tracker Error
     * @param message String shown in dialog's message text view
     */
    public static GeneralAlertDialog newInstance(RetrofitError error, String message) {

        ContraUtils.log("***", "e", "error dialog on android triggered");
        trackErrorWithAWS(error);

        // The plain-message factory also turns the exclamation image on.
        return newInstance(message);

    }

    /**
     * Factory method to use in place of the constructor.
     * Returns a DialogFragment with a custom message only.
     *
     * @param message String shown in dialog's message text view
     */
    public static GeneralAlertDialog newInstance(String message) {

        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);

        // Add arguments
        args.putString(ARG_MESSAGE, message);
        mShowExclamator = true;

        return dialog;
    }

    /**
     * Show the dialog using the specified FragmentManager.
     * <p>
     * This will dismiss any instances of this dialog before showing a new one.
     *
     * @param manager the manager for these fragments
     */
    public void show(final FragmentManager manager) {
        // Any dialog already added under TAG is dismissed first, so at most one instance from
        // show() is up at a time. commitAllowingStateLoss lets the dialog be added after the host
        // has saved state; the IllegalStateException still raised by a detached manager is only
        // logged.
        if (manager != null && !manager.isDestroyed()) {
            final Fragment fragment = manager.findFragmentByTag(TAG);

            if (fragment != null && fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }

            try {
                manager.beginTransaction() //
                        .add(this, TAG) //
                        .commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                ContraUtils.log(getClass().getSimpleName(), "w", e, "FragmentManager == null, cannot show GeneralAlertDialog!");
            }
        } else {
            ContraUtils.log(getClass().getSimpleName(), "w", "FragmentManager == null, cannot show GeneralAlertDialog!");
        }
    }

    /**
     * Set to display with cancel button.
     */
    public static void setShowCancelButton(boolean showCancel) {
        // This writes the shared allowCancel flag, not the per-instance showCancelButton field.
        GeneralAlertDialog.allowCancel = showCancel;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Applied only when showOkButton is set at the time the view is built.
     */
    public void setOkButtonText(String text) {
        mOkButtonText = text;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Every factory attaches a Bundle, and the lookups below assume one is present.
        Bundle args = getArguments();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_general_error_message, null);
        TextView titleTextView = (TextView) ViewUtils.byId(view, R.id.skz_error_title);
        TextView messageTextView = (TextView) ViewUtils.byId(view, R.id.skz_error_text);
        Button cancelButton = (Button) ViewUtils.byId(view, R.id.skz_error_button_cancel);
        Button retryButton = (Button) ViewUtils.byId(view, R.id.skz_error_button_retry);
        Button okButton = (Button) ViewUtils.byId(view, R.id.skz_error_button_ok);
        // The cancel button is hidden if either allowCancel or showCancelButton is false.
        if (!allowCancel) {
            cancelButton.setVisibility(View.GONE);
        }
        // OK mode swaps retry for OK. The retry check below runs afterwards and can make retry
        // visible again, so the order of these two blocks decides which buttons show.
        if (showOkButton) {
            if (mOkButtonText != null) {
                okButton.setText(mOkButtonText);
            }
            retryButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }
        if (showRetryButton || args.getBoolean(ARG_SHOW_RETRY)) {
            // Kept in the arguments, so a dialog the system recreates shows retry again.
            args.putBoolean(ARG_SHOW_RETRY, true);
            retryButton.setVisibility(View.VISIBLE);
        }

        ImageView exclamationImageView = (ImageView) ViewUtils.byId(view, R.id.skz_error_exclamatory_image);
        if (mShowExclamator) {
            Picasso.get().load(R.drawable.exclamatory_mark).fit().into(exclamationImageView);
        } else {
            // With the flag off the image is hidden rather than loaded.
            exclamationImageView.setVisibility(View.GONE);
        }

        // Set title if in arguments
        if (args.containsKey(ARG_TITLE)) {
            titleTextView.setText(args.getString(ARG_TITLE));
            // The title is non-null here because the factory only stores it when non-null. A match
            // with the not-enough-Z string gives the title view a distinct ID other code can look
            // up.
            if(args.getString(ARG_TITLE).equals(getString(R.string.skz_shoutout_not_enough_z))){
                titleTextView.setId(R.id.Not_Enough_Z);
            }
        } else if (args.containsKey(ARG_TITLE_ID)) {
            // Used only when no string title was given.
            titleTextView.setText(args.getInt(ARG_TITLE_ID));
        } else {
            // No title key at all hides the title view.
            titleTextView.setVisibility(View.GONE);
        }

        // Set message
        if (args.containsKey(ARG_MESSAGE)) {
            messageTextView.setText(args.getString(ARG_MESSAGE));

            // equals is called on the resource string, so a null message stored by a factory does
            // not throw here.
            if(getString(R.string.skz_passwords_do_not_match).equals(args.getString(ARG_MESSAGE))){
                view.setId(R.id.password_error_modal);
            }

        } else if (args.containsKey(ARG_MESSAGE_ID)) {
            messageTextView.setText(args.getInt(ARG_MESSAGE_ID));
        }

        // Set button if in arguments
        if (args.containsKey(ARG_BUTTON)) {
            // Custom button text goes on the retry button, not the OK button. A string label alone
            // does not make retry visible.
            retryButton.setText(args.getString(ARG_BUTTON));
        } else if (args.containsKey(ARG_BUTTON_ID)) {
            // The transformation is cleared so the resource text shows as written. A button ID
            // also forces retry visible regardless of the shared retry flag.
            retryButton.setTransformationMethod(null);
            retryButton.setText(args.getInt(ARG_BUTTON_ID));
            retryButton.setVisibility(View.VISIBLE);
        }

        // Cancel button
        if (!showCancelButton) {
            // Per-instance override applied after the shared allowCancel check.
            cancelButton.setVisibility(View.GONE);
        }

        // Tapping button dismisses dialog
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog is dismissed, so it can still query the
                // fragment passed to it.
                if (mListener != null) {
                    mListener.onDialogPositiveClick(GeneralAlertDialog.this);
                }
                // getDialog() can be null if the dialog is already gone; the check avoids a null
                // dereference.
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDialogNegativeClick(GeneralAlertDialog.this);
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                // Clears the shared retry flag so the next dialog does not inherit a visible retry
                // button.
                showRetryButton = false;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDialogPositiveClick(GeneralAlertDialog.this);
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                // Same reset as the cancel button, so the next dialog starts without retry.
                showRetryButton = false;
            }
        });

        // The inflated layout replaces the builder's default content, so only the buttons wired
        // above are shown.
        builder.setView(view);
        //if touch Outside the dialog the dialog still stays open
        Dialog touchOutSideDialog = builder.create();
        // Touches outside the dialog do not close it. This call does not change back-button
        // cancelling.
        touchOutSideDialog.setCanceledOnTouchOutside(false);
        // Clears the static retry flag once the view is built, so a later dialog shows the retry
        // button only if its own factory sets the flag again. This dialog keeps it in its arguments.
        showRetryButton = false;
        return touchOutSideDialog;
    }
}
