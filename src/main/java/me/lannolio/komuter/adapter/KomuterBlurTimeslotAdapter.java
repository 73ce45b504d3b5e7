/*
 * Supplies list rows for KomuterTimeslot items from blur_timeslot_layout. Each row keeps a
 * ViewHolder in its tag, so recycled rows are reused instead of being inflated again. getView asks
 * ViewHolder.get for a holder, binds the item at that position and returns the holder's root view.
 */
package me.lannolio.komuter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import me.lannolio.komuter.R;
import me.lannolio.komuter.models.KomuterTimeslot;

public class KomuterBlurTimeslotAdapter extends ArrayAdapter<KomuterTimeslot> {
    public KomuterBlurTimeslotAdapter(Context context, List<KomuterTimeslot> timeslotList) {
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

        static ViewHolder get(View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blur_timeslot_layout, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                // A recycled row must have been inflated by this adapter, since its tag is cast to
                // this ViewHolder type.
                holder = (ViewHolder) convertView.getTag();
            }
            return holder;
        }

        ViewHolder(View root) {
            this.root = root;
        }

        void bind(KomuterTimeslot timeslot) {
        }
    }
}
