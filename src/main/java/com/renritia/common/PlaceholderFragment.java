package com.renritia.common;

import android.support.v4.app.Fragment;

/**
 * An empty page, shown for a pager position that has no screen of its own.
 */
public class PlaceholderFragment extends Fragment {

}
