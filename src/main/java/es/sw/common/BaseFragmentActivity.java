/*
 * Shows message dialogs for a plain FragmentActivity in the same postponed way as the action-bar
 * base activity. uiShowPopupWithMessage shows the dialog when the activity is resumed and
 * otherwise stores its texts, and onPostResume shows the stored dialog and clears the request.
 * onPause and onResume set mStateInBackground, which starts true so that early requests wait for
 * the first resume. The keyboard helpers ask the input service to hide the soft keyboard for one
 * or several fields.
 */
package es.sw.common;

import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import es.sw.quiosko20minutos.dialogfragment.MessageDialogFragment;

public class BaseFragmentActivity extends FragmentActivity {
    private static final String TAG = BaseFragmentActivity.class.getSimpleName();

    // Stuff for postponing the showing of the dialog.
    private boolean mReturningWithResult = false;
    private String mDialogMessage = null;
    private String mDialogTitle = null;
    private String mDialogButton = null;
    private boolean mStateInBackground = true;


    @Override
    protected void onPause() {
        super.onPause();
        mStateInBackground = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStateInBackground = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The stored texts stay in the fields after the dialog is shown, and only the flag decides
        // whether they are used again.
        if (mReturningWithResult) {
            MessageDialogFragment fragment = MessageDialogFragment.newInstance(mDialogTitle, mDialogMessage, mDialogButton);
            fragment.show(getSupportFragmentManager(), MessageDialogFragment.TAG);
        }
        mReturningWithResult = false;
    }
    protected void uiShowPopupWithMessage(String title, String message, String buttonMessage) {
        if (mStateInBackground) {
            mReturningWithResult = true;
            mDialogTitle = title;
            mDialogMessage = message;
            mDialogButton = buttonMessage;
        } else {
            MessageDialogFragment fragment = MessageDialogFragment.newInstance(title, message, buttonMessage);
            fragment.show(getSupportFragmentManager(), MessageDialogFragment.TAG);
        }
    }

    protected void uiHideKeyboard(EditText etTxt) {
        InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(manager != null)
            manager.hideSoftInputFromWindow(etTxt.getWindowToken(), 0);
    }

    /**
     * Java picks the single-field overload for one argument, so this overload handles zero or
     * several fields; a null field throws NullPointerException.
     */
    protected void uiHideKeyboard(EditText... etTxts) {
        InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(manager == null)
            return;

        for(EditText etTxt : etTxts)
            manager.hideSoftInputFromWindow(etTxt.getWindowToken(), 0);
    }


}
