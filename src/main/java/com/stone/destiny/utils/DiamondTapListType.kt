/*
 * Gson type token that keeps the generic ArrayList<TopUpLevel> type for parsing the diamond tap
 * list.
 */
package com.stone.destiny.utils

import com.google.gson.reflect.TypeToken
import com.stone.destiny.network.TopUpLevel

class DiamondTapListType : TypeToken<ArrayList<TopUpLevel>>()
