/*
 * Shows the editions held by the application (MProvider), sorted with
 * Edition.COMPARATOR_BY_DATE_DESC, as rows with share, two read buttons and delete. When there are
 * none, it shows an empty layout whose button switches to the recent tab. fetchUserEditions
 * refills the mUserEditionList field from the application, and ui() then shows the empty layout or
 * attaches or refreshes the adapter. ui() also invalidates the options menu, so
 * onCreateOptionsMenu shows or hides the delete-all item based on the same list. Both single and
 * delete-all run from a confirmation dialog callback that removes files, database rows and
 * in-memory entries, then refetches and redraws; each failure shows a warning dialog instead.
 */
package es.sw.quiosko20minutos;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.grupo20minutos.quiosco.R;
import com.grupo20minutos.socialshareutils.SocialNetworksHelper;

import es.sw.quiosko20minutos.adapter.BaseEditionAdapter;
import es.sw.quiosko20minutos.dialogfragment.MessageDialogFragment;
import es.sw.quiosko20minutos.interfaces.OnRemoveAction;
import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.navigation.Navigator;
import es.sw.quiosko20minutos.shared.Consts;
import es.sw.quiosko20minutos.shared.DeleteType;
import es.sw.quiosko20minutos.shared.MProvider;
import es.sw.quiosko20minutos.shared.SDUtils;
import es.sw.quiosko20minutos.shared.XitiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LibraryFragment extends BaseFragment {

	public static final String TAG = LibraryFragment.class.getSimpleName();

	private LinearLayout emptyLayout;
	private ListView lv;
	private LibraryAdapter adapter;
	/**
	 * Shared by the adapter, ui() and the options menu. It is null until fetchUserEditions runs
	 * and is then non-null unless the application cast gives null.
	 */
	private List<Edition> mUserEditionList;
	/**
	 * Kept so the show and hide helpers can find the delete-all item; it is null until
	 * onCreateOptionsMenu has run, so those helpers must not be called earlier.
	 */
	private Menu mMenu;
	private Button showRecentEditionsBTN;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
		// called, and the delete-all item would never appear.
		setHasOptionsMenu(true);
		
		//SEND TRACKER
		sendTagManagerFragment("Biblioteca", Consts.Biblioteca);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_library, container,
				false);

		uiHideBack();
		bindView(view);
		// Must run before ui(), which calls isEmpty on the list and would fail on a null field.
		fetchUserEditions();
		ui();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_library, menu);
		mMenu = menu;

		// A menu built before the list is fetched (null) shows the trash item; ui() later
		// invalidates the menu so this check runs again with real data.
		if (mUserEditionList != null) {
			if (mUserEditionList.isEmpty()) {
				hideTrashMenuButton();
			} else {
				showTrashMenuButton();
			}
		} else {
			showTrashMenuButton();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_delete_all:
			// With nothing to delete, an informational dialog is shown instead of the
			// confirmation, and the click still counts as handled.
			if (mUserEditionList.isEmpty()) {
				MessageDialogFragment.newInstance(
						getString(R.string.text_popup_warning),
						getString(R.string.text_nothing_to_remove),
						getString(R.string.text_accept)).show(
						getChildFragmentManager(), MessageDialogFragment.TAG);
				return true;
			}

			// Storage is checked once, before the confirmation dialog appears; the callback itself
			// does not check it again.
			if (SDUtils.isExternalStorageWritable()) {

				RemoveAlertDialogFragment.newInstance(DeleteType.ALL)
						.setOnRemoveAction(new OnRemoveAction() {

							@Override
							public void onRemoveAction() {
								File downloadDir = SDUtils
										.getPrivateDownloadsStorageDir(getActivity());
								if (downloadDir == null) {
									// some error deleting
									MessageDialogFragment
											.newInstance(
													getString(R.string.text_popup_warning),
													getString(R.string.text_sd_error_deleting),
													getString(R.string.text_accept))
											.show(getChildFragmentManager(),
													MessageDialogFragment.TAG);
									return;
								}
								Log.d(getSimpleName(), "downloadDir: "
										+ downloadDir.getAbsolutePath());

								// Only plain files directly in the downloads folder are deleted;
								// subfolders are kept. A failed delete is reported once and the
								// loop goes on, so the rows and the list below are still cleared.
								File[] files = downloadDir.listFiles();
								boolean deleteFailed = false;
								for (File file : files) {
									if (file.isFile()) {
										if (!file.delete() && !deleteFailed) {
											deleteFailed = true;
											MessageDialogFragment
													.newInstance(
															getString(R.string.text_popup_warning),
															getString(R.string.text_sd_error_deleting),
															getString(R.string.text_accept))
													.show(getChildFragmentManager(),
															MessageDialogFragment.TAG);
										}
									}
								}
								
								//XITI
								List<Edition> allEdition = Edition.findAll(getActivity().getApplicationContext(), Edition.class);
								// Tracking runs for every edition still in the database, so it has
								// to come before deleteAll removes the rows.
								for (Edition edition : allEdition) {
									XitiHelper.clickOnDelete(edition);
								}

								// A result of zero or less counts as failure; the method returns
								// here, so the in-memory list and the screen are left as they
								// were, even though the files were already removed above.
								if (Edition.deleteAll(getActivity(),
										Edition.class) <= 0) {
									MessageDialogFragment
											.newInstance(
													getString(R.string.text_popup_warning),
													getString(R.string.text_db_not_complete_operation),
													getString(R.string.text_accept))
											.show(getChildFragmentManager(),
													MessageDialogFragment.TAG);
									return;
								}
								((MProvider) getActivity()
										.getApplication())
										.removeAllUserEdition();
								// Refetch then redraw: the emptied list makes ui() show the empty
								// layout and hide the trash item.
								fetchUserEditions();
								ui();
							}
						}).show(getChildFragmentManager(),
								RemoveAlertDialogFragment.TAG);

			} else {
				// External storage not available
				MessageDialogFragment.newInstance(
						getString(R.string.text_popup_warning),
						getString(R.string.text_sd_isnot_ready),
						getString(R.string.text_accept)).show(
						getChildFragmentManager(), MessageDialogFragment.TAG);
			}

			return true;
		}

		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the adapter makes the next onCreateView create a new one and attach it to the
		// new ListView, instead of notifying an adapter bound to the destroyed view.
		adapter = null;
	}

	private void bindView(View view) {
		emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
		lv = (ListView) view.findViewById(R.id.listView);
		showRecentEditionsBTN = (Button) view
				.findViewById(R.id.fragment_library_show_recent_editions_BTN);
	}

	/**
	 * Sorts the list returned by the application in place rather than a copy made here. A null
	 * result becomes an empty list, so ui() and the adapter can call isEmpty and size safely.
	 */
	private void fetchUserEditions() {
		MProvider app = (MProvider) getActivity().getApplication();
		if (app != null) {
			mUserEditionList = app.getUserEditions();
			if (mUserEditionList != null) {
				Collections.sort(mUserEditionList,
						Edition.COMPARATOR_BY_DATE_DESC);
			} else {
				mUserEditionList = new ArrayList<Edition>();
			}
		}
	}

	private void ui() {
		// The empty branch shows the empty layout and hides the list. The other branch changes
		// neither view's visibility and only attaches or refreshes the adapter.
		if (mUserEditionList.isEmpty()) {
			// empty layout
			emptyLayout.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
			setEmptyLayoutListeners();
		} else {
			if (adapter == null) {
				adapter = new LibraryAdapter();
				lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

		// Forces onCreateOptionsMenu to run again so the trash item's visibility follows the
		// current list.
		getActivity().supportInvalidateOptionsMenu();

	}

	private void setEmptyLayoutListeners() {
		showRecentEditionsBTN.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick go to recent editions");

				try {
					// If the host activity is not AppMainTabActivity, the cast throws, the stack
					// trace is printed and nothing else happens.
					AppMainTabActivity activity = (AppMainTabActivity) getActivity();
					if (activity != null) {
						activity.setTab(Consts.TAB_RECENT);
					}
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Managing trash ic
	private void showTrashMenuButton() {
		MenuItem item = mMenu.findItem(R.id.action_delete_all);
		item.setVisible(true);
	}

	private void hideTrashMenuButton() {
		MenuItem item = mMenu.findItem(R.id.action_delete_all);
		item.setVisible(false);
	}

	// Adapter
	private class LibraryAdapter extends BaseEditionAdapter {

		@Override
		public int getCount() {
			// Reads the field on every call, so after fetchUserEditions replaces the list,
			// notifyDataSetChanged makes the adapter see the new one.
			return mUserEditionList.size();
		}

		@Override
		public Edition getItem(int position) {
			return mUserEditionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			LibraryViewHolder viewHolder;

			// Only newly inflated rows get a holder; recycled rows reuse the one stored in their
			// tag, which is read back below on both paths.
			if (convertView == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.row_edition_library, parent, false);
				viewHolder = createLibraryViewHolder(view);
				view.setTag(viewHolder);
			} else {
				view = convertView;
			}

			viewHolder = (LibraryViewHolder) view.getTag();
			final Edition edition = getItem(position);
			// SET UI
			Glide.with(getFragment())
					.load(edition.getSmallThumbnail())
					.centerCrop()
					.animate(android.R.anim.fade_in)
					.placeholder(R.drawable.img_pdf_placeholder)
					.fitCenter()
					.error(R.drawable.img_pdf_placeholder)
					.into(viewHolder.editionIV);

			viewHolder.dateTV.setText(buildDate(getActivity(), edition));

			// Each bind stores the current edition on the button, so a recycled row's listener
			// acts on the edition it now shows, not the one it was first built for.
			viewHolder.shareBTN.setTag(edition);
			viewHolder.shareBTN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Edition e = (Edition) v.getTag();
					onShareClicked(e);
				}
			});

			viewHolder.readBTN.setTag(edition);
			viewHolder.readBTN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reading needs readable storage; without it only a warning is shown and the
					// reader is not opened.
					if (!SDUtils.isExternalStorageReadable()) {
						MessageDialogFragment
								.newInstance(
										getString(R.string.text_popup_warning),
										getString(R.string.text_sd_isnot_ready),
										getString(R.string.text_accept)).show(
										getChildFragmentManager(),
										MessageDialogFragment.TAG);
						return;
					}
					Edition e = (Edition) v.getTag();
					Navigator.navigateToPdfReader(getActivity(), e);
				}
			});

			viewHolder.pdfReadBTN.setTag(edition);
			// This button behaves the same as readBTN: the same storage check and the same PDF
			// reader navigation.
			viewHolder.pdfReadBTN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!SDUtils.isExternalStorageReadable()) {
						MessageDialogFragment
								.newInstance(
										getString(R.string.text_popup_warning),
										getString(R.string.text_sd_isnot_ready),
										getString(R.string.text_accept)).show(
										getChildFragmentManager(),
										MessageDialogFragment.TAG);
						return;
					}
					Edition e = (Edition) v.getTag();
					Navigator.navigateToPdfReader(getActivity(), e);
				}
			});

			viewHolder.delBTN.setTag(edition);
			viewHolder.delBTN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Declared final so the removal callback below can use it after the click
					// handler returns.
					final Edition e = (Edition) v.getTag();

					RemoveAlertDialogFragment.newInstance(DeleteType.ONE)
							.setOnRemoveAction(new OnRemoveAction() {

								@Override
								public void onRemoveAction() {
									// Writability is checked when the user confirms, not when the
									// delete button is tapped.
									if (SDUtils.isExternalStorageWritable()) {
										// delete
										File downloadDir = SDUtils
												.getPrivateDownloadsStorageDir(getActivity());
										if (downloadDir == null) {
											// some error deleting
											MessageDialogFragment
													.newInstance(
															getString(R.string.text_popup_warning),
															getString(R.string.text_sd_error_deleting),
															getString(R.string.text_accept))
													.show(getChildFragmentManager(),
															MessageDialogFragment.TAG);
											return;
										}
										Log.d(getSimpleName(),
												"downloadDir: "
														+ downloadDir
																.getAbsolutePath());

										// The file name is the edition id; for id 123 the path is
										// the downloads folder path followed by a separator and
										// 123.
										File fileToDel = new File(
												downloadDir.getAbsolutePath()
														+ File.separatorChar
														+ e.getId());
										Log.d(getSimpleName(),
												"fileToDel: "
														+ fileToDel
																.getAbsolutePath());

										// Single delete runs in this order: file, then database
										// row, then in-memory entry. Each step stops at the first
										// failure, so later steps run only if earlier ones
										// succeeded. A file already missing counts as deleted.
										if (!fileToDel.delete() && fileToDel.exists()) {
											MessageDialogFragment
													.newInstance(
															getString(R.string.text_popup_warning),
															getString(R.string.text_sd_error_deleting),
															getString(R.string.text_accept))
													.show(getChildFragmentManager(),
															MessageDialogFragment.TAG);
											return;
										}
										// Exactly one deleted row counts as success; zero or
										// several rows both show the database warning and stop
										// here.
										if (Edition.deleteByField(
												getActivity(),
												Edition.class, Edition.ID,
												e.getId()) != 1) {
											MessageDialogFragment
													.newInstance(
															getString(R.string.text_popup_warning),
															getString(R.string.text_db_not_complete_operation),
															getString(R.string.text_accept))
													.show(getChildFragmentManager(),
															MessageDialogFragment.TAG);
											return;
										}
										// A false result leaves the database row already gone but
										// the in-memory entry in place, and shows the memory
										// warning.
										if (!((MProvider) getActivity()
												.getApplication())
												.removeUserEdition(e.getId())) {
											MessageDialogFragment
													.newInstance(
															getString(R.string.text_popup_warning),
															getString(R.string.text_mem_not_complete_operation),
															getString(R.string.text_accept))
													.show(getChildFragmentManager(),
															MessageDialogFragment.TAG);
											return;
										}
										fetchUserEditions();
										ui();
										
										//XITI
										XitiHelper.clickOnDelete(e);
										
									} else {
										// External storage not available
										MessageDialogFragment
												.newInstance(
														getString(R.string.text_popup_warning),
														getString(R.string.text_sd_isnot_ready),
														getString(R.string.text_accept))
												.show(getChildFragmentManager(),
														MessageDialogFragment.TAG);
									}

								}
							}).show(getChildFragmentManager(),
							RemoveAlertDialogFragment.TAG);
				}
			});

			return view;

		}

		/**
		 * Looks up the row's child views once per inflated row, so later binds can skip
		 * findViewById.
		 */
		private LibraryViewHolder createLibraryViewHolder(View view) {
			LibraryViewHolder holder = new LibraryViewHolder();
			holder.editionIV = (ImageView) view.findViewById(R.id.iv);
			holder.dateTV = (TextView) view.findViewById(R.id.tv_date);
			holder.shareBTN = (ImageButton) view.findViewById(R.id.btn_share);
			holder.delBTN = (ImageButton) view.findViewById(R.id.btn_del);
			holder.readBTN = (Button) view.findViewById(R.id.btn_read);
			holder.pdfReadBTN = (Button) view
					.findViewById(R.id.row_edition_library_pdf_read_BTN);
			return holder;
		}
	}

	/**
	 * Stored as the row view's tag and fetched again in getView for recycled rows.
	 */
	private class LibraryViewHolder {
		ImageView editionIV;
		TextView dateTV;
		ImageButton shareBTN;
		ImageButton delBTN;
		Button readBTN;
		Button pdfReadBTN;
	}

	@Override
	public String getSimpleName() {
		return LibraryFragment.class.getSimpleName();
	}

	@Override
	public void onSaveInstanceState() {

	}

	// Utils
	private void onShareClicked(Edition edition) {

		// The chooser title and share message come from resources; the edition's title and
		// permalink are passed to the share handler.
		SocialNetworksHelper sharer = new SocialNetworksHelper(
				getString(R.string.text_title_share_chooser),
				getString(R.string.text_message_to_share),
				getActivity().getApplicationContext());

		sharer.shareButtonClickHandler(edition.getTitle(),
				edition.getPermalink());
	}

}
