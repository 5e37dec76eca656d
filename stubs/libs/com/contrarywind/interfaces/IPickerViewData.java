// Stand-in for the wheelview library's IPickerViewData: an item that names its own wheel text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
