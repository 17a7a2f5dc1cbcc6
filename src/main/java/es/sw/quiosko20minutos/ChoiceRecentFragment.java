/*
 * Shows the home screen with two horizontal carousels of publications, one for daily titles and
 * one for non-daily titles, filled from a single list request. onCreateView binds the views and
 * calls wsGetPublications; a successful response is split into two lists and handed to ui, which
 * builds one ViewPagerAdapter per carousel. Without a connection, or when the request fails, the
 * progress bar is hidden and either the no-connection panel or a message dialog is shown instead.
 * The two lists are kept in fields so that onSaveInstanceState can store them, and the two
 * adapters exist only after a successful response.
 */
package es.sw.quiosko20minutos;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.grupo20minutos.quiosco.R;
import com.viewpagerindicator.CirclePageIndicator;

import es.sw.quiosko20minutos.dialogfragment.MessageDialogFragment;
import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.model.Publication;
import es.sw.quiosko20minutos.shared.Consts;
import es.sw.quiosko20minutos.shared.JSONParser;
import es.sw.quiosko20minutos.shared.Util;
import es.sw.quiosko20minutos.volley.VolleySingleton;
import es.sw.quiosko20minutos.ws.GetPublicationListJSOR;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoiceRecentFragment extends BaseFragment {

    public static final String TAG = ChoiceRecentFragment.class.getSimpleName();

    /**
     * Views are looked up in bindView, which onCreateView runs before any request is sent, so the
     * response callbacks can rely on them.
     */
    private ViewPager               dailyPager, nonDailyPager;
    private CirclePageIndicator     dailyIndicator, nonDailyIndicator;
    private ProgressBar pbar;
    private LinearLayout contentLL;
    private LinearLayout            noNotifEnabledLL;
    private RelativeLayout          noConnectionLayoutRL;
    private Button                  goToLibraryBTN;
    private ViewPagerAdapter        dailyAdapter, nonDailyAdapter;

    /**
     * Set only by a successful response, and then never null: a missing array in the response
     * leaves an empty list.
     */
    private List<Publication>       dailyPublicationList, nonDailyPublicationList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendTagManagerFragment("Inicio", Consts.Inicio);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending list request by its tag, so its callbacks never reach a detached
        // fragment.
        VolleySingleton.getInstance().cancelWs(GetPublicationListJSOR.TAG);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Returning to portrait makes both pagers rebuild their pages; the null check covers a
        // rotation that happens before the first successful response, when ui has not yet created
        // the adapters.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(nonDailyAdapter != null && dailyAdapter != null){
                nonDailyAdapter.notifyDataSetChanged();
                dailyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The back arrow is hidden and the request goes out while the view is being built, so
        // every new view issues a fresh list request.
        View v = inflater.inflate(R.layout.fragment_choice_recent, container, false);
        uiHideBack();
        bindView(v);
        wsGetPublications();
        return v;
    }

    private void bindView(View v) {
        noNotifEnabledLL        = (LinearLayout) 		v.findViewById(R.id.layout_empty);
        contentLL 			    = (LinearLayout) 		v.findViewById(R.id.content_layout);
        pbar = (ProgressBar) v.findViewById(R.id.progressBar);
        dailyPager              = (ViewPager)           v.findViewById(R.id.pager_daily);
        dailyIndicator          = (CirclePageIndicator) v.findViewById(R.id.indicator_daily);
        nonDailyPager           = (ViewPager)           v.findViewById(R.id.pager_non_daily);
        nonDailyIndicator       = (CirclePageIndicator) v.findViewById(R.id.indicator_non_daily);
        noConnectionLayoutRL    = (RelativeLayout)      v.findViewById(R.id.no_connection_layout);
        goToLibraryBTN          = (Button)              v.findViewById(R.id.no_connection_layout_go_to_library_BTN);
    }

    /**
     * Shows both carousels with the same settings; a null list gives an empty carousel, because
     * the adapter replaces null with an empty list.
     */
    private void ui(List<Publication> dailyList, List<Publication> nonDailyList){
        pbar.setVisibility(View.INVISIBLE);
        // PUBLICACIONES DIARIAS
        dailyAdapter = new ViewPagerAdapter(dailyList, true);
        dailyPager.setAdapter(dailyAdapter);
        // Three visible dots match the page width of 0.325 set in the adapter, since 3 × 0.325 =
        // 0.975 of the pager is filled by three cells.
        dailyIndicator.setNumberOfVisiblePages(3);
        dailyIndicator.setViewPager(dailyPager, 0);
        // Up to nine pages are kept alive on each side of the current one, so cells already loaded
        // are not rebuilt while the user swipes.
        dailyPager.setOffscreenPageLimit(9);
        dailyPager.setPageMargin(8);
        // With clipping off, pager children may draw outside the pager's bounds instead of being
        // cut at its edges.
        dailyPager.setClipChildren(false);
        // PUBLICACIONES NO DIARIAS
        nonDailyAdapter = new ViewPagerAdapter(nonDailyList, false);
        nonDailyPager.setAdapter(nonDailyAdapter);
        nonDailyIndicator.setNumberOfVisiblePages(3);
        nonDailyIndicator.setViewPager(nonDailyPager, 0);
        nonDailyPager.setOffscreenPageLimit(9);
        nonDailyPager.setPageMargin(8);
        nonDailyPager.setClipChildren(false);
    }

    private void wsGetPublications(){
        // Connectivity is checked before building the request; offline, no request is queued and
        // the no-connection panel replaces the content.
        if(Util.hasConnAvaliable(getActivity().getApplicationContext())){
            hideNoConnectionLayout();
            // The success listener handles both outcomes the server can report: a success flag
            // with the two arrays, or a failure whose message is shown in a dialog.
            GetPublicationListJSOR jsor = new GetPublicationListJSOR(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, response.toString());
                    if (JSONParser.isSuccess(response)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Publication>>() {
                        }.getType();
                        // Both lists are reset to empty first, so a response that lacks either key
                        // still gives ui a non-null list for that carousel.
                        dailyPublicationList    = new ArrayList<>();
                        nonDailyPublicationList = new ArrayList<>();
                        JSONArray jsonArrayDaily = JSONParser.getJSONArray(response, "dailyPublications");
                        JSONArray jsonArrayNonDaily = JSONParser.getJSONArray(response, "nonDailyPublications");
                        if(jsonArrayDaily != null){
                            // Gson turns the JSON array text into Publication objects using the
                            // generic list type captured by the TypeToken above.
                            dailyPublicationList = gson.fromJson(jsonArrayDaily.toString(), type);
                        }
                        if(jsonArrayNonDaily != null){
                            nonDailyPublicationList = gson.fromJson(jsonArrayNonDaily.toString(), type);
                        }
                        ui(dailyPublicationList, nonDailyPublicationList);
                    } else {
                        // On a server-reported failure the carousels are left as they were and
                        // only the spinner is stopped.
                        pbar.setVisibility(View.INVISIBLE);
                        MessageDialogFragment
                                .newInstance(getString(R.string.text_popup_title),
                                        JSONParser.getMessage(response),
                                        getString(R.string.text_accept))
                                .show(getChildFragmentManager(), MessageDialogFragment.TAG);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport error shows the fixed no-network text rather than any detail
                    // taken from the error.
                    pbar.setVisibility(View.INVISIBLE);
                    MessageDialogFragment
                            .newInstance(getString(R.string.text_popup_title),
                                    getString(R.string.text_no_net),
                                    getString(R.string.text_accept))
                            .show(getChildFragmentManager(), MessageDialogFragment.TAG);
                }
            });
            // The request is queued on the shared Volley queue; onDestroy cancels it by the
            // request class's tag.
            VolleySingleton.getInstance().getRequestQueue().add(jsor);
        }else{
            pbar.setVisibility(View.INVISIBLE);
            showsNoConnectionLayout();
        }
    }

    /**
     * The click listener is attached each time the panel is shown, replacing any earlier one on
     * the same button.
     */
    public void showsNoConnectionLayout(){
        noConnectionLayoutRL.setVisibility(View.VISIBLE);
        contentLL.setVisibility(View.GONE);
        goToLibraryBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick go to library");
                try {
                    // Switching to the library tab works only when the host activity is
                    // AppMainTabActivity; any other host throws ClassCastException, which is
                    // caught and printed, so the tap then does nothing.
                    AppMainTabActivity activity = (AppMainTabActivity) getActivity();
                    if(activity!=null){
                        activity.setTab(Consts.TAB_LIBRARY);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideNoConnectionLayout(){
        noConnectionLayoutRL.setVisibility(View.GONE);
        contentLL.setVisibility(View.VISIBLE);
    }

    /**
     * Each page is a publication cell whose key object is its own view, which is why
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private List<Publication> mPublicationList;
        private boolean mIsDaily;

        /**
         * A null list becomes an empty list, so getCount returns 0 instead of failing.
         */
        public ViewPagerAdapter(List<Publication> list, boolean isDaily){
            mPublicationList = new ArrayList<>();
            if(list != null){
                mPublicationList = list;
            }
            mIsDaily = isDaily;
        }

        @Override
        public int getCount() {
            if(mPublicationList != null){
                return mPublicationList.size();
            }else{
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public float getPageWidth (int position) {
            // Each cell takes 32.5% of the pager width, so about three cells show at once.
            return 0.325f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cell is inflated without being attached so that it can be added to the container
            // explicitly just before it is returned.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.cell_recent, container, false);

            TextView tv = (TextView) v.findViewById(R.id.tv);
            ImageView iv = (ImageView) v.findViewById(R.id.iv);
            Publication publication = mPublicationList.get(position);
            final String title = publication.getTitle();
            final String code = publication.getCode();
            final String xitiCode = publication.getXitiCode();
            // Every occurrence of the Andalusian prefix string is removed from the displayed name.
            tv.setText(publication.getName().replace(getString(R.string.andalusian_publication_prefix),"" ));
            // Selected state lets a marquee-ellipsized TextView scroll, if the cell layout uses
            // one.
            tv.setSelected(true);
            Edition lastEdition = publication.getLastEdition();
            // Without a last edition no thumbnail is requested and the image view keeps whatever
            // the cell layout sets.
            if(lastEdition != null){
                Glide
                    .with(getFragment())
                    .load(lastEdition.getSmallThumbnail())
                    .centerCrop()
                    .animate(android.R.anim.fade_in)
                    .placeholder(R.drawable.img_pdf_placeholder)
                    .fitCenter()
                    .error(R.drawable.img_pdf_placeholder)
                    .into(iv);
            }
            Button btn = (Button) v.findViewById(R.id.btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // Connectivity is checked again at tap time, because it may have changed since
                    // the list was loaded.
                    if(!Util.hasConnAvaliable(getActivity())) {
                        MessageDialogFragment
                                .newInstance(getString(R.string.text_popup_title),
                                        getString(R.string.text_no_net),
                                        getString(R.string.text_accept))
                                .show(getChildFragmentManager(), MessageDialogFragment.TAG);
                    } else {
                        // The edition list for the tapped publication is pushed on the
                        // edition-list tab, using the title, code and Xiti code captured above.
                        addFragment(Consts.TAB_EDITION_LIST, RecentFragment.newInstance(title, code, xitiCode), true, true);
                    }
                }
            });

			container.addView(v);
            return v;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
	}

    @Override
    public String getSimpleName() {
        // Serves as the key under which onSaveInstanceState stores its bundle.
        return ChoiceRecentFragment.class.getSimpleName();
    }

    @Override
    public void onSaveInstanceState() {
        Bundle b = new Bundle();
        // The casts assume the stored lists are ArrayLists, as Gson builds them for a List type;
        // the lists remain null if no successful response has arrived.
        b.putParcelableArrayList("daily", (ArrayList<? extends Parcelable>) dailyPublicationList);
        b.putParcelableArrayList("nonDaily", (ArrayList<? extends Parcelable>) nonDailyPublicationList);
        saveInstanceState(getSimpleName(), b);
    }
}
