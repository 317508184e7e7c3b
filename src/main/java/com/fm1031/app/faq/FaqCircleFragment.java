/*
 * An empty list fragment that takes all its behaviour from AListFragment.
 */
package com.fm1031.app.faq;

import com.fm1031.app.AListFragment;

public class FaqCircleFragment extends AListFragment { 

}
