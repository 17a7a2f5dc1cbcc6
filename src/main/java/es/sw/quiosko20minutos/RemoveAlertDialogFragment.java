/*
 * Asks the user to confirm a removal of one item or of all items, with the message chosen by a
 * DeleteType passed in the arguments. A confirmation is reported to a listener set with
 * setOnRemoveAction. Either button closes the dialog, but only OK calls the listener, and only
 * when one is set.
 */
package es.sw.quiosko20minutos;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.grupo20minutos.quiosco.R;

import es.sw.quiosko20minutos.interfaces.OnRemoveAction;
import es.sw.quiosko20minutos.shared.DeleteType;

public class RemoveAlertDialogFragment extends DialogFragment implements View.OnClickListener {

	public static final String TAG = RemoveAlertDialogFragment.class.getSimpleName();
	
	private DeleteType delMethod;
	private OnRemoveAction mCallback;
	
	/**
	 * Returns this so the call can be chained after newInstance. The listener is kept only in a
	 * field, not in the arguments.
	 */
	public RemoveAlertDialogFragment setOnRemoveAction(OnRemoveAction onRemoveActionListener) {
		mCallback = onRemoveActionListener;
		return this;
	}
	
	public static RemoveAlertDialogFragment newInstance(DeleteType delMethod) {
		RemoveAlertDialogFragment fragment = new RemoveAlertDialogFragment();
		Bundle b = new Bundle();
		b.putSerializable("deleteType", delMethod);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delMethod = (DeleteType) getArguments().getSerializable("deleteType");
		// Uses a frameless translucent theme without a title bar, so the inflated layout draws the
		// whole dialog.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
		setCancelable(true);
	}
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dialog_remove_alert, container, false);
		v.findViewById(R.id.fd_cancel_btn).setOnClickListener(this);
		v.findViewById(R.id.fd_ok_btn).setOnClickListener(this);
		TextView message = (TextView)v.findViewById(R.id.fd_message_tv);
		// ALL and ONE each pick their own description string. Any other value, including null,
		// leaves the message empty. Html.fromHtml lets the strings carry markup.
		String messageText = delMethod==DeleteType.ALL?getString(R.string.text_popup_remove_all_description):delMethod==DeleteType.ONE?getString(R.string.text_popup_remove_one_description):"";
		message.setText(Html.fromHtml(messageText));
		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.fd_cancel_btn:
			dismiss();
			break;
		case R.id.fd_ok_btn:
			if (mCallback!=null) {
				mCallback.onRemoveAction();
			}
			dismiss();
			break;

		default:
			break;
		}
		
	}
	
}
