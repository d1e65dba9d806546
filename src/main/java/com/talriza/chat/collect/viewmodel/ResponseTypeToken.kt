/*
 * Gson type token that gives JsonUtils the AggResponse type for parsing.
 */
package com.talriza.chat.collect.viewmodel

import com.google.gson.reflect.TypeToken
import kr.AggResponse

internal class ResponseTypeToken : TypeToken<AggResponse>()
