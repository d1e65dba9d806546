/*
 * Mutable holder for a coordinate pair and its country, province, city, postal code and country
 * code; each field starts at zero or empty.
 */
package address

/**
 * @sceneDescription 坐标信息
 */
class AddressInfo {
    /**
     * 经度
     */
    var longitude: Double = 0.0

    /**
     * 纬度
     */
    var latitude: Double = 0.0

    /**
     * 国家
     */
    var country: String = ""

    /**
     * 省/州
     */
    var province: String = ""

    /**
     * 城市
     */
    var city: String = ""

    /**
     * 邮政编码
     */
    var postalCode: String = ""

    var countryCode: String=""

    /**
     * Prints every field; countryCode appears under the key country_code.
     */
    override fun toString(): String {
        return "AddressInfo(longitude=${longitude}, latitude=${latitude}, country='${country}', province='${province}', city='${city}', postalCode='${postalCode}', country_code='${countryCode}')"
    }
}
