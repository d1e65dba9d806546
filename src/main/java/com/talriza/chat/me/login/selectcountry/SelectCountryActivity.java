/*
 * Shows a country list with an alphabetical side bar and returns the chosen country to the caller.
 * CountryListViewModel supplies the list, the section titles for the side bar, a one-time
 * selection event and a scroll position. Tapping a letter in the side bar asks the view model to
 * select that section, and an incoming position scrolls the list there. A selection closes the
 * page with RESULT_OK and the Country in the "countryCode" extra.
 */
package com.talriza.chat.me.login.selectcountry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.page.BaseActivity;
import app.base2.ViewModelFactory;
import app.country.CountryListViewModel;

import com.talriza.chat.R;
import com.talriza.chat.me.login.common.widget.SideBar;
import com.talriza.chat.me.login.selectcountry.bean.Country;

import countrylist.CountryListAdapter;

import login3.OneTimeEvent;

import java.util.List;

import com.talriza.chat.me.login.common.widget.IndexSelectListener;

public class SelectCountryActivity extends BaseActivity implements View.OnClickListener, IndexSelectListener {
    private RecyclerView recyclerView;
    private SideBar sideBar;
    private CountryListViewModel viewModel;
    private CountryListAdapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The observers touch recyclerView and sideBar, so both views have to be bound before the
        // LiveData delivers a value.
        viewModel = new ViewModelProvider(this, new ViewModelFactory(getApplication())).get(CountryListViewModel.class);
        viewModel.getCountries().observe(this, this::showCountries);
        viewModel.getSectionTitles().observe(this, this::showIndexes);
        viewModel.getCountrySelectEvent().observe(this, this::handleCountrySelected);
        viewModel.getScrollPosition().observe(this, this::scrollToPosition);
    }

    private void scrollToPosition(Integer position) {
        if (position != null) {
            // scrollToPosition alone only brings the row into view; the offset call then pins it
            // to the top edge, so a chosen section starts at the top.
            recyclerView.scrollToPosition(position);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
            }
        }
    }

    private void handleCountrySelected(OneTimeEvent<Country> countryEvent) {
        if (countryEvent != null) {
            // finishWithCountry ignores null, so an event that yields no country leaves the page
            // open.
            finishWithCountry(countryEvent.consume());
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.string_select_country_area);

        recyclerView = findViewById(R.id.country_list);

        sideBar = findViewById(R.id.country_side_bar);
        // Side bar taps arrive in onIndexSelected.
        sideBar.setScrollerListener(this);
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // The layout is set here, and every findViewById elsewhere in the class depends on it.
        setContentView(R.layout.activity_select_country);

        findViewById(R.id.back_root).setOnClickListener(this);
    }

    @Override
    protected boolean shouldTranslucentStatus() {
        return true;
    }

    @Override
    public boolean isDarkStatusBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_root:
                onBackPressed();
                break;
        }
    }

    private void finishWithCountry(Country country) {
        if (country != null) {
            Intent intent = new Intent();
            // The whole Country object is returned under "countryCode", not just a code string.
            intent.putExtra("countryCode", country);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    private void showIndexes(List<String> indexList) {
        sideBar.setIndexs(indexList);
    }

    @Override
    public void onIndexSelected(String index) {
        if (viewModel != null) {
            viewModel.selectSection(index);
        }
    }

    private void showCountries(List<Country> countries) {
        // The adapter and layout manager are created only for the first list; later lists replace
        // the adapter's data, keeping the existing adapter and scroll state.
        if (adapter == null) {
            adapter = new CountryListAdapter(getApplicationContext(), viewModel, countries);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setCountries(countries);
        }
    }
}
