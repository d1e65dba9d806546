/*
 * Gson TypeToken giving SearchMusicBean's type to JsonUtils.fromJson for parsing.
 */
package app.music

import com.google.gson.reflect.TypeToken
import com.talriza.chat.camera.music.bean.SearchMusicBean

class SearchBeanType internal constructor() : TypeToken<SearchMusicBean>()
