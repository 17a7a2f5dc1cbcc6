package es.sw.quiosko20minutos.interfaces;

import es.sw.quiosko20minutos.model.Edition;

/**
 * Callbacks for the three actions a user can take on a single edition: download, read and share.
 */
public interface OnEditionEvent {
    /**
     * Performs The Download Procedure
     *
     * @param edition
     */
    public void onDownloadClicked(Edition edition);

    /**
     * Performs The Read Procedure
     *
     * @param edition
     */
    public void onReadClicked(Edition edition);

    /**
     * Set To Share Content
     *
     * @param edition
     */
    public void onShareClicked(Edition edition);
}
