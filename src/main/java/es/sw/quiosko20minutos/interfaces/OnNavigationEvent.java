package es.sw.quiosko20minutos.interfaces;

import android.support.v4.app.Fragment;

import es.sw.quiosko20minutos.BaseFragment;

/**
 * Event generated when navigation through fragments and views is needed
 */
public interface OnNavigationEvent {

    /**
     * Adds a new Fragment on top of the actual one
     *
     * @param tag
     * @param newFragment
     */
    public void addFragment(String tag, Fragment newFragment, boolean animate, boolean allowBack);

    /**
     * Replace the actual Fragment with the new one
     *
     * @param tag
     * @param newFragment
     */
    public void replaceFragment(String tag, Fragment newFragment, boolean animate, boolean allowBack);

    /**
     * Pops the given Fragment with a tag parameter
     *
     * @param tag
     * @param toPop
     */
    public void popFragment(String tag, BaseFragment toPop);

    /**
     * Shows The Tab levels
     *
     * @param tabName
     */
    public void setTab(String tabName);

    /**
     * Shows The Back Button
     */
    public void uiShowBack();

    /**
     * Hides The Back Button
     */
    public void uiHideBack();


}
