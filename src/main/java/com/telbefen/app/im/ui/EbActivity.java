package com.telbefen.app.im.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base activity of the older IM generation (the Entboost chain; its live counterpart is
 * IMActivity): a FragmentActivity, so that its screens (com.alletor.im.sdk.ui.AIMActivity) can
 * host fragments. That chain's listener registry (Entboost) is not part of this build, so it
 * registers nothing.
 */
public class EbActivity extends FragmentActivity {
}
