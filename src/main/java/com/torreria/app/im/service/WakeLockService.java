/*
 * An abstract base that extends the platform Service without adding any members.
 */
package com.torreria.app.im.service;

import android.app.Service;

public abstract class WakeLockService extends Service {

}
