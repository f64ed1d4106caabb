/*
 * Base adapter whose subclasses also map positions to string keys and back.
 */
package com.alridor.edlweb2.common;

import android.widget.BaseAdapter;

public abstract class MapAdapter extends BaseAdapter {

    public abstract String getKey(int position);

    public abstract int getItemPosition(String key);
}
