/*
 * Declares an empty support-library fragment with no behavior of its own.
 */
package com.fm1031.app.v3.discover.activity;

import android.support.v4.app.Fragment;

public class AdvFragment extends Fragment {
}
