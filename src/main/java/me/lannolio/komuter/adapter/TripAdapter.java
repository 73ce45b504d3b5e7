/*
 * Shows each Trip as a row from trip_layout, with its name and a line label coloured by the trip's
 * line. Rows are recycled through a ViewHolder stored in each view's tag. Filtering is
 * ArrayAdapter's own, which compares typed text with each item's toString().
 */
package me.lannolio.komuter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

import me.lannolio.komuter.R;
import me.lannolio.komuter.models.Trip;

public class TripAdapter extends ArrayAdapter<Trip> implements Filterable {
    public TripAdapter(Context context, List<Trip> tripList) {
        // The list is handed to ArrayAdapter, which serves getItem and getCount from it; resource
        // 0 is never used since getView is overridden.
        super(context, 0, tripList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(convertView, parent);
        holder.bind(getItem(position));
        return holder.root;
    }

    private static class ViewHolder {
        View root;
        TextView tripLineName;
        TextView tripName;

        static ViewHolder get(View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_layout, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return holder;
        }

        ViewHolder(View root) {
            this.root = root;
            this.tripName = root.findViewById(R.id.tripName);
            this.tripLineName = root.findViewById(R.id.tripLineName);
        }

        void bind(Trip trip) {
            this.tripName.setText(trip.name);
            this.tripLineName.setText(trip.getLineString());
            // The int from getLineColor is taken as an ARGB colour value, not a resource id.
            this.tripLineName.setBackgroundColor(trip.getLineColor());
        }
    }
}
