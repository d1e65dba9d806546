/*
 * Builds CountryListViewModel against the Robolectric application and checks its LiveData values:
 * the country list read from the bundled data, its section letters, the scroll position set by
 * selectSection and the one-shot event raised by selectCountry.
 */
package app.country

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The login country picker: countries from the bundled list, one side-bar letter per section, jumps by letter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CountryListViewModelTest {

    @Test
    fun picksCountriesFromTheBundledListAndJumpsBySection() {
        val model = CountryListViewModel(RuntimeEnvironment.getApplication())

        val countries = model.countries.value!!
        assertEquals("Bangladesh", countries[0].country)
        assertEquals("880", countries[0].code)
        assertEquals("BD", countries[0].country_s)
        assertEquals(listOf("B", "E", "G", "I", "K", "N", "P", "U"), model.sectionTitles.value)

        model.selectSection("I")
        assertEquals(3, model.scrollPosition.value)
        model.selectSection("Z")
        assertEquals(3, model.scrollPosition.value)

        // A null country raises no event, while a real one is wrapped in an event whose consume
        // returns that country.
        model.selectCountry(null)
        assertNull(model.countrySelectEvent.value)
        model.selectCountry(countries[6])
        assertEquals("Nigeria", model.countrySelectEvent.value!!.consume().country)
    }
}
