/* Stand-in for com.lxj.xpopup (not served): a row chosen in a list popup. */
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {

    void onSelect(int position, String text);
}
