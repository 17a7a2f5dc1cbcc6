/*
 * Lists the latest editions of one publication, given by code and title, inside the shared PDF
 * list screen, and fetches them again on swipe-to-refresh. On first creation the code and title
 * come from the arguments; on restore they come from state saved through the base class. A
 * restored edition list is shown without a request, while a fresh or invalid one triggers the
 * editions request. Each request disables refresh until it ends and, on success, hands the parsed
 * list to ui.
 */
package es.sw.quiosko20minutos;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.shared.JSONParser;
import es.sw.quiosko20minutos.shared.Util;
import es.sw.quiosko20minutos.volley.VLog;
import es.sw.quiosko20minutos.volley.VolleySingleton;
import es.sw.quiosko20minutos.ws.GetPublicationLastEditionListJSOR;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PublicationFragment extends BasePdfListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Publication code sent with each editions request; cleared in onDestroy.
     */
    private String mPublicationCode;

    public static final  String TAG             = PublicationFragment.class.getSimpleName();
    /**
     * PARAM_ keys name the creation arguments and KEY_ keys name the bundle saved through
     * saveInstanceState; the two sets are kept apart.
     */
    private static final String PARAM_CODE      = "param_publication_code";
    private static final String PARAM_TITLE     = "param_publication_title";
    private static final String KEY_CODE        = "key_publication_code";
    private static final String KEY_TITLE       = "key_publication_title";
    private static final String KEY_EDITION_LIST= "key_editions_list";

    public static PublicationFragment newInstance(String publicationCode, String publicationTitle) {
        // Stores code and title as arguments so onCreate can read them when the fragment is not
        // restored.
        PublicationFragment fragment = new PublicationFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_CODE, publicationCode);
        args.putString(PARAM_TITLE, publicationTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // A restored instance reads back what onSaveInstanceState stored; a null edition list
        // marks the data invalid so onCreateView requests it again.
        if (isRestored()) {
            this.mPublicationCode   = fetchString(KEY_CODE);
            this.text               = fetchString(KEY_TITLE);
            this.mEditionList       = (List<Edition>) fetchStoredList(KEY_EDITION_LIST);

            if (mEditionList == null) {
                Log.d(TAG, "editionList is null");
                setValidData(false);
            }
        } else {
            this.mPublicationCode   = getArguments().getString(PARAM_CODE);
            this.text               = getArguments().getString(PARAM_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_pdf_list, container, false);
        getCurrentDownloads();
        uiShowBack();
        bindView(view);
        setupListener();
        Log.d(TAG, "publicationTitle: " + text);
        uiInit(text);
        // Both conditions are needed: only a restored fragment with valid data shows the stored
        // list, and anything else goes to the network.
        if (isRestored() && isValidData()) {
            ui(mEditionList);
        } else {
            wsGetPublicationLastEdition();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VolleySingleton.getInstance().cancelWs(GetPublicationLastEditionListJSOR.TAG);
        this.mPublicationCode = null;
    }

    @Override
    public void onSaveInstanceState() {
        // Title, code and current edition list are saved under this fragment's name, the same key
        // onCreate reads on restore.
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, text);
        args.putString(KEY_CODE, mPublicationCode);
        args.putParcelableArrayList(KEY_EDITION_LIST, (ArrayList<Edition>) mEditionList);
        saveInstanceState(getSimpleName(), args);
    }

    @Override
    public void uiShowEmptyLayout(TextView emptyListTV) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Going back discards the saved state, so reopening starts from the arguments and
                // fetches again.
                destroyInstanceState(getSimpleName());
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupListener() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void wsGetPublicationLastEdition() {
        if (Util.hasConnAvaliable(getActivity())) {
            // Refresh is disabled while the request runs so a swipe can't queue a second one; both
            // response paths enable it again.
            swipeRefreshLayout.setEnabled(false);
            GetPublicationLastEditionListJSOR mGetLastEditionListJSOR = new GetPublicationLastEditionListJSOR(mPublicationCode,
                    GetPublicationLastEditionListJSOR.DEFAULT_COUNT, GetPublicationLastEditionListJSOR.NO_TIMESTAMP, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (JSONParser.isSuccess(jsonObject)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Edition>>(){}.getType();
                        // The response's editions array becomes the list, and a null parse result
                        // becomes an empty list, so ui always gets a list.
                        List<Edition> list = gson.fromJson(JSONParser.getJSONArray(jsonObject, "editions").toString(), type);

                        if (list == null){
                            list = new ArrayList<>();
                        }

                        ui(list);
                    } else {
                        uiShowPopupWithMessage(getString(R.string.text_popup_title), JSONParser.getMessage(jsonObject), getString(R.string.text_accept));
                    }
                    // Runs after success and after a rejected response alike, stopping both the
                    // progress bar and the refresh indicator.
                    pbar.setVisibility(View.INVISIBLE);
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(true);
                    pbar.setVisibility(View.INVISIBLE);
                    uiShowPopupWithMessage(getString(R.string.text_popup_title), VLog.message(volleyError), getString(R.string.text_accept));
                }
            });

            VolleySingleton.getInstance().getRequestQueue().add(mGetLastEditionListJSOR);
        } else {
            // No request is made, so swipe stays enabled and only the indicators are reset.
            pbar.setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setRefreshing(false);
            uiShowPopupWithMessage(getString(R.string.text_popup_title), getString(R.string.text_no_net), getString(R.string.text_accept));
        }
    }

    @Override
    public void onRefresh() {
        // A swipe repeats the same request with the same code, count and timestamp.
        wsGetPublicationLastEdition();
    }

    @Override
    public String getSimpleName() {
        return TAG;
    }
}
