/*
 * Gson type token that keeps the generic ArrayList<TopUpLevel> type, used for the gear list.
 */
package com.stone.destiny.utils

import com.google.gson.reflect.TypeToken
import com.stone.destiny.network.TopUpLevel

class TopUpLevelListType : TypeToken<ArrayList<TopUpLevel>>()
