package share

import logging.Logger2

/**
 * The aggregate page's click log (join 100004, cut 100072, whatsapp 100005): the page's own StatisticsManager
 * events are sent by AggregatePageViewModel.reportClickEvent; this keeps the click in the app log under its key.
 */
object AggClickReporter {

    @JvmStatic
    fun getEventKey(type: Int): String = type.toString()

    @JvmStatic
    fun report(page: String, key: String, now: Boolean, id: String?, a: String?, b: String?, c: String?) {
        Logger2.log("AggClickReporter", "page=$page key=$key now=$now id=$id extra=$a,$b,$c")
    }
}
