package com.ll.libraryll.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Makes one banner page: createView builds the view, UpdateUI fills it with the page's data. */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
