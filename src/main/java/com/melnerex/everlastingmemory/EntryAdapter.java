package com.melnerex.everlastingmemory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Lists agenda events as title and time with a fixed icon. The list passed in is the one the base
 * adapter holds, so getCount and getItem read it directly.
 */
class EntryAdapter extends ArrayAdapter {
	
	//========================
	//Fields
	//========================
	private Context context;
	private List<AgendaEvent> items;
	
	//========================
	//constructor
	//========================
	EntryAdapter(
			final Context mainContext,
			final List<AgendaEvent> argItems
			){
		//call base constructor
		super(mainContext,
				R.layout.agenda_entry,
				argItems);
		//store items
		this.context=mainContext;
		this.items=argItems;
	}
	
	//========================
	//Private class
	//========================
	private class ItemViewHolder{
		TextView titleView;
		ImageView iconView;
	}
	
	//========================
	//Methods
	//========================
	public void addItem(
			final AgendaEvent item){
		//the base adapter shares the items list
		super.add(item);
		this.notifyDataSetChanged();
	}
	
	@Override
	public void add(Object object){
		// Anything other than an AgendaEvent throws ClassCastException.
		addItem((AgendaEvent) object);
	}
	
	@Override
	public int getCount(){
		return this.items.size();
	}
	
	@Override
	public AgendaEvent getItem(final int position){
		return this.items.get(position);
	}
	
	@Override
	public long getItemId(final int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public View getView(
			final int position, 
			View convertView, 
			final ViewGroup parent) {
		// Reuses convertView and the holder in its tag. New rows are inflated without a parent, so
		// the root's layout params are dropped.
		ItemViewHolder holder;
		//check to see if the reused view is null or not 
		if (convertView==null) 
		{ 
			final LayoutInflater inflater=(LayoutInflater) 
					this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(
					R.layout.agenda_entry, 
					null); 

			holder=new ItemViewHolder(); 
			holder.titleView=convertView.findViewById(
					R.id.text_view);
			holder.iconView=convertView.findViewById(
					R.id.profile_image);

			//the setTag is used to store the data within this 
			//view 
			convertView.setTag(holder); 
		} 
		else 
		{ 
			//the getTag returns the viewHolder object set as a tag 
			//to the view 
			holder=(ItemViewHolder) convertView.getTag(); 
		}
		
		final AgendaEvent item=this.getItem(position);
		if (item!=null){
			// For example, title "Walk" and time "10:00" show as "Walk 10:00". A null part prints
			// as "null".
			final String displayedItem=String.format("%s %s",
					item.getTitle(),
					item.getTime()
					);
			holder.titleView.setText(displayedItem);
		}
		holder.iconView.setImageResource(
				R.mipmap.citra_icon);
		return convertView;
	}
	
	@Override
	public void remove(Object object) {
		// Anything other than an AgendaEvent throws ClassCastException.
		removeItem((AgendaEvent) object);
	}
	
	public void removeItem(
			final AgendaEvent object) {
		//the base adapter shares the items list
		super.remove(object);
		this.notifyDataSetChanged();
	}
}
