/*
 * Declares no members, so it acts as a plain support Fragment with no view of its own.
 */
package com.calmetix.activity.fragment;

import android.support.v4.app.Fragment;

public class NearbyMarketFragment extends Fragment {
}
