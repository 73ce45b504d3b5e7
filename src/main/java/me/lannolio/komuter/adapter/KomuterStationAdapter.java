/*
 * Supplies station rows from station_autocomplete_layout, showing each KomuterStation's name
 * beside a line label tinted with that line's colour. Each row's ViewHolder is kept in its tag, so
 * recycled rows reuse their looked-up TextViews. Filtering for an autocomplete field comes
 * unchanged from ArrayAdapter, which matches typed text against each item's toString().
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
import me.lannolio.komuter.models.KomuterStation;

public class KomuterStationAdapter extends ArrayAdapter<KomuterStation> implements Filterable {
    public KomuterStationAdapter(Context context, List<KomuterStation> stationList) {
        // Resource 0 works only because getView never falls back to ArrayAdapter's own inflation.
        super(context, 0, stationList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(convertView, parent);
        holder.bind(getItem(position));
        return holder.root;
    }

    private static class ViewHolder {
        TextView lineName;
        View root;
        TextView stationName;

        static ViewHolder get(View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_autocomplete_layout, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return holder;
        }

        ViewHolder(View root) {
            this.root = root;
            this.stationName = root.findViewById(R.id.stationName);
            this.lineName = root.findViewById(R.id.lineName);
        }

        void bind(KomuterStation station) {
            this.stationName.setText(station.name);
            this.lineName.setText(station.getLineString());
            // setBackgroundColor takes a packed ARGB value, so getLineColor must return a colour,
            // not a colour resource id.
            this.lineName.setBackgroundColor(station.getLineColor());
        }
    }
}
