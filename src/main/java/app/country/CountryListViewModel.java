package app.country;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.me.login.selectcountry.bean.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import login3.CountryCodeRepository;
import login3.OneTimeEvent;

/**
 * Country picker state: the countries from the bundled list, the section letters for the side
 * bar, the country the user tapped and the list position to jump to for a section letter.
 */
public class CountryListViewModel extends AndroidViewModel {
    private final MutableLiveData<List<Country>> countries = new MutableLiveData<>();
    private final MutableLiveData<List<String>> sectionTitles = new MutableLiveData<>();
    private final MutableLiveData<OneTimeEvent<Country>> countrySelectEvent = new MutableLiveData<>();
    private final MutableLiveData<Integer> scrollPosition = new MutableLiveData<>();

    public CountryListViewModel(Application application) {
        super(application);
        List<Country> list = CountryCodeRepository.getInstance().getCountries(application);
        countries.setValue(list);
        sectionTitles.setValue(buildSectionTitles(list));
    }

    public LiveData<List<Country>> getCountries() {
        return countries;
    }

    public LiveData<List<String>> getSectionTitles() {
        return sectionTitles;
    }

    public LiveData<OneTimeEvent<Country>> getCountrySelectEvent() {
        return countrySelectEvent;
    }

    public LiveData<Integer> getScrollPosition() {
        return scrollPosition;
    }

    public void selectCountry(Country country) {
        if (country != null) {
            countrySelectEvent.setValue(new OneTimeEvent<>(country));
        }
    }

    /**
     * Jumps to the first country whose name starts with the letter; an unknown letter keeps the
     * list where it is.
     */
    public void selectSection(String index) {
        List<Country> list = countries.getValue();
        if (list == null || TextUtils.isEmpty(index)) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (index.equals(sectionOf(list.get(i)))) {
                scrollPosition.setValue(i);
                return;
            }
        }
    }

    /**
     * The first letters of the country names, in list order and without repeats.
     */
    private static List<String> buildSectionTitles(List<Country> list) {
        List<String> titles = new ArrayList<>();
        for (Country country : list) {
            String section = sectionOf(country);
            if (section != null && !titles.contains(section)) {
                titles.add(section);
            }
        }
        return titles;
    }

    private static String sectionOf(Country country) {
        if (!TextUtils.isEmpty(country.getIndex())) {
            return country.getIndex();
        }
        String name = country.getCountry();
        return TextUtils.isEmpty(name) ? null : name.substring(0, 1).toUpperCase(Locale.ROOT);
    }
}
