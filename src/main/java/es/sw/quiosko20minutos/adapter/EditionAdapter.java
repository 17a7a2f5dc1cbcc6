/*
 * Shows a list of editions using two row layouts. An edition whose id is in the user edition list
 * gets a read row; any other edition gets a download row. getItemViewType picks the layout by
 * comparing ids, and getView inflates or reuses a matching row, binds its thumbnail and date, and
 * routes button clicks to the OnEditionEvent listener, which is skipped while unset. A map from
 * edition id to DownloadState drives the download row's button and progress bar, and each method
 * below that changes that map calls notifyDataSetChanged to redraw the list.
 */
package es.sw.quiosko20minutos.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.grupo20minutos.quiosco.R;

import es.sw.downloadsdk.DownloadState;
import es.sw.quiosko20minutos.interfaces.OnEditionEvent;
import es.sw.quiosko20minutos.model.Edition;
import es.sw.quiosko20minutos.shared.XitiHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter that controls all list behaviour for Editions list.
 */
public class EditionAdapter extends BaseEditionAdapter {

    private static final String TAG = "EditionAdapter";

    /**
     * These two values are what getItemViewType returns. BaseAdapter's view recycling needs them
     * to fall in 0 to getViewTypeCount() - 1, so they must stay in step with the 2 returned there.
     */
    private int TYPE_DOWNLOAD = 0;
    private int TYPE_READ = 1;

    private List<Edition> mEditionList;
    private List<Edition> mUserEditionList;
    /**
     * Held weakly, so mContext.get() may return null after the context is collected; buildDate
     * then yields an empty date string.
     */
    private WeakReference<Context> mContext;
    private LayoutInflater inflater;
    private OnEditionEvent mEvents;

    /**
     * A null list is replaced by an empty one here only. After construction, getCount and
     * getItemViewType can iterate both lists without a null check.
     */
    public EditionAdapter(Context context, List<Edition> editions, List<Edition> userEditions) {
        mContext = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        mEditionList = editions;
        if (mEditionList == null) {
            mEditionList = new ArrayList<>();
        }

        mUserEditionList = userEditions;
        if (mUserEditionList == null) {
            mUserEditionList = new ArrayList<>();
        }
    }

    public void setCallbackListener(OnEditionEvent listener) {
        mEvents = listener;
    }

    /**
     * Unlike the constructor, this does not replace null and does not call notifyDataSetChanged,
     * so callers must pass a list and refresh the adapter themselves.
     */
    public void setEditionList(List<Edition> list) {
        mEditionList = list;
    }

    public void setUserEditionList (List<Edition> list) {
        mUserEditionList = list;
    }

    private void onDownloadClicked (Edition edition) {
        if (mEvents != null) mEvents.onDownloadClicked(edition);
    }

    private void onShareClicked (Edition edition) {
        if (mEvents != null) mEvents.onShareClicked(edition);
    }

