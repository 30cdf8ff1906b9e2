/*
 * Fills list_item rows from NoteItem objects: title, middle and bottom text, an optional detail
 * line, a background thumbnail, a widget badge and an alarm line. Rows are recycled through a
 * ViewHolder kept in the view's tag, so each getView call either inflates a row and caches its
 * child views or reuses those already cached.
 */
package com.talrino.notesapp.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.notesapp.R;

import java.util.List;

public class NoteListAdapter extends ArrayAdapter<NoteItem> {
	
    private LayoutInflater inflater;
    /**
     * Fixed at construction; when true every row shows the detail line.
     */
    private boolean showSecondLine;
    
    /**
     * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
    	TextView titleText;
    	TextView middleText;
    	TextView bottomText;
    	TextView detailText;
    	TextView widgetBadge;
    	ImageView iconView;
    	View alarmLayout;
    	TextView alarmText; 

    }
 
    public NoteListAdapter(Context context, int resource, int textViewResourceId, List<NoteItem> objects, boolean showSecondLine) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.showSecondLine = showSecondLine; 
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.list_item, null);
        	
        	holder = new ViewHolder();
        	holder.titleText = (TextView) convertView.findViewById(R.id.text_top);
        	holder.middleText = (TextView) convertView.findViewById(R.id.text_middle);
        	holder.bottomText = (TextView) convertView.findViewById(R.id.text_bottom);
        	holder.detailText = (TextView) convertView.findViewById(R.id.text_bottom2);
        	holder.iconView = (ImageView) convertView.findViewById(R.id.image_list_item);
        	holder.widgetBadge = (TextView) convertView.findViewById(R.id.tv_is_widget);
        	holder.alarmLayout = convertView.findViewById(R.id.layout_alarm);
        	holder.alarmText = (TextView) convertView.findViewById(R.id.tv_note_alarm);
        	
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }

        NoteItem item = this.getItem(position);
                
        holder.titleText.setText(item.getTitle());
        holder.middleText.setGravity(NoteUtils.getGravity(item.getTextAlign()));
        holder.middleText.setText(item.getMiddleText());
        holder.bottomText.setText(item.getBottomText());
        // Only ever set to visible; the flag is the same for every row, so recycled rows are never
        // left mixed.
        if (showSecondLine) {
        	holder.detailText.setVisibility(View.VISIBLE);
        	holder.detailText.setText(item.getDetailText());
        }
        
        // miniNoteIndexOf turns the item's background index into a position in the thumbnail list,
        // whose entry is the drawable id.
        int drawId = NoteUtils.getMiniNoteBackgrounds().get(NoteUtils.miniNoteIndexOf(item.getBackgroundIndex()));
        holder.iconView.setImageResource(drawId);
        
        // Both branches set visibility because a recycled row may carry the previous item's state;
        // INVISIBLE keeps the badge's space.
        if (!item.isWidget()) {
        	holder.widgetBadge.setVisibility(View.INVISIBLE);
        } else {
        	holder.widgetBadge.setVisibility(View.VISIBLE);
        }
        
        // A null alarm text hides the alarm layout with GONE, which also removes its space.
        if (item.getAlarmText() != null) {
        	holder.alarmLayout.setVisibility(View.VISIBLE);
        	holder.alarmText.setText(item.getAlarmText());
        } else {
        	holder.alarmLayout.setVisibility(View.GONE);
        }
        
        return convertView;
    }
}
