/*
 * Shows the most recent editions of one publication as a list, loading them from a web service
 * with OkHttp. newInstance puts the title, publication code and analytics code in the arguments.
 * onCreate reads them, and onCreateView builds the view and starts the first load, which
 * pull-to-refresh repeats. Each load disables the swipe control, runs asynchronously and posts its
 * result to the UI thread, where the editions go to ui or an error popup is shown and the progress
 * bar and swipe state are reset. onDestroy cancels tagged requests and drops the client and list.
 */
package es.sw.quiosko20minutos;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.grupo20minutos.quiosco.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import es.sw.quiosko20minutos.dialogfragment.MessageDialogFragment;
import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.shared.Consts;
import es.sw.quiosko20minutos.shared.JSONParser;
import es.sw.quiosko20minutos.shared.Util;
import es.sw.quiosko20minutos.volley.VolleySingleton;
import es.sw.quiosko20minutos.ws.GetPublicationLastEditionListJSOR;
import es.sw.quiosko20minutos.ws.okhttp.GetPublicationLastEditionListClient;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentFragment extends BasePdfListFragment implements SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = RecentFragment.class.getSimpleName();

	private String code;

	/**
	 * Created with the fragment and used by every load. onDestroy sets it to null after cancelling
	 * its tagged calls.
	 */
	private OkHttpClient okHttpClient = new OkHttpClient();

	
	/**
	 * Values go in the arguments Bundle rather than in fields, so onCreate can still read them
	 * after the system recreates the fragment.
	 */
	public static RecentFragment newInstance(String text,String code, String codeXiti) {
		RecentFragment f = new RecentFragment();
		Bundle b = new Bundle();
		b.putString("title", text);
		b.putString("code", code);
		b.putString("xitiCode", codeXiti);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		code = getArguments().getString("code");
		text = getArguments().getString("title");
		String codeXiti = getArguments().getString("xitiCode");
		// An analytics failure is caught and printed, so it cannot stop the fragment from being
		// created.
		try {
			sendTagManagerFragment(text,codeXiti);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setHasOptionsMenu(true);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home (up) button hides the back arrow and pops this fragment from the recent tab's
		// stack. Other items go to the base class.
		if(item.getItemId()==android.R.id.home){
			uiHideBack();
			popFragment(Consts.TAB_RECENT,this);
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
		
	}

	
	
	
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels both the Volley and the OkHttp requests by tag, so no callback for this screen
		// runs after it is gone. The client is checked for null because it is cleared right after.
		VolleySingleton.getInstance().cancelWs(GetPublicationLastEditionListJSOR.TAG);
		if (okHttpClient != null) {
			okHttpClient.cancel(GetPublicationLastEditionListClient.TAG);
		}
		okHttpClient = null;
		mEditionList = null;
	}
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pdf_list, container, false);
		// bindView runs before setupListener and the first load, which use swipeRefreshLayout and
		// pbar. The first request starts as soon as the view exists.
		getCurrentDownloads();
		uiShowBack();
		bindView(v);
		setupListener();
		uiInit(text);
		wsGetPublicationLastEdition(code);
		return v;
	}
	
	
	///////////////
	/// Listener
	///////////////
	
	private void setupListener() {
		swipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh() {
		wsGetPublicationLastEdition(code);
	}
	
	

	/////////////
	// UI methods
	////////////
	
	private void runOnUiThread(Runnable runnable) {
		// A callback can arrive after the fragment is detached. getActivity() is then null and the
		// runnable is silently dropped.
		if (getActivity()==null) return;
		getActivity().runOnUiThread(runnable);
	}

	
	
	////////
	// WS
	////////
	
	private void wsGetPublicationLastEdition(String code) {
		
		// With no connection, no request is made: the progress bar and a pull-to-refresh gesture
		// are ended and a dialog is shown instead.
		if (!Util.hasConnAvaliable(getActivity().getApplicationContext())) {
			pbar.setVisibility(View.INVISIBLE);
			swipeRefreshLayout.setRefreshing(false);
			MessageDialogFragment.newInstance(getString(R.string.text_popup_title),getString(R.string.text_no_net),getString(R.string.text_accept))
			.show(getChildFragmentManager(),MessageDialogFragment.TAG);
			return;
		}
		// Stays disabled while the request runs, so a second pull cannot start a parallel load.
		// Each completion runnable enables it again.
		swipeRefreshLayout.setEnabled(false);
		// Requests the default number of editions with no timestamp filter for the given
		// publication code.
		GetPublicationLastEditionListClient service = new GetPublicationLastEditionListClient(code,
				GetPublicationLastEditionListClient.DEFAULT_COUNT, GetPublicationLastEditionListClient.NO_TIMESTAMP);
		Request request = service.getRequest();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {

				// Both branches run the same reset and show the same generic error popup, whatever
				// the request body holds.
				if(request!=null && request.body()!=null && request.body().toString()!=null){

					Runnable runnableError = new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(false);
							swipeRefreshLayout.setEnabled(true);
							pbar.setVisibility(View.INVISIBLE);
							uiShowPopupWithMessage(getString(R.string.text_popup_title), getString(R.string.text_webservice_generic_error),getString(R.string.text_accept));
						}
					};

					runOnUiThread(runnableError);

				}else{

					Runnable runnableError = new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(false);
							swipeRefreshLayout.setEnabled(true);
							pbar.setVisibility(View.INVISIBLE);
							uiShowPopupWithMessage(getString(R.string.text_popup_title), getString(R.string.text_webservice_generic_error),
									getString(R.string.text_accept));
						}
					};
					runOnUiThread(runnableError);

				}

			}
			@Override
			public void onResponse(final Response response) throws IOException {
				// OkHttp calls onFailure only for failures before onResponse, so an error reply is
				// handed to it here.
				if (!response.isSuccessful()) {
					// The unread body is closed before the error reply is routed to onFailure.
					response.body().close();
					onFailure(response.request(), new IOException("Unexpected code " + response));
					return;
				}
				// The body is read here on OkHttp's background thread, because string() does
				// blocking I/O. Only the resulting text is passed to the UI runnable.
				final String serviceResponse = response.body().string();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (response.isSuccessful()) {
							Headers responseHeaders = response.headers();
							// Writes each response header to standard output as "name: value".
							for (int i = 0, size = responseHeaders.size(); i < size; i++) {
								System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
							}
							try {

								JSONObject jsonbody = new JSONObject(serviceResponse);
								// JSONParser.isSuccess decides the outcome. With a failure status,
								// the server's own message is shown in the popup.
								if (JSONParser.isSuccess(jsonbody)) {
									Gson gson = new Gson();
									Type listType = new TypeToken<List<Edition>>() {
									}.getType();
									// Gson turns the editions array into Edition objects. A null
									// result becomes an empty list, so ui never receives null.
									List<Edition> editions = gson.fromJson(JSONParser.getJSONArray(jsonbody, "editions").toString(), listType);
									if (editions == null) {
										editions = new ArrayList<Edition>();
									}
									ui(editions);
								} else {

									uiShowPopupWithMessage(getString(R.string.text_popup_title),
											JSONParser.getMessage(jsonbody), getString(R.string.text_accept));
								}
							} catch (JSONException e) {
								// Malformed JSON shows the generic error. The progress bar and
								// swipe state are still reset below.
								e.printStackTrace();
								uiShowPopupWithMessage(getString(R.string.text_popup_title), getString(R.string.text_webservice_generic_error),
										getString(R.string.text_accept));
							}
						}
						// Runs after success, server error and JSON error alike, so the spinner
						// and the swipe control are not left active.
						pbar.setVisibility(View.INVISIBLE);
						swipeRefreshLayout.setEnabled(true);
						swipeRefreshLayout.setRefreshing(false);
						
					}
				};
				runOnUiThread(runnable);
			}
		});
	}

	@Override
	public void onSaveInstanceState() {
		
	}
	
	@Override
	public void uiShowEmptyLayout(TextView tv) {
		
	}

	@Override
	public String getSimpleName() {
		return RecentFragment.class.getSimpleName();
	}
	


}
