// Stand-in for the android-wheel widget's WheelViewAdapter, written for this app from its callers,
// not the library's code.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
