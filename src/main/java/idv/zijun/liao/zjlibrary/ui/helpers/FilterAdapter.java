/*
 * Shows a list in a RecyclerView, each row inflated from one layout resource, and narrows it
 * through an Android Filter. The constructor's list is kept as origin, while list holds what is
 * shown. The Filter builds a result in performFiltering on a worker thread, and publishResults
 * swaps it into list on the main thread and redraws. Subclasses supply the matching rule and bind
 * the rows.
 */
package idv.zijun.liao.zjlibrary.ui.helpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class FilterAdapter<E> extends RecyclerView.Adapter<FilterAdapter<E>.ViewHolder> implements Filterable {

    protected List<E> list;
    private final List<E> origin;
    private final int layoutResId;

    /**
     * list must not be null, because getItemCount and filtering call size on it.
     */
    public FilterAdapter(List<E> list, @LayoutRes int layoutResId) {
        this.list = list;
        this.origin = list;
        this.layoutResId = layoutResId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<E> filteredList = null;
                // An empty query gives back the list handed to the constructor, since publishResults
                // overwrites list.
                if (charSequence.length() == 0) {
                    filteredList = origin;
                } else {
                    // Matching gets a lowercased query, so "Tea" becomes "tea", using the default
                    // locale.
                    String filterPattern = charSequence.toString().toLowerCase();
                    filteredList = getFilteredResults(filterPattern);
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                // getFilteredResults must return a list, since a null result fails here.
                filterResults.count = filteredList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                list = (List<E>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected abstract List<E> getFilteredResults(String filterPattern);

}
