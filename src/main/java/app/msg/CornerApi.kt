package app.msg

/**
 * Retrofit service of the corner badge (station message) counts; StationMessageManager creates it
 * through RetrofitServiceGenerator and calls no request on it yet.
 */
interface CornerApi
