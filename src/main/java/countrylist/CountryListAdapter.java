/*
 * Shows Country rows in a RecyclerView, each filled by CountryViewHolder. The shared view model is
 * passed to every holder so taps reach it. The list is kept by reference, not copied, and
 * setCountries swaps it and redraws all rows.
 */
package countrylist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.me.login.selectcountry.bean.Country;

import app.country.CountryListViewModel;

import java.util.List;

public class CountryListAdapter extends RecyclerView.Adapter<CountryViewHolder> {

    private List<Country> countries;
    private Context context;
    private CountryListViewModel viewModel;
    public CountryListAdapter(Context context, CountryListViewModel viewModel, List<Country> countries){
        this.countries = countries;
        this.context = context;
        this.viewModel = viewModel;
    }
    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        // Skips binding when the list is null or the position is outside it.
        if (countries != null && position >= 0 && position < countries.size()) {
            Country country = countries.get(position);
            holder.bind(country, viewModel);
        }
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the view may lack layout params. It then gets full width
        // and content height.
        View view = View.inflate(context, 2131558796, null);
        if(view.getLayoutParams() == null) {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new CountryViewHolder(view);
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
        // Redraws every row, since there is no diff against the old list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return countries == null ? 0 : countries.size();
    }
}