    /**
     * Linear scan that returns the first edition with an equal id, or null. Every listed edition
     * needs a non-null id, because equals is called on it.
     */
    public Edition findEditionById(String id) {
        for (Edition e : mEditionList) {
            if (e.getId().equals(id)) {
                return e;
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mEditionList.size();
    }

    @Override
    public Edition getItem(int position) {
        return mEditionList.get(position);
    }

    /**
     * Scans the whole user list on every call, and getView calls this once per bound row. For
     * example, if the user list holds an edition with id "x", the row whose edition has id "x"
     * gets TYPE_READ (1) and every other row gets TYPE_DOWNLOAD (0).
     */
    @Override
    public int getItemViewType(int position) {
        int result = TYPE_DOWNLOAD;

        Edition edition = getItem(position);
        for (Edition item : mUserEditionList) {
            if (edition.getId().equals(item.getId())) {
                result = TYPE_READ;
                break;
            }
        }

        return result;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        BaseViewHolder viewHolder;

        int type = getItemViewType(position);

        // A recycled view is only reused when it is non-null; its holder is checked against the
        // needed type further down.
        if (view == null) {

            if (type == TYPE_DOWNLOAD) {
                view = inflater.inflate(R.layout.row_edition_download, parent, false);
                view.setTag(createDownloadViewHolder(view));

            } else if (type == TYPE_READ) {
                view = inflater.inflate(R.layout.row_edition_read, parent, false);
                view.setTag(createReadViewHolder(view));

            } else {
                throw new IllegalStateException();
            }
        }


        final Edition edition = getItem(position);
        Log.d(TAG, "position: " + position);

        if (type == TYPE_DOWNLOAD) {
            //Download
            DownloadEditionViewHolder downloadHolder;
            // If the recycled row carries the other holder type, the cast fails and a fresh row of
            // the right layout is inflated, so binding always uses matching widgets.
            try {
                downloadHolder = (DownloadEditionViewHolder)view.getTag();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
                view = inflater.inflate(R.layout.row_edition_download, parent, false);
                view.setTag(createDownloadViewHolder(view));
                downloadHolder = (DownloadEditionViewHolder)view.getTag();
            }

            viewHolder = downloadHolder;

            // The edition is stored on the button so the click handler reads the edition bound to
            // this row at click time.
            downloadHolder.downloadBTN.setTag(edition);
            downloadHolder.downloadBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled at once. It is enabled again only when the row is
                    // rebound with no entry for this edition in mCurrentDownloads.
                    view.setEnabled(false);
                    Edition mEdition = (Edition)view.getTag();
                    onDownloadClicked(mEdition);

                    //XITI CLICK
                    XitiHelper.clickOnDownload(mEdition);
                }
            });
            //ESTADO DESCARGA
            if(mCurrentDownloads.containsKey(edition.getId())){
                downloadHolder.downloadBTN.setEnabled(false);
                downloadHolder.downloadBTN.setText(R.string.text_download_in_progress);

                downloadHolder.downloadPB.setIndeterminate(true);
                downloadHolder.downloadPB.setVisibility(View.VISIBLE);

                // State chooses the bar style. Add shows an indeterminate bar, Start shows a
                // determinate bar at 0, and Progres shows mPercentage, so a stored 40 sets
                // progress to 40. Any other state keeps the indeterminate bar set just above.
                DownloadState state = mCurrentDownloads.get(edition.getId());
                if (state.state == DownloadState.State.Add){
                    downloadHolder.downloadPB.setVisibility(View.VISIBLE);
                    downloadHolder.downloadPB.setIndeterminate(true);
                    Log.e(TAG, "Paso por ADD --------------------------------------------");
                }else if (state.state == DownloadState.State.Start){
                    downloadHolder.downloadPB.setIndeterminate(false);
                    downloadHolder.downloadPB.setProgress(0);
                    downloadHolder.downloadPB.setVisibility(View.VISIBLE);
                    Log.e(TAG, "Paso por START --------------------------------------------");
                }else if (state.state == DownloadState.State.Progres){
                    downloadHolder.downloadPB.setVisibility(View.VISIBLE);
                    downloadHolder.downloadPB.setIndeterminate(false);
                    downloadHolder.downloadPB.setProgress(state.mPercentage);
                }
            }
            else{
                // INVISIBLE rather than GONE keeps the bar's space, so the row layout does not
                // shift when a download starts or ends.
                downloadHolder.downloadPB.setVisibility(View.INVISIBLE);
                downloadHolder.downloadPB.setIndeterminate(false);
                downloadHolder.downloadBTN.setEnabled(true);
                downloadHolder.downloadBTN.setText(R.string.text_download);
            }
        }
        else if (type == TYPE_READ) {
            //Read
            ReadEditionViewHolder readHolder;

            try {
                readHolder = (ReadEditionViewHolder)view.getTag();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
                view = inflater.inflate(R.layout.row_edition_read, parent, false);
                view.setTag(createReadViewHolder(view));
                readHolder = (ReadEditionViewHolder)view.getTag();
            }

            viewHolder = readHolder;

            readHolder.readBTN.setTag(edition);
            readHolder.readBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Edition mEdition = (Edition)view.getTag();
                    if (mEvents != null) {
                        mEvents.onReadClicked(mEdition);
                    }

                }
            });
            // Both read buttons call onReadClicked with the same edition, so they lead to the same
            // listener callback.
            readHolder.pdfReadBTN.setTag(edition);
            readHolder.pdfReadBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Edition mEdition = (Edition)view.getTag();
                    if (mEvents != null) {
                        mEvents.onReadClicked(mEdition);
                    }

                }
            });
        }
        else {
            throw new IllegalStateException();
        }

        // Loads the small thumbnail into the reused image view. The placeholder shows while
        // loading and also when the load fails.
        Glide.with(mContext.get())
                .load(edition.getSmallThumbnail())
                .centerCrop()
                .animate(android.R.anim.fade_in)
                .placeholder(R.drawable.img_pdf_placeholder)
                .fitCenter()
                .error(R.drawable.img_pdf_placeholder)
                .into(viewHolder.editionIV);

        viewHolder.dateTV.setText(buildDate(mContext.get(), edition));


        // The share button is shared by both row types through BaseViewHolder, so it is bound
        // after either branch.
        viewHolder.shareBTN.setTag(edition);
        viewHolder.shareBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Edition mEdition = (Edition)view.getTag();
                onShareClicked(mEdition);
            }
        });

        return view;
    }

    /**
     * Looks up the child views once per inflated row. The holder is kept in the row's tag so later
     * binds can skip findViewById.
     */
    private DownloadEditionViewHolder createDownloadViewHolder(View row) {
        DownloadEditionViewHolder downloadEditionViewHolder = new DownloadEditionViewHolder();

        downloadEditionViewHolder.editionIV=  (ImageView) row.findViewById(R.id.iv);
        downloadEditionViewHolder.dateTV = (TextView) row.findViewById(R.id.tv_date);
        downloadEditionViewHolder.downloadPB = (ProgressBar) row.findViewById(R.id.pb);
        downloadEditionViewHolder.downloadBTN = (Button) row.findViewById(R.id.btn_down);
        downloadEditionViewHolder.shareBTN = (ImageButton) row.findViewById(R.id.btn_share);

        return downloadEditionViewHolder;
    }

    private ReadEditionViewHolder createReadViewHolder(View row) {
        ReadEditionViewHolder readEditionViewHolder = new ReadEditionViewHolder();

        readEditionViewHolder.editionIV=  (ImageView) row.findViewById(R.id.iv);
        readEditionViewHolder.dateTV = (TextView) row.findViewById(R.id.tv_date);
        readEditionViewHolder.readBTN = (Button) row.findViewById(R.id.btn_read);
        readEditionViewHolder.shareBTN = (ImageButton) row.findViewById(R.id.btn_share);
        readEditionViewHolder.pdfReadBTN = (Button) row.findViewById(R.id.row_edition_read_pdf_BTN);

        return readEditionViewHolder;
    }

    /**
     * Holds the widgets common to both layouts, so the end of getView can bind image, date and
     * share without knowing the row type.
     */
    class BaseViewHolder {
        ImageView editionIV;
        TextView dateTV;
        ImageButton shareBTN;
    }

    class DownloadEditionViewHolder extends BaseViewHolder{
        ProgressBar downloadPB;
        Button downloadBTN;
    }

    class ReadEditionViewHolder extends BaseViewHolder{
        Button readBTN;
        Button pdfReadBTN;
    }



