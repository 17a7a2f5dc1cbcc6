/*
 * Shows the user's per-publication push notification subscriptions as a list of toggles, and sends
 * a change to the server when one is tapped. Opening the screen needs a stored FCM id. It loads
 * the last saved list from preferences and asks the server for the current subscriptions. Only
 * when the set of publication codes differs from the saved one does it fetch the publication
 * catalogue to fill in names, and every failure on that path falls back to the saved list. Tapping
 * a toggle marks that row as loading in the adapter and posts the whole list with that row
 * flipped; on success the new list is saved to preferences and shown.
 */
package es.sw.quiosko20minutos;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.grupo20minutos.quiosco.R;

import es.sw.common.gcm.EasyGCMSharedPreferences;
import es.sw.quiosko20minutos.model.Publication;
import es.sw.quiosko20minutos.model.UserNotification;
import es.sw.quiosko20minutos.shared.Consts;
import es.sw.quiosko20minutos.shared.EasySharedPreferences;
import es.sw.quiosko20minutos.shared.JSONParser;
import es.sw.quiosko20minutos.shared.Util;
import es.sw.quiosko20minutos.volley.VLog;
import es.sw.quiosko20minutos.volley.VolleySingleton;
import es.sw.quiosko20minutos.ws.GetNotifications;
import es.sw.quiosko20minutos.ws.GetPublicationListJSOR;
import es.sw.quiosko20minutos.ws.PostSetNotifications;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends BaseFragment {

    public static final String TAG = NotificationFragment.class.getSimpleName();

    private ListView notificationsLV;
    private RelativeLayout emptyLayoutRL;
    private LinearLayout loadingLayoutLL;
    /**
     * Created in uiInit, and only when there is at least one row; the toggle request callbacks use
     * it, and those can only start from a row of this adapter.
     */
    private MyListAdapter mAdapter;

    /**
     * Subscriptions saved by the last successful toggle, keyed by publication code and read from
     * preferences in onCreateView; they serve as the fallback list and as the baseline for
     * hasChangedPublications.
     */
    private HashMap<String, UserNotification> oldUserNotificationHash;
    /**
     * Subscriptions returned by the server in this session, keyed by publication code; a code
     * repeated in the response keeps its last entry.
     */
    private HashMap<String, UserNotification> recentUserNotificationHash;
    /**
     * Maps publication code to Publication, built from the catalogue response and used only to
     * look up display names.
     */
    private HashMap<String, Publication> publicationsHash;
    /**
     * Rows on screen; uiInit hands this same instance to the adapter, so adapter positions are
     * indexes into it until a toggle succeeds and both are replaced by the rebuilt list.
     */
    private ArrayList<UserNotification> userNotificationsList = new ArrayList<>();


    @Override
    public String getSimpleName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendTagManagerFragment("Ajustes", Consts.Ajustes);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        uiShowBack();
        bindView(view);
        // Without a stored FCM id there is nothing to query: the no-id message is shown, the
        // spinner is hidden and no request is made.
        if (EasyGCMSharedPreferences.getFcmId(getActivity()).isEmpty()) {
            view.findViewById(R.id.fragment_notif_no_gcm_id).setVisibility(View.VISIBLE);
            loadingLayoutLL.setVisibility(View.GONE);
        } else {
            // Loaded before the request so that both the fallback paths and the comparison in
            // hasChangedPublications can use the saved list.
            oldUserNotificationHash = EasySharedPreferences.getLastNotificationList(getActivity());
            wsGetUserNotifications();
        }
        return view;
    }


    @Override
    public void onSaveInstanceState() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected - recent fragment");
        switch (item.getItemId()) {
            case android.R.id.home:
                uiHideBack();
                // After popping, control still falls through to the superclass call below.
                popFragment(null, this);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops queued or running requests from delivering their callbacks to a
        // destroyed fragment.
        VolleySingleton.getInstance().cancelWs(GetPublicationListJSOR.TAG);
        VolleySingleton.getInstance().cancelWs(GetNotifications.TAG);
        VolleySingleton.getInstance().cancelWs(PostSetNotifications.TAG);
    }

    /* - - - - - - - - - - - -  M E T H O D S - - - - - - - - - - - */

    private void bindView(View view) {
        notificationsLV = (ListView) view.findViewById(R.id.fragment_notifications_items_LV);
        emptyLayoutRL = (RelativeLayout) view.findViewById(R.id.fragment_notifications_empty_RL);
        loadingLayoutLL = (LinearLayout) view.findViewById(R.id.fragment_notification_loading_LL);
    }

    /*
     *    Si peta al obtener las notificaciones de usuario recientes o al obtener las 
     *    publicaciones, se intenta mostrar la lista con las notificaciones de usuario
     *    antiguas si las hay.
     */
    private void launchInitWithOldNotifications() {
        // Appends rather than replaces, so anything already in userNotificationsList stays; with
        // nothing loaded yet this is just the saved subscriptions, which uiInit shows, or it shows
        // the empty layout if there are none.
        userNotificationsList.addAll(oldUserNotificationHash.values());
        loadingLayoutLL.setVisibility(View.GONE);
        uiInit();
    }

    private void uiInit() {
        loadingLayoutLL.setVisibility(View.GONE);
        if (!userNotificationsList.isEmpty()) {
            // The in-place sort happens before the adapter is built, so row positions match
            // indexes into the sorted list that makeNewUserNotifications later walks.
            Collections.sort(userNotificationsList, UserNotification.COMPARATOR_BY_NAME_ASC);
            emptyLayoutRL.setVisibility(View.GONE);
            notificationsLV.setVisibility(View.VISIBLE);
            // A new adapter is made on every call, which resets any loading row.
            mAdapter = new MyListAdapter();
            mAdapter.setUserNotifList(userNotificationsList);
            notificationsLV.setAdapter(mAdapter);
        } else {
            notificationsLV.setVisibility(View.GONE);
            emptyLayoutRL.setVisibility(View.VISIBLE);
        }
    }

    private void wsGetUserNotifications() {
        if (Util.hasConnAvaliable(getActivity().getApplicationContext())) {
            String idCode = EasyGCMSharedPreferences.getFcmId(getActivity());
            GetNotifications mGetNotifications = new GetNotifications(idCode,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String string) {
                            JSONObject jsonObject = null;
                            try {
                                // A body that is not JSON leaves jsonObject null, and it is still
                                // passed to the success check.
                                jsonObject = new JSONObject(string);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (JSONParser.isSuccess(jsonObject)) {
                                try {
                                    // Expected shape: configuration.subscriptions is an array of
                                    // objects, each with a publicationCode string and a subscribed
                                    // boolean; a missing key throws and sends control to the
                                    // fallback.
                                    JSONObject object = jsonObject.getJSONObject("configuration");
                                    JSONArray array = object.getJSONArray("subscriptions");
                                    recentUserNotificationHash = new HashMap<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsObject = array.getJSONObject(i);
                                        UserNotification userNotification = new UserNotification();
                                        userNotification.setPublicationCode(jsObject.getString("publicationCode"));
                                        userNotification.setSubscribed(jsObject.getBoolean("subscribed"));
                                        recentUserNotificationHash.put(userNotification.getPublicationCode(), userNotification);
                                    }
                                    // The recent map is compared against the saved one only after
                                    // the whole array has parsed.
                                    onRecentUserNotificationsRecovered();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    launchInitWithOldNotifications();
                                }
                            } else {
                                launchInitWithOldNotifications();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    launchInitWithOldNotifications();
                }
            });
            VolleySingleton.getInstance().getRequestQueue().add(mGetNotifications);
        } else {
            // Without a connection the saved list is shown straight away.
            launchInitWithOldNotifications();
        }
    }

    /*
     *   Intenta componer un nueva lista con el nuevo estado (activo o inactivo)
     *   de la notificacion sobre la que se ha pulsado.
     */
    private List<UserNotification> makeNewUserNotifications(int position) {
        // Builds a copy of userNotificationsList in the same order, in which only the row at
        // position is a new object with subscribed inverted; every other entry is the same object
        // as before. Example: [A on, B off] with position 1 gives [A on, B' on], where B' is new;
        // position -1 matches no index and yields an unchanged copy.
        List<UserNotification> newNotificationsList = new ArrayList<>();
        for (int i = 0; i < userNotificationsList.size(); i++) {
            UserNotification userNotification = userNotificationsList.get(i);
            // si estamos en la posición por la que se ha pulsado...
            if (i == position) {
                // A fresh object, rather than a change to the original, leaves the displayed list
                // as it was until the server confirms.
                UserNotification newUserNotification = new UserNotification();
                newUserNotification.setPublicationCode(userNotification.getPublicationCode());
                newUserNotification.setPublicationName(userNotification.getPublicationName());
                newUserNotification.setSubscribed(!userNotification.isSubscribed());
                newNotificationsList.add(newUserNotification);
            } else {
                newNotificationsList.add(userNotification);
            }
        }
        return newNotificationsList;
    }


    /*
     *     Modifica la notificación sobre la que se ha pulsado, persistiendo el nuevo
     *     estado tanto en preferencias como en la lista activa mostrada.
     */
    private void wsPostSetNotifications(final List<UserNotification> newUserNotificationsList) {
        // Posts the full list with the tapped row flipped; on success the list is recomputed from
        // the adapter's loading row rather than reusing newUserNotificationsList.
        if (Util.hasConnAvaliable(getActivity())) {
            String idCode = EasyGCMSharedPreferences.getFcmId(getActivity());
            PostSetNotifications mPostSetNotifications = new PostSetNotifications(idCode, newUserNotificationsList,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String string) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(string);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (JSONParser.isSuccess(jsonObject)) {
                                // Relies on loadingPosition still pointing at the tapped row, so
                                // cancelLoadingPosition must come after this line; the rebuilt
                                // list becomes both the screen list and the saved baseline for the
                                // next visit.
                                List<UserNotification> listModificada = makeNewUserNotifications(mAdapter.getLoadingPosition());
                                saveUserNotificationsOnPreferences(listModificada);
                                mAdapter.setUserNotifList(listModificada);
                            }
                            // Runs on success and on a rejected response alike, enabling every
                            // toggle again and redrawing; on rejection the list is untouched, so
                            // the toggle shows its old state again.
                            mAdapter.cancelLoadingPosition();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(TAG, "onErrorResponse");
                    uiShowPopupWithMessage(getString(R.string.text_popup_title), VLog.message(volleyError), getString(R.string.text_accept));
                    mAdapter.cancelLoadingPosition();
                }
            });
            VolleySingleton.getInstance().getRequestQueue().add(mPostSetNotifications);
        } else {
            uiShowPopupWithMessage(getString(R.string.text_popup_title), getString(R.string.text_no_net), getString(R.string.text_accept));
            // No request is sent, so the loading row is cleared at once.
            mAdapter.cancelLoadingPosition();
        }
    }

    /*
     *     Obtengo el titulo de las publicaciones que están en la lista de las
     *     notificaciones de usuario
     */
    private void wsGetPublications() {
        // Reached only from onRecentUserNotificationsRecovered, so recentUserNotificationHash is
        // already filled by the time names are assigned.
        if (Util.hasConnAvaliable(getActivity().getApplicationContext())) {
            GetPublicationListJSOR mGetPublicationListJSOR = new GetPublicationListJSOR(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d(TAG, jsonObject.toString());
                    if (JSONParser.isSuccess(jsonObject)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Publication>>() {
                        }.getType();

                        List<Publication> dailyList = new ArrayList<>();
                        List<Publication> nonDailyList = new ArrayList<>();

                        // Either array may be absent; a missing one leaves its list empty.
                        JSONArray dailyJSONArray = JSONParser.getJSONArray(jsonObject, "dailyPublications");
                        JSONArray nonDailyJSONArray = JSONParser.getJSONArray(jsonObject, "nonDailyPublications");

                        if (dailyJSONArray != null) {
                            dailyList = gson.fromJson(dailyJSONArray.toString(), type);
                        }
                        if (nonDailyJSONArray != null) {
                            nonDailyList = gson.fromJson(nonDailyJSONArray.toString(), type);
                        }

                        // The map is created once and kept, so a later call only adds or
                        // overwrites codes.
                        if (publicationsHash == null) {
                            publicationsHash = new HashMap<>();
                        }

                        for (Publication publication : dailyList) {
                            publicationsHash.put(publication.getCode(), publication);
                        }
                        // Non-daily entries are added last, so a code present in both arrays keeps
                        // its non-daily Publication.
                        for (Publication publication : nonDailyList) {
                            publicationsHash.put(publication.getCode(), publication);
                        }

                        // Returns null only when one of the two maps is null, which sends control
                        // to the fallback.
                        Collection<UserNotification> collection = setUserNotificationsNames();

                        if (collection != null) {
                            // The named recent subscriptions from the server, not the saved ones,
                            // become the rows.
                            userNotificationsList.addAll(collection);
                            loadingLayoutLL.setVisibility(View.GONE);
                            uiInit();
                        } else {
                            launchInitWithOldNotifications();
                        }
                    } else {
                        launchInitWithOldNotifications();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    launchInitWithOldNotifications();
                }

            });
            VolleySingleton.getInstance().getRequestQueue().add(mGetPublicationListJSOR);
        } else {
            launchInitWithOldNotifications();
        }
    }

    /*
     *    si no ha habido ningún cambio en las publicaciones desde la última vez que se entró el listado
     *    de notificaciones de usuario se usa el listado antiguo y por lo tanto
     *    no es necesario hacer otra llamada para obtener el nombre de las notificaciones.
     */
    private void onRecentUserNotificationsRecovered() {

        /*
         * si hay cambios en las notificaciones de usuario, es necesario obtener las publicaciones
         * de nuevo del servidor, ya que puede que las notificaciones de usuario recuperadas
         * no coincidan con las últimas publicaciones recibidas.
         */
        if (hasChangedPublications()) {
            // Example: saved codes {A, B} and server codes {A, B, C} differ, so the catalogue is
            // fetched to name C.
            wsGetPublications();
        } else {
            // The codes match, so the saved entries, which already carry names, are shown; their
            // subscribed flags come from preferences, not from the server response just parsed.
            userNotificationsList.addAll(oldUserNotificationHash.values());
            loadingLayoutLL.setVisibility(View.GONE);
            uiInit();
        }
    }

    private void saveUserNotificationsOnPreferences(List<UserNotification> userNotifications) {
        // The cast holds because the list comes from makeNewUserNotifications, which builds an
        // ArrayList.
        this.userNotificationsList = (ArrayList<UserNotification>) userNotifications;
        EasySharedPreferences.saveLastNotificationsList(getActivity(), userNotifications);
    }

    /* A L G O R I T M I A */
    private boolean hasChangedPublications() {
        // Compares only the sets of publication codes, so a differing subscribed flag alone is not
        // a change; if either map is null the answer is false, which selects the saved list.
        if ((oldUserNotificationHash != null) && (recentUserNotificationHash != null)) {
            Set<String> setOld = new HashSet<String>(oldUserNotificationHash.keySet());
            Set<String> setRecent = new HashSet<String>(recentUserNotificationHash.keySet());
            // A code added or dropped by the server both count as a change.
            return !setRecent.equals(setOld);
        }
        return false;
    }

    /*
     *  Rellena las notificaciones de usuario con el title de las publicaciones a las
     *  que hacen referencia.
     */
    private Collection<UserNotification> setUserNotificationsNames() {
        if ((recentUserNotificationHash != null) && (publicationsHash != null)) {
            // The values view is backed by the map, so names set here are written into the objects
            // held by recentUserNotificationHash.
            Collection<UserNotification> collection = recentUserNotificationHash.values();

            for (UserNotification userNotification : collection) {
                try {
                    // A code missing from the catalogue makes get return null; the resulting
                    // exception is caught per entry, so that row keeps a null name and the loop
                    // goes on.
                    userNotification.setPublicationName(publicationsHash.get(userNotification.getPublicationCode()).getName());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return collection;
        }
        return null;
    }

    /* - - - - - - - - -  A D A P T E R  - - - - - - - - - */

    private class MyListAdapter extends BaseAdapter {

        /**
         * Replaced as a whole by setUserNotifList; the adapter holds the caller's list, not a
         * copy.
         */
        private List<UserNotification> mUserNotifList = new ArrayList<>();
        /**
         * Row whose toggle request is in flight, or -1 when there is none; set in the click
         * listener and read by the fragment's response handler.
         */
        private int loadingPosition = -1;

        public void setUserNotifList(List<UserNotification> notificationsUserList) {
            this.mUserNotifList = notificationsUserList;
        }

        public int getLoadingPosition() {
            return this.loadingPosition;
        }

        public void cancelLoadingPosition() {
            this.loadingPosition = -1;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (mUserNotifList != null) {
                return mUserNotifList.size();
            } else {
                return 1;
            }
        }

        @Override
        public Object getItem(int i) {
            return mUserNotifList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            NotificationViewHolder viewHolder = null;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_notification, viewGroup, false);

                viewHolder = new NotificationViewHolder();
                viewHolder.notificationNameTV = (TextView) view.findViewById(R.id.row_notification_name_TV);
                viewHolder.notificationTB = (ToggleButton) view.findViewById(R.id.row_notification_switch_TBTN);
                viewHolder.notificationPB = (ProgressBar) view.findViewById(R.id.row_notification_PB);

                view.setTag(viewHolder);
            } else {
                viewHolder = (NotificationViewHolder) view.getTag();
            }

            UserNotification userNotification = mUserNotifList.get(position);
            viewHolder.notificationNameTV.setText(userNotification.getPublicationName());
            // The position is stored as the toggle's tag so the click listener reads the row the
            // view is currently bound to, even after recycling.
            viewHolder.notificationTB.setTag(position);

            // Three states: the tapped row shows the progress bar in place of its toggle; while
            // any row is loading, the others are drawn disabled so a second request can't start;
            // otherwise toggles are enabled and clickable.
            if (position == loadingPosition) {
                viewHolder.notificationTB.setVisibility(View.INVISIBLE);
                viewHolder.notificationPB.setVisibility(View.VISIBLE);
            } else if (loadingPosition != -1) {
                viewHolder.notificationTB.setVisibility(View.VISIBLE);
                viewHolder.notificationPB.setVisibility(View.GONE);
                viewHolder.notificationTB.setEnabled(false);
                viewHolder.notificationTB.setChecked(userNotification.isSubscribed());
            } else {
                viewHolder.notificationTB.setVisibility(View.VISIBLE);
                viewHolder.notificationPB.setVisibility(View.GONE);
                viewHolder.notificationTB.setEnabled(true);
                viewHolder.notificationTB.setChecked(userNotification.isSubscribed());
                // A listener is attached only in the idle state; disabled toggles keep whatever
                // listener they had but can't be clicked.
                viewHolder.notificationTB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Integer pos = (Integer) view.getTag();
                        // loadingPosition is set before the request so the response handler can
                        // find the row; notifyDataSetChanged then redraws every row in the loading
                        // state.
                        loadingPosition = pos;
                        List<UserNotification> newList = makeNewUserNotifications(pos);
                        wsPostSetNotifications(newList);
                        notifyDataSetChanged();
                    }
                });
            }
            return view;
        }
    }

    /**
     * Holds a row's views and is stored as the row's tag, so recycled rows skip findViewById.
     */
    static class NotificationViewHolder {
        TextView notificationNameTV;
        ToggleButton notificationTB;
        ProgressBar notificationPB;
    }
}
