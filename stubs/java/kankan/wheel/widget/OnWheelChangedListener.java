// Stand-in for the android-wheel widget's OnWheelChangedListener, written for this app from its
// callers, not the library's code.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
