/*
 * Renders each KomuterEta as a row of two times from eta_layout: the departure time in
 * etaStartTextView and the arrival time in etaEndTextView. New rows are inflated once and their
 * holder is stored in the view's tag. A recycled convertView therefore skips inflation and the
 * findViewById lookups.
 */
package me.lannolio.komuter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import me.lannolio.komuter.R;
import me.lannolio.komuter.models.KomuterEta;

public class KomuterEtaAdapter extends ArrayAdapter<KomuterEta> {
    public KomuterEtaAdapter(Context context, List<KomuterEta> etaList) {
        super(context, 0, etaList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(convertView, parent);
        holder.bind(getItem(position));
        return holder.root;
    }

    private static class ViewHolder {
        TextView endTimeSlot;
        View root;
        TextView startTimeSlot;

        static ViewHolder get(View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // attachToRoot is false because the list adds the returned row to parent itself;
                // the parent is still passed so its layout params apply.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eta_layout, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return holder;
        }

        ViewHolder(View root) {
            this.root = root;
            this.startTimeSlot = root.findViewById(R.id.etaStartTextView);
            this.endTimeSlot = root.findViewById(R.id.etaEndTextView);
        }

        void bind(KomuterEta komuterEta) {
            // Both departureTimeslot and arrivalTimeslot must be non-null, or binding this row
            // throws NullPointerException.
            this.startTimeSlot.setText(komuterEta.departureTimeslot.getTimeString());
            this.endTimeSlot.setText(komuterEta.arrivalTimeslot.getTimeString());
        }
    }
}
