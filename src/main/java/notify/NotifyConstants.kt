package notify

class NotifyConstants2 {
    companion object {
        /**
         * The setters are private, so these keep their initial values outside this class.
         */
        var channelOne: String = "11"
            private set
        var channelTwo: String = "12"
            private set
        /**
         * Both are always null, so readers must handle null.
         */
        val fallbackChannel: String? = null
        val defaultChannel: String? = null
        val PERMANENT_START_ACTION = "com.talriza.chat.notify.permanent.start"
    }
}