//////////////// Encargadas del manejo de descargas //////////////////
    private HashMap<String, DownloadState> mCurrentDownloads = new HashMap<>();

    /**
     * Keeps the caller's map object itself, so the add, update and remove calls below also change
     * that caller's map.
     */
    public void setCurrentDownloads (HashMap<String, DownloadState> downloads) {
        mCurrentDownloads = downloads;
        notifyDataSetChanged();
    }

    /**
     * Only creates an entry when none exists, so a repeated call does not reset a download that
     * has already started or progressed.
     */
    public void addDownload(String edition_id) {
        if(!mCurrentDownloads.containsKey(edition_id)) {
            DownloadState ds = new DownloadState();
            ds.mPercentage  = 0;
            ds.state = DownloadState.State.Add;
            mCurrentDownloads.put(edition_id, ds);
            notifyDataSetChanged();
        }
    }
    /**
     * Has no effect for an id that was never added. Expected order is addDownload, then
     * startDownload, then updateDownloading calls, then endDownload or failDownload.
     */
    public void startDownload(String edition_id) {
        if(mCurrentDownloads.containsKey(edition_id)) {
            DownloadState ds = mCurrentDownloads.get(edition_id);
            ds.mPercentage  = 0;
            ds.state = DownloadState.State.Start;
            notifyDataSetChanged();
        }
    }
    /**
     * The percentage is stored as-is and becomes the value shown by the progress bar.
     */
    public void updateDownloading(String edition_id, int percentage) {

        // The value is not checked, so callers must pass it in the progress bar's range.
        if(mCurrentDownloads.containsKey(edition_id)) {

            DownloadState ds = mCurrentDownloads.get(edition_id);
            ds.mPercentage = percentage;
            ds.state = DownloadState.State.Progres;
            notifyDataSetChanged();
        }
    }
    /**
     * Removing the entry sends the row back to an enabled Download button. It becomes a read row
     * only once the user edition list contains this edition.
     */
    public void endDownload(String edition_id) {
        if(mCurrentDownloads.containsKey(edition_id)) {
            mCurrentDownloads.remove(edition_id);
            notifyDataSetChanged();
        }
    }
    /**
     * Same effect as endDownload: the entry is removed, so the download can be started again from
     * the row's button.
     */
    public void failDownload(String edition_id) {
        if(mCurrentDownloads.containsKey(edition_id)) {
            mCurrentDownloads.remove(edition_id);
            notifyDataSetChanged();
        }
    }
}
