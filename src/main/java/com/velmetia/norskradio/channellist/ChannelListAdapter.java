/*
 * Binds the shared RadioChannels list to list rows, each with an icon, a name and a checkbox for
 * the channel's enabled state. The count, the items and the row data are read from RadioChannels
 * on each call, so the list shows whatever that list holds at draw time. Checkbox clicks write
 * back through RadioChannels.setMyEnabledState, but they cannot take the number of enabled
 * channels below 15.
 */
package com.velmetia.norskradio.channellist;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmetia.norskradio.R;
import com.velmetia.norskradio.radioDO.RadioChannels;
import com.velmetia.norskradio.radioDO.RadioDO;

public class ChannelListAdapter extends BaseAdapter {

	private final Context context;

	static class ViewHolder {
		public ImageView icon;
		public TextView textView;
		public CheckBox enabledBtn;
	}

	public ChannelListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return RadioChannels.getChannels().size();
	}

	@Override
	public Object getItem(int position) {
		return RadioChannels.getChannels().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// A recycled row already carries a ViewHolder in its tag, so only new rows are inflated
		// and have their child views looked up.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(R.layout.channellistitem, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
			viewHolder.textView = (TextView) rowView.findViewById(R.id.name);
			viewHolder.enabledBtn = (CheckBox) rowView.findViewById(R.id.enabledbtn);

			rowView.setTag(viewHolder);
		}

		// fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		RadioDO radioChannel = RadioChannels.getChannels().get(
				position);

		holder.icon.setImageResource(radioChannel.getResourceId());
		holder.textView.setText(radioChannel.getChannelName());
		holder.enabledBtn.setChecked(radioChannel.isEnabled());
		// The listener is replaced on every bind because recycled rows move between positions, and
		// the captured position must match the row's current channel.
		holder.enabledBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CheckBox cb = (CheckBox) v;
				
				// This counts from the model, not from the checkboxes, so it gives the number
				// enabled before this click.
				int nOfIsEnabled = 0;
				for(int i = 0; i < getCount(); i++) {
					if(((RadioDO) getItem(i)).isEnabled()){
						++nOfIsEnabled;
					}
				}
				// The checkbox has already toggled when onClick runs. With 15 enabled, unchecking
				// gives a count of 15, so the box is checked again; with 16, the change is kept
				// and 15 remain.
				if(!cb.isChecked() && nOfIsEnabled <= 15){ // det er ikke lov med færre en 15
					cb.setChecked(true);
					Toast.makeText(context, "Du kan ikke velge f\u00e6rre en 15 kanaler.", Toast.LENGTH_SHORT).show();
				} else {
					RadioChannels.setMyEnabledState(position, cb.isChecked());
					Log.e("Checked", "Set: " + RadioChannels.getChannels().get(position).isEnabled());
				}
			}
		});
		
		return rowView;
	}
}
