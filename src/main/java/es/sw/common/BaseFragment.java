/*
 * Fragment base class with the same postponed-dialog scheme as the activities.
 * uiShowPopupWithMessage shows a message dialog through the child fragment manager when the
 * fragment is resumed and added, and otherwise stores the texts. onPause and onResume keep
 * mStateInBackground current, and onResume, after clearing that flag, calls the private
 * onPostResume to show and drop any stored dialog. The keyboard helpers reach the input service
 * through the host activity, and they log and return when there is no activity.
 */
package es.sw.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import es.sw.quiosko20minutos.dialogfragment.MessageDialogFragment;

/**
 * A generic fragment.
 */
public class BaseFragment extends Fragment {
    public static final String TAG = BaseFragment.class.getSimpleName();

    // Stuff for postponing the showing of the dialog.
    private boolean mReturningWithResult = false;
    private String mDialogMessage = null;
    private String mDialogTitle = null;
    private String mDialogButton = null;
    private boolean mStateInBackground = true;

    @Override
    public void onPause() {
        super.onPause();
        mStateInBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mStateInBackground = false;
        // Must come after the flag update: once mStateInBackground is cleared, new popups go
        // straight to the screen while this call shows the one stored earlier.
        onPostResume();
    }


    /**
     * Shows any dialog that was set to be shown after the fragment resumed.
     */
    private void onPostResume() {
        if (mReturningWithResult) {
            MessageDialogFragment fragment = MessageDialogFragment.newInstance(mDialogTitle, mDialogMessage, mDialogButton);
            fragment.show(getChildFragmentManager(), MessageDialogFragment.TAG);
        }
        mReturningWithResult = false;
    }


    /**
     * Shows a dialog displaying the given message.
     * This method takes into account whether we're in background. In case
     * the fragment is in background or not added, the dialog is shown on onResume().
     */
    protected void uiShowPopupWithMessage(String title, String message, String buttonMessage) {
        // A fragment that is not added also stores the dialog, and because onResume runs only
        // while the fragment is added, the dialog appears on the next resume.
        if (mStateInBackground || !isAdded()) {
            mReturningWithResult = true;
            mDialogTitle = title;
            mDialogMessage = message;
            mDialogButton = buttonMessage;
        } else {
            MessageDialogFragment fragment = MessageDialogFragment.newInstance(title, message, buttonMessage);
            fragment.show(getChildFragmentManager(), MessageDialogFragment.TAG);
        }
    }

    protected void uiHideKeyboard(EditText etTxt) {
        if (getActivity() == null) {
            Log.e(TAG, "cannot hide keyboard because getActivity() returns null");
            return;
        }
        InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(etTxt.getWindowToken(), 0);
        }
    }

    protected void uiHideKeyboard(EditText... etTxts) {
        if (getActivity() == null) {
            Log.e(TAG, "cannot hide keyboard because getActivity() returns null");
            return;
        }
        InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(manager == null)
            return;

        // A null entry throws NullPointerException here, and an empty argument list does nothing.
        for(EditText etTxt : etTxts)
            manager.hideSoftInputFromWindow(etTxt.getWindowToken(), 0);
    }

    /**
     * Returns this fragment, so code in anonymous or inner classes, where this means another
     * object, can reach it.
     */
    protected Fragment getFragment() {
        return this;
    }
}
