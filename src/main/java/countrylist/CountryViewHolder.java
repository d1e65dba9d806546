/*
 * Holds the four views of a country row, each looked up once. bind fills them from a Country and
 * sets a click listener that passes the country to the view model's selectCountry.
 */
package countrylist;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.net.R;
import com.talriza.chat.me.login.selectcountry.bean.Country;

import app.country.CountryListViewModel;

public class CountryViewHolder extends RecyclerView.ViewHolder {

    private View indexContainer;
    private TextView indexView;
    private TextView countryView;
    private TextView codeView;

    public CountryViewHolder(@NonNull View itemView){
        super(itemView);

        indexContainer = itemView.findViewById(R.id.ll_cs_item_index_container);
        indexView = itemView.findViewById(R.id.tv_cs_item_index);
        countryView = itemView.findViewById(R.id.tv_cs_item_country);
        codeView = itemView.findViewById(R.id.tv_cs_item_code);
    }

    public void bind(Country country, CountryListViewModel viewModel){
        // The listener is replaced on every bind so a reused row reports the country it currently
        // shows.
        itemView.setOnClickListener((v) -> CountryViewHolder.onCountryClick(viewModel, country, v));

        // An empty index hides the whole index container. Otherwise the container is shown with
        // the index text.
        if (TextUtils.isEmpty(country.getIndex())) {
            indexContainer.setVisibility(View.GONE);
        } else {
            indexContainer.setVisibility(View.VISIBLE);
            indexView.setText(country.getIndex());
        }


        countryView.setText(country.getCountry());
        codeView.setText(country.getCodeAndAdd());
    }

    private static void onCountryClick(CountryListViewModel viewModel, Country country, View v){
        viewModel.selectCountry(country);
    }
}
