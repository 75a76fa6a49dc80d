/*
 * Base for the app's activities: it tracks lifecycle flags and shows a progress dialog, styled
 * toasts and one error dialog at a time. An error request builds and shows a dialog when none is
 * showing; otherwise the request is queued. On dismiss, ActivityDismissListener calls
 * showNextQueuedMessage, which shows the oldest queued message. While the activity is paused, a
 * dialog is prepared but only shown in onResume. onCreate fixes a task id from saved state or a
 * shared preference, and onResume finishes the activity if the preference now holds another id.
 */
package com.pelnetia.catchew.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.customview.CustomDialog;
import com.pelnetia.catchew.listener.LoadListener;
import com.pelnetia.catchew.model.ErrorMessage;
import com.pelnetia.catchew.util.LogUtils;
import com.pelnetia.catchew.util.PrefUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ActivityBase extends Activity implements LoadListener {
    /* for cancel toast message bar */
    private Toast toast;

    /* receiver for the "clear task" broadcast */
    private TaskClearReceiver taskReceiver;

    /* unique ID for this task */
    private long taskId;

    /* progress dialog */
    protected ProgressDialog progressDialog;

    /**
     * Shared by showErrorDialog and showErrorDialogWithButtons. It is replaced by a new dialog
     * whenever no error dialog is showing, and it is dismissed and nulled in onDestroy.
     */
    protected CustomDialog errorDialog;

    protected boolean destroyed = false;

    /**
     * True from onStop until an onResume that passes the task check.
     */
    protected boolean stopped = false;

    /**
     * While true, error dialogs get their content but are not shown; errorDialogPending records
     * them for onResume.
     */
    protected boolean paused = false;

    /**
     * FIFO of ErrorMessage objects waiting for the current error dialog to close; new ones are
     * added at the end and taken from index 0.
     */
    private ArrayList messageQueue = new ArrayList();

    /**
     * Indicate whether any message is showing, false means no message
     * is being displayed, true means one message (error dialog) is being
     * displayed.
     */
    protected AtomicBoolean errorDialogShowing = new AtomicBoolean();
    /**
     * Set when an error dialog was prepared while paused; onResume clears it and shows errorDialog
     * once.
     */
    private boolean errorDialogPending = false;

    /**
     * Set by startActivity and startActivityForResult, and cleared by the next onResume that
     * passes the task check.
     */
    protected boolean startingActivity = false;

    /**
     * True only between a passing onResume and the next onPause or back press.
     */
    protected Boolean resumed = false;

    /**
     * Read once in onCreate, and only when there is no saved state, so it has effect only if set
     * before ActivityBase.onCreate runs. When true, this activity stores a new task id.
     */
    protected boolean startedFromWidget = false;

    /**
     * Detaches one view from its listeners and drawables; a null view is ignored. Each listener is
     * cleared in its own try block, so a throwing setter doesn't skip the rest. A WebView passed
     * here is destroyed and can't be used afterwards.
     */
    private static final void clearViewListeners(View view) {
        if (null != view) {
            // removing a listener may throw on some views
            try {
                view.setOnClickListener(null);
            } catch (Throwable ex) {
                LogUtils.logDebug("unbindViewReferences", ex.getMessage());
            }
            try {
                view.setOnCreateContextMenuListener(null);
            } catch (Throwable ex) {
                LogUtils.logDebug("unbindViewReferences", ex.getMessage());
            }
            try {
                view.setOnFocusChangeListener(null);
            } catch (Throwable ex) {
                LogUtils.logDebug("unbindViewReferences", ex.getMessage());
            }
            try {
                view.setOnKeyListener(null);
            } catch (Throwable ex) {
                LogUtils.logDebug("unbindViewReferences", ex.getMessage());
            }

            try {
                view.setOnLongClickListener(null);
            } catch (Throwable ex) {
                LogUtils.logDebug("unbindViewReferences", ex.getMessage());
            }

            try {
                view.setOnClickListener(null);
            } catch (Throwable ex) {
                LogUtils.logDebug("unbindViewReferences", ex.getMessage());
            }

            // The drawable's callback points back at the view; clearing it before removing the
            // background breaks that link.
            Drawable backDrawable = view.getBackground();
            if (null != backDrawable) {
                backDrawable.setCallback(null);
            }
            view.setBackgroundDrawable(null);

            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                Drawable d = imageView.getDrawable();
                if (null != d) {
                    d.setCallback(null);
                }
                imageView.setImageDrawable(null);
                imageView.setBackgroundDrawable(null);
            } else if (view instanceof ImageButton) {
                ImageButton imageButton = (ImageButton) view;
                Drawable drawable = imageButton.getDrawable();
                if (null != drawable) {
                    drawable.setCallback(null);
                }
                imageButton.setImageDrawable(null);
                imageButton.setBackgroundDrawable(null);
            } else if (view instanceof SeekBar) {
                SeekBar mSeekBar = (SeekBar) view;
                mSeekBar.setProgressDrawable(null);
                mSeekBar.setThumb(null);
            } else if (view instanceof WebView) {
                ((WebView) view).destroyDrawingCache();
                ((WebView) view).destroy();
            }
        }
    }

    /**
     * Clears a view tree depth first: each child is cleared, then recursed into if it is a group.
     * Only after the loop are the group's children removed, so indices stay valid while iterating.
     * The group's own listeners are not touched here, and viewgroup must not be null. Example: for
     * a group holding layout A with button B, A is cleared, then B, then B is removed from A, then
     * A is removed.
     */
    public static void clearViewGroup(ViewGroup viewgroup) {
        int N = viewgroup.getChildCount();
        for (int i = 0; i < N; i++) {
            View view = viewgroup.getChildAt(i);
            clearViewListeners(view);

            if (view instanceof ViewGroup) {
                clearViewGroup((ViewGroup) view);
            }
        }

        try {
            viewgroup.removeAllViews();
        } catch (Throwable ex) {
            LogUtils.logDebug("unbindViewGroupReferences", ex.getMessage());
        }
    }

    /**
     * Marks the error dialog as no longer showing and shows the next
     * queued error message, if there is one.
     */
    void showNextQueuedMessage() {
        // The flag is cleared first so the showErrorDialog call below sees no dialog showing and
        // builds a fresh one instead of queueing the message again.
        errorDialogShowing.set(false);
        if (messageQueue != null && messageQueue.size() > 0) {
            // Oldest message first. Only the title and message were queued, so the message comes
            // back with the single close button, whichever method queued it.
            ErrorMessage msg = (ErrorMessage) messageQueue.get(0);
            messageQueue.remove(0);

            if (msg != null) {
                showErrorDialog(msg.getTitle(), msg.getMessage());
            }
        }
    }

    /**
     * Returns true when taskId equals the id stored in preferences (0 if none is stored); on a
     * mismatch it finishes the activity and returns false. Example: the activity is created with
     * id 1000, then a widget launch stores 2000; on the next onResume, 1000 differs from 2000, so
     * this activity finishes.
     */
    private boolean checkIsCurrentTask() {
        LogUtils.logDebug("ActivityBase", "checkIsCurrentTaskId " +
            "current task: " + taskId + "---> " +
            "task id in pref: " + PrefUtils.getLong(getApplicationContext(), "id of the task", 0L));

        boolean rc = true;

        if (taskId != PrefUtils.getLong(getApplicationContext(), "id of the task", 0L)) {
            // kill current activity
            finish();
            rc = false;
        }
        return rc;
    }

    /**
     * Registers for the "clear task" action, creating the receiver once and reusing it; onDestroy
     * unregisters it.
     */
    private void registerTaskReceiver() {
        if (taskReceiver == null) {
            taskReceiver = new TaskClearReceiver(this);
        }
        // register filter
        IntentFilter filter = new IntentFilter("clear task");
        registerReceiver(taskReceiver, filter);
    }

    /**
     * unbind the reference for local variables
     */
    public static void unbindReferences(View view) {
        try {
            if (null != view) {
                // unbind
                clearViewListeners(view);

                if (view instanceof ViewGroup) {
                    clearViewGroup((ViewGroup) view);
                }
            }

            System.gc();
        } catch (Throwable ex) {

        }
    }

    /**
     * Close the progress dialog if it is still showing
     */
    public void dismissProgress() {
        LogUtils.logInfo("ActivityBase", getClass().toString()+" : dismissProgress");
        // Nulling the field lets showProgress build a new dialog next time; with no dialog, the
        // call does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows an indeterminate progress dialog.
     *
     * @param msgId id of the message that to show up in the dialog.
     * @param onKeyListener listener for the key event, null means not cancelable
     */
    public void showProgress(int msgId, DialogInterface.OnKeyListener onKeyListener) {
        // A dialog already showing is kept as it is, message included; a missing or no longer
        // showing one is replaced by a new dialog.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);

            progressDialog.setIndeterminate(true);

            if (msgId != 0) {
                progressDialog.setMessage(getResources().getString(msgId));
            }

            // With a key listener, the dialog keeps the default cancelable setting; without one,
            // the back key can't cancel it.
            if (onKeyListener != null) {
                progressDialog.setOnKeyListener(onKeyListener);
            } else {
                progressDialog.setCancelable(false);
            }

            LogUtils.logError("ActivityBase", getClass().toString()+" : showProgress");

            progressDialog.show();
        }
    }

    @Override
    public void onMoreClick() {
        // do nothing
    }

    @Override
    public void onMenuClick() {
        // do nothing
    }

    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * Looks up the string by resource id and shows it through the shared toast; center chooses the
     * middle of the screen over the bottom.
     */
    public final void showToastById(int id, boolean center) {
        showToastAt(getString(id), center);
    }

    public final void showToast(CharSequence message) {
        // A new local toast is built on each call, separate from the toast field, so cancelToast
        // and onStop don't affect messages shown here; these are always centred.
        Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);

        if (toast != null) {
            if (toast.getView() != null && toast.getView().isShown()) {
                toast.cancel();
            }

            toast.setGravity(Gravity.CENTER, 0, 0);

            // Set view for TextView
            final int PADDING_HORIZONTAL = 50;
            final int PADDING_VERTICAL = 20;
            final int MARGIN = 20;

            TextView textView = new TextView(getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
            layoutParams.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
            textView.setLayoutParams(layoutParams);
            // setPadding takes pixels, so the text gets 50 px left and right and 20 px above and
            // below.
            textView.setPadding(PADDING_HORIZONTAL, PADDING_VERTICAL, PADDING_HORIZONTAL, PADDING_VERTICAL);
            textView.setTextColor(0xffffffff);
            textView.setText(message);

            textView.setBackgroundResource(R.drawable.bg_toast);

            toast.setView(textView);

            toast.show();
        }
    }

    /**
     * Reuses one toast kept in the field, created on first use; a previous message that is still
     * visible is cancelled before the new text is shown.
     */
    public final void showToastAt(CharSequence message, boolean center) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        }

        if (toast.getView() != null && toast.getView().isShown()) {
            toast.cancel();
        }

        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setGravity(Gravity.BOTTOM, 0, 20);
        }

        // Set view for TextView
        final int PADDING_HORIZONTAL = 50;
        final int PADDING_VERTICAL = 20;
        final int MARGIN = 20;

        TextView textView = new TextView(getApplicationContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER);
        layoutParams.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(PADDING_HORIZONTAL, PADDING_VERTICAL, PADDING_HORIZONTAL, PADDING_VERTICAL);
        textView.setTextColor(0xffffffff);
        textView.setText(message);

        textView.setBackgroundResource(R.drawable.bg_toast);

        toast.setView(textView);

        toast.show();
    }

    /**
     * Show a dialog message with a close button
     */
    public final void showErrorDialog(String title, String message) {
        // The check, the queueing and the flag update all run under the lock on
        // errorDialogShowing, so two callers can't both take the dialog. Example: with nothing
        // showing, call A builds and shows its dialog and sets the flag; call B then finds the
        // flag set and is queued; dismissing A shows B.
        synchronized (errorDialogShowing) {
            // A new dialog, with its dismiss listener and close button, is set up whenever none is
            // showing, so no buttons of an earlier dialog remain.
            if (errorDialog == null || !errorDialogShowing.get()) {
                errorDialog = new CustomDialog(this);
                errorDialog
                    .setOnDismissListener(new ActivityDismissListener(this));
                errorDialog.setPositiveButton(getString(R.string.close), null);
            } else {
                if (errorDialogShowing.get()) {
                    // A queued message leaves the visible dialog's content unchanged, and the call
                    // returns at once.
                    if (messageQueue != null) {
                        LogUtils.logError("ActivityBase", "add message to queue");
                        messageQueue.add(new ErrorMessage(title, message));
                    }
                    return;
                }
            }

            errorDialog.setTitle(title);
            errorDialog.setMessage(message);
            // When paused, the content is set but showing waits for onResume. The flag is still
            // set below, so messages arriving meanwhile are queued.
            if (paused) {
                errorDialogPending = true;
            } else {
                LogUtils.logError("ActivityBase", "show error dialog");
                errorDialog.show();
            }
            errorDialogShowing.set(true);
        }
    }

    /**
     * Show a dialog message with one or two buttons.
     */
    public final void showErrorDialogWithButtons(String title,
        String message,
        String positiveButtonText,
        View.OnClickListener positiveClickListener,
        String negativeButtonText,
        View.OnClickListener negativeClickListener) {
        // Both error dialog methods share errorDialog. A new one with the buttons passed here is
        // set up whenever none is showing.
        synchronized (errorDialogShowing) {
            if (errorDialog == null || !errorDialogShowing.get()) {
                errorDialog = new CustomDialog(this);
                errorDialog.setOnDismissListener(new ActivityDismissListener(this));

                // Exactly one non-empty label gives a single button. Example: negative "Cancel"
                // with positive "" calls setSingleButton("Cancel", negativeClickListener). Two
                // labels add both buttons; two empty labels add none.
                if (!TextUtils.isEmpty(negativeButtonText) && TextUtils.isEmpty(positiveButtonText)
                    || TextUtils.isEmpty(negativeButtonText) && !TextUtils.isEmpty(positiveButtonText)) {
                    if (!TextUtils.isEmpty(negativeButtonText)) {
                        errorDialog.setSingleButton(negativeButtonText, negativeClickListener);
                    } else if (!TextUtils.isEmpty(positiveButtonText)) {
                        errorDialog.setSingleButton(positiveButtonText, positiveClickListener);
                    }
                } else {
                    // setup buttons here
                    if (!TextUtils.isEmpty(negativeButtonText)) {
                        errorDialog.setNegativeButton(negativeButtonText, negativeClickListener);
                    }

                    if (!TextUtils.isEmpty(positiveButtonText)) {
                        errorDialog.setPositiveButton(positiveButtonText, positiveClickListener);
                    }
                }
            } else {
                if (errorDialogShowing.get()) {
                    // Only the title and message are queued; this call's button labels and
                    // listeners are dropped.
                    if (messageQueue != null) {
                        LogUtils.logError("ActivityBase", "add message to queue");
                        messageQueue.add(new ErrorMessage(title, message));
                    }
                    return;
                }
            }

            errorDialog.setTitle(title);
            errorDialog.setMessage(message);

            if (paused) {
                errorDialogPending = true;
            } else {
                LogUtils.logError("ActivityBase", "show error dialog");
                errorDialog.show();
            }

            errorDialogShowing.set(true);
        }
    }

    public void showProgressMessage(int msgId) {
        showProgress(msgId, null);
    }

    public final void cancelToast() {
        // Acts only on the shared field toast, and only while its view is shown.
        if (toast != null && toast.getView() != null && toast.getView().isShown()) {
            toast.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if(resumed){
            resumed = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is set, so subclasses call
        // setContentView after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LogUtils.logInfo("ActivityBase", getClass().toString()+" : onCreate");

        System.gc();
        System.runFinalization();

        AsahiShimbunApplication.initDebuggable(getApplicationContext());

        // Without saved state, a normal launch adopts the stored id, so it passes
        // checkIsCurrentTask until a widget launch replaces that id.
        if (savedInstanceState == null) {
            // A widget launch takes the current time in ms as a new task id and stores it; older
            // activities holding the previous id then finish on their next onResume.
            if(startedFromWidget){
                taskId = System.currentTimeMillis();
                LogUtils.logDebug("ActivityBase", "start from widget: " + taskId);
                PrefUtils.putLong(this.getApplicationContext(), "id of the task", taskId);
            } else {
                // get this task id
                taskId = PrefUtils.getLong(this.getApplicationContext(), "id of the task", 0L);

                LogUtils.logDebug("ActivityBase", "savedInstanceState == null: " + "task id " + taskId);

                if(this.getApplicationContext() == null){
                    LogUtils.logDebug("ActivityBase", "Application Context is null **********************");
                }
            }

        } else {
            // The id saved by onSaveInstanceState is kept, so if a widget launch stored a new one
            // meanwhile, this activity finishes when it resumes.
            taskId = savedInstanceState.getLong("id of the task");

            LogUtils.logDebug("ActivityBase", "savedInstanceState != null: " + "task id " + taskId);
        }

        // register task receiver
        registerTaskReceiver();

        LogUtils.logInfo("ActivityBase", getClass().toString() + " :onCreate - finish");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtils.logInfo("ActivityBase", getClass().toString()+" : onDestroy");

        // dispose toast message
        toast = null;

        if (progressDialog != null) {
            dismissProgress();
            progressDialog = null;
        }

        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        if (taskReceiver != null) {
            unregisterReceiver(taskReceiver);
        }

        System.gc();
        System.runFinalization();

        destroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtils.logInfo("ActivityBase", getClass().toString()+" : onPause");

        System.gc();
        System.runFinalization();

        paused = true;
        resumed = false;
    }

    @Override
    protected void onRestart() {
        LogUtils.logInfo("ActivityBase", getClass().toString()+" : onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.logInfo("ActivityBase", getClass().toString() + " : onResume");

        // All resume work depends on the task check. A failing check has already called finish,
        // and paused, stopped and resumed keep their values.
        if (checkIsCurrentTask()) {
            System.gc();
            System.runFinalization();

            paused = false;
            stopped = false;
            resumed = true;

            // A dialog prepared while paused is shown once here.
            if (errorDialogPending) {
                errorDialogPending = false;
                if (errorDialog != null) {
                    errorDialog.show();
                }
            }

            startingActivity = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key as the preference, and read back in onCreate when the activity
        // is recreated.
        outState.putLong("id of the task", taskId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        LogUtils.logInfo("ActivityBase", getClass().toString()+" : onStart");

        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtils.logInfo("ActivityBase", getClass().toString()+" : onStop");

        stopped = true;

        if (toast != null) {
            cancelToast();
        }

        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        // The flag is set before the launch and stays true until this activity's next passing
        // onResume.
        startingActivity = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startingActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

}
