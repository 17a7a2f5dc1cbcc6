/*
 * Shows a list of editions and lets the user download, read or share each one, with concrete
 * subclasses supplying the empty-state text. bindView must run first, because every other UI
 * method uses the views it finds. ui(result) hides the progress bar and shows either the empty
 * layout or the list. The EditionAdapter is built once in uiList and updated in place afterwards.
 * Download clicks queue a MyDownloadTask on JobManager, and the add, start, progress, finish and
 * fail download callbacks pass the task id to the same adapter so it can update the matching row.
 */
package es.sw.quiosko20minutos;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.grupo20minutos.quiosco.R;
import com.grupo20minutos.socialshareutils.SocialNetworksHelper;

import es.sw.downloadsdk.DownloadState;
import es.sw.downloadsdk.JobManager;
import es.sw.downloadsdk.TaskObject;
import es.sw.quiosko20minutos.adapter.EditionAdapter;
import es.sw.quiosko20minutos.dialogfragment.MessageDialogFragment;
import es.sw.quiosko20minutos.download.MyDownloadTask;
import es.sw.quiosko20minutos.interfaces.OnEditionEvent;
import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.navigation.Navigator;
import es.sw.quiosko20minutos.shared.MProvider;
import es.sw.quiosko20minutos.shared.SDUtils;
import es.sw.quiosko20minutos.shared.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BasePdfListFragment extends DownloadsFragment implements OnEditionEvent {

	public static final String TAG = BasePdfListFragment.class
			.getSimpleName();

	protected String text;

	protected ListView listView;
	protected TextView headerTV;

	/**
	 * Filled by getCurrentDownloads. It reaches the adapter only when uiList first builds it, so
	 * calling getCurrentDownloads later does not pass a new map to an existing adapter.
	 */
	protected HashMap<String, DownloadState> downloadEditionMap;

	protected EditionAdapter adapter;

	private LinearLayout noResultsLL;
	protected ProgressBar pbar;
	protected SwipeRefreshLayout swipeRefreshLayout;
	private TextView noResultsTextView;
	/**
	 * Not null after ui has run, because a null result is replaced by an empty list.
	 */
	protected List<Edition> mEditionList;

	/**
	 * Must be called before uiInit, ui or any click handling, because those methods use these
	 * fields without null checks (pbar is the only one checked).
	 */
	protected void bindView(View view) {
		headerTV = (TextView) view.findViewById(R.id.tv);
		listView = (ListView) view.findViewById(R.id.listView);
		pbar = (ProgressBar) view.findViewById(R.id.progressBar);
		noResultsLL = (LinearLayout) view.findViewById(R.id.layout_empty);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		noResultsTextView = (TextView) view.findViewById(R.id.empty_tv);

	}

	private void uiSetAppearance() {
		swipeRefreshLayout.setColorScheme(R.color.DeepSkyBlue,
				R.color.LightGreen, R.color.Orange, R.color.Red);

	}

	/**
	 * When showing the layout, the subclass first fills the empty-state text through
	 * uiShowEmptyLayout.
	 */
	protected void uiNoResultsView(boolean visible) {
		if (visible) {
			uiShowEmptyLayout(noResultsTextView);

			noResultsLL.setVisibility(View.VISIBLE);
		} else
			noResultsLL.setVisibility(View.GONE);

	}

	abstract public void uiShowEmptyLayout(TextView tv);

	protected void getCurrentDownloads() {
		downloadEditionMap = checkDownloads();
	}

	/**
	 * UI
	 */
	protected void uiInit(String headerText) {

		uiSetAppearance();
		headerTV.setText(headerText);
	}

	/**
	 * A null result is treated like an empty one, so the empty layout appears. The progress bar is
	 * hidden in both cases.
	 */
	protected void ui(List<Edition> result) {
		if (result != null)
			this.mEditionList = result;
		else
			mEditionList = new ArrayList<Edition>();

		if (pbar != null)
			pbar.setVisibility(View.GONE);
		if (!mEditionList.isEmpty()) {
			uiNoResultsView(false);
			uiList(mEditionList);
		} else {
			uiNoResultsView(true);
		}

	}

	/**
	 * The first call creates the adapter, registers this fragment for its click callbacks and
	 * hands it the current download map. Later calls only swap the lists, so the ListView keeps
	 * the same adapter. The user's editions are read again from the application on every call.
	 */
	protected void uiList(List<Edition> result) {
		List<Edition> userEditionList = ((MProvider) getActivity()
				.getApplication()).getUserEditions();
		if (adapter == null) {
			adapter = new EditionAdapter(getActivity(), result,
					userEditionList);
			adapter.setCallbackListener(this);
			adapter.setCurrentDownloads(downloadEditionMap);
			listView.setAdapter(adapter);
		} else {
			adapter.setEditionList(result);
			adapter.setUserEditionList(userEditionList);
		}

	}

	/**
	 * ON CLICK
	 */
	@Override
	public void onDownloadClicked(Edition edition) {
		// The checks run in order: storage writable, then network available, then the private
		// downloads folder exists. Each failure shows a warning dialog and queues nothing.
		if (SDUtils.isExternalStorageWritable()) {
			if (Util.hasConnAvaliable(getActivity())) {

				File root = SDUtils.getPrivateDownloadsStorageDir(getActivity());
				if (root == null) {
					MessageDialogFragment.newInstance(getString(R.string.text_popup_warning),
							getString(R.string.text_operation_failed), getString(R.string.text_accept)).show(getChildFragmentManager(),
							MessageDialogFragment.TAG);
					return;
				}
				// The edition id is passed both as the task id and as the TaskObject id, along
				// with the target folder and the edition itself.
				MyDownloadTask myTask = new MyDownloadTask(edition.getPdfUrl(),
						edition.getId(), root,new TaskObject(edition.getId(),edition), (MProvider)getActivity().getApplication());

				JobManager.getInstance().enqueueDownload(myTask);

			} else {
				MessageDialogFragment.newInstance(getString(R.string.text_popup_warning),
						getString(R.string.text_no_net), getString(R.string.text_accept)).show(getChildFragmentManager(),
						MessageDialogFragment.TAG);
			}
		} else {
			MessageDialogFragment.newInstance(getString(R.string.text_popup_warning),
					getString(R.string.text_sd_isnot_ready), getString(R.string.text_accept)).show(getChildFragmentManager(),
					MessageDialogFragment.TAG);
		}
	}

	@Override
	public void onReadClicked(Edition edition) {

		// Reading only needs readable storage; no network check is made here.
		if (!SDUtils.isExternalStorageReadable()) {
			MessageDialogFragment.newInstance(getString(R.string.text_popup_warning),
					getString(R.string.text_sd_isnot_ready), getString(R.string.text_accept)).show(getChildFragmentManager(),
					MessageDialogFragment.TAG);
			return;
		}

		Navigator.navigateToPdfReader(getActivity(), edition);

	}

	@Override
	public void onShareClicked(Edition edition) {

		// The share text is built from the edition's title and permalink.
		SocialNetworksHelper social = new SocialNetworksHelper(
				getString(R.string.text_title_share_chooser),
				getString(R.string.text_message_to_share), getActivity()
						.getApplicationContext());

		social.shareButtonClickHandler(edition.getTitle(),
				edition.getPermalink());
	}

	/**
	 * Download callbacks can arrive before any list has been shown; without an adapter they are
	 * dropped.
	 */
	@Override
	public void onAddDownload(TaskObject row) {
		if (adapter == null)
			return;
		adapter.addDownload(row.getTaskId());
		
	}

	@Override
	public void onStartDownload(TaskObject row) {
		if (adapter == null)
			return;
		adapter.startDownload(row.getTaskId());
		
	}

	@Override
	public void onProgressDownload(TaskObject row, int progress) {
		if (adapter == null)
			return;
		adapter.updateDownloading(row.getTaskId(), progress);
		
	}

	@Override
	public void onFinishDownload(TaskObject row) {
		Log.d(TAG, "onFinishDownload");
		// The user edition list is refreshed before endDownload, so the adapter already holds the
		// updated list when it ends the row.
		if (adapter != null){
			adapter.setUserEditionList(((MProvider)getActivity().getApplication())
					.getUserEditions());
			adapter.endDownload(row.getTaskId());
		}
		
	}

	@Override
	public void onFailDownload(TaskObject row) {
		if (adapter != null)
			adapter.failDownload(row.getTaskId());
		
	}

}
