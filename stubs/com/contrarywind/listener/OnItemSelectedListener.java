// Stand-in for Android-PickerView wheel (com.contrarywind): the item chosen on a WheelView.
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
