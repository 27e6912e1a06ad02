/*
 * Tests GeneralAlertDialog under Robolectric. Each test builds a dialog through one of its
 * newInstance overloads, shows it through the activity's fragment manager, and drains the main
 * looper. It then reads views by id or clicks buttons. The listener and the button flags are
 * static on GeneralAlertDialog and outlive each instance, so setUp resets them before every test.
 * Retrofit errors are built in memory. Analytics events are counted from the Android log, where
 * CognitoTrackManager writes each event under its own tag.
 */
package com.lanravo.fragment.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lanravo.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The Robolectric runner supplies the Android framework and the shadowed main looper that every
 * show and click drains.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralAlertDialogTest {

    private static final String URL = "http://localhost/api";

    /**
     * Records listener calls in order, so a retry followed by a cancel yields ["positive",
     * "negative"].
     */
    private final List<String> clicks = new ArrayList<>();
    private final GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            clicks.add("positive");
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            clicks.add("negative");
        }
    };
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Picasso takes its context from this provider, and the message dialog's image test waits
        // on an image load.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // These statics carry over between instances and tests, so each test starts with no
        // listener, cancel shown, and OK and retry hidden.
        GeneralAlertDialog.setListener(null);
        GeneralAlertDialog.setShowCancelButton(true);
        GeneralAlertDialog.setShowOkButton(false);
        GeneralAlertDialog.setShowRetryButton(false);
        // setup() takes the activity through create, start and resume, so fragment transactions
        // can commit.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The show transaction runs later on the main looper, so the looper is idled first; otherwise
     * getDialog() could still return null.
     */
    private Dialog show(GeneralAlertDialog dialog) {
        dialog.show(activity.getSupportFragmentManager());
        shadowOf(getMainLooper()).idle();
        return dialog.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean visible(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Idling after the click lets the dismissal transaction finish before a test checks isAdded().
     */
    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The status and the reason "Reason" feed the fallback text, e.g. status 500 gives "500
     * Reason".
     */
    private static RetrofitError httpError(int status, String body) {
        Response response = new Response(URL, status, "Reason", Collections.<Header>emptyList(),
                new TypedByteArray("application/json", body.getBytes()));
        // The converter and success type are left null because only the response body and status
        // are exercised.
        return RetrofitError.httpError(URL, response, null, null);
    }

    private static RetrofitError networkError() {
        return RetrofitError.networkError(URL, new IOException("timeout"));
    }

    /**
     * Every log line under the CognitoTrackManager tag must start with an SDK_DISPLAYED_ERROR
     * event whose attribute map is {error=<error's toString>}. The method returns how many such
     * lines exist, so no logged event gives 0.
     */
    private static int trackedEvents(RetrofitError error) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CognitoTrackManager")) {
            assertTrue(item.msg.startsWith("SDK_DISPLAYED_ERROR {error=" + error + "}"));
            count++;
        }
        return count;
    }

    @Test
    public void messageDialogShowsMessageAndImageAndReplacesEarlierOne() throws InterruptedException {
        GeneralAlertDialog first = GeneralAlertDialog.newInstance("Card declined");
        Dialog shown = show(first);
        assertEquals("Card declined", text(shown, R.id.skz_error_text));
        assertFalse(visible(shown, R.id.skz_error_title));
        ImageView image = shown.findViewById(R.id.skz_error_exclamatory_image);
        // The image loads asynchronously, so this loop polls up to 100 times. Each pass advances
        // the looper 50 ms and sleeps 20 ms of real time so background work can finish.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertNotNull(image.getDrawable());

        GeneralAlertDialog second = GeneralAlertDialog.newInstance(R.string.skz_error_http_connection);
        Dialog secondShown = show(second);
        assertEquals(activity.getString(R.string.skz_error_http_connection), text(secondShown, R.id.skz_error_text));
        // Showing the second dialog removes the first one from the fragment manager.
        assertFalse(first.isAdded());
        assertTrue(second.isAdded());
    }

    @Test
    public void showWithoutManagerOnlyLogsWarning() {
        // A null manager throws nothing and writes exactly one WARN line under the
        // GeneralAlertDialog tag.
        GeneralAlertDialog.newInstance("Card declined").show(null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GeneralAlertDialog");
        assertEquals(1, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
    }

    @Test
    public void titleMessageAndButtonFromIdsAndStrings() {
        Dialog shown = show(GeneralAlertDialog.newInstance(R.string.skz_shoutout_not_enough_z,
                R.string.skz_error_http_connection, R.string.skz_error_button_ok));
        assertEquals("Not enough Z", text(shown, R.id.skz_error_title));
        assertEquals(activity.getString(R.string.skz_error_http_connection), text(shown, R.id.skz_error_text));
        // With string-resource ids, the third id sets the text of the retry button and that button
        // is shown.
        assertTrue(visible(shown, R.id.skz_error_button_retry));
        assertEquals("OK", text(shown, R.id.skz_error_button_retry));

        shown = show(GeneralAlertDialog.newInstance("Title", "Message", "Again"));
        assertEquals("Title", text(shown, R.id.skz_error_title));
        assertEquals("Message", text(shown, R.id.skz_error_text));
        assertEquals("Again", text(shown, R.id.skz_error_button_retry));
        // With plain strings, the button text is still set, but the retry button stays hidden.
        assertFalse(visible(shown, R.id.skz_error_button_retry));
    }

    @Test
    public void okModeShowsOkWithItsTextAndNoCancel() {
        // Going by the assertions below, the flags mean no cancel and OK shown, and
        // setOkButtonText changes the label before showing.
        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_error_http_connection, false, true);
        dialog.setOkButtonText("Got it");
        Dialog shown = show(dialog);
        assertTrue(visible(shown, R.id.skz_error_button_ok));
        assertEquals("Got it", text(shown, R.id.skz_error_button_ok));
        assertFalse(visible(shown, R.id.skz_error_button_cancel));
        assertFalse(visible(shown, R.id.skz_error_button_retry));

        // With this four-flag overload, the exclamation image is hidden and cancel is shown.
        shown = show(GeneralAlertDialog.newInstance(R.string.skz_error_http_connection, true, false, false));
        assertFalse(visible(shown, R.id.skz_error_exclamatory_image));
        assertTrue(visible(shown, R.id.skz_error_button_cancel));
    }

    @Test
    public void retryAndCancelReachListenerAndDismiss() {
        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_error_http_connection, true, true, listener);
        Dialog shown = show(dialog);
        assertTrue(visible(shown, R.id.skz_error_button_cancel));
        // Retry reports "positive" to the listener and dismisses the dialog; the cancel click
        // below reports "negative".
        click(shown, R.id.skz_error_button_retry);
        assertFalse(dialog.isAdded());

        dialog = GeneralAlertDialog.newInstance(R.string.skz_error_http_connection, true, true, listener);
        click(show(dialog), R.id.skz_error_button_cancel);
        assertFalse(dialog.isAdded());
        assertEquals(List.of("positive", "negative"), clicks);

        // The retry flag was cleared by the first dialog, so a plain dialog shows no retry.
        assertFalse(visible(show(GeneralAlertDialog.newInstance("Plain")), R.id.skz_error_button_retry));
    }

    @Test
    public void retryButtonStaysAfterRecreation() {
        show(GeneralAlertDialog.newInstance(R.string.skz_error_http_connection, true, true, listener));
        // recreate() destroys and rebuilds the activity, and the fragment manager restores the
        // dialog under GeneralAlertDialog.TAG. Retry must still be visible afterwards.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        DialogFragment recreated = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(GeneralAlertDialog.TAG);
        assertTrue(visible(recreated.getDialog(), R.id.skz_error_button_retry));
    }

    @Test
    public void retrofitErrorShowsServerMessageOrConnectionErrorOrKindTitle() {
        // The body is a JSON array of error objects, and the message of its first element becomes
        // the dialog text.
        Dialog shown = show(GeneralAlertDialog.newInstance(httpError(402, "[{\"message\":\"Card declined\"}]")));
        assertEquals("Card declined", text(shown, R.id.skz_error_text));

        // A network error has no response, so the dialog shows the connection-error string with OK
        // and without cancel.
        shown = show(GeneralAlertDialog.newInstance(networkError()));
        assertEquals(activity.getString(R.string.skz_error_http_connection), text(shown, R.id.skz_error_text));
        assertTrue(visible(shown, R.id.skz_error_button_ok));
        assertFalse(visible(shown, R.id.skz_error_button_cancel));

        // A body that is not JSON falls back to the title "HTTP ERROR:" and the text "status
        // reason".
        shown = show(GeneralAlertDialog.newInstance(httpError(500, "<html>down</html>")));
        assertEquals("HTTP ERROR:", text(shown, R.id.skz_error_title));
        assertEquals("500 Reason", text(shown, R.id.skz_error_text));

        // Both an empty array and a network error with no body produce no Error object.
        assertNull(GeneralAlertDialog.errorFromRetrofitError(httpError(400, "[]")));
        assertNull(GeneralAlertDialog.errorFromRetrofitError(networkError()));
    }

    @Test
    public void errorTypeWithListenerShowsTypeAndOkReachesListener() {
        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(networkError(),
                GeneralAlertDialogType.HTTP_CONNECTION_ERROR, listener);
        Dialog shown = show(dialog);
        assertEquals(activity.getString(R.string.skz_error_http_connection), text(shown, R.id.skz_error_text));
        assertFalse(visible(shown, R.id.skz_error_button_cancel));
        click(shown, R.id.skz_error_button_ok);
        assertEquals(List.of("positive"), clicks);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void eachErrorDialogTracksItsErrorOnce() {
        // A dialog built from a plain message logs no event.
        GeneralAlertDialog.newInstance("No error");
        assertEquals(0, trackedEvents(null));

        RetrofitError error = networkError();
        GeneralAlertDialog.newInstance(error);
        assertEquals(1, trackedEvents(error));

        // Clearing the log makes the next count see only the event from the next overload.
        ShadowLog.clear();
        GeneralAlertDialog.newInstance(error, GeneralAlertDialogType.HTTP_CONNECTION_ERROR, listener);
        assertEquals(1, trackedEvents(error));

        ShadowLog.clear();
        GeneralAlertDialog.newInstance(error, R.string.skz_error_http_connection);
        assertEquals(1, trackedEvents(error));
    }

    @Test
    public void markerIdsFollowTitleAndMessage() {
        // Certain titles and messages give the dialog's views marker ids, e.g. the title "Not
        // enough Z" is found under R.id.Not_Enough_Z.
        Dialog shown = show(GeneralAlertDialog.newInstance("Not enough Z", "Top up first", null));
        assertEquals("Not enough Z", ((TextView) shown.findViewById(R.id.Not_Enough_Z)).getText().toString());

        shown = show(GeneralAlertDialog.newInstance("Passwords do not match"));
        assertNotNull(shown.findViewById(R.id.password_error_modal));
    }
}
