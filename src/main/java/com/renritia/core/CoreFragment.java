package com.renritia.core;

import android.support.v4.app.Fragment;

/**
 * The base Fragment class of the app.
 */
public class CoreFragment extends Fragment {

}
