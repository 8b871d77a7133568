/*
 * Backs a ListView of songs, where each row shows a song's number, Rawang title and English title
 * at the size in MainActivity.setting_listTextSize. Two lists are kept: dataSet holds the rows now
 * shown, and dataSetAllSongs is a snapshot of the full list, taken once by saveAllSongs or by the
 * first filter pass. Filtering reads the snapshot and rewrites dataSet, displayAllSongs copies the
 * snapshot back, and sort reorders both so they keep the same order. The adapter must be filled
 * before the snapshot is taken, because the snapshot is never refreshed afterwards.
 */
package com.example.john.rawangsongs;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CustomAdapter extends ArrayAdapter<DataModel> implements Filterable {

    /**
     * Stores the three TextViews of an inflated row in the row's tag, so a recycled row needs no
     * findViewById.
     */
    private static class ViewHolder {
        TextView txtSongNumber;
        TextView txtRawangTitle;
        TextView txtEnglishTitle;
    }

    /**
     * This is the same list object passed to the ArrayAdapter constructor, so ArrayAdapter's add,
     * clear and sort and the direct edits in this class all change one list.
     */
    private ArrayList<DataModel> dataSet;
    Context mContext;

    /**
     * Null until the first saveAllSongs call or the first filter pass. After that it is never
     * reassigned; sort keeps its order in step with the rows.
     */
    private ArrayList<DataModel> dataSetAllSongs;

    private int lastPosition = -1;

    public CustomAdapter(ArrayList<DataModel> data, Context context) {
        super(context, R.layout.row_item, data);
        this.dataSet = data;
        this.mContext=context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    /**
     * Only the first call copies. Later calls keep the earlier copy.
     */
    public void saveAllSongs() {
        if(dataSetAllSongs == null) {
            dataSetAllSongs = new ArrayList<>(dataSet);
        }
    }

    public int getCountAllSongs() {
        // Reads the snapshot, so saveAllSongs or a filter pass must have run first; MainActivity
        // compares this with getCount to tell whether a search is narrowing the list.
        return dataSetAllSongs.size();
    }

    public void displayAllSongs() {
        // Refills the shown rows in place instead of replacing dataSet, because the superclass
        // still holds that same list; the rows come back in snapshot order, which sort keeps
        // current.
        dataSet.clear();
        for (int i=0; i<dataSetAllSongs.size(); i++) {
            dataSet.add(dataSetAllSongs.get(i));
        }

        notifyDataSetChanged();
    }

    /**
     * Sorts the full-list snapshot as well as the rows shown, so that displayAllSongs restores
     * the list in the same order.
     */
    @Override
    public void sort(Comparator<? super DataModel> comparator) {
        // Needs the snapshot to exist; MainActivity calls loadSongTitles, which takes it, before
        // any sort. super.sort then reorders dataSet with the same comparator.
        Collections.sort(dataSetAllSongs, comparator);
        super.sort(comparator);
    }

    @Override
    public DataModel getItem(int i)
    {
        return dataSet.get(i);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        DataModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Read on every call, so a size change made in the drawer reaches rows already on screen
        // once notifyDataSetChanged redraws them.
        float setting_listTextSize = MainActivity.setting_listTextSize;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item, parent, false);
            viewHolder.txtSongNumber = convertView.findViewById(R.id.song_number);
            viewHolder.txtRawangTitle = convertView.findViewById(R.id.rawang_title);
            viewHolder.txtEnglishTitle = convertView.findViewById(R.id.english_title);

            // Sizes are set in raw pixels because the setting holds Resources.getDimension values,
            // which are already in pixels.
            viewHolder.txtSongNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, setting_listTextSize);
            viewHolder.txtRawangTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, setting_listTextSize);
            viewHolder.txtEnglishTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, setting_listTextSize);

            ViewGroup.LayoutParams sn_layoutParams = viewHolder.txtSongNumber.getLayoutParams();
            // An exact float comparison picks the number column width that matches the size, and a
            // value equal to none of the three dimensions leaves the width as inflated. For
            // example, after the user chooses large text, setting_listTextSize equals
            // song_list_text_large, so the third branch applies number_layout_width_large.
            if(setting_listTextSize == mContext.getResources().getDimension(R.dimen.song_list_text_medium)) {
                sn_layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.number_layout_width_medium);
            }
            else if(setting_listTextSize == mContext.getResources().getDimension(R.dimen.song_list_text_small)) {
                sn_layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.number_layout_width_small);
            }
            else if(setting_listTextSize == mContext.getResources().getDimension(R.dimen.song_list_text_large)) {
                sn_layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.number_layout_width_large);
            }
            viewHolder.txtSongNumber.setLayoutParams(sn_layoutParams);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row may still carry an older size. getTextSize returns pixels, so
            // comparing it with the pixel setting restyles only rows whose size differs, and then
            // resizes their number column the same way as for a new row.
            if(viewHolder.txtSongNumber.getTextSize() != setting_listTextSize) {
                viewHolder.txtSongNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, setting_listTextSize);
                viewHolder.txtRawangTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, setting_listTextSize);
                viewHolder.txtEnglishTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, setting_listTextSize);

                ViewGroup.LayoutParams sn_layoutParams = viewHolder.txtSongNumber.getLayoutParams();

                if(setting_listTextSize == mContext.getResources().getDimension(R.dimen.song_list_text_medium)) {
                    sn_layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.number_layout_width_medium);
                }
                else if(setting_listTextSize == mContext.getResources().getDimension(R.dimen.song_list_text_small)) {
                    sn_layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.number_layout_width_small);
                }
                else if(setting_listTextSize == mContext.getResources().getDimension(R.dimen.song_list_text_large)) {
                    sn_layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.number_layout_width_large);
                }
                viewHolder.txtSongNumber.setLayoutParams(sn_layoutParams);
            }
        }

        lastPosition = position;

        // String.valueOf is needed because setText with an int would be taken as a string resource
        // id.
        viewHolder.txtSongNumber.setText(String.valueOf(dataModel.getSongNumber()));
        viewHolder.txtRawangTitle.setText(dataModel.getRawangTitle());
        viewHolder.txtEnglishTitle.setText(dataModel.getEnglishTitle());

        // Return the completed view to render on screen
        return convertView;
    }

    @Override
    public Filter getFilter() {

        // Each call builds a new Filter. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread, so dataSet is changed only on the UI thread.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When the query was empty, results.values is the snapshot itself; copying its
                // elements keeps dataSet a separate list from dataSetAllSongs.
                dataSet.clear();
                for (int i=0; i<results.count; i++) {
                    dataSet.add(((ArrayList<DataModel>)results.values).get(i));
                }

                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<DataModel> searchedSongs = new ArrayList<>();
                int searchedSongNumber = 0;

                // Takes the snapshot on the first search if saveAllSongs has not, so later
                // searches run over the full list and not over an earlier result.
                if(dataSetAllSongs == null) {
                    dataSetAllSongs = new ArrayList<>(dataSet);
                }

                if ((constraint == null ||constraint.length() == 0)) {
                    results.count = dataSetAllSongs.size();
                    results.values = dataSetAllSongs;
                }
                else {
                    String query = constraint.toString().toLowerCase();

                    try {
                        // A numeric query also matches by song number. Songs are numbered from 1,
                        // so the 0 left by a non-numeric query matches no number. For example,
                        // query "12" keeps song 12 plus any song whose title contains "12".
                        searchedSongNumber = Integer.parseInt(query);
                    } catch(NumberFormatException e) {
                        // Not a song number; match on titles only.
                    }

                    for (int i=0; i<dataSetAllSongs.size(); i++) {
                        DataModel song = dataSetAllSongs.get(i);

                        // Matching is a case-insensitive substring test on both titles, against
                        // the query lower-cased once above.
                        if( song.english_title.toLowerCase().contains(query) ||
                            song.rawang_title.toLowerCase().contains(query)  ||
                            song.song_number == searchedSongNumber)
                        {
                            searchedSongs.add(song);
                        }
                    }

                    results.count = searchedSongs.size();
                    results.values = searchedSongs;
                }

                return results;
            }
        };
    }
}
