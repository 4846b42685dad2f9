/*
 * Keeps watch-list favorites in memory, as separate JSON objects for channels, programs, credits
 * and series, an optional labels object, and a mutable list of VOD content ids. isSerieInWatchList
 * searches the series JSON for a content id, and isInWatchList searches the VOD id list, which the
 * private add and remove helpers change.
 */
package com.vallenex.android.backoffice.watchlist

import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.EndPoint
import com.vallenex.android.backoffice.ItvEdgeManager

import org.json.JSONObject

class WatchListManager {
    lateinit var channelFavorites : JSONObject
    lateinit var programFavorites : JSONObject
    lateinit var creditFavorites : JSONObject
    var favoritesLabels : JSONObject? = null
    var vodFavorites : MutableList<String> = mutableListOf()
    lateinit var seriesFavorites : JSONObject

    companion object {
    }

    private fun getItvManager(): ItvEdgeManager = ItvSession.getInstance().edgeManager

    fun isSerieInWatchList(contentId : String): Boolean {
        // Both keys must be present even though only "favoriteContent" is read. seriesFavorites
        // must be assigned before this call, or the lateinit access throws.
        if(!seriesFavorites.has("contents") || !seriesFavorites.has("favoriteContent")) return false
        val favoriteContent = seriesFavorites.getJSONArray("favoriteContent")
        val size = favoriteContent.length()
        if (size > 0) {
            for (i in 0 until size) {
                val favoriteContentItem = favoriteContent.getJSONObject(i)
                // Items without a "contentId" key are skipped, and the first exact match ends the
                // scan.
                if(favoriteContentItem.has("contentId") && favoriteContentItem.getString("contentId") == contentId) return true
            }
        }
        return false
    }

    fun getHeaders() {
        getItvManager().getGetAuthHeadersMap(EndPoint.Id.edge)
    }


    private fun addToWatchList(contentId: String) {
        // Nothing checks for duplicates, so the same id can be added more than once.
        vodFavorites.add(contentId)
    }

    private fun createFavoriteLabel(favoritesType: FavoritesType) {
    }

    private fun getAllFavoritesLabels() {
    }

    private fun getFavoriteVodLabel(): Int = 0

    private fun getFavoritesByLabel(type: FavoritesType, labelId: String) {
    }

    private fun removeFromWatchList(contentId: String) {
        // Only the first occurrence is removed, so an id that was added twice still counts as
        // present in isInWatchList.
        vodFavorites.remove(contentId)
    }

    private fun thereIsFavoriteVodLabel() {
    }

    fun addToWatchList(favoritesType: FavoritesType, contentId: String) {
    }

    /**
     * A linear scan over the VOD list with string equality, giving the same result as contains.
     */
    fun isInWatchList(contentId: String): Boolean {
        vodFavorites.forEach {
            if(it == contentId) return true
        }
        return false
    }

    fun isVodInWatchList(contentId: String): Boolean {
        return false
    }

    fun removeFromWatchList(favoritesType: FavoritesType) {
    }
}
