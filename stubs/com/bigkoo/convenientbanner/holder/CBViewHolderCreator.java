// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner): gives the page layout and makes a holder for it.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {

    Holder createHolder(View itemView);

    int getLayoutId();
}
