package es.sw.quiosko20minutos.interfaces;

/**
 * Interface To Remove The Action Of The Actionbar
 */
public interface OnRemoveAction {


    /**
     * A single callback with no arguments. The implementer decides what to take off the action
     * bar.
     */
    public void onRemoveAction();
}
