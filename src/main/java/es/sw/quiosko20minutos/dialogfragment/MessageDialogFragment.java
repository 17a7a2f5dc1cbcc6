/*
 * Shows a one-button message dialog. newInstance packs the title, message and button label into
 * the fragment arguments. onCreate copies them into fields and sets a frameless translucent style,
 * and onCreateView puts them into the inflated layout. Tapping the button dismisses the dialog.
 */
package es.sw.quiosko20minutos.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.grupo20minutos.quiosco.R;

public class MessageDialogFragment extends DialogFragment implements View.OnClickListener {

    // Tag
    public static final String TAG = "MessageDialogFragment";
    // Fields
    String title, message, button;


    /**
     * Use this factory rather than the constructor, because onCreate reads the three strings from
     * the arguments bundle built here. The arguments also survive when the system recreates the
     * fragment.
     */
    public static MessageDialogFragment newInstance(String title, String message, String button) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("button", button);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        message = getArguments().getString("message");
        button = getArguments().getString("button");
        // Set here because the style must be in place before the dialog is created. With no frame,
        // the layout supplies the whole look of the dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_message, container, false);

        Button btn = (Button) view.findViewById(R.id.fd_message_btn);
        TextView titleTxt = (TextView) view.findViewById(R.id.fd_message_title_tv);
        TextView messageTxt = (TextView) view.findViewById(R.id.fd_message_message_tv);

        btn.setText(button);
        titleTxt.setText(title);
        messageTxt.setText(message);
        btn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
