/*
 * Base activity that shows a message dialog right away while the activity is in the foreground,
 * and otherwise stores the dialog's title, message and button text so onPostResume can show it
 * when the activity comes back. onResume and onPause keep mStateInBackground current.
 * uiShowPopupWithMessage reads that flag to choose between showing and storing, and onPostResume
 * shows a stored dialog once and clears the request. The Up button in the action bar finishes the
 * activity, and two helpers hide the soft keyboard for given fields.
 */
package es.sw.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import es.sw.quiosko20minutos.dialogfragment.MessageDialogFragment;

public class BaseActionBarActivity extends AppCompatActivity {
    private static final String TAG = BaseActionBarActivity.class.getSimpleName();

    // Stuff for postponing the showing of the dialog.
    private boolean mReturningWithResult = false;
    private String mDialogMessage = null;
    private String mDialogTitle = null;
    private String mDialogButton = null;
    /**
     * Starts true, so a popup requested before the first onResume is stored rather than shown.
     */
    private boolean mStateInBackground = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        mStateInBackground = false;
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        mStateInBackground = true;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onResume, so a dialog stored while the activity was paused appears as soon as
        // the activity is back in front.
        if (mReturningWithResult) {
            MessageDialogFragment fragment = MessageDialogFragment.newInstance(mDialogTitle, mDialogMessage, mDialogButton);
            fragment.show(getSupportFragmentManager(), MessageDialogFragment.TAG);
        }
        // Cleared whether or not a dialog was pending, so each stored request shows its dialog at
        // most once.
        mReturningWithResult = false;
    }

    protected void uiShowPopupWithMessage(String title, String message, String buttonMessage) {
        // Only one dialog can wait at a time: a second call while paused overwrites the stored
        // title, message and button text.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void uiHideKeyboard(EditText etTxt) {
        InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(manager != null)
            manager.hideSoftInputFromWindow(etTxt.getWindowToken(), 0);
    }

    protected void uiHideKeyboard(EditText... etTxts) {
        InputMethodManager manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(manager == null)
            return;

        for(EditText etTxt : etTxts)
            manager.hideSoftInputFromWindow(etTxt.getWindowToken(), 0);
    }


}
