/*
 * Holds the user's selection of categories and regions for one object class, plus an optional GPS
 * circle, and turns it into a JSON string for a query. The constructor fills the category and
 * region lists from a filter description in JSON. The toggle methods flip flags on those same
 * FilterItem objects, which CategoryListAdapter reads directly, and toString serializes the
 * current flags. Channel, location and radius are stored alongside and only shape the output.
 */
package ch.tordadex.eskal.components;

import android.util.Log;

import ch.tordadex.eskal.BuildConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter {
	
	private ArrayList<FilterItem> categories=new ArrayList<>();
	private ArrayList<FilterItem> regions=new ArrayList<>();
	private String objectClass;
	private String channel=BuildConfig.CHANNEL;
	private double latitude;
	private double longitude;
	private int radius;
	
	
	
	
	/**
	 * Radius 0, as set by the short constructor, means no location constraint; see toString.
	 */
	public Filter(JSONObject filter,String objectClass,String channel,double latitude, double longitude, int radius){
		this.objectClass=objectClass;
		this.channel=channel;
		this.latitude=latitude;
		this.longitude=longitude;
		this.radius=radius;	
		
		// A JSONException stops all further parsing but keeps the items already added, so a
		// malformed entry drops itself and everything after it.
		try {
			JSONArray jsonCategories=filter.getJSONObject("category").getJSONArray(objectClass);
			 for (int i = 0; i < jsonCategories.length(); i++) {
				 JSONObject item= jsonCategories.getJSONObject(i);
				 // A parent with Children is added first, and each child follows it as a separate
				 // item in the same flat list.
				 if(item.has("Children")){
					 FilterItem categ=new FilterItem(item.getString("ID"),item.getString("Name"),item.getBoolean("Enable"),item.getBoolean("Open"));
					 categories.add(categ);		
					 JSONArray jsonChildren=item.getJSONArray("Children");
					 
					 for (int j = 0; j < jsonChildren.length(); j++) {
						 JSONObject child=jsonChildren.getJSONObject(j);
						 FilterItem c=new FilterItem(child.getString("ID"),child.getString("Name"),child.getBoolean("Enable"),child.getBoolean("Open"));
						 categories.add(c);
					 }
				 }else{
					 categories.add(new FilterItem(item.getString("ID"),item.getString("Name"),item.getBoolean("Enable"),item.getBoolean("Open")));					 
				 }
				 
			 }
			 Log.d(this.getClass().getSimpleName()," not null categories 1.size :"+categories.size());
			 //region			 
			 if(filter.has("region")){
				 JSONArray jsonRegions=filter.getJSONArray("region");
				 for (int i = 0; i < jsonRegions.length(); i++) {
					 JSONObject item= jsonRegions.getJSONObject(i);
					 // Regions use the three-argument FilterItem constructor, without an Open
					 // flag.
					 FilterItem region=new FilterItem(item.getString("ID"),item.getString("Name"),item.getBoolean("Enable"));
					 regions.add(region);
				 }			
			 }
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	public Filter(JSONObject filter,String objectClass,String channel){
		this(filter,objectClass,channel,0,0,0);
	}
	
	
	public ArrayList<FilterItem> getCategories(){
		
		return categories;
	}
	
	public ArrayList<FilterItem> getRegions(){
		return regions;
	}
	
	/**
	 * Returns the new enabled state, or false when no item has that id, so false alone does not
	 * tell a miss from a disable. Each top-level item is checked before its children, and the
	 * first match wins.
	 */
	public boolean toggleCategory(String id){
		boolean result=false;
		
		outer:for (FilterItem category: categories) {
			if(category.getId().equals(id)){
				category.setEnabled(category.isEnabled()?false:true);
				result=category.isEnabled();
				break outer;
			}
			if(category.getChildren().size()>0){
				for(FilterItem subCat:category.getChildren()){
					if(subCat.getId().equals(id)){
						subCat.setEnabled(subCat.isEnabled()?false:true);
						result=subCat.isEnabled();
						break outer;
					}
				}
			}
		}
		
		return result;
	}
	
	public boolean toggleRegion(String id){
		boolean result=false;
		
		for (FilterItem region: regions) {
			if(region.getId().equals(id)){
				region.setEnabled(region.isEnabled()?false:true);
				result=region.isEnabled();
				break;
			}
		}
		
		return result;
	}	
	/**
	 * Unlike toggleCategory, this searches only top-level categories.
	 */
	public boolean toggleOpenCategory(String id){
		boolean result=false;
		
		for (FilterItem category: categories) {
			if(category.getId().equals(id)){
				category.setOpen(category.isOpen()?false:true);
				result=category.isOpen();
				break;
			}			
		}
		
		return result;
	}

	public void setLocation(double latitude,double longitude){
		this.latitude=latitude;
		this.longitude=longitude;
	}
	
	public void setRadius(int radius){
		this.radius=radius;
	}
	
	public int getRadius(){
		return this.radius;
	}
	
	@Override
	public String toString() {
		String result="{null}";
		JSONObject jsonFilter=new JSONObject();
		try {
			
			// Example: radius 500 at (46.2, 6.1) adds
			// "gps":{"latitude":46.2,"longitude":6.1,"radius":500}; a radius of 0 or less leaves
			// gps out.
			if(radius>0){
				JSONObject jsonGps=new JSONObject();
				jsonGps.put("latitude", latitude);
				jsonGps.put("longitude",longitude);
				jsonGps.put("radius", radius);
				jsonFilter.put("gps", jsonGps);
			}			
			
			JSONArray jsonOpen=new JSONArray();
			Boolean categoriesSelected=false;
			for(FilterItem categ: categories)
				if(categ.isEnabled()) categoriesSelected=true;
			// If at least one category is enabled, or always for the Service class, every category
			// and child is written with its flag, disabled ones included; otherwise the category
			// key is left out.
			if(categoriesSelected || objectClass.equals("Service")){
				JSONObject jsonCategories=new JSONObject();
				for(FilterItem categ: categories){
					jsonCategories.put(categ.getId(),categ.isEnabled());				
					for(FilterItem child : categ.getChildren()){
						jsonCategories.put(child.getId(), child.isEnabled());
					}						
				}
				jsonFilter.put("category",jsonCategories);
			}
			
			Boolean regionSelected=false;
			for(FilterItem region: regions)
				if(region.isEnabled()) regionSelected=true;
			// Only enabled regions are sent, as integer ids, and the key is left out when none is
			// enabled.
			if(regionSelected){
				JSONArray jsonRegions=new JSONArray();
				for(FilterItem r: regions){
					if(r.isEnabled()) jsonRegions.put(Integer.parseInt(r.getId()));
				}
				jsonFilter.put("region",jsonRegions);
			}
			
			for(FilterItem c: categories){
				if(c.isOpen())jsonOpen.put(Integer.parseInt(c.getId()));
			}
			jsonFilter.put("open",jsonOpen);
			// The channel, region ids and open-category ids pass through Integer.parseInt, whose
			// NumberFormatException is not caught here.
			jsonFilter.put("channel",Integer.parseInt(channel));
			result=jsonFilter.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns "{null}" if a JSON error occurred while building.
		return result;
	}
	

}
