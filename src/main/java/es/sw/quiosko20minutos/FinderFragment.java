/*
 * Searches for the editions of one publication on one date and shows them in the shared PDF list
 * layout. newInstance packs title, publication code and both forms of the date into the arguments,
 * and onCreate copies them into fields. onCreateView builds the list with the header "title,
 * display date" and sends the search; a pull to refresh sends the same search again with the same
 * date and code. A successful response is parsed into Edition objects and passed to the inherited
 * ui method, with an empty list standing in for a missing one. Server failures and transport
 * errors are shown in a popup, and onDestroy cancels any request still pending.
 */
package es.sw.quiosko20minutos;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.grupo20minutos.quiosco.R;

import es.sw.quiosko20minutos.dialogfragment.MessageDialogFragment;
import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.shared.Consts;
import es.sw.quiosko20minutos.shared.JSONParser;
import es.sw.quiosko20minutos.shared.Util;
import es.sw.quiosko20minutos.volley.VLog;
import es.sw.quiosko20minutos.volley.VolleySingleton;
import es.sw.quiosko20minutos.ws.FindPublicationListJSOR;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinderFragment extends BasePdfListFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * The two date fields hold the same day in two forms: uiDate is only shown in the header, and
     * wsDate is only sent to the search service.
     */
    private String publication;
    private String uiDate;
    private String wsDate;

    /**
     * Crea una nueva fragment de búsqueda para la publicación y fecha que se pasan por parametro.
     * @param title Texto que se muestra en la cabecera.
     * @param publicationCode Codigo de la publicación.
     * @param uiDate Fecha tal y como se muestra al usuario.
     * @param wsDate Fecha tal y como se envía al servicio.
     * @return El fragment con todo ya preparado y listo para ser incorporado a un
     * FragmentManager.
     */
    public static FinderFragment newInstance(String title, String publicationCode, String uiDate, String wsDate) {
        // The same four argument keys are written again by onSaveInstanceState.
        FinderFragment fragment = new FinderFragment();
        Bundle b = new Bundle();
        b.putString("text", title);
        b.putString("publication", publicationCode);
        b.putString("uiDate", uiDate);
        b.putString("wsDate", wsDate);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        sendTagManagerFragment("Buscador", Consts.Buscador);
        publication = getArguments().getString("publication");
        // The text field is inherited from the base class and feeds the header built in
        // onCreateView.
        text = getArguments().getString("text");
        uiDate = getArguments().getString("uiDate");
        wsDate = getArguments().getString("wsDate");
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The home button hides the back arrow and pops this fragment off the finder tab,
            // after which the call still falls through to super.
            case android.R.id.home:
                uiHideBack();
                popFragment(Consts.TAB_FINDER, this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

        View v = inflater.inflate(R.layout.fragment_pdf_list, container, false);
        getCurrentDownloads();

        uiShowBack();
        bindView(v);
        setupListener();
        // For text "A" and uiDate "B" the header reads "A, B".
        uiInit(text+", "+uiDate);
        wsFindPublications(wsDate, publication);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VolleySingleton.getInstance().cancelWs(FindPublicationListJSOR.TAG);
    }

    private void setupListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Repeats the original search with the arguments given at creation; neither the date nor
        // the code can change here.
        wsFindPublications(wsDate, publication);
    }

    /**
     * Realizamos una llamada a una busqueda de ediciones de una publicación por fecha.
     *
     * @param strDate     String correspondiente a la fecha en la que realizaremos la busqueda.
     * @param sPublication String correspondiente a la publicación para la que realizaremos la busqueda.
     */
    private void wsFindPublications(String strDate, String sPublication) {
        if(Util.hasConnAvaliable(getActivity())) {
            // Pull to refresh is disabled while the request is in flight, so a pull cannot queue a
            // second search; both callbacks enable it again.
            swipeRefreshLayout.setEnabled(false);
            FindPublicationListJSOR jsor
                    = new FindPublicationListJSOR(strDate, sPublication,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(FindPublicationListJSOR.TAG, response.toString());
                            if (JSONParser.isSuccess(response)) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<Edition>>() {
                                }.getType();
                                // La lista de ediciones puede ser nula
                                JSONArray editions = JSONParser.getJSONArray(response, "editions");
                                // A missing array and an array that Gson parses to null both end
                                // up as an empty list, so ui always receives a non-null list.
                                List<Edition> list = editions == null ? null : gson.<List<Edition>>fromJson(
                                        editions.toString(), type);
                                if(list == null){
                                    list = new ArrayList<>();
                                }
                                // The spinner and the refresh state are reset below, after both
                                // the success branch and the failure branch have run.
                                ui(list);
                            } else {
                                uiShowPopupWithMessage(
                                        getString(R.string.text_popup_title),
                                        JSONParser.getMessage(response),
                                        getString(R.string.text_accept));
                            }
                            pbar.setVisibility(View.INVISIBLE);
                            swipeRefreshLayout.setEnabled(true);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(true);
                    pbar.setVisibility(View.INVISIBLE);
                    // Unlike the offline branch, a transport error shows the text that
                    // VLog.message derives from the error, not the fixed no-network string.
                    uiShowPopupWithMessage(
                            getString(R.string.text_popup_title),
                            VLog.message(error),
                            getString(R.string.text_accept));
                }
            });
            VolleySingleton.getInstance().getRequestQueue().add(jsor);
        } else {
            // Offline, no request is sent and a pull-to-refresh gesture is ended.
            pbar.setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            MessageDialogFragment
                    .newInstance(getString(R.string.text_popup_title),
                            getString(R.string.text_no_net),
                            getString(R.string.text_accept))
                    .show(getChildFragmentManager(), MessageDialogFragment.TAG);
        }
    }

    @Override
    public String getSimpleName() {
        return FinderFragment.class.getSimpleName();
    }

    @Override
    public void onSaveInstanceState() {
        Bundle b = new Bundle();
        b.putString("text", text);
        b.putString("publication", publication);
        b.putString("uiDate", uiDate);
        b.putString("wsDate", wsDate);
        // Stores the editions held by the base class under the key "edition", next to the four
        // search arguments.
        b.putParcelableArrayList("edition", (ArrayList<? extends Parcelable>) mEditionList);

        saveInstanceState(getSimpleName(), b);
    }

    @Override
    public void uiShowEmptyLayout(TextView tv) {
        // Supplies the text placed in the given TextView: that no publication was found for the
        // chosen date.
        tv.setText(getResources().getString(R.string.text_not_found_publication_for_date));
    }

}
