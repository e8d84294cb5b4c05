/*
 * Presents a Filter as a two-level expandable list with check icons. When the filter has regions,
 * group 0 is a fixed "Région" header listing them, and each later group maps to
 * filter.getCategories() at its position minus one; without regions, groups map directly. Every
 * accessor repeats this same index shift, so the group count, group and child methods must stay in
 * step. The adapter reads the filter on each call and keeps no copy, so after a toggle a refresh
 * is enough to show the new state.
 */
package ch.tordadex.eskal.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import ch.tordadex.eskal.R;

public class CategoryListAdapter extends BaseExpandableListAdapter {
	/**
	 * Used only to get the layout inflater for new rows.
	 */
	private Context _context;

	private Filter filter;

	public CategoryListAdapter(Context context, Filter filter) {
		this._context = context;
		this.filter=filter;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Example: with 3 regions and 2 categories, group 0 child 2 is the third region, and group
		// 2 child 0 is the first child of categories[1].
		if(groupPosition==0  && filter.getRegions().size()>0)
        	return filter.getRegions().get(childPosition).getName();
        else
        	return filter.getCategories().get(filter.getRegions().size()>0?groupPosition-1:groupPosition).getChildren().get(childPosition).getName();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are stored as strings and parsed here, so a region or category id that is not a
		// decimal number throws NumberFormatException.
		if(groupPosition==0  && filter.getRegions().size()>0)
        	return Long.parseLong(filter.getRegions().get(childPosition).getId());        	
        else
        	return Long.parseLong(filter.getCategories().get(filter.getRegions().size()>0?groupPosition-1:groupPosition).getChildren().get(childPosition).getId());
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final String childText = (String) getChild(groupPosition, childPosition);
        // A recycled view is reused as it is, so every field shown below must be set on both
        // branches to avoid stale content.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_sub_category, null);
        }
 
        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);
 
        txtListChild.setText(childText);
        boolean selected;
        if(groupPosition==0  && filter.getRegions().size()>0)
        	selected=filter.getRegions().get(childPosition).isEnabled();
        else
        	selected=filter.getCategories().get(filter.getRegions().size()>0?groupPosition-1:groupPosition).getChildren().get(childPosition).isEnabled();
        
        // Both branches set the image, so a recycled row never keeps the icon of the item it
        // showed before.
        if(selected)
        	((ImageView) convertView.findViewById(R.id.subCategoryImage)).setImageResource(R.drawable.mini_item_checked);
        else
        	((ImageView) convertView.findViewById(R.id.subCategoryImage)).setImageResource(R.drawable.mini_item_unchecked);
 
        return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(groupPosition==0  && filter.getRegions().size()>0)
        	return filter.getRegions().size();
        else
        	return filter.getCategories().get(filter.getRegions().size()>0?groupPosition-1:groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		if(groupPosition==0 && filter.getRegions().size()>0)
        	return "Région";
        else    			
        	return filter.getCategories().get(filter.getRegions().size()>0?groupPosition-1:groupPosition).getName();
	}

	@Override
	public int getGroupCount() {
		// Example: 4 regions and 5 categories give 6 groups; with no regions, the 5 categories
		// give 5 groups.
		return (filter.getRegions().size()>0?1:0)+filter.getCategories().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The region header has no id of its own and reports 0.
		if(groupPosition==0 && filter.getRegions().size()>0)
        	return 0;
        else    			
        	return Long.parseLong(filter.getCategories().get(filter.getRegions().size()>0?groupPosition-1:groupPosition).getId());
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_category, null);
        }        
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        boolean selected;  
        // The region group has no checkbox icon and is expanded each time it is drawn, so it does
        // not stay collapsed.
        if(groupPosition==0 && filter.getRegions().size()>0){
        	selected=false;
        	convertView.findViewById(R.id.categoryImage).setVisibility(View.GONE);
        	((ExpandableListView)parent).expandGroup(groupPosition); 
        }
        else{
	        	// Visibility is restored because a recycled header view may come from the region
	        	// group, where the icon was hidden.
	        	convertView.findViewById(R.id.categoryImage).setVisibility(View.VISIBLE);
	        	selected=filter.getCategories().get(filter.getRegions().size()>0?groupPosition-1:groupPosition).isEnabled();
	        	// Categories flagged open are expanded when drawn; closed ones are never collapsed
	        	// here, so collapsing is left to the list view itself.
	        	if(filter.getCategories().get(filter.getRegions().size()>0?groupPosition-1:groupPosition).isOpen())	
	        		((ExpandableListView)parent).expandGroup(groupPosition);
        	}
        
        if(selected)
        	((ImageView) convertView.findViewById(R.id.categoryImage)).setImageResource(R.drawable.item_checked);
        else
        	((ImageView) convertView.findViewById(R.id.categoryImage)).setImageResource(R.drawable.item_unchecked);
 
        return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not promised to stay tied to the same item when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {		
		return true;
	}

}
