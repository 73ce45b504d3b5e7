/*
 * Shows each KomuterTimeslot as one text row from timeslot_layout, filled with its
 * getTimeString(). getView gets a holder from ViewHolder.get, which inflates and tags a new row
 * when convertView is null. Otherwise it reads the holder back from the recycled row's tag, then
 * binds the item at that position.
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
import me.lannolio.komuter.models.KomuterTimeslot;

public class KomuterTimeslotAdapter extends ArrayAdapter<KomuterTimeslot> {
    public KomuterTimeslotAdapter(Context context, List<KomuterTimeslot> timeslotList) {
        super(context, 0, timeslotList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(convertView, parent);
        holder.bind(getItem(position));
        return holder.root;
    }

    private static class ViewHolder {
        View root;
        TextView timeslotName;

        static ViewHolder get(View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeslot_layout, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                // This works only for rows this adapter created, since their tag is cast to this
                // ViewHolder.
                holder = (ViewHolder) convertView.getTag();
            }
            return holder;
        }

        ViewHolder(View root) {
            this.root = root;
            // The lookup runs once per inflated row; bind then only sets text.
            this.timeslotName = root.findViewById(R.id.timeslotTextView);
        }

        void bind(KomuterTimeslot timeslot) {
            this.timeslotName.setText(timeslot.getTimeString());
        }
    }
}
