/*
 * Plain NetworkObserver bound to a BaseActivity, adding no behaviour of its own.
 */
package com.stone.destiny.utils

import app.api.NetworkObserver
import com.stone.destiny.activity.BaseActivity

class ActivityRequest(activity: BaseActivity) : NetworkObserver(activity)
