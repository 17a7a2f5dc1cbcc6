/*
 * Shows the about screen as a back-navigable fragment: it reports the Ajustes section on creation,
 * shows the back button and fills a text view with the description. Pressing home hides back and
 * pops this fragment from the stack.
 */
package es.sw.quiosko20minutos;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.grupo20minutos.quiosco.R;

import es.sw.quiosko20minutos.shared.Consts;

public class AboutUsFragment extends BaseFragment {
    private static final String TAG = AboutUsFragment.class.getSimpleName();
    private TextView tv;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendTagManagerFragment("Ajustes", Consts.Ajustes);
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        uiShowBack();
        bindView(view);
        // bindView must run first, since ui writes into the tv field it assigns.
        ui();
        return view;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected - recent fragment");
        switch (item.getItemId()) {
            case android.R.id.home:
                uiHideBack();
                popFragment(null, this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSaveInstanceState() {
    }

    private void bindView(View view) {
        this.tv =  (TextView) view.findViewById(R.id.tv);
    }


    private void ui() {
        Spannable src = new SpannableString(getString(R.string.text_about_us_description));
        // Colors characters 3 to 17 blue; the end index 18 is exclusive, so a description shorter
        // than 18 characters makes setSpan throw.
        src.setSpan(new ForegroundColorSpan(Color.BLUE), 3, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.tv.setText(src);
    }
    /**
     * BaseFragment uses this name as the back-stack entry name and as the key for stored state.
     */
    public String getSimpleName() {
        return AboutUsFragment.class.getSimpleName();
    }



}
